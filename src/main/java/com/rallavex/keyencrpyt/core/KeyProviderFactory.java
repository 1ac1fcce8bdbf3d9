/*
 * Builds a KeyProvider from properties; KeyManager can instantiate implementations by class name.
 */
package com.rallavex.keyencrpyt.core;

public interface KeyProviderFactory {

    KeyProvider createKeyProvider(PropertiesSource properties);
}
