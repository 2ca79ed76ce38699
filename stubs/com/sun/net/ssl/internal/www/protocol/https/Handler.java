/*
 * Stand-in for the JSSE 1.0 HTTPS URL handler, which JDK 17 no longer has: the JDK's own HTTPS
 * handler, giving connections whose SSL socket factory can be set.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class Handler extends sun.net.www.protocol.https.Handler {
  protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
    return new HttpsURLConnection(url, proxy, this);
  }
}
