/*
 * Password check requiring a length range and minimum counts of letters and digits, with limits
 * from ValidationRules and defaults of 4 to 16 characters, one letter and one digit.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import java.util.Properties;

public class RCCOPasswordValidator
             implements IValidator {

    /**
     * Each default survives when its property is missing or not numeric, because parseInt then
     * throws NumberFormatException.
     */
    private static int MIN_LEN = 4;
    private static int MAX_LEN = 16;
    private static int MIN_LETTERS = 1;
    private static int MIN_DIGITS = 1;

    static {
        Properties props = ValidationRules.getRules();
        // A null rule set keeps all defaults.
        if (props == null) props = new Properties();
        try {
            MIN_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rcco.user.password.minLen"));
        } catch (NumberFormatException e) {;}
        try {
            MAX_LEN = Integer.parseInt(
                    props.getProperty("memsvc.rcco.user.password.maxLen"));
        } catch (NumberFormatException e) {;}
        try {
            MIN_LETTERS = Integer.parseInt(
                    props.getProperty("memsvc.rcco.user.password.minLetters"));
        } catch (NumberFormatException e) {;}
        try {
            MIN_DIGITS = Integer.parseInt(
                    props.getProperty("memsvc.rcco.user.password.minDigits"));
        } catch (NumberFormatException e) {;}
    }

    public ValidationType getType() {
        return ValidationType.PASSWORD;
    }

    /**
     * After the length check, counts letters and digits from the end and stops once both minimums
     * are met. With the defaults, abc1 passes after reading only 1 and c, while abcd gives
     * ERR_MIN_DIGITS_REQUIRED. Letters are reported first, so !!!! gives ERR_MIN_LETTERS_REQUIRED;
     * other characters count only toward length.
     */
    public int validate(String password) {
        int len = password.length();
        if (len < MIN_LEN || len > MAX_LEN)
            return ValidationError.ERR_INVALID_LENGTH;
        int numOfLettersFound = 0;
        int numOfDigitsFound = 0;
        char c;
        for (int i = len - 1; i > -1; i --) {
            c = password.charAt(i);
            if (Character.isLetter(c)) {
                numOfLettersFound ++;
            } else if (Character.isDigit(c)) {
                numOfDigitsFound ++;
            }
            if (numOfLettersFound >= MIN_LETTERS
                    && numOfDigitsFound >= MIN_DIGITS) {
                break;
            }
        }
        if (numOfLettersFound < MIN_LETTERS) {
            return ValidationError.ERR_MIN_LETTERS_REQUIRED;
        }
        if (numOfDigitsFound < MIN_DIGITS) {
            return ValidationError.ERR_MIN_DIGITS_REQUIRED;
        }
        return ValidationError.OK;
    }

}
