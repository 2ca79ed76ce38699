/*
 * Checks that Validator.validateLogin accepts valid names and refuses each bad one with an
 * IllegalArgumentException that carries the bundle text.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValidatorTest {

  @Test
  public void validateLoginRefusesWithTheBundleMessage() {
    Validator.validateLogin("j.smith_2");
    // "cq12u" is refused as already in use, while "cq1au" at the end passes, so the in-use check
    // does not refuse every name that starts with cq.
    String[] logins = {"js$mith", "jSmith", "cq12u", "abc", "2smith", "js!mith"};
    String[] messages = {
      "The login name may not contain the character $.",
      "The login name may not contain upper-case letters.",
      "The login name cq12u is already in use.",
      "The login name is too short or too long.",
      "The login name must start with a letter.",
      "The login name may contain only letters, digits, '.', '_' and '-'."};
    for (int i = 0; i < logins.length; i++) {
      try {
        Validator.validateLogin(logins[i]);
        fail(logins[i]);
      } catch (IllegalArgumentException expected) {
        assertEquals(messages[i], expected.getMessage());
      }
    }
    Validator.validateLogin("cq1au");
  }
}
