/*
 * Builds a JasyptKeyProvider from the key.encrypt.jasypt.* properties. A password and an algorithm
 * are required, and the optional IV generator is passed through.
 */
package com.rallavex.keyencrpyt.core.jasypt;

import com.rallavex.keyencrpyt.core.KeyManager;
import com.rallavex.keyencrpyt.core.KeyProvider;
import com.rallavex.keyencrpyt.core.KeyProviderFactory;
import com.rallavex.keyencrpyt.core.PropertiesSource;

public class JasyptKeyProviderFactory implements KeyProviderFactory {

    public static final String JASYPT = "jasypt";
    public static final String JASYPT_KEY_PROVIDER_PASSWORD = "key.encrypt.jasypt.password";
    public static final String JASYPT_KEY_PROVIDER_ALGORITHM = "key.encrypt.jasypt.algorithm";
    public static final String JASYPT_KEY_PROVIDER_IV_GENERATOR = "key.encrypt.jasypt.ivGenerator";

    @Override
    public KeyProvider createKeyProvider(PropertiesSource properties) {
        String type = properties.getProperty(KeyManager.JASYPT_KEY_PROVIDER);
        // Returns null unless the type is "jasypt" in any case, and also when the type is unset.
        // If key.encrypt.type instead names this class, KeyManager loads it by reflection, this
        // check sees the class name, and the result is null, so KeyManager passes values through
        // unchanged.
        if(!JASYPT.equalsIgnoreCase(type)) {
            return null;
        }
        String password = properties.getProperty(JASYPT_KEY_PROVIDER_PASSWORD);
        String algorithm = properties.getProperty(JASYPT_KEY_PROVIDER_ALGORITHM);
        String ivGenerator = properties.getProperty(JASYPT_KEY_PROVIDER_IV_GENERATOR);
        if(password == null ) {
            throw new RuntimeException("jasypt key provider password can not be null");
        }
        if(algorithm == null) {
            throw new RuntimeException("jasypt key provider algorithm can not be null");
        }
        return new JasyptKeyProvider(password, algorithm,ivGenerator);
    }
}
