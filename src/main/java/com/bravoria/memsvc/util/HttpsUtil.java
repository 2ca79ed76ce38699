package com.bravoria.memsvc.util;

import com.bravoria.memsvc.util.https.HttpsTimeoutHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Convenient HTTP utility methods for sending GET and POST commands over HTTPS protocol. Utility methods use proprietary SSL
 * socket implementation classes to establish a secure socket connection. By default class Provider and SSLSocketFactory from
 * Sun are used. using one of the overloaded init() method a deployment can instruct the code to use different SSL implementation.
 */
public class HttpsUtil {
  private static String sslProviderClassName = "com.sun.net.ssl.internal.ssl.Provider";
  private static String sslSocketFactoryClassName = "javax.net.ssl.SSLSocketFactory";
  private static SocketFactory sslSocketFactory = null;
  private static Class sslSocketClass = null;

  private static Map handlerMap = new Hashtable();

  /**
   * create a secure socket to the specified server and port
   */
  private static Socket createSSLSocket(String host, int port) throws Exception  {
    // A non-null factory class name wins; init(Properties) with sslSocketImpl clears it, so that
    // the socket class is used. The default name is non-null, so by default the factory path is used.
    if (sslSocketFactoryClassName != null) {
      return checkHostName(getSSLSocketFactory().createSocket(host, port));
    } else if (sslSocketClass != null) {
      Object[] args = {host, new Integer(port)};
      // The socket class must declare a public (String, int) constructor; the int is boxed in args
      // and unboxed by reflection.
      Constructor sslSocketConstructor = sslSocketClass.getConstructor(new Class[]{String.class, Integer.TYPE});
      return checkHostName((Socket)sslSocketConstructor.newInstance(args));
    } else {
      throw new Exception("No factory specified for SSL socket");
    }
  }

  /**
   * makes the handshake of an SSL socket check that the server's certificate is for the host
   * the socket was created for.
   */
  private static Socket checkHostName(Socket socket) {
    if (socket instanceof SSLSocket) {
      SSLParameters params = ((SSLSocket)socket).getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      ((SSLSocket)socket).setSSLParameters(params);
    }
    return socket;
  }

  /**
   * sends a GET command to the specified server and port, over SSL if secure is set.
   */
  public static HttpResponse doGet(String host, int port, String uri, int timeout,
                                   Properties headers, boolean secure) throws Exception {
    Socket socket = null;
    try {
      if (secure) {
        socket = createSSLSocket(host, port);
      } else {
        socket = new Socket(host, port);
      }
      // The timeout is in milliseconds; 0 means reads block without limit.
      socket.setSoTimeout(timeout);
      return HttpUtil.doGet(socket, uri, headers);
    } finally {
      try {
        // If socket creation threw, socket is still null here, and the resulting exception is
        // swallowed by the catch below, so the original exception propagates.
        socket.close();
      } catch (Exception ex) {
        // ignore
      }
    }
  }

  /**
   * sends a secure GET command to the specified URL.
   */
  public static HttpResponse doGet(String url, Properties headers, int timeout) throws Exception {
    // The handler supplies the timeout, so every URL-based call goes through a cached per-timeout
    // handler instead of the default protocol handler.
    URL u = new URL(null, url, getHandler(timeout));
    return HttpUtil.doGet(u, headers);
  }

  /**
   * sends a secure HEAD command to the specified URL.
   */
  public static HttpResponse doHead(String url, Properties headers, int timeout) throws Exception {
    URL u = new URL(null, url, getHandler(timeout));
    return HttpUtil.doIt("HEAD", u, headers);
  }

  /**
   * sends an HTTP command to the specified URL.
   */
  public static HttpResponse doIt(String method, String url, Properties headers, int timeout)
    throws Exception {
    URL u = new URL(null, url,getHandler(timeout));
    return HttpUtil.doIt(method, u, headers);
  }

  /**
   * sends a POST command to the specified server and port, over SSL if secure is set.
   */
  public static HttpResponse doPost(String host, int port, String uri, int timeout,
                                    Properties headers, Properties data, boolean secure)
    throws Exception {
    Socket socket = null;
    try {
      if (secure) {
        socket = createSSLSocket(host, port);
      } else {
        socket = new Socket(host, port);
      }
      socket.setSoTimeout(timeout);
      return HttpUtil.doPost(socket, uri, headers, data);
    } finally {
      try {
        socket.close();
      } catch (Exception ex) {
        // ignore
      }
    }
  }

