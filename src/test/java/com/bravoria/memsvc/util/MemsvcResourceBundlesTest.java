/*
 * Checks that init loads the error, SSO and validation message bundles, and that one known key
 * resolves to its English text. It also checks that repeated getter calls return the same bundle
 * object, so the bundle is kept after init.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MemsvcResourceBundlesTest {

  @Test
  public void loadsAndKeepsAllThreeBundles() {
    MemsvcResourceBundles.init();
    assertEquals("The login name must start with a letter.",
                 MemsvcResourceBundles.getErrMsgBundle().getString("memsvc.err.invalid.user.login.1"));
    assertNotNull(MemsvcResourceBundles.getSsoMsgBundle());
    assertNotNull(MemsvcResourceBundles.getValidationErrMsgBundle());
    assertSame(MemsvcResourceBundles.getSsoMsgBundle(), MemsvcResourceBundles.getSsoMsgBundle());
  }
}
