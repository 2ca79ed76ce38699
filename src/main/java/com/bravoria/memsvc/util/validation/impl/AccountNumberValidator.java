/*
 * Accepts an account number only if it fully matches one of three fixed patterns, tried in order
 * with the Xerces regular expression engine.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

import org.apache.xerces.utils.regex.Match;
import org.apache.xerces.utils.regex.RegularExpression;

public class AccountNumberValidator
                implements IValidator {

    /**
     * One word character, five or six digits, -0-, then one to three digits, e.g. A12345-0-7.
     */
    private static final String accountPattern1 = "\\w\\d{5,6}-0-\\d{1,3}"; 

    /**
     * Four to six digits, up to two word characters, -0- or -1-, then exactly three digits, e.g.
     * 1234AB-1-001.
     */
    private static final String accountPattern2 = "\\d{4,6}\\w{0,2}-[01]-\\d{3,3}"; 
    /**
     * Five digits, four to six digits and three digits, joined by hyphens, e.g. 12345-6789-012.
     */
    private static final String accountPattern3 = "\\d{5,5}-\\d{4,6}-\\d{3,3}"; 

    public ValidationType getType() {
        return ValidationType.ACCOUNT_NUMBER;
    }

    // True only if the pattern matches the whole text
    private static boolean match(String text, RegularExpression regExp,
            Match match) throws Exception {
        int length = text.length();
        if (regExp.matches(text, match)) {
            int start = match.getBeginning(0);
            int end = match.getEnd(0);
            if (start == 0 && end == length) {
                return true;
            }
        }
        return false;
    }

    public int validate(String accountNum) {
        if (validateRDNAccount(accountNum)) {
            return ValidationError.OK;
        } else {
            return ValidationError.ERR_INVALID_ACCOUNT_NUMBER;
        }
    }

    /**
     * Reuses one RegularExpression through setPattern and one Match across the three tries; any
     * exception, including one from a null account, returns false.
     */
    public static boolean validateRDNAccount(String anAccount) {
        try {
            RegularExpression regExp = new RegularExpression(accountPattern1);
            Match match = new Match();
            if (match(anAccount, regExp, match)) {
                return true;
            }
            regExp.setPattern(accountPattern2);
            if (match(anAccount, regExp, match)) {
                return true;
            }
            regExp.setPattern(accountPattern3);
            if (match(anAccount, regExp, match)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

}
