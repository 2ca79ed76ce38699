/*
 * Runs HttpsUtil against one StandInServer that is started once for the whole class. It sends
 * socket-based GET and POST on both the plain and the HTTPS port, and expects a host name that
 * does not match the certificate to fail the handshake. It also sends URL-based GET, HEAD and POST
 * with a timeout, and expects a read timeout against a socket that never answers. The expected
 * bodies show the server echoing the method, the path and the form body.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import javax.net.ssl.SSLHandshakeException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

public class HttpsUtilTest {
  private static StandInServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StandInServer.start(0, 0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * The value has a space and an ampersand, so the assertions can see form encoding at work: "a
   * b&c" is sent as "a+b%26c".
   */
  private static Properties data() {
    Properties data = new Properties();
    data.put("name", "a b&c");
    return data;
  }

  @Test
  public void socketGetAndPostPlainAndSecure() throws Exception {
    int[] ports = {server.httpPort(), server.httpsPort()};
    // i picks the port and the secure flag together: 0 is plain HTTP and 1 is HTTPS.
    for (int i = 0; i < 2; i++) {
      boolean secure = i == 1;
      HttpResponse get = HttpsUtil.doGet("localhost", ports[i], "/page?x=1", 5000, null, secure);
      assertEquals(200, get.getStatus());
      assertEquals("text/plain; charset=UTF-8", get.getHeaders().getProperty("content-type"));
      assertTrue(get.toString(), get.toString().endsWith("\n\nGET /page?x=1\n"));

      HttpResponse post = HttpsUtil.doPost("localhost", ports[i], "/form", 5000, null, data(), secure);
      assertTrue(post.toString(), post.toString().endsWith("\n\nPOST /form name=a+b%26c\n"));
    }
  }

  @Test
  public void secureSocketRefusesCertificateOfAnotherHost() throws Exception {
    // The stand-in's certificate names localhost only.
    try {
      HttpsUtil.doPost("127.0.0.1", server.httpsPort(), "/form", 5000, null, data(), true);
      fail("a certificate for another host name must be refused");
    } catch (SSLHandshakeException expected) {
    }
  }

  @Test
  public void urlGetHeadAndPostThroughTimeoutHandler() throws Exception {
    String url = "https://localhost:" + server.httpsPort() + "/page";
    HttpResponse get = HttpsUtil.doGet(url, null, 5000);
    assertEquals(200, get.getStatus());
    assertTrue(get.toString(), get.toString().endsWith("\n\nGET /page\n"));

    HttpResponse head = HttpsUtil.doHead(url, null, 5000);
    assertEquals(200, head.getStatus());
    // A HEAD answer has no body, so the text ends right after the blank line.
    assertTrue(head.toString(), head.toString().endsWith("\n\n"));

    Properties headers = new Properties();
    // The Cookie header is sent as given; the answer sets no cookie, so getCookies is empty
    // afterwards.
    headers.put("Cookie", "FORMCRED=unknown");
    HttpResponse post = HttpsUtil.doPost(url, headers, data(), 5000);
    assertTrue(post.toString(), post.toString().endsWith("\n\nPOST /page name=a+b%26c\n"));
    assertEquals(0, post.getCookies().size());
  }

  @Test
  public void readTimeoutEndsUrlCall() throws Exception {
    // The socket's backlog accepts the TCP connection, but nothing ever reads or writes on it, so
    // the TLS handshake waits until the 300 ms timeout; the 5000 ms bound shows that timeout ended
    // the call.
    try (ServerSocket silent = new ServerSocket(0)) {
      long begin = System.currentTimeMillis();
      try {
        HttpsUtil.doGet("https://localhost:" + silent.getLocalPort() + "/", null, 300);
        fail("a server that never answers must time out");
      } catch (SocketTimeoutException expected) {
        assertTrue(System.currentTimeMillis() - begin < 5000);
      }
    }
  }
}
