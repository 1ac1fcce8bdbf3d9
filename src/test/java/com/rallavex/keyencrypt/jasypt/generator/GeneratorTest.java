/*
 * These tests run the Generator command line end to end, capturing standard output and reading the
 * labelled result lines from it. They cover help and algorithm listing, encrypt and decrypt round
 * trips, and where the password comes from. They also check the error raised for a missing
 * password or an unknown mode. Values encrypted by the generator are fed to KeyManager to show
 * that both read the same settings the same way.
 */
package com.rallavex.keyencrypt.jasypt.generator;

import com.beust.jcommander.ParameterException;
import com.rallavex.keyencrpyt.core.KeyManager;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class GeneratorTest {

    /**
     * This algorithm is always paired with "-iv random", both on the command line and in the
     * KeyManager setting.
     */
    private static final String AES = "PBEWithHMACSHA512AndAES_256";

    /**
     * The real stream is restored in finally, so a test that expects main to throw still leaves
     * System.out in place for later tests.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Generator.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private static String line(String output, String label) {
        // The \R pattern matches any line break, including \r\n, so labels are found on every
        // platform.
        for (String line : output.split("\\R")) {
            if (line.startsWith(label)) {
                return line.substring(label.length());
            }
        }
        // The error message includes the whole output, which shows what was printed instead of the
        // label.
        throw new AssertionError("no '" + label + "' in: " + output);
    }

    @Test
    public void helpAndMissingAlgorithmListAlgorithmsWithoutEncrypting() {
        // Help takes priority over a complete set of encryption options: only the usage text and
        // the algorithm list are printed.
        String help = run("-h", "-p", "secret", "-a", AES, "-v", "hello");
        assertTrue(help.contains("Usage:"), help);
        assertTrue(help.contains("1: PBE"), help);
        assertFalse(help.contains("encrypted value"), help);

        // Without -a the generator reports the AES key length limit, asks for an algorithm and
        // lists the choices, but does not encrypt anything.
        String noAlgorithm = run("-p", "secret", "-v", "hello");
        assertTrue(noAlgorithm.contains("AES max allowed key length"), noAlgorithm);
        assertTrue(noAlgorithm.contains("Please config algorithm !!!!"), noAlgorithm);
        assertTrue(noAlgorithm.contains("1: PBE"), noAlgorithm);
        assertFalse(noAlgorithm.contains("encrypted value"), noAlgorithm);
    }

    @Test
    public void encryptedValueIsDecryptedByDecryptModeAndKeyManager() {
        String encrypted = line(run("-p", "secret", "-a", AES, "-iv", "random", "-v", "hello"), "encrypted value: ");
        assertTrue(encrypted.startsWith("ENC(") && encrypted.endsWith(")"), encrypted);
        // Four is the length of "ENC(", so "ENC(xyz)" becomes "xyz".
        String bare = encrypted.substring(4, encrypted.length() - 1);

        // The mode is matched regardless of case, and decryption accepts the value with or without
        // the ENC(...) wrapper.
        assertEquals("hello", line(run("-p", "secret", "-a", AES, "-iv", "random", "-m", "DECRYPT", "-v", encrypted), "decrypted value: "));
        assertEquals("hello", line(run("-p", "secret", "-a", AES, "-iv", "random", "-m", "decrypt", "-v", bare), "decrypted value: "));

        Properties props = new Properties();
        props.setProperty("key.encrypt.type", "jasypt");
        props.setProperty("key.encrypt.jasypt.password", "secret");
        props.setProperty("key.encrypt.jasypt.algorithm", AES);
        props.setProperty("key.encrypt.jasypt.ivGenerator", "random");
        KeyManager keyManager = new KeyManager(props::getProperty);
        assertEquals("hello", keyManager.getKey("db.password", encrypted));
        // A value without the ENC(...) marker is returned as it is.
        assertEquals("plain", keyManager.getKey("db.user", "plain"));

        props.setProperty("key.encrypt.jasypt.password", "wrong");
        // A wrong password does not throw: getKey hands back the encrypted input unchanged.
        assertEquals(encrypted, new KeyManager(props::getProperty).getKey("db.password", encrypted));
    }

    @Test
    public void passwordComesFromNamedSystemPropertyUnlessGiven() {
        System.setProperty("myPwd", "fromProperty");
        try {
            // The password is taken from the system property named by the option, as decrypting
            // with "fromProperty" confirms.
            String byProperty = line(run("-systemPropertyOfPassword", "myPwd", "-a", "PBEWithMD5AndDES", "-v", "hello"), "encrypted value: ");
            assertEquals("hello", line(run("-p", "fromProperty", "-a", "PBEWithMD5AndDES", "-m", "decrypt", "-v", byProperty), "decrypted value: "));

            // An explicit -p wins over the named property; decrypting with "given" proves which
            // password was used.
            String byOption = line(run("-p", "given", "-systemPropertyOfPassword", "myPwd", "-a", "PBEWithMD5AndDES", "-v", "hello"), "encrypted value: ");
            assertEquals("hello", line(run("-p", "given", "-a", "PBEWithMD5AndDES", "-m", "decrypt", "-v", byOption), "decrypted value: "));
        } finally {
            System.clearProperty("myPwd");
        }
    }

    @Test
    public void missingPasswordAndUnknownModeFail() {
        // With no -p and an unset property, the password is null and main throws before
        // encrypting.
        IllegalArgumentException noPassword = assertThrows(IllegalArgumentException.class,
                () -> run("-a", "PBEWithMD5AndDES", "-v", "hello", "-systemPropertyOfPassword", "absentPwd"));
        assertEquals("Password or SystemPropertyOfPassword can not be null", noPassword.getMessage());

        // An unknown mode is rejected with a JCommander ParameterException that names the mode.
        ParameterException badMode = assertThrows(ParameterException.class,
                () -> run("-p", "secret", "-a", "PBEWithMD5AndDES", "-v", "hello", "-m", "sign"));
        assertEquals("mode sign is not support", badMode.getMessage());
    }
}
