/*
 * Logs in through SmHttpUtil against the StandInServer. A good account must get an SMSESSION
 * cookie on both the plain and the secure port, with a different value for each login. A wrong
 * password, or a login URL without TARGET, must throw with the listed message.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

public class SmHttpUtilTest {
  /**
   * TARGET holds "/member/home" in URL-encoded form, and SmHttpUtil requires this parameter in the
   * query string.
   */
  private static final String LOGIN_URL = "/login.fcc?TARGET=%2Fmember%2Fhome";
  private static StandInServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StandInServer.start(0, 0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Test
  public void goodAccountGetsSessionCookieOverPlainAndSecure() throws Exception {
    HttpResponse.Cookie plain = SmHttpUtil.login("alice", "secret1", "localhost", server.httpPort(), LOGIN_URL, false, 5000);
    HttpResponse.Cookie secure = SmHttpUtil.login("alice", "secret1", "localhost", server.httpsPort(), LOGIN_URL, true, 5000);
    assertEquals("SMSESSION", plain.getName());
    assertEquals("SMSESSION", secure.getName());
    assertTrue(plain.getValue().length() > 0);
    // Two separate logins must not share a session value.
    assertTrue(!plain.getValue().equals(secure.getValue()));
  }

  @Test
  public void wrongPasswordOrMissingTargetIsRefused() throws Exception {
    // The URL is checked before the password. Both URLs without TARGET fail with the TARGET
    // message even though the password is also wrong, while the good URL reaches the server and
    // fails on its answer.
    String[] loginUrls = {LOGIN_URL, "/login.fcc?x=1", "/login.fcc?"};
    String[] messages = {"Invalid response", "login URL must have parameter TARGET in query string",
                         "login URL must have parameter TARGET in query string"};
    for (int i = 0; i < loginUrls.length; i++) {
      try {
        SmHttpUtil.login("alice", "wrong", "localhost", server.httpPort(), loginUrls[i], false, 5000);
        fail(loginUrls[i]);
      } catch (Exception expected) {
        assertEquals(messages[i], expected.getMessage());
      }
    }
  }
}
