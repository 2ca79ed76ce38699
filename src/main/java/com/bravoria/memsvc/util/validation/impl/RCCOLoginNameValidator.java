/*
 * Login-name check whose limits and excluded characters come from ValidationRules, falling back to
 * 4 to 16 characters with no exclusions.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import java.util.Properties;

public class RCCOLoginNameValidator
             implements IValidator {

    /**
     * Defaults stay when a property is missing or not a number, since Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int LOGIN_MIN_LEN = 4;
    private static int LOGIN_MAX_LEN = 16;
    private static String excludedChars = null;

    static {
        Properties props = ValidationRules.getRules();
        // A null rule set keeps all defaults.
        if (props != null) {
            try {
                LOGIN_MIN_LEN = Integer.parseInt(
                        props.getProperty("memsvc.rcco.user.login.minLen"));
            } catch (NumberFormatException e) {;}
            try {
                LOGIN_MAX_LEN = Integer.parseInt(
                        props.getProperty("memsvc.rcco.user.login.maxLen"));
            } catch (NumberFormatException e) {;}
            excludedChars = props.getProperty("memsvc.rcco.user.login.excludedChars");
        }
    }

    public ValidationType getType() {
        return ValidationType.LOGIN_NAME;
    }

    /**
     * Checks length, then that the first character is a letter, then scans from the end. The scan
     * returns at the first bad character from the right, so the last offender picks the code: ab$C
     * gives ERR_UPPERCASE_LETTER_NOT_ALLOWED, not ERR_INVALID_NONLETTER_CHAR. Letters, digits,
     * dot, underscore and hyphen pass unless excluded; login must not be null.
     */
    public int validate(String login) {
        int loginLen = login.length();
        if (loginLen < LOGIN_MIN_LEN || loginLen > LOGIN_MAX_LEN)
            return ValidationError.ERR_INVALID_LENGTH;
        if (!Character.isLetter(login.charAt(0)))
            return ValidationError.ERR_INVALID_FIRST_CHAR;
        char c;
        for (int i = loginLen - 1; i > -1; i --) {
            c = login.charAt(i);
            if (Character.isLetter(c)) {
                if (Character.isUpperCase(c)) {
                    return ValidationError.ERR_UPPERCASE_LETTER_NOT_ALLOWED;
                }
            }
            if (excludedChars != null
                    && excludedChars.indexOf(c) != -1) {
                return ValidationError.ERR_INVALID_CHAR;
            }
            if (!Character.isLetterOrDigit(c)
                    && c != '.' && c != '_' && c != '-') {
                return ValidationError.ERR_INVALID_NONLETTER_CHAR;
            }
        }
        return ValidationError.OK;
    }

}
