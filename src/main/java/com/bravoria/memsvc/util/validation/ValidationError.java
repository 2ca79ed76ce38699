/*
 * Defines the codes validators return and decodes the 64-bit codes that ValidationManager.validate
 * builds. A packed code holds the manager id above bit 48, the ValidationType id in bits 32 to 47
 * and the validator's code in the low 32 bits. The static methods split it apart and look the ids
 * up in ValidationManager and ValidationType. They turn it into a readable name, a localized
 * message or a ValidationError object. A reflective check at class load keeps the public int
 * constants distinct.
 */
package com.bravoria.memsvc.util.validation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ValidationError {

    /**
     * Codes returned by IValidator.validate; OK must stay 0 because ValidationManager treats any
     * nonzero result as a failure.
     */
    public static final int OK = 0;
    public static final int ERR_INVALID_LENGTH = 1;
    public static final int ERR_INVALID_CHAR = 2;
    public static final int ERR_MIN_LETTERS_REQUIRED = 3;
    public static final int ERR_MIN_DIGITS_REQUIRED = 4;
    public static final int ERR_INVALID_FIRST_CHAR = 5;
    public static final int ERR_UPPERCASE_LETTER_NOT_ALLOWED = 6;
    public static final int ERR_INVALID_NONLETTER_CHAR = 7;
    public static final int ERR_INVALID_EMAIL = 8;
    public static final int ERR_INVALID_ACCOUNT_NUMBER = 9;

    /**
     * Shared success instance returned by valueOf(0); declared before the static block so it is
     * already set when the block passes it to Field.getInt, which ignores the receiver for static
     * fields.
     */
    private static final ValidationError ok = new ValidationError(null, null, ValidationError.OK, null);
    private String managerName;
    private String validatorName;
    private int errCode;
    private String errMsg;

    private static final String RES_PREFIX = "memsvc.resource.";
    private static final String RES_SUFFIX = "ValidationErrMsg";

    private ValidationError(String managerName, String validatorName, int errCode, String errMsg) {
        this.managerName = managerName;
        this.validatorName = validatorName;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    // Ensures that no two public int constants share the same value.
    static {
        Field[] fields = ValidationError.class.getFields();
        Map constants = new HashMap();
        Integer val;
        int mod;
        for (int i = 0; i < fields.length; i++) {
            mod = fields[i].getModifiers();
            // Only public static final int fields are compared; instance fields and private
            // constants are ignored.
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod)
                    && Modifier.isFinal(mod)
                    && fields[i].getType() == Integer.TYPE) {
                try {
                    val = new Integer(fields[i].getInt(ok));
                    // The exception escapes class initialization, so loading ValidationError fails
                    // with ExceptionInInitializerError and the message names both clashing
                    // constants.
                    if (constants.containsKey(val))
                        throw new RuntimeException(
                                    "The following constants have the same value: "
                                    + constants.get(val) + " = "
                                    + fields[i].getName() + " = "
                                    + val + "." +
                                    " Duplicate value in constants is not" +
                                    " allowed.");
                    constants.put(val, fields[i].getName());
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * The int cast keeps only the low 32 bits and drops the manager and type ids; for (2 << 48) +
     * (3 << 32) + 8 it returns 8.
     */
    public static int extractErrorCode(long fullErrCode) {
        return (int)(fullErrCode);
    }

    public int getErrorCode() {
        return errCode;
    }

    public String getErrorMessage() {
        return errMsg;
    }

    public static String getErrorMessage(long fullErrCode) {
        return getErrorMessage(fullErrCode, Locale.getDefault());
    }

    /**
     * Example: manager id 2 whose name is M, type id 3 (email) and code 8 give 562962838323208,
     * which reads key email-8 from bundle memsvc.resource.M_ValidationErrMsg for the locale.
     * Returns null for 0 or an unknown manager id; a missing bundle or key surfaces as
     * ResourceBundle's MissingResourceException.
     */
    public static String getErrorMessage(long fullErrCode, Locale locale) {
        if (fullErrCode == 0) return null;
        String mgrName = ValidationManager.getNameById(
                            (int)(fullErrCode >> 48));
        if (mgrName == null) return null;
        StringBuffer strBuf = new StringBuffer(RES_PREFIX);
        strBuf.append(mgrName);
        strBuf.append('_').append(RES_SUFFIX);
        ResourceBundle bundle = ResourceBundle.getBundle(strBuf.toString(), locale);
        String name = ValidationType.getNameById(
                            (int)(fullErrCode >> 32) & 0xffff);
        return bundle.getString(name + "-" + extractErrorCode(fullErrCode));
    }

    public String getManagerName() {
        return managerName;
    }

    public String getValidatorName() {
        return validatorName;
    }

    /**
     * Prints each public static final int constant as NAME = value to standard output, using the
     * same reflective filter as the static block.
     */
    public static void printConstants() {
        Field[] fields = ValidationError.class.getFields();
        int mod;
        for (int i = 0; i < fields.length; i++) {
            mod = fields[i].getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod)
                    && Modifier.isFinal(mod)
                    && fields[i].getType() == Integer.TYPE) {
                try {
                    System.out.println(fields[i].getName() + " = " + fields[i].getInt(ok));
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Renders a packed code as manager.type-code, e.g. M.email-8 for the example above, or OK for
     * 0; returns null when either id is unknown instead of throwing.
     */
    public static String toReadableString(long fullErrCode) {
        if (fullErrCode == 0) return "OK";
        String mgrName = ValidationManager.getNameById(
                            (int)(fullErrCode >> 48));
        if (mgrName == null) return null;
        StringBuffer strBuf = new StringBuffer(mgrName);
        String validatorName = ValidationType.getNameById(
                (int)(fullErrCode >> 32 & 0xFFFFL));
        if (validatorName == null) return null;
        strBuf.append('.').append(validatorName);
        strBuf.append('-').append(extractErrorCode(fullErrCode));
        return strBuf.toString();
    }

    /**
     * Same format as toReadableString, built from the stored names; the shared success instance
     * prints OK.
     */
    public String toString() {
        if (errCode == OK) return "OK";
        StringBuffer strBuf = new StringBuffer(managerName);
        strBuf.append('.').append(validatorName);
        strBuf.append('-').append(errCode);
        return strBuf.toString();
    }

    /**
     * Builds a new ValidationError with its message fetched for the default locale; 0 gives the
     * shared success instance and an unknown manager or type id gives null.
     */
    public static ValidationError valueOf(long fullErrCode) {
        if (fullErrCode == 0) return ok;
        String mgrName = ValidationManager.getNameById(
                            (int)(fullErrCode >> 48));
        if (mgrName == null) return null;
        String validatorName = ValidationType.getNameById(
                (int)(fullErrCode >> 32 & 0xFFFFL));
        if (validatorName == null) return null;
        return new ValidationError(mgrName, validatorName,
                    extractErrorCode(fullErrCode),
                    getErrorMessage(fullErrCode));
    }

}
