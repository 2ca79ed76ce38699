/*
 * Checks DuplicateChecker in two ways. First it runs against the StandInServer on the HTTPS port
 * named in the shipped properties, through getInstance and through the public constructor. Then it
 * runs against a local HttpServer that answers with the error header, through the private
 * constructor that takes URLs and a URL stream handler. A new uid must give OK, a known uid alone
 * ONLY_UID_MATCH, and a known uid with its email UID_EMAIL_MATCH.
 */
package com.bravoria.memsvc.util.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URLStreamHandler;
import org.junit.Test;
import standin.StandInServer;

public class DuplicateCheckerTest {

  @Test
  public void checksAgainstTheConfiguredServiceThroughBothConstructions() throws Exception {
    // the shipped dupchecker.properties names the stand-in's default HTTPS port
    StandInServer server = StandInServer.start(0, 18443);
    try {
      assertEquals(IDuplicateChecker.OK, DuplicateChecker.getInstance().check("carol", "carol@example.com"));
      // The padded " alice " still counts as a known uid, so the spaces around it do not stop the
      // match.
      assertEquals(IDuplicateChecker.ONLY_UID_MATCH, DuplicateChecker.getInstance().check(" alice ", "x@example.com"));
      IDuplicateChecker checker = new DuplicateChecker();
      assertEquals(IDuplicateChecker.UID_EMAIL_MATCH, checker.check("alice", "alice@example.com"));
      try {
        // An email made only of spaces counts as blank and must throw InvalidArgumentException.
        checker.check("alice", "  ");
        fail("a blank email must be refused");
      } catch (DuplicateChecker.InvalidArgumentException expected) {
      }
    } finally {
      server.stop();
    }
  }

  @Test
  public void errorHeaderEndsTheCheck() throws Exception {
    HttpServer service = HttpServer.create(new InetSocketAddress(0), 0);
    service.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().add(DuplicateChecker.ERR_HEADER, "service down");
      // A length of -1 sends no body, so only the header carries the outcome.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    service.start();
    try {
      // The private constructor is reached by reflection so that the checker can point at this
      // server with the JDK's plain HTTP handler.
      Constructor make = DuplicateChecker.class.getDeclaredConstructor(String[].class, URLStreamHandler.class);
      make.setAccessible(true);
      String url = "http://localhost:" + service.getAddress().getPort() + "/check";
      DuplicateChecker checker =
          (DuplicateChecker) make.newInstance(new String[] {url}, new sun.net.www.protocol.http.Handler());
      checker.check("alice", "alice@example.com");
      fail("check_error must end the check");
    } catch (Exception expected) {
      // The exception's message must be the value of the error header.
      assertEquals("service down", expected.getMessage());
    } finally {
      service.stop(0);
    }
  }
}
