/*
 * Checks the managers RCCO, RCOM and RDN. Valid login names and emails must give 0, and a failing
 * value must give a long code. ValidationError decodes that code back into manager name, validator
 * name, error code and message. Password and account rules differ per manager, so they are checked
 * one by one after the loop.
 */
package com.bravoria.memsvc.util.validation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValidationManagerTest {

  /**
   * assertError decodes the code with valueOf, checks each part, and checks the readable form
   * "manager.type-code".
   */
  private static void assertError(String manager, ValidationType type, String value, int code,
                                  String message) throws Exception {
    long full = ValidationManager.getInstance(manager).validate(type, value);
    ValidationError error = ValidationError.valueOf(full);
    assertEquals(manager, error.getManagerName());
    assertEquals(type.getName(), error.getValidatorName());
    assertEquals(code, error.getErrorCode());
    assertEquals(message, error.getErrorMessage());
    assertEquals(manager + "." + type + "-" + code, ValidationError.toReadableString(full));
  }

  @Test
  public void eachManagerRunsItsValidatorsAndNamesTheirErrors() throws Exception {
    String[] managers = {"RCCO", "RCOM", "RDN"};
    for (int i = 0; i < managers.length; i++) {
      ValidationManager manager = ValidationManager.getInstance(managers[i]);
      assertEquals(0, manager.validate(ValidationType.LOGIN_NAME, "jsmith"));
      assertEquals(0, manager.validate(ValidationType.EMAIL, "jsmith@example.com"));
      assertError(managers[i], ValidationType.LOGIN_NAME, "abc", ValidationError.ERR_INVALID_LENGTH,
                  "The login name is too short or too long.");
      assertError(managers[i], ValidationType.EMAIL, "jsmith", ValidationError.ERR_INVALID_EMAIL,
                  "The email address is not valid.");
    }
    assertEquals(0, ValidationManager.getInstance("RCCO").validate(ValidationType.PASSWORD, "secret1"));
    assertError("RCCO", ValidationType.PASSWORD, "secret", ValidationError.ERR_MIN_DIGITS_REQUIRED,
                "The password does not contain enough digits.");
    // "short" has five characters, and RCOM refuses it on length.
    assertError("RCOM", ValidationType.PASSWORD, "short", ValidationError.ERR_INVALID_LENGTH,
                "The password is too short or too long.");
    assertError("RDN", ValidationType.ACCOUNT_NUMBER, "12345", ValidationError.ERR_INVALID_ACCOUNT_NUMBER,
                "The account number is not valid.");
    // RDN gives 0 even for the one-character password "x".
    assertEquals(0, ValidationManager.getInstance("RDN").validate(ValidationType.PASSWORD, "x"));
  }
}
