/*
 * Tests the validators of this package directly: their default length rule when rules.properties
 * cannot be found, and the character rules for RCCO, RCOM and RDN login names. It also covers the
 * letter and digit counts of RCCO passwords, email syntax and the RDN account number patterns.
 * assertCodes pairs each value with the code validate must return.
 */
package com.bravoria.memsvc.util.validation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.memsvc.util.validation.IValidator;
import com.bravoria.memsvc.util.validation.ValidationError;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.Test;

public class ValidatorRulesTest {

  /**
   * values and codes are parallel arrays, and each value is used as the failure message, so a
   * mismatch names its input.
   */
  private static void assertCodes(IValidator validator, String[] values, int[] codes) {
    for (int i = 0; i < values.length; i++) {
      assertEquals(values[i], codes[i], validator.validate(values[i]));
    }
  }

  @Test
  public void missingRulesFileKeepsDefaults() throws Exception {
    // The validators loaded once more from the main classes, with rules.properties hidden.
    URL classes = ValidationRules.class.getProtectionDomain().getCodeSource().getLocation();
    // The parent is the platform loader, not the application loader, so the classes are defined
    // again by this loader. Any rules.properties lookup through its getResource finds nothing, and
    // the validators keep their defaults.
    ClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()) {
      public URL getResource(String name) {
        return name.endsWith("rules.properties") ? null : super.getResource(name);
      }
    };
    // Under each of these four defaults, "abc" must give ERR_INVALID_LENGTH.
    String[] names = {"RCCOPasswordValidator", "RCOMLoginNameValidator", "RCOMPasswordValidator", "RDNLoginNameValidator"};
    for (int i = 0; i < names.length; i++) {
      Class cls = loader.loadClass(getClass().getPackage().getName() + "." + names[i]);
      Object validator = cls.getDeclaredConstructor().newInstance();
      // The call goes through reflection because cls comes from another loader and cannot be cast
      // to this test's IValidator.
      assertEquals(names[i], ValidationError.ERR_INVALID_LENGTH, cls.getMethod("validate", String.class).invoke(validator, "abc"));
    }
  }

  @Test
  public void rccoLoginCharacters() {
    // "1abc" fails on its first character, '!' gives the nonletter code and '$' the
    // invalid-character code. In "ab$C" the upper-case code is reported, not the '$'.
    assertCodes(new RCCOLoginNameValidator(),
                new String[] {"1abc", "ab!d", "ab$d", "ab$C", "a.b_c-1"},
                new int[] {ValidationError.ERR_INVALID_FIRST_CHAR, ValidationError.ERR_INVALID_NONLETTER_CHAR,
                           ValidationError.ERR_INVALID_CHAR, ValidationError.ERR_UPPERCASE_LETTER_NOT_ALLOWED,
                           ValidationError.OK});
  }

  @Test
  public void rccoPasswordLettersAndDigits() {
    // Letters are checked before digits: "!!!!" and "1234" both get the letter code. The
    // 17-character "abcdefghijklmnop1" fails on length although it has both letters and digits.
    assertCodes(new RCCOPasswordValidator(),
                new String[] {"!!!!", "abcd", "1234", "ab12", "abcdefghijklmnop1"},
                new int[] {ValidationError.ERR_MIN_LETTERS_REQUIRED, ValidationError.ERR_MIN_DIGITS_REQUIRED,
                           ValidationError.ERR_MIN_LETTERS_REQUIRED, ValidationError.OK,
                           ValidationError.ERR_INVALID_LENGTH});
  }

  @Test
  public void rcomAllowsLatin1AndRdnOnlyAscii() {
    // RCOM accepts "José" because é lies within Latin-1, and refuses "Paweł" because ł does not;
    // RDN refuses é as well.
    assertCodes(new RCOMLoginNameValidator(),
                new String[] {"Jos\u00e9", "Pawe\u0142", "ab%d"},
                new int[] {ValidationError.OK, ValidationError.ERR_INVALID_CHAR, ValidationError.ERR_INVALID_CHAR});
    assertCodes(new RDNLoginNameValidator(),
                new String[] {"Jose", "Jos\u00e9", "ab%d"},
                new int[] {ValidationError.OK, ValidationError.ERR_INVALID_CHAR, ValidationError.ERR_INVALID_CHAR});
  }

  @Test
  public void emailAddresses() {
    IValidator email = new EmailValidator();
    // Each of these must give ERR_INVALID_EMAIL: null, a trailing dot, an empty local part, a
    // domain without a dot, an empty label, '(', a second '@' and ']'.
    String[] bad = {null, "a@b.", "@bc.de", "ab@cd", "a@b..c", "a(b@c.d", "a@b@c.d", "a]b@c.d"};
    for (int i = 0; i < bad.length; i++) {
      assertEquals(bad[i], ValidationError.ERR_INVALID_EMAIL, email.validate(bad[i]));
    }
    // A plus sign in the local part and a dotted local part are both accepted.
    assertEquals(ValidationError.OK, email.validate("a.b+c@d.example"));
  }

  @Test
  public void accountNumberPatterns() {
    // The loop runs over good and pairs each entry with bad at the same index. For example,
    // "A12345-0-7" passes while "A1234-0-7" (four digits) and "A12345-1-7" (middle 1) fail.
    // "12345-6789-012" passes but "12345-678-012" fails.
    String[] good = {"A12345-0-7", "X123456-0-123", "1234AB-1-001", "1234-0-001", "12345-6789-012", "12345-678901-012"};
    String[] bad = {"A1234-0-7", "A12345-1-7", "1234AB-2-001", "1234AB-1-01", "12345-678-012", "12345-6789-012x", null};
    for (int i = 0; i < good.length; i++) {
      assertTrue(good[i], AccountNumberValidator.validateRDNAccount(good[i]));
      assertFalse(bad[i], AccountNumberValidator.validateRDNAccount(bad[i]));
    }
  }
}
