/*
 * Login-name check limited to length, Latin-1 characters and a configurable excluded set, with no
 * rule on case or first character.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import java.util.Properties;

public class RCOMLoginNameValidator
             implements IValidator {

    /**
     * Defaults of 4 and 16 and no exclusions remain when the ValidationRules properties are
     * missing or not numeric.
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
                    props.getProperty("memsvc.rcom.user.login.minLen"));
        } catch (NumberFormatException e) {;}
        try {
            LOGIN_MAX_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rcom.user.login.maxLen"));
        } catch (NumberFormatException e) {;}
        excludedChars = props.getProperty("memsvc.rcom.user.login.excludedChars");
    }

    public ValidationType getType() {
        return ValidationType.LOGIN_NAME;
    }

    /**
     * Length is checked first, so a too-long name gives ERR_INVALID_LENGTH even if it has bad
     * characters. Both character failures give ERR_INVALID_CHAR, so é (233) passes while Ł (321)
     * fails.
     */
    public int validate(String login) {
        int loginLen = login.length();
        if (loginLen < LOGIN_MIN_LEN || loginLen > LOGIN_MAX_LEN)
            return ValidationError.ERR_INVALID_LENGTH;
        char c;
        for (int i = loginLen - 1; i > -1; i --) {
            c = login.charAt(i);
            // Only Latin-1 characters are allowed
            if (c < 0 || c > 255) {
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
