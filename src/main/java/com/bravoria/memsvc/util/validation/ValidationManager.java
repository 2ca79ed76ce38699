/*
 * Keeps one ValidationManager per configured name and runs its validators. On the first
 * getInstance for a name, it reads a comma-separated list of validator class names from
 * validation.properties. It instantiates each class and files the object under its ValidationType.
 * Each manager gets a sequential id in a shared id-to-name map, which ValidationError reads to
 * decode results. validate runs one type's validators in registration order and packs the first
 * failure into a long.
 */
package com.bravoria.memsvc.util.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class ValidationManager {

    private static final String PROP_FILE =
            "/memsvc/validation.properties";

    /**
     * Next manager id; the first manager created gets 0, so its failures carry 0 in the top bits.
     */
    private static int newId = 0;
    /**
     * Id-to-name map shared with ValidationError through getNameById; entries are never removed.
     */
    private static Map idNameMap = new Hashtable();
    private static Properties mgrProps = new Properties();
    private static Map managers = new Hashtable();

    private String name;
    private int id;
    /**
     * Per-instance map from ValidationType to the List of validators for that type, kept in
     * registration order.
     */
    private Map validators = new HashMap();

    private ValidationManager(String name) {
        this.name = name;
        this.id = newId ++;
        Integer key = new Integer(id);
        idNameMap.put(key, name);
    }

    static {
        // If the file is missing or unreadable, the error is logged and the properties stay
        // empty, so every later getInstance returns null.
        InputStream in = null;
        try {
            in = ValidationManager.class.getResourceAsStream(PROP_FILE);
            if (in == null) throw new IOException(PROP_FILE + " not found");
            mgrProps.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("ValidationManager: Could not load "
                    + PROP_FILE + " from CLASSPATH");
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
                // nothing more to do if closing fails
            }
        }
    }

    /**
     * Returns the cached manager or builds it under a lock on the class object. It re-checks the
     * cache inside the lock so two threads cannot create two managers for one name. Returns null
     * for a null name, a name absent from the properties, or a value that is blank after trimming.
     * A manager whose validators all fail to load is still created and cached.
     */
    public static ValidationManager getInstance(String name) {
        if (name == null) return null;
        ValidationManager mgr =
                (ValidationManager)managers.get(name);
        if (mgr == null) {
            synchronized (ValidationManager.class) {
                mgr = (ValidationManager)managers.get(name);
                if (mgr == null) {
                    // Comma-separated validator class names configured for this manager
                    String classNames = mgrProps.getProperty(name);
                    if (classNames == null) return null;
                    classNames = classNames.trim();
                    if (classNames.length() > 0) {
                        mgr = new ValidationManager(name);
                        StringTokenizer tokens =
                                new StringTokenizer(classNames, ",");
                        while (tokens.hasMoreTokens()) {
                            String clsName = tokens.nextToken();
                            try {
                                // Tokens are not trimmed; each must name an IValidator class with
                                // a public no-argument constructor, or the exception is logged and
                                // that class skipped.
                                Class cls = Class.forName(clsName);
                                IValidator validator = (IValidator)
                                                cls.newInstance();
                                mgr.registerValidator(validator);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.err.println("ValidationManager: Could not load "
                                    + "validator " + clsName);
                            }
                        }
                        // Cached only once its validators are registered, so a thread that finds
                        // it without the lock gets a complete manager.
                        managers.put(name, mgr);
                    }
                }
            }
        } 
        return mgr;
    } 

    public String getName() {
        return this.name;
    }

    static String getNameById(int id) {
        return (String)idNameMap.get(new Integer(id));
    }

    /**
     * Appends the validator to its type's list and ignores one already present by equals, so
     * registering the same instance twice has no effect.
     */
    public synchronized void registerValidator(IValidator validator) {
        List list = (List)validators.get(validator.getType());
        if (list != null && list.contains(validator)) 
            return;
        if (list == null) list = new ArrayList();
        list.add(validator);
        this.validators.put(validator.getType(), list);
    } 

    /**
     * Returns 0 when no validator is registered for the type or all pass. Otherwise the first
     * nonzero code stops the loop and is packed: manager id 1, PASSWORD (id 2) and
     * ERR_MIN_DIGITS_REQUIRED (4) give (1 << 48) + (2 << 32) + 4 = 281483566645252.
     */
    public long validate(ValidationType type, String data)
            throws ValidationException {
        List list = (List)validators.get(type);
        if (list == null) return 0;
        int len = list.size();
        IValidator validator = null;
        int result = 0;
        for (int i = 0; i < len; i ++) {
            validator = (IValidator)list.get(i);
            result = validator.validate(data);
            if (result != 0) break;
        }
        if (result != 0) {
            // Packs manager id (bits 48+), validation type id (bits 32-47) and error code (low bits)
            return ((long)this.id << 48)
                + ((long)validator.getType().getId() << 32)
                + result;
        } else {
            return result;
        }
    }

}
