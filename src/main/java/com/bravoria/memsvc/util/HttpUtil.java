package com.bravoria.memsvc.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Sends HTTP requests, either written as HTTP/1.0 on a connected plain or SSL socket, or through
 * URL.openConnection() so that the URL's own handler does the work, and parses the answer.
 */
public class HttpUtil {
  private static final String CRLF = "\r\n";
  private static final String FORM_TYPE = "application/x-www-form-urlencoded";

  private HttpUtil() {}

  /**
   * sends a GET command over the connected socket and reads the whole answer.
   */
  public static HttpResponse doGet(Socket socket, String uri, Properties headers) throws IOException {
    return send(socket, "GET", uri, headers, null);
  }

  /**
   * sends a POST command over the connected socket, with data form-urlencoded as the body, and
   * reads the whole answer.
   */
  public static HttpResponse doPost(Socket socket, String uri, Properties headers, Properties data)
    throws IOException {
    return send(socket, "POST", uri, headers, encode(data));
  }

  private static HttpResponse send(Socket socket, String method, String uri, Properties headers,
                                   String body) throws IOException {
    StringBuffer request = new StringBuffer(method).append(' ').append(uri).append(" HTTP/1.0").append(CRLF);
    if (headers != null) {
      for (Enumeration names = headers.propertyNames(); names.hasMoreElements();) {
        String name = (String)names.nextElement();
        request.append(name).append(": ").append(headers.getProperty(name)).append(CRLF);
      }
    }
    if (body != null) {
      request.append("Content-Type: ").append(FORM_TYPE).append(CRLF);
      request.append("Content-Length: ").append(body.length()).append(CRLF);
    }
    request.append(CRLF);
    if (body != null) {
      request.append(body);
    }
    OutputStream out = socket.getOutputStream();
    out.write(request.toString().getBytes("ISO-8859-1"));
    out.flush();

    InputStream in = new BufferedInputStream(socket.getInputStream());
    String line = readLine(in);
    if (line == null) {
      throw new IOException("No response from server");
    }
    HttpResponse response = new HttpResponse(line);
    while ((line = readLine(in)) != null && line.length() > 0) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        response.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    // an HTTP/1.0 server closes the connection after the body
    response.setBody(readAll(in));
    return response;
  }

  /**
   * reads one line without its CR LF, or null at the end of the stream.
   */
  private static String readLine(InputStream in) throws IOException {
    StringBuffer line = new StringBuffer();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') {
        line.append((char)c);
      }
    }
    return (c == -1 && line.length() == 0) ? null : line.toString();
  }

  private static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1) {
        bytes.write(buf, 0, n);
      }
      in.close();
    }
    return bytes.toString("ISO-8859-1");
  }

  /**
   * sends a GET command to the URL through its handler.
   */
  public static HttpResponse doGet(URL url, Properties headers) throws IOException {
    return doIt("GET", url, headers);
  }

  /**
   * sends the HTTP command, e.g. GET or HEAD, to the URL through its handler.
   */
  public static HttpResponse doIt(String method, URL url, Properties headers) throws IOException {
    return read(open(method, url, headers));
  }

  /**
   * sends a POST command to the URL through its handler, with data form-urlencoded as the body.
   */
  public static HttpResponse doPost(URL url, Properties headers, Properties data) throws IOException {
    HttpURLConnection conn = open("POST", url, headers);
    conn.setRequestProperty("Content-Type", FORM_TYPE);
    conn.setDoOutput(true);
    OutputStream out = conn.getOutputStream();
    out.write(encode(data).getBytes("ISO-8859-1"));
    out.close();
    return read(conn);
  }

  private static HttpURLConnection open(String method, URL url, Properties headers) throws IOException {
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    conn.setRequestMethod(method);
    conn.setUseCaches(false);
    if (headers != null) {
      for (Enumeration names = headers.propertyNames(); names.hasMoreElements();) {
        String name = (String)names.nextElement();
        conn.setRequestProperty(name, headers.getProperty(name));
      }
    }
    return conn;
  }

  /**
   * reads status, headers and body; an error status gives the error body.
   */
  private static HttpResponse read(HttpURLConnection conn) throws IOException {
    int status = conn.getResponseCode();
    HttpResponse response = new HttpResponse(conn.getHeaderField(0));
    String value;
    for (int i = 1; (value = conn.getHeaderField(i)) != null; i++) {
      if (conn.getHeaderFieldKey(i) != null) {
        response.addHeader(conn.getHeaderFieldKey(i), value);
      }
    }
    response.setBody(readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream()));
    return response;
  }

  private static String encode(Properties data) throws IOException {
    StringBuffer buf = new StringBuffer();
    if (data != null) {
      for (Enumeration names = data.propertyNames(); names.hasMoreElements();) {
        String name = (String)names.nextElement();
        if (buf.length() > 0) {
          buf.append('&');
        }
        buf.append(URLEncoder.encode(name, "UTF-8")).append('=');
        buf.append(URLEncoder.encode(data.getProperty(name), "UTF-8"));
      }
    }
    return buf.toString();
  }

  /**
   * parses a query string such as "TARGET=%2Fhome&x=1".
   * @return a Map of decoded parameter name to decoded value
   */
  public static Map parseQueryString(String query) throws IOException {
    Map params = new HashMap();
    StringTokenizer tokens = new StringTokenizer(query, "&");
    while (tokens.hasMoreTokens()) {
      String pair = tokens.nextToken();
      int eq = pair.indexOf('=');
      String name = eq == -1 ? pair : pair.substring(0, eq);
      String value = eq == -1 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
    }
    return params;
  }
}
