/*
 * Adds a fallback to a PropertiesSource: the delegate answers first, and only when it returns null
 * is the same key read as a JVM system property.
 */
package com.rallavex.keyencrpyt.core;

public class PropertiesSourceWrapper implements PropertiesSource{
    private final PropertiesSource delegate ;

    public PropertiesSourceWrapper(PropertiesSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getProperty(String key) {
        String value = delegate.getProperty(key);
        if(value != null) {
            return value;
        }
        return System.getProperty(key);
    }
}
