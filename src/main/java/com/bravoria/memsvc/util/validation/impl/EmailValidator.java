/*
 * Checks an e-mail address by splitting it at the first @ and testing the characters on each side,
 * returning ERR_INVALID_EMAIL on any failure.
 */
package com.bravoria.memsvc.util.validation.impl;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationType;

public class EmailValidator implements IValidator {

    private static final String emailPattern1 = "\\w+@\\w+\\.\\w+"; 
    
    /**
     * Requires at least five characters, non-empty text on both sides of the first @, and a domain
     * dot not followed by another dot. Neither side may contain its listed characters, so any
     * later @ lands in the domain and is rejected there. Every exception becomes false: a@bc.
     * fails because reading past the trailing dot throws StringIndexOutOfBoundsException.
     */
    private static boolean _validate(String anEmail) {
        char[] invalid_user_char = {'(', ')', '<', '>', '@', ',', ';', ':', '\\', '"', '[', ']'};
        char[] invalid_domain_char = {'(', ')', '<', '>', '@', ',', ';', ':', '\\', '"'};
        try {
            if (anEmail == null || anEmail.length() < 5) {
                return false;
            }
            int at_pos = anEmail.indexOf('@');
            if (at_pos == -1) {
                return false;
            }
            String user = anEmail.substring(0, at_pos);
            String domain = anEmail.substring(at_pos + 1);
            if (user == null || domain == null
                    || user.length() == 0 || domain.length() == 0) {
                return false;
            }
            int dot_pos = domain.indexOf('.');
            if (dot_pos == -1) {
                return false;
            }
            if (domain.charAt(dot_pos + 1) == '.') {
                return false;
            }
            if (contains(user, invalid_user_char)) {
                return false;
            }
            if (contains(domain, invalid_domain_char)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True as soon as any listed character occurs in the text.
     */
    private static boolean contains(String email, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (email.indexOf(chars[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    public ValidationType getType() {
        return ValidationType.EMAIL;
    }

    public int validate(String email) {
        if (_validate(email)) {
            return ValidationError.OK;
        } else {
            return ValidationError.ERR_INVALID_EMAIL;
        }
    }

}