  /**
   * sends a secure POST command to the specified URL.
   */
  public static HttpResponse doPost(String url, Properties headers, Properties data, int timeout)
    throws Exception {
    URL u = new URL(null, url,getHandler(timeout));
    return HttpUtil.doPost(u, headers, data);
  }

  /** 
   * get a Timeout Handler for the specified timeout value
   **/
  private static URLStreamHandler getHandler(int timeout) {
    // One handler is kept per distinct timeout value and never removed, so the map grows with the
    // number of distinct timeouts used.
    Integer key = new Integer(timeout);
    URLStreamHandler handler = (URLStreamHandler)handlerMap.get(key);
    if (handler == null) {
      synchronized (handlerMap) {
        // Checked again under the lock so two threads racing on a new timeout do not both create
        // and store a handler.
        handler = (URLStreamHandler)handlerMap.get(key);
        if (handler == null) {
          handler = new HttpsTimeoutHandler(timeout);
          handlerMap.put(key, handler);
        }
      }
    }
    return handler;
  }
  
  /**
   * load the secure socket factory class and return an instance of the factory.
   **/
  private static SocketFactory getSSLSocketFactory() {
    if (sslSocketFactory == null) {
      // The class object is the lock, so this guard and any static synchronized method of the
      // class exclude each other.
      synchronized (HttpsUtil.class) {
        if (sslSocketFactory == null) {

          // The provider must be registered before getDefault() is called so the factory can be
          // backed by it.
          if (sslProviderClassName != null) {
            // Add Provider
            try {
              Security.addProvider((Provider)Class.forName(sslProviderClassName).newInstance());
            } catch (Exception ex) {
              throw new RuntimeException("Could not instantiate SSL provider " + sslProviderClassName +
                                         ": " + ex.toString());
            }
          }
          // init factory;
          try {
            // Any class exposing a static no-argument getDefault() returning a SocketFactory works
            // here.
            Method method = Class.forName(sslSocketFactoryClassName).getMethod("getDefault", null);
            sslSocketFactory = (SocketFactory)method.invoke(null, null);
          } catch (Exception ex) {
            throw new RuntimeException("Could not instantiate SSL socket factory " + sslSocketFactoryClassName +
                                       ": " + ex.toString());
          }

        }  
      }
    }
    return sslSocketFactory;
  }

  /**
   * initializes the SSL subsystem with default values
   */
  public static void init() {
    // init ssl socket factory
    getSSLSocketFactory();
  }

  /**
   * initializes the SSL subsystem with the values set in the specified props.
   * <ul>
   * <li>sslSocketFactory: class name of the class implementing static method getDefault()</li>
   * <li>sslSocketImpl: class name of the class implementing "SSLSocket(String, int)" constructor</li>
   * <li>sslProvider: class name of the SSL provider implementation that can be added dynamically</li>
   * </ul>
   */
  public static void init(Properties props) throws ClassNotFoundException {
    // Null or empty props leave the current settings untouched and do not initialize the factory.
    if ((props == null) || props.isEmpty()) {
      return;
    }

    String name = props.getProperty("sslSocketFactory");
    // Blank values count as absent; when sslSocketFactory is given, a missing sslProvider clears
    // the default provider rather than keeping it.
    if (name != null && (name = name.trim()).length() > 0) {
      sslSocketFactoryClassName = name;
      name = props.getProperty("sslProvider");
      if (name != null && (name = name.trim()).length() > 0) {
        sslProviderClassName = name;
      } else {
        sslProviderClassName = null;
      }

      // init ssl socket factory
      getSSLSocketFactory();
      return;
    }

    name = props.getProperty("sslSocketImpl");
    if (name != null && (name = name.trim()).length() > 0) {
      // The factory name is cleared so that createSSLSocket uses the socket class.
      sslSocketClass = Class.forName(name);
      sslSocketFactoryClassName = null;
      return;
    }

    // init ssl socket factory
    getSSLSocketFactory();
  }

  /**
   * send a secure GET command to the specified URL and print the result to stdout.
   */
  public static void main(String[] args) throws Exception {
    String url = args[0];
    // Timeout 0 means no read timeout.
    HttpResponse response = HttpsUtil.doGet(url, null, 0);
    System.out.println(response);
  }
}
