/*
 * Looks up configuration values by key; callers in this package treat null as absent.
 */
package com.rallavex.keyencrpyt.core;

public interface PropertiesSource {

    String getProperty(String key);
}
