/*
 * Checks that a client from HttpClientTimeout.GetNew with a 300 ms timeout ends parseHTTP with a
 * SocketTimeoutException when the server accepts but never answers.
 */
package com.bravoria.memsvc.util.http;

import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import org.junit.Test;
import sun.net.www.MessageHeader;

public class HttpClientTimeoutTest {

  @Test
  public void getNewClientTimesOutReadingASilentServer() throws Exception {
    try (ServerSocket silent = new ServerSocket(0)) {
      HttpClientTimeout client =
          HttpClientTimeout.GetNew(new URL("http://localhost:" + silent.getLocalPort() + "/"), 300);
      try {
        client.parseHTTP(new MessageHeader(), null, null);
        fail("a server that never answers must time out");
      } catch (SocketTimeoutException expected) {
      } finally {
        // closeServer runs in finally, so the client's socket is closed after the expected timeout
        // too.
        client.closeServer();
      }
    }
  }
}
