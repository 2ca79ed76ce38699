/*
 * Fixed set of validation categories, each with an id and a name; ids 1 to 6 fill bits 32 to 47 of
 * packed error codes, and getNameById maps them back for messages and resource keys.
 */
package com.bravoria.memsvc.util.validation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ValidationType implements Serializable {

    private static final long serialVersionUID = -8314613724361273735L;

    /**
     * Must stay declared above the constants, since each constructor call writes to it during
     * class initialization.
     */
    private static final Map idNameMap = new HashMap();

    public static final ValidationType LOGIN_NAME   = new ValidationType(1, "login");
    public static final ValidationType PASSWORD     = new ValidationType(2, "password");
    public static final ValidationType EMAIL        = new ValidationType(3, "email");
    public static final ValidationType ACCOUNT_NUMBER = new ValidationType(4, "account_number");
    public static final ValidationType FIRST_NAME   = new ValidationType(5, "first_name");
    public static final ValidationType LAST_NAME    = new ValidationType(6, "last_name");

    private int id;
    private String name;

    private ValidationType(int id, String name) {
        this.id   = id;
        this.name = name;
        idNameMap.put(new Integer(id), name);
    } 

    /**
     * Equality is by id alone, so two instances with the same id compare equal whatever their
     * names.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ValidationType)) return false;
        return this.id == ((ValidationType)obj).getId();
    } 

    /**
     * Agrees with equals, so an instance finds the constant with its id in a hash map.
     */
    public int hashCode() {
        return this.id;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    static String getNameById(int id) {
        return (String) idNameMap.get(new Integer(id));
    } 

    public String toString() {
        return this.name;
    }


}
