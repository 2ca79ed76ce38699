package com.bravoria.memsvc.util;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The answer to an HTTP request: its status, its headers under lower-case names, the cookies of
 * every Set-Cookie header and its body.
 */
public class HttpResponse {
  private String statusLine;
  private int status;
  private Properties headers = new Properties();
  private Vector cookies = new Vector();
  private StringBuffer headerLines = new StringBuffer();
  private String body = "";

  /**
   * Reads the status code from a status line such as "HTTP/1.0 302 Found".
   */
  HttpResponse(String statusLine) throws IOException {
    this.statusLine = statusLine;
    try {
      StringTokenizer tokens = new StringTokenizer(statusLine);
      tokens.nextToken();
      status = Integer.parseInt(tokens.nextToken());
    } catch (Exception ex) {
      throw new IOException("Invalid HTTP status line: " + statusLine);
    }
  }

  /**
   * Adds one header; a repeated header joins the earlier values with ", ".
   */
  void addHeader(String name, String value) {
    headerLines.append(name).append(": ").append(value).append('\n');
    name = name.toLowerCase(Locale.ENGLISH);
    if (name.equals("set-cookie")) {
      cookies.addElement(new Cookie(value));
    }
    String old = headers.getProperty(name);
    headers.put(name, old == null ? value : old + ", " + value);
  }

  void setBody(String body) {
    this.body = body;
  }

  /**
   * @return the status code, e.g. 200 or 302
   */
  public int getStatus() {
    return status;
  }

  /**
   * @return the headers, keyed by lower-case name
   */
  public Properties getHeaders() {
    return headers;
  }

  /**
   * @return a Vector of HttpResponse.Cookie, one for each Set-Cookie header
   */
  public Vector getCookies() {
    return cookies;
  }

  /**
   * @return the status line, the headers, a blank line and the body
   */
  public String toString() {
    return statusLine + "\n" + headerLines + "\n" + body;
  }

  /**
   * Name and value of a cookie set by the server; its attributes, such as path, are left out.
   */
  public static class Cookie {
    private String name;
    private String value;

    Cookie(String setCookie) {
      int end = setCookie.indexOf(';');
      String pair = end == -1 ? setCookie : setCookie.substring(0, end);
      int eq = pair.indexOf('=');
      name = (eq == -1 ? pair : pair.substring(0, eq)).trim();
      value = eq == -1 ? "" : pair.substring(eq + 1).trim();
    }

    /**
     * @return the cookie's name
     */
    public String getName() {
      return name;
    }

    /**
     * @return the cookie's value
     */
    public String getValue() {
      return value;
    }
  }
}
