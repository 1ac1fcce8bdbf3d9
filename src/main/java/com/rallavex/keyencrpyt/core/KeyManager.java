/*
 * Selects a KeyProvider once, at construction, from the property key.encrypt.type, and routes each
 * getKey call through it. Properties are read through a PropertiesSourceWrapper, so a JVM system
 * property can supply any key the given source lacks. The value "jasypt" selects the built-in
 * Jasypt factory, and any other value is taken as a KeyProviderFactory class name. With no type
 * set, or a factory that returns null, getKey returns values unchanged.
 */
package com.rallavex.keyencrpyt.core;

import com.rallavex.keyencrpyt.core.jasypt.JasyptKeyProviderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyManager {

    public static final Logger LOGGER = LoggerFactory.getLogger(KeyManager.class);

    public static final String JASYPT_KEY_PROVIDER = "key.encrypt.type";

    /**
     * Stays null when no provider is configured, and getKey then passes values through.
     */
    private KeyProvider keyProvider;
    private final PropertiesSourceWrapper propertiesSource;

    public KeyManager(PropertiesSource propertiesSource) {
        this.propertiesSource = new PropertiesSourceWrapper(propertiesSource);
        init();
    }

    private void init(){
        String type = propertiesSource.getProperty(JASYPT_KEY_PROVIDER);
        if(type == null) {
            LOGGER.info("key.encrypt.type is null");
            return;
        }
        // This is an exact, case-sensitive match, so a value such as "JASYPT" does not match here
        // and is treated as a class name below.
        if(type.equals(JasyptKeyProviderFactory.JASYPT)) {
            LOGGER.info("Use jasypt key provider");
            JasyptKeyProviderFactory keyProviderFactory = new JasyptKeyProviderFactory();
            keyProvider = keyProviderFactory.createKeyProvider(propertiesSource);
        } else {
            // The class needs a public no-argument constructor. Every failure in this block,
            // including the IllegalArgumentException thrown below, reaches the catch and is
            // rethrown wrapped in a RuntimeException.
            try {
                Class<?> factoryClass = Class.forName(type);
                Object instance = factoryClass.getConstructor().newInstance();
                if(instance instanceof KeyProviderFactory) {
                    keyProvider = ((KeyProviderFactory) instance).createKeyProvider(propertiesSource);
                    LOGGER.info("Use {} key provider", type);
                } else {
                    LOGGER.error("{} is not a KeyProviderFactory", type);
                    throw new IllegalArgumentException(type + " is not a KeyProviderFactory ");
                }
            } catch (Exception e) {
                LOGGER.error("Can not create encrypt provider :{}", type);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 返回密文的解密后的结果。 如果配置文件中是密文，根据算法和密钥 返回正常值
     *
     * @param key input,the value key
     * @param encryptedValue input,the encrypt text
     * @return the encrypted value itself when no KeyProvider is configured, otherwise the KeyProvider's result
     */
    public String getKey(String key, String encryptedValue){
        if(keyProvider == null) {
            return encryptedValue;
        }
        return keyProvider.getKey(key, encryptedValue);
    }
}
