/*
 * These tests check how KeyManager is set up from a lookup backed by Properties. With no type
 * setting, values come back unchanged. The type setting names a KeyProviderFactory class, or the
 * built-in "jasypt" provider. Missing jasypt settings are read from system properties. Each test
 * builds a fresh manager with the keyManager helper, so no state is shared between tests except
 * the system properties, which are cleared again.
 */
package com.rallavex.keyencrpyt.core;

import com.rallavex.keyencrpyt.core.jasypt.JasyptKeyProvider;

import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class KeyManagerTest {

    /**
     * The provider ignores the key and upper-cases the value, so getting "ABC" back for "abc"
     * proves the named class was loaded and used.
     */
    public static class UpperCaseKeyProviderFactory implements KeyProviderFactory {
        @Override
        public KeyProvider createKeyProvider(PropertiesSource properties) {
            return (key, value) -> value.toUpperCase();
        }
    }

    /**
     * Settings come as alternating name and value pairs. An odd count makes settings[i + 1] run
     * past the end of the array.
     */
    private static KeyManager keyManager(String... settings) {
        Properties props = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        // Properties.getProperty returns null for an absent name, so any setting left out reaches
        // the manager as missing.
        return new KeyManager(props::getProperty);
    }

    @Test
    public void withoutTypeValuesPassThrough() {
        assertEquals("ENC(abc)", keyManager().getKey("k", "ENC(abc)"));
    }

    @Test
    public void typeNamesKeyProviderFactoryClass() {
        assertEquals("ABC", keyManager("key.encrypt.type", UpperCaseKeyProviderFactory.class.getName()).getKey("k", "abc"));
        // String loads as a class but is not a factory, and the test expects the failure to carry
        // an IllegalArgumentException as its cause.
        RuntimeException notFactory = assertThrows(RuntimeException.class, () -> keyManager("key.encrypt.type", "java.lang.String"));
        assertTrue(notFactory.getCause() instanceof IllegalArgumentException, notFactory.toString());
        // Only lower-case "jasypt" selects the built-in provider. "JASYPT" is tried as a class
        // name and fails with a ClassNotFoundException cause.
        RuntimeException upperCase = assertThrows(RuntimeException.class, () -> keyManager("key.encrypt.type", "JASYPT",
                "key.encrypt.jasypt.password", "secret", "key.encrypt.jasypt.algorithm", "PBEWithMD5AndDES"));
        assertTrue(upperCase.getCause() instanceof ClassNotFoundException, upperCase.toString());
    }

    @Test
    public void missingSettingIsReadFromSystemPropertyAndSourceWins() {
        // The expected value is built with the same password and algorithm outside the manager,
        // then wrapped in the ENC(...) marker.
        String encrypted = "ENC(" + new JasyptKeyProvider("secret", "PBEWithMD5AndDES", null).getStringEncryptor().encrypt("hello") + ")";
        System.setProperty("key.encrypt.jasypt.password", "secret");
        try {
            assertEquals("hello", keyManager("key.encrypt.type", "jasypt",
                    "key.encrypt.jasypt.algorithm", "PBEWithMD5AndDES").getKey("k", encrypted));
            // The wrong system value must be ignored here because the source itself supplies the
            // password.
            System.setProperty("key.encrypt.jasypt.password", "wrong");
            assertEquals("hello", keyManager("key.encrypt.type", "jasypt", "key.encrypt.jasypt.password", "secret",
                    "key.encrypt.jasypt.algorithm", "PBEWithMD5AndDES").getKey("k", encrypted));
        } finally {
            // The property is cleared so that later tests do not pick up this password.
            System.clearProperty("key.encrypt.jasypt.password");
        }
    }

    @Test
    public void jasyptNeedsPasswordAndAlgorithm() {
        RuntimeException noPassword = assertThrows(RuntimeException.class,
                () -> keyManager("key.encrypt.type", "jasypt", "key.encrypt.jasypt.algorithm", "PBEWithMD5AndDES"));
        assertEquals("jasypt key provider password can not be null", noPassword.getMessage());
        RuntimeException noAlgorithm = assertThrows(RuntimeException.class,
                () -> keyManager("key.encrypt.type", "jasypt", "key.encrypt.jasypt.password", "secret"));
        assertEquals("jasypt key provider algorithm can not be null", noAlgorithm.getMessage());
    }
}
