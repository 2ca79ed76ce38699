/*
 * Extends the JDK's internal HTTP client so that the sockets it uses get a read timeout, in
 * milliseconds. The constructors leave connection setup to the superclass, then store the timeout
 * and apply it to the socket already held in serverSocket. openServer applies the stored value to
 * any socket it opens later. GetNew reuses a cached client for a URL when kac returns one.
 */
package com.bravoria.memsvc.util.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.SocketException;
import java.net.URL;

import sun.net.NetworkClient;
import sun.net.www.http.HttpClient;

public class HttpClientTimeout extends HttpClient {
	/**
	 * Socket read timeout in milliseconds, where 0 means reads wait without limit. Field
	 * initializers run only after super() returns, so this is still 0 during superclass
	 * construction.
	 */
	private int timeout = 0;
	
	
	/**
     * Constructs a new <code>HttpClient</code> with the given socket read timeout.
	 * @throws IOException if there are any network connection errors.
     */
	public HttpClientTimeout(URL url, int timeout) throws IOException {
	    super(url, (String) null, -1);
		setTimeout(timeout);
	}
	
    /**
     * Constructs a new <code>HttpClient</code> using the proxy
     * specified, if any, with the given socket read timeout.
	 * @throws IOException if there are any network connection errors.
     */
	public HttpClientTimeout(URL url, String proxy, int proxyPort, int timeout) throws IOException {
		super(url, proxy, proxyPort);
		setTimeout(timeout);
	}
	
	/**
	 * A reused client only has its url replaced and keeps the timeout it already had, so the
	 * timeout argument matters only when a new client is built.
	 */
	public static HttpClientTimeout GetNew(URL url, int timeout) throws IOException {
		HttpClientTimeout ret = (HttpClientTimeout) kac.get(url, null);
		if (ret == null) {
			ret = new HttpClientTimeout(url, timeout);
		} else {
			ret.url = url;
		}
		return ret;
	}
	
	public void openServer(String server, int port)
		throws IOException {
		serverSocket = doConnect(server, port);
		serverOutput = new PrintStream(
										new BufferedOutputStream(serverSocket.getOutputStream()));
		serverSocket.setTcpNoDelay(true);
		serverSocket.setSoTimeout(timeout);
	}
	
	/**
	 * Requires serverSocket to be non-null, which the constructors rely on the superclass having
	 * arranged.
	 */
	private void setTimeout(int value) throws SocketException {
		timeout = value;
		serverSocket.setSoTimeout(value);
	}
}
