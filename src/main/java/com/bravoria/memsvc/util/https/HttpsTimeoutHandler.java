/*
 * Registers the JSSE provider once when the class loads, then acts as an HTTPS URL handler whose
 * connections create their sockets through a wrapping factory. openConnection installs that
 * factory on each HTTPS connection. The factory reads this handler's timeout field each time it
 * creates a socket, so a setTimeout call affects sockets created afterwards but not ones already
 * open. Each socket it creates is also reported on standard output.
 */
package com.bravoria.memsvc.util.https;

import com.bravoria.memsvc.util.http.TimeoutHandler;
import com.sun.net.ssl.internal.ssl.SSLSocketFactoryImpl;
import com.sun.net.ssl.internal.www.protocol.https.Handler;
import com.sun.net.ssl.internal.www.protocol.https.HttpsURLConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.Provider;
import java.security.Security;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Custom HTTPS protocol handler that supports read timeout for socket reads.
 */
public class HttpsTimeoutHandler extends Handler implements TimeoutHandler {
    /**
     * Passes every socket creation and cipher-suite query to one underlying factory. The only
     * thing it adds is the read timeout, taken from outer at the moment the socket is made.
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {
        private final HttpsTimeoutHandler outer;
        private SSLSocketFactory sockFactory;
    
        MySSLSocketFactory(HttpsTimeoutHandler outer) {
            this.outer = outer;        
            // Uses the platform default when it is an SSLSocketFactory, and otherwise falls back
            // to the JSSE implementation class directly.
            SocketFactory factory = SSLSocketFactory.getDefault();
            if (factory instanceof SSLSocketFactory) {
                sockFactory = (SSLSocketFactory) factory;
            } else {
                sockFactory = new SSLSocketFactoryImpl();
            }
        }
        
        
        public Socket createSocket(String host, int port)
                throws IOException, UnknownHostException {
            Socket sock = sockFactory.createSocket(host, port);
            sock.setSoTimeout(outer.timeout);
            System.out.println("setSoTimeout() called: timeout=" + outer.timeout);
            return sock;
        }
    
        public Socket createSocket(String host, int port,
                                   InetAddress localAddress, int localPort)
                throws IOException {
            Socket sock = sockFactory.createSocket(host, port, localAddress, localPort);
            sock.setSoTimeout(outer.timeout);
            System.out.println("setSoTimeout() called: timeout=" + outer.timeout);
            return sock;
        }
    
        public Socket createSocket(InetAddress address, int port)
                throws IOException {
            Socket sock = sockFactory.createSocket(address, port);
            sock.setSoTimeout(outer.timeout);
            System.out.println("setSoTimeout() called: timeout=" + outer.timeout);
            return sock;
        }
    
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort)
                throws IOException {
            Socket sock = sockFactory.createSocket(address, port, localAddress, localPort);
            sock.setSoTimeout(outer.timeout);
            System.out.println("setSoTimeout() called: timeout=" + outer.timeout);
            return sock;
        }
    
        /**
         * Layers SSL over an already connected socket. The timeout is set on the returned SSL
         * socket, which is the one later reads go through.
         */
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException {
            Socket sock = sockFactory.createSocket(socket, host, port, autoClose);
            sock.setSoTimeout(outer.timeout);
            System.out.println("setSoTimeout() called: timeout=" + outer.timeout);
            return sock;
        }
    
        public String[] getDefaultCipherSuites() {
            return sockFactory.getDefaultCipherSuites();
        }
    
        public String[] getSupportedCipherSuites() {
            return sockFactory.getSupportedCipherSuites();
        }
    }
    // static member initializer
    static {
    	// add JSSE provider
        String sslProviderClassName = "com.sun.net.ssl.internal.ssl.Provider";
        // Any failure here is thrown out of class initialization, so the handler class cannot be
        // loaded at all without the provider.
        try {
            Security.addProvider((Provider) Class.forName(
                sslProviderClassName).newInstance());
        } catch (Exception e) {
            throw new RuntimeException(
                "Could not instantiate SSL provider "
                    + sslProviderClassName + ": " + e.toString());
        }
    }
    private int timeout = 0;
    /**
     * Initialized after timeout is set to 0. It keeps a reference to this handler rather than a
     * copy of the value, so later timeout changes reach it.
     */
    private MySSLSocketFactory sockFactory = new MySSLSocketFactory(this);
    
    public HttpsTimeoutHandler() {
    }
    /**
     * A timeout of 0 leaves socket reads unbounded, which is also what the no-argument constructor
     * gives.
     */
    public HttpsTimeoutHandler(int timeout) {
        this();
     	this.timeout = timeout;
    }
    
	protected URLConnection openConnection(URL url) throws IOException {
		URLConnection urlConn = super.openConnection(url);
		System.out.println("openConnection() called: urlConn=urlConn");		
		// Connections that are not HttpsURLConnection are returned unchanged, so they do not get
		// the timeout factory.
		if (urlConn instanceof HttpsURLConnection) 
				((HttpsURLConnection) urlConn).setSSLSocketFactory(sockFactory);
			return urlConn;
	}
	
	/**
	 * Affects only sockets the factory creates after this call.
	 */
	public void setTimeout(int timeout) {
	 	this.timeout = timeout;	
	}
}
