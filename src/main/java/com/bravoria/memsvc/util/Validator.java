/*
 * Checks a user login against length, character and reserved-form rules, throwing
 * IllegalArgumentException with a message from the error bundle. The length limits and excluded
 * characters come from a classpath properties file that is read once, when the class is first
 * initialized. If the file, a value or its number is missing, the defaults of 4 and 16 stay in
 * force.
 */
package com.bravoria.memsvc.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Helper class for validating various tokens such as
 * login, passwords, etc.
 */
public final class Validator {

  private static final String PROP_FILE = "/memsvc/rules.properties";
  private static int LOGIN_MIN_LEN =  4;
  private static int LOGIN_MAX_LEN = 16;

  private static String excludedChars = null;

  static {
    InputStream in = Validator.class.getResourceAsStream(PROP_FILE);
    if (in != null) {
      Properties props = new Properties();
      try {
        props.load( in );
      } catch (IOException ex) {
        System.err.println("Could not load " + PROP_FILE + " from CLASSPATH");
      } finally {
        try {
          in.close();
        } catch (IOException ex) {
          // nothing more to do if closing fails
        }
      }
      try {
        LOGIN_MIN_LEN = Integer.parseInt(props.getProperty("memsvc.user.login.minLen"));
      } catch (NumberFormatException ex) {
        System.err.println("Property memsvc.user.login.minLen is not defined in " +
                           PROP_FILE);
      }
      try {
        LOGIN_MAX_LEN = Integer.parseInt(props.getProperty("memsvc.user.login.maxLen"));
      } catch (NumberFormatException ex) {
        System.err.println("Property memsvc.user.login.maxLen is not defined in " +
                           PROP_FILE);
      }
      // This stays null when the key is absent, and a null value skips the excluded-character
      // check.
      excludedChars = props.getProperty("memsvc.user.login.excludedChars");
    }
  }

  /**
   * The rules run in a fixed order: length, first letter, per-character rules, then the reserved
   * form. A null login throws NullPointerException at the first line.
   */
  public static void validateLogin(String login) throws IllegalArgumentException {
    int loginLen = login.length();
    if (loginLen < LOGIN_MIN_LEN || loginLen > LOGIN_MAX_LEN) {
      throw new IllegalArgumentException(
                  MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login"));
    }
    // first character must be a letter
    if (!Character.isLetter(login.charAt(0))) {
      throw new IllegalArgumentException(
                  MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login.1"));
    }
    // The scan runs from the last character, so the broken rule nearest the end picks the message.
    // For "ab$C", the uppercase C is reported, not the $.
    for (int i=loginLen-1; i > -1;  i--) {
      char c = login.charAt(i);
      
      if (Character.isLetter(c)) {
        if (Character.isUpperCase(c)) {
          throw new IllegalArgumentException(
                      MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login.4"));
        }
      }
      if (excludedChars != null && excludedChars.indexOf(c) != -1) {
        Object[] args = {new Character(c)};
        throw new IllegalArgumentException(MessageFormat.format(MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login.5"), args));
      }
      
      // The Unicode-aware check also admits non-ASCII letters and digits, as long as they passed
      // the uppercase test.
      if (!(Character.isLetterOrDigit(c) || 
      							c == '.' ||
      							c == '_' ||
      							c == '-')) {
      	throw new IllegalArgumentException(
                    MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login.3"));      	
      }
      
    }
    // logins of the form "cq<digits>s" or "cq<digits>u" are reserved
    if(login.startsWith("cq") && (login.endsWith("s") || login.endsWith("u"))){
       // For "cq123s" the middle is "123", all digits, so the reserved-login message is thrown;
       // "cq1as" returns normally. An empty middle, as in "cqu", counts as all digits and is
       // rejected.
       String middle = login.substring(2,login.length()-1);
       boolean foundnondigit = false;
       for(int i=middle.length()-1;i>-1;i--){
         char c = middle.charAt(i);
         if(!Character.isDigit(c)){
           foundnondigit = true;
           break;
         }
       }
       if(foundnondigit)
         return;
       Object[] args = {login};
       throw new IllegalArgumentException(MessageFormat.format(MemsvcResourceBundles.getErrMsgBundle().
                                                                 getString("memsvc.err.duplicate.user.login"), args));
    }
  }
}
