/*
 * Checked exception carrying only a message, declared by ValidationManager.validate.
 */
package com.bravoria.memsvc.util.validation;

public class ValidationException extends Exception {

    public ValidationException(String msg) {
        super(msg);
    } 

}
