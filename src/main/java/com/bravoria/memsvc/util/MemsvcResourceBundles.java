package com.bravoria.memsvc.util;

import java.util.ResourceBundle;

/**
 * Helper class to load memsvc resource bundles. Bundles are loaded
 * lazily on first request and cached; init() preloads the error
 * message bundle.
 */
public final class MemsvcResourceBundles {
  public static final String MEMSVC_ERR_MSG_RES_NAME =
    "memsvc.resource.ErrMsg";
  public static final String SSO_MSG_RES_NAME =
    "memsvc.sso.msg";
  public static final String VALIDATION_ERR_MSG_RES_NAME =
    "memsvc.resource.ValidationErrMsg";

  private MemsvcResourceBundles() {}

  /**
   * Each bundle is loaded at most once and then kept for the life of the class.
   */
  private static ResourceBundle errMsgBundle = null;   
  private static ResourceBundle ssoMsgBundle = null;
  private static ResourceBundle validationErrMsgBundle = null;

  /**
   * Get the error message resource bundle.
   * @return resource bundle
   */
  public static ResourceBundle getErrMsgBundle() {
    if ( errMsgBundle == null ) {
      // The Class object serves as the shared lock for all three bundles, so only one bundle loads
      // at a time.
      synchronized (MemsvcResourceBundles.class) {
        // Rechecked under the lock so concurrent first callers load the bundle only once.
        if ( errMsgBundle == null ) {
          errMsgBundle = loadErrMsgBundle( MEMSVC_ERR_MSG_RES_NAME );
        }
      }
    }
    return errMsgBundle;
  } 

  /**
   * Get the single-sign-on message resource bundle.
   * @return resource bundle
   */
  public static ResourceBundle getSsoMsgBundle() {
    if ( ssoMsgBundle == null ) {
      synchronized (MemsvcResourceBundles.class) {
        if ( ssoMsgBundle == null ) {
          ssoMsgBundle = loadErrMsgBundle( SSO_MSG_RES_NAME );
        }
      }
    }
    return ssoMsgBundle;
  }

  /**
   * Get the validation error message bundle.
   * @return resource bundle
   */
  public static ResourceBundle getValidationErrMsgBundle() {
    if ( validationErrMsgBundle == null ) {
      synchronized (MemsvcResourceBundles.class) {
        if ( validationErrMsgBundle == null ) {
          validationErrMsgBundle = loadErrMsgBundle( VALIDATION_ERR_MSG_RES_NAME );
        }
      }
    }
    return validationErrMsgBundle;
  }

  /**
   * Preloads the error message resource bundle.
   */
  public static void init() {
    getErrMsgBundle();
  }

  private static ResourceBundle loadErrMsgBundle( String resourceName ) {
    // Throws MissingResourceException if the bundle is not on the classpath; the field then stays
    // null and the next call retries.
    return ResourceBundle.getBundle( resourceName );
  }
}
