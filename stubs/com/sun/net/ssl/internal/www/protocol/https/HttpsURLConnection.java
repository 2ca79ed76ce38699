/*
 * Stand-in for the JSSE 1.0 HTTPS connection, which JDK 17 no longer has: the JDK's HTTPS
 * connection, whose sockets come from the factory given to setSSLSocketFactory.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import sun.net.www.protocol.https.AbstractDelegateHttpsURLConnection;

public class HttpsURLConnection extends AbstractDelegateHttpsURLConnection {
  private SSLSocketFactory factory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();

  public HttpsURLConnection(URL url, Proxy proxy, Handler handler) throws IOException {
    super(url, proxy, handler);
  }

  public void setSSLSocketFactory(SSLSocketFactory factory) {
    this.factory = factory;
  }

  protected SSLSocketFactory getSSLSocketFactory() {
    return factory;
  }

  protected HostnameVerifier getHostnameVerifier() {
    return javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
  }
}
