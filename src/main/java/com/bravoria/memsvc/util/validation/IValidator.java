/*
 * Contract for one field check: it names its ValidationType and returns an int code, 0 meaning
 * valid.
 */
package com.bravoria.memsvc.util.validation;

public interface IValidator {

    ValidationType getType();

    int validate(String data);

}
