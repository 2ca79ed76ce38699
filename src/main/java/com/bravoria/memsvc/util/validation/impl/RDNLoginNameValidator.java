/*
 * Login-name check limited to length, ASCII characters and a configurable excluded set, with no
 * case or first-character rule.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import java.util.Properties;

public class RDNLoginNameValidator
             implements IValidator {

    /**
     * Defaults of 4 to 16 characters and no exclusions hold unless ValidationRules supplies
     * numeric values and an excluded-character string.
     */
    private static int LOGIN_MIN_LEN = 4;
    private static int LOGIN_MAX_LEN = 16;
    private static String excludedChars = null;

    static {
        Properties props = ValidationRules.getRules();
        // A null rule set keeps all defaults.
        if (props == null) props = new Properties();
        try {
            LOGIN_MIN_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rdn.user.login.minLen"));
        } catch (NumberFormatException e) {;}
        try {
            LOGIN_MAX_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rdn.user.login.maxLen"));
        } catch (NumberFormatException e) {;}
        excludedChars = props.getProperty("memsvc.rdn.user.login.excludedChars");
    }

    public ValidationType getType() {
        return ValidationType.LOGIN_NAME;
    }

    /**
     * Length comes first, then each character from the end must be ASCII and not excluded. Both
     * character failures report ERR_INVALID_CHAR, so é (233) fails here though the RCOM variant
     * accepts it.
     */
    public int validate(String login) {
        int loginLen = login.length();
        if (loginLen < LOGIN_MIN_LEN || loginLen > LOGIN_MAX_LEN)
            return ValidationError.ERR_INVALID_LENGTH;
        char c;
        for (int i = loginLen - 1; i > -1; i --) {
            c = login.charAt(i);
            // Only ASCII characters are allowed
            if (c < 0 || c > 127) {
                return ValidationError.ERR_INVALID_CHAR;
            }
            if (excludedChars != null
                    && excludedChars.indexOf(c) != -1) {
                return ValidationError.ERR_INVALID_CHAR;
            }
        }
        return ValidationError.OK;
    }

}
