/*
 * Stand-in for the JSSE 1.0 provider class, which JDK 17 no longer has. The JDK's own TLS provider,
 * also named SunJSSE, is already installed, so adding this empty one changes nothing.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
  public Provider() {
    super("SunJSSE", "1.0", "stand-in for the JSSE 1.0 provider; the JDK's own TLS does the work");
  }
}
