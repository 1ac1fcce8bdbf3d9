/*
 * Holds the Generator's command-line options. JCommander fills the annotated fields during parse,
 * and Generator reads them through the getters. Every option is optional at parse time, and
 * ModeValidator rejects any mode other than encrypt or decrypt before Generator reads it.
 */
package com.rallavex.keyencrypt.jasypt.generator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.util.Arrays;

public class JasyptCommandArgs {

    /**
     * help = true marks this as JCommander's help flag. Generator checks it first and then prints
     * the usage and the algorithm list.
     */
    @Parameter(names = {"--help", "-h"}, description = "显示帮助信息", help = true, order = 0)
    private boolean help;

    @Parameter(names = {"-p", "--password"}, description = "Jasypt Password")
    private String password;

    /**
     * Names a system property that holds the password; it is used only when -p is absent.
     */
    @Parameter(names = "-systemPropertyOfPassword", description = "System Property Of Password Jasypt Password ")
    private String systemPropertyOfPassword;

    @Parameter(names = {"-a","--algorithm"}, description = "Jasypt Algorithm")
    private String algorithm;

    /**
     * Plain text in encrypt mode; in decrypt mode, ciphertext with or without the ENC(...)
     * wrapper.
     */
    @Parameter(names= {"-v", "--value"}, description = "Encrypt Value")
    private String value;

    /**
     * Either "random" (any case) or an IV generator class name; when it is left null, no IV
     * generator is configured.
     */
    @Parameter(names= {"-iv", "--ivGenerator"}, description = "IvGenerator Value")
    private String ivGenerator;

    @Parameter(names = {"-m", "--mode"}, description = "Mode encrypt or decrypt,default is encrypt",
            validateWith = JasyptCommandArgs.ModeValidator.class)
    private String mode;


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getIvGenerator() {
        return ivGenerator;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getSystemPropertyOfPassword() {
        return systemPropertyOfPassword;
    }

    public void setSystemPropertyOfPassword(String systemPropertyOfPassword) {
        this.systemPropertyOfPassword = systemPropertyOfPassword;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isHelp() {
        return help;
    }

    public void setHelp(boolean help) {
        this.help = help;
    }


    public static class ModeValidator implements IParameterValidator {
        @Override
        public void validate(String name, String value) {
            // An absent value is left to Generator's default. Otherwise the check ignores case, so
            // "DECRYPT" passes and "sign" throws a ParameterException out of parse.
            if(value == null) {
                return;
            }
            if(!Arrays.asList("encrypt", "decrypt").contains(value.toLowerCase())) {
                throw new ParameterException("mode " + value + " is not support");
            }
        }
    }
}
