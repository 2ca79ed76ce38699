/*
 * Stand-in for the JSSE 1.0 socket factory class, which JDK 17 no longer has: it passes every call
 * to the JDK's default SSLSocketFactory.
 */
package com.sun.net.ssl.internal.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryImpl extends SSLSocketFactory {
  private final SSLSocketFactory jdk = (SSLSocketFactory) SSLSocketFactory.getDefault();

  public Socket createSocket(String host, int port) throws IOException {
    return jdk.createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
    return jdk.createSocket(host, port, localAddress, localPort);
  }

  public Socket createSocket(InetAddress address, int port) throws IOException {
    return jdk.createSocket(address, port);
  }

  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
      throws IOException {
    return jdk.createSocket(address, port, localAddress, localPort);
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return jdk.createSocket(socket, host, port, autoClose);
  }

  public String[] getDefaultCipherSuites() {
    return jdk.getDefaultCipherSuites();
  }

  public String[] getSupportedCipherSuites() {
    return jdk.getSupportedCipherSuites();
  }
}
