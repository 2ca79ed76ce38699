package com.bravoria.memsvc.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Contains utility methods to log into a SiteMinder-protected server. The request is sent by a client program
 * passing login and password. The server's response contains a session cookie that can
 * be subsequently passed to other calls like doGet, doPost, or doHead.
 */
public class SmHttpUtil {
  
  /**
   * logs into SiteMinder with a form-based login. The credentials and the TARGET parameter of the
   * login URL are posted to the login URL; the server is expected to answer with
   * <PRE>
   * HTTP/1.1 302 Moved Temporarily
   * Location: /pub/login.html
   * Set-Cookie: FORMCRED=...; path=/
   * </PRE>
   * The redirect location is then requested with the FORMCRED cookie, and the SMSESSION cookie
   * of that response is returned, or null if there is none.
   */
  public static HttpResponse.Cookie login(String login, String pwd, String host, int port,
                                          String loginUrl, boolean secure, int timeout) throws Exception {
    // get TARGET parameter from loginUrl
    int indx = -1;
    // A '?' as the last character counts as having no query string.
    if ((indx = loginUrl.indexOf('?')) == -1 || indx == loginUrl.length()-1) {
      throw new Exception("login URL must have parameter TARGET in query string");
    } else {
      Map m = HttpUtil.parseQueryString(loginUrl.substring(indx+1));
      String target = (String)m.get("TARGET");
      if (target == null) {
        throw new Exception("login URL must have parameter TARGET in query string");
      }
      
      // 1st POST request
      Properties props = new Properties();
      props.put("Host", host + ":" + port);
      props.put("User-Agent", "Mozilla/4.0");

      Properties data = new Properties();
      data.put("USER", login);
      data.put("PASSWORD", pwd);
      data.put("TARGET", target);

      // The full login URL, query included, is sent as the request URI.
      HttpResponse resp = HttpsUtil.doPost(host, port, loginUrl, timeout, props, data, secure);

      // validate: expect 302 Moved Temporarily
      if (resp.getStatus() != 302) {
        // Any status but 302, including 200, is rejected, because the FORMCRED cookie comes with
        // the redirect.
        throw new Exception("Invalid response");
      }

      // get FORMCRED cookie
      String FORMCRED = "FORMCRED";
      String formCred = null;
      for (Enumeration iter = resp.getCookies().elements(); iter.hasMoreElements();) {
        HttpResponse.Cookie cookie = (HttpResponse.Cookie)iter.nextElement();
        if (cookie.getName().equalsIgnoreCase(FORMCRED)) {
          formCred = cookie.getValue();
          break;
        }
      }
      if (formCred == null) {
        throw new Exception("Invalid response");
      }
      // Looked up in lower case, so this relies on the response headers being stored under
      // lower-case names.
      String location = resp.getHeaders().getProperty("location");
      if (location == null) {
        throw new Exception("Invalid response");
      }

      // 2nd GET request
      props.clear();
      props.put("Host", host + ":" + port);
      props.put("User-Agent", "Mozilla/4.0");
      // Only FORMCRED is sent on the second request; other cookies from the first response are
      // dropped.
      props.put("Cookie", FORMCRED + "=" + formCred);
      props.put("Content-Length", "0");

      resp = HttpsUtil.doGet(host, port, location, timeout, props, secure);

      // get sm session cookie
      HttpResponse.Cookie sessCookie = null;
      for (Enumeration iter = resp.getCookies().elements(); iter.hasMoreElements();) {
        HttpResponse.Cookie cookie = (HttpResponse.Cookie)iter.nextElement();
        if (cookie.getName().equalsIgnoreCase("SMSESSION")) {
          sessCookie = cookie;
          break;
        }
      }

      // Null when the second response sets no SMSESSION cookie; no error is raised in that case.
      return sessCookie;
    }
  }
  
  public static void main(String[] args) throws Exception {

    if (args.length == 0) {
      System.out.println("java com.bravoria.memsvc.util.SmHttpUtil host port isSecure loginUrl login password");
      return;
    }

    // Expects six arguments in this order; fewer cause an index exception.
    int  i = 0;
    String host       = args[i++];
    int    port       = Integer.parseInt(args[i++]);
    boolean secure    = Boolean.valueOf(args[i++]).booleanValue();
    String  loginUrl  = args[i++];
    String  login     = args[i++];
    String  pwd       = args[i++];
    int     timeout = 30000;
    HttpResponse.Cookie sessCookie = SmHttpUtil.login( login, pwd, host, port, 
                                                        loginUrl, secure, timeout);
    if (sessCookie == null) {
      System.out.println("Could not login");
    } else {
      String cookieStr = sessCookie.getName() + "=" + sessCookie.getValue();
      System.out.println(cookieStr);
    }
    System.exit(0);
  }
}
