/*
 * Password check on length alone, 6 to 30 characters by default or the bounds from
 * ValidationRules.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import java.util.Properties;

public class RCOMPasswordValidator
             implements IValidator {

    /**
     * Bounds are inclusive and stay at these defaults if a property is missing or not a number.
     */
    private static int MIN_LEN = 6;
    private static int MAX_LEN = 30;

    static {
        Properties props = ValidationRules.getRules();
        // A null rule set keeps all defaults.
        if (props == null) props = new Properties();
        try {
            MIN_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rcom.user.password.minLen"));
        } catch (NumberFormatException e) {;}
        try {
            MAX_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rcom.user.password.maxLen"));
        } catch (NumberFormatException e) {;}
    }

    public ValidationType getType() {
        return ValidationType.PASSWORD;
    }

    /**
     * Any content passes once the length fits; a 5-character password gives ERR_INVALID_LENGTH.
     */
    public int validate(String password) {
        int len = password.length();
        if (len < MIN_LEN || len > MAX_LEN)
            return ValidationError.ERR_INVALID_LENGTH;
        return ValidationError.OK;
    }

}
