/*
 * Lazily reads a classpath properties file once and shares the cached result, while loadRules
 * reads it afresh on each call.
 */
package com.bravoria.memsvc.util.validation.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * ValidationRules loads the properties file /memsvc/rules.properties
 * from the classpath.
 */
public class ValidationRules {

    private static final String PROP_FILE = "/memsvc/rules.properties";

    /**
     * Volatile so threads that skip the lock see a fully loaded object; it stays null, and
     * getRules retries, whenever loading yields null.
     */
    private static volatile Properties rules = null;

    public static Properties getRules() {
        if (rules == null) {
            synchronized (ValidationRules.class) {
                if (rules == null) {
                    rules = loadRules();
                }
            }
        }
        return rules;
    }
    
    public static Properties loadRules() {
        // Null when the resource is not on the classpath, which makes the method return null.
        InputStream is = ValidationRules.class.getResourceAsStream(PROP_FILE);
        Properties p = null;
        if (is != null) {
            try {
                p = new Properties();
                p.load(is);
            } catch (IOException e) {
                // A read error discards any partly loaded entries and returns null.
                p = null;
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                    // nothing more to do if closing fails
                }
            }
        }
        return p;
    }
}
