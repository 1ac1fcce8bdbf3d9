/*
 * A command-line tool that encrypts or decrypts one value with the same JasyptKeyProvider settings
 * used at runtime. main parses the arguments into JasyptCommandArgs and lists the installed PBE
 * cipher algorithms when help is requested or no algorithm is given. Otherwise it resolves the
 * password and runs the chosen mode. Encrypt output is printed wrapped as ENC(...), the form
 * JasyptKeyProvider.getKey unwraps, so the algorithm, password and IV generator used here must
 * match the key.encrypt.jasypt.* properties read at runtime.
 */
package com.rallavex.keyencrypt.jasypt.generator;

import com.rallavex.keyencrpyt.core.jasypt.JasyptKeyProvider;
import com.beust.jcommander.JCommander;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.crypto.Cipher;

public class Generator {

    /**
     * Collects the Cipher algorithm names that start with "PBE" from every installed security
     * provider, in provider order. A name offered by two providers appears twice.
     */
    public static List<String> listAvaliableAlgorithms() {
        Provider[] providers = Security.getProviders();
        List<String> algorithms = new ArrayList<>();
        for (Provider provider : providers) {
            // 获取Provider的所有服务
            Set<Provider.Service> services = provider.getServices();
            for (Provider.Service service : services) {
                // 找到类型为"Cipher"的服务，并且算法名称以"PBE"开头
                if ("Cipher".equals(service.getType()) && service.getAlgorithm().startsWith("PBE")) {
                    algorithms.add(service.getAlgorithm());
                }
            }
        }
        return algorithms;
    }

    /**
     * @param args 命令参数
     */
    public static void main(String[] args) {
        JasyptCommandArgs commandArgs = new JasyptCommandArgs();
        JCommander jCommander = new JCommander(commandArgs);
        jCommander.parse(args);
        List<String> algorithms = listAvaliableAlgorithms();
        if (commandArgs.isHelp()) {
            jCommander.usage();
            System.out.println("Available algorithms:");
            for (int i = 0; i < algorithms.size(); i++) {
                System.out.println((i + 1) + ": " + algorithms.get(i));
            }
            return;
        }
        // Without an algorithm nothing can be encrypted, so the tool prints the maximum AES key
        // length this JVM allows and the algorithm list instead, then returns normally.
        if (commandArgs.getAlgorithm() == null) {
            try {
                int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
                System.out.println("AES max allowed key length："+ maxKeyLen);
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("Please config algorithm !!!!");
            System.out.println("Available algorithms:");
            for (int i = 0; i < algorithms.size(); i++) {
                System.out.println((i + 1) + ": " + algorithms.get(i));
            }
            return;
        }
        String password = commandArgs.getPassword();
        // An explicit -p takes precedence. Otherwise the password is read from the system property
        // whose name was given, so -systemPropertyOfPassword pw reads System.getProperty("pw").
        if(password == null ) {
            String passwordSystemPropertyName = commandArgs.getSystemPropertyOfPassword();
            if (passwordSystemPropertyName != null) {
                password = System.getProperty(passwordSystemPropertyName);
            }
        }

        if(password == null) {
            throw new IllegalArgumentException("Password or SystemPropertyOfPassword can not be null");
        }
        JasyptKeyProvider keyProvider = new JasyptKeyProvider(password, commandArgs.getAlgorithm(), commandArgs.getIvGenerator());
        // When -m is omitted, the mode is encrypt.
        final String mode = Optional.ofNullable(commandArgs.getMode()).orElse("encrypt");
        System.out.println("mode: " + mode);
        final String value = commandArgs.getValue() ;
        System.out.println("original value: " + value);
        // the validator accepts the mode case-insensitively
        switch (mode.toLowerCase()) {
            case "encrypt":
                System.out.println("encrypted value: ENC(" + keyProvider.getStringEncryptor().encrypt(commandArgs.getValue()) +")");
                break;
            case "decrypt":
                String decryptedValue = null;
                String prefix = "ENC(";
                String suffix = ")";
                // Decrypt accepts the value with or without the ENC(...) wrapper. A failure on a
                // wrapped value is rethrown inside a RuntimeException, while a failure on a bare
                // value propagates as thrown.
                if(value.startsWith(prefix) && value.endsWith(suffix)) {
                    try {
                        decryptedValue = keyProvider.getStringEncryptor().decrypt(value.substring(prefix.length(), value.length() -1));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    decryptedValue = keyProvider.getStringEncryptor().decrypt(commandArgs.getValue());
                }
                System.out.println("decrypted value: " + decryptedValue);
            break;
            default:
                throw new IllegalArgumentException("mode can only be encrypt or decrypt");
        }
    }
}
