/*
 * Decrypts configuration values wrapped as ENC(...) with a jasypt password-based string encryptor
 * that is built once, in the constructor. The constructor stores the password, the algorithm and
 * the resolved IV generator class name, then builds the encryptor from those fields, so they must
 * be assigned before that call. getKey returns any value that is not wrapped, or that fails to
 * decrypt, as it was. Generator uses getStringEncryptor to produce the wrapped values.
 */
package com.rallavex.keyencrpyt.core.jasypt;

import com.rallavex.keyencrpyt.core.KeyProvider;

import org.jasypt.encryption.StringEncryptor;
import org.jasypt.encryption.pbe.PooledPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.SimpleStringPBEConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JasyptKeyProvider implements KeyProvider {

    public static final Logger LOGGER = LoggerFactory.getLogger(JasyptKeyProvider.class);

    private final String password;

    private final String algorithm;
    /**
     * Holds the IV generator class name, or null to leave it unset in the jasypt config. It is not
     * final because it is assigned only conditionally.
     */
    private String ivGenerator;
    public static final String saltGeneratorClassName = "org.jasypt.salt.RandomSaltGenerator";
    public static final String defaultIvGeneratorClassName =  "org.jasypt.iv.RandomIvGenerator";
    public static final String keyObtentionIterations ="1000";
    private final StringEncryptor stringEncryptor;

    public JasyptKeyProvider(String password, String algorithm,String ivGenerator) {
        this.password = password;
        this.algorithm = algorithm;
        if(ivGenerator != null) {
            // The shortcut "random", in any case, maps to jasypt's RandomIvGenerator; any other
            // string is used as a class name as given.
            if(ivGenerator.equalsIgnoreCase("random")) {
                this.ivGenerator = defaultIvGeneratorClassName;
            } else {
                this.ivGenerator = ivGenerator;
            }
        }
        this.stringEncryptor = createStringEncryptor();
    }

    public StringEncryptor getStringEncryptor() {
        return stringEncryptor;
    }

    private StringEncryptor createStringEncryptor() {
        PooledPBEStringEncryptor encryptor = new PooledPBEStringEncryptor();
        SimpleStringPBEConfig config = new SimpleStringPBEConfig();
        config.setPassword(password);
        config.setAlgorithm(algorithm);
        config.setKeyObtentionIterations(keyObtentionIterations);
        config.setPoolSize("1");
        config.setSaltGeneratorClassName(saltGeneratorClassName);
        if(ivGenerator != null) {
            config.setIvGeneratorClassName(ivGenerator);
        }
        // Ciphertext is read and written as base64, so the text inside ENC(...) must be base64.
        config.setStringOutputType("base64");
        encryptor.setConfig(config);
        return encryptor;
    }

    @Override
    public String getKey(String key, String encryptedValue) {
        String prefix = "ENC(";
        String suffix = ")";
        // Example: "ENC(abc)" has length 8, so substring(4, 7) passes "abc" to decrypt. A null
        // value throws NullPointerException here.
        if(encryptedValue.startsWith(prefix) && encryptedValue.endsWith(suffix)) {
            try {
                return stringEncryptor.decrypt(encryptedValue.substring(prefix.length(), encryptedValue.length() -1));
            } catch (Exception e) {
                LOGGER.warn("key: {}, value:{} is a enc text , but decrypt error", key, encryptedValue);
                return encryptedValue;
            }
        } else {
            return encryptedValue;
        }
    }
}
