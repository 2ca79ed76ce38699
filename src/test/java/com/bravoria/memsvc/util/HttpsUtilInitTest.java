/*
 * Calls HttpsUtil.init three times in order, and each call replaces the settings of the one
 * before. An unknown sslSocketFactory class must throw. The JDK SSL factory with a provider must
 * then serve a GET without building a CountedSecureSocket. Finally, an sslSocketImpl class name
 * must make the next GET build exactly one. The order matters because the counter is static and is
 * never reset.
 */
package com.bravoria.memsvc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;
import javax.net.ssl.SSLSocketFactory;
import org.junit.Test;
import standin.StandInServer;

public class HttpsUtilInitTest {

  /** A secure socket class with the (String, int) constructor that sslSocketImpl asks for. */
  public static class CountedSecureSocket extends Socket {
    /**
     * The counter is static and never reset, so the counts checked below assume nothing else in
     * the JVM built one first.
     */
    static int made = 0;
    private final Socket tls;

    public CountedSecureSocket(String host, int port) throws IOException {
      tls = SSLSocketFactory.getDefault().createSocket(host, port);
      made++;
    }

    public InputStream getInputStream() throws IOException {
      return tls.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
      return tls.getOutputStream();
    }

    public void setSoTimeout(int timeout) throws SocketException {
      tls.setSoTimeout(timeout);
    }

    public void close() throws IOException {
      tls.close();
    }
  }

  @Test
  public void initWithSocketFactoryThenWithSocketImpl() throws Exception {
    StandInServer server = StandInServer.start(0, 0);
    try {
      Properties props = new Properties();
      props.put("sslSocketFactory", "no.such.Factory");
      try {
        HttpsUtil.init(props);
        fail("an unknown factory class must be refused");
      } catch (RuntimeException expected) {
        assertTrue(expected.getMessage().startsWith("Could not instantiate SSL socket factory no.such.Factory"));
      }
      props.put("sslSocketFactory", "javax.net.ssl.SSLSocketFactory");
      props.put("sslProvider", "com.sun.net.ssl.internal.ssl.Provider");
      HttpsUtil.init(props);
      assertEquals(200, HttpsUtil.doGet("localhost", server.httpsPort(), "/", 5000, null, true).getStatus());
      assertEquals(0, CountedSecureSocket.made);

      // clear() drops the factory and provider keys, so that only sslSocketImpl is set for the
      // next init.
      props.clear();
      props.put("sslSocketImpl", CountedSecureSocket.class.getName());
      HttpsUtil.init(props);
      assertEquals(200, HttpsUtil.doGet("localhost", server.httpsPort(), "/", 5000, null, true).getStatus());
      assertEquals(1, CountedSecureSocket.made);
    } finally {
      server.stop();
    }
  }
}
