/*
 * Checks that HttpUtil.doGet through a URL returns an answer for a 404 instead of throwing, with
 * the body read from the error stream.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.Test;

public class HttpUtilTest {

  @Test
  public void errorStatusStillGivesTheAnswerAndItsBody() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
    // Port 0 lets the system pick a free port, and the handler answers every path with 404 and the
    // 12-byte body.
    server.createContext("/", exchange -> {
      byte[] body = "no such page".getBytes("ISO-8859-1");
      exchange.sendResponseHeaders(404, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      HttpResponse answer = HttpUtil.doGet(new URL("http://localhost:" + server.getAddress().getPort() + "/gone"), null);
      assertEquals(404, answer.getStatus());
      // toString puts a blank line between headers and body, so the body follows two newlines.
      assertTrue(answer.toString(), answer.toString().endsWith("\n\nno such page"));
    } finally {
      server.stop(0);
    }
  }
}
