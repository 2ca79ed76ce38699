/*
 * Asks one or more remote services whether a user ID and email already belong to an existing user.
 * getInstance builds one shared checker from a properties resource: a whitespace-separated list of
 * URLs, a read timeout, and a URL handler class that receives the timeout if it implements
 * TimeoutHandler. check POSTs the encoded ID and email to each URL from last to first and reads
 * each answer from response headers. It keeps the highest code and stops early on a UID-only
 * match. main runs the check from the command line and prints the average time per call.
 */
package com.bravoria.memsvc.util.merge;

import com.bravoria.memsvc.util.http.TimeoutHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class DuplicateChecker implements IDuplicateChecker {
	
	// header for duplicate checking servlet
	public static final String ERR_HEADER = "check_error"; 
	public static final String RESULT_HEADER = "check_result";
	
	private static final String PROPERTIES_FILE = "/memsvc/dupchecker.properties";
	private static final String DEFAULT_HANDLER_CLASS_NAME = "sun.net.www.protocol.http.Handler";
	
	/**
	 * Built lazily and only once, by getInstance, under the class lock.
	 */
	private static volatile DuplicateChecker instance = null;
	
	/**
	 * The URL's to check for duplicate with. They are checked from last to first;
	 * the highest result wins.
	 */
	private String[] urls;
	
	/**
	 * Passed to every URL built in check, so all requests go through this handler and its timeout.
	 */
	private URLStreamHandler handler;
		
	public DuplicateChecker() {
		// checks with the URLs and handler of the shared instance, which getInstance builds
		this(getInstance().urls, getInstance().handler);
	}	

	private DuplicateChecker(String[] urls, URLStreamHandler handler) {
		this.urls = urls;
		this.handler = handler;
	}
	
	public int check(String userID, String email) throws Exception {
		// Both values are trimmed in place during the test, so whitespace-only input is rejected
		// and the trimmed values are what gets sent.
		if(userID == null || email == null 
			|| ((userID = userID.trim()).length() == 0) 
			|| ((email = email.trim()).length() == 0)) {
			throw new InvalidArgumentException("DuplicateChecker: User ID or email can not be null or empty");
		}
		int result = IDuplicateChecker.OK;
		
		URL url;
		URLConnection urlConn;
		PrintWriter pw;
		String fullUrl;
		String errMsg;
		// Stops before the next URL once result reaches ONLY_UID_MATCH (3), the highest code.
		// Example: if the last URL answers 2 and the one before it answers 3, result becomes 3 and
		// the loop ends.
		for(int i=urls.length-1; i> -1 && result < IDuplicateChecker.ONLY_UID_MATCH; i--) {			
			fullUrl = urls[i];
			try {
				// With a null context, fullUrl must be absolute. The given handler is used in
				// place of the one the protocol would normally select.
				url = new URL(null, fullUrl, handler);
				urlConn = url.openConnection();
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				// Enabling output and writing a body makes the JDK HTTP connection send a POST
				// rather than a GET.
				urlConn.setDoOutput(true);
				pw = new PrintWriter(urlConn.getOutputStream());
				pw.print("uid=" + URLEncoder.encode(userID) + "&email=" + URLEncoder.encode(email));
				pw.close();
				// need to call this method to get header fields; they stay readable once the
				// stream is closed
				urlConn.getInputStream().close();
				
				// error header?
				errMsg = urlConn.getHeaderField(ERR_HEADER);
				// Text in the error header aborts the whole check, even if earlier URLs already
				// answered. This plain Exception is not caught by the IOException handlers below.
				if(errMsg != null) {
					throw new Exception(errMsg);
				}
				
				try {
					// A missing header makes parseInt throw NumberFormatException, which is
					// reported as an invalid response. Max keeps the strongest answer, so answers
					// of 1 and then 2 give 2.
					result = Math.max(Integer.parseInt(urlConn.getHeaderField(RESULT_HEADER)), result);
				} catch(NumberFormatException e) {
					e.printStackTrace();
					throw new Exception("DuplicateChecker: Invalid response from " + fullUrl);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new IOException("DuplicateChecker: " + e);
			} catch (ConnectException e) {
				e.printStackTrace();
				throw new IOException("DuplicateChecker: Could not connect to " + fullUrl);
			} catch (NoRouteToHostException e) {
				e.printStackTrace();
				throw new IOException("DuplicateChecker: Could not connect to " + fullUrl);
			} catch (InterruptedIOException e) {
				// A read that outlasts the handler's timeout surfaces as an
				// InterruptedIOException. This catch, like the connect catches, must come before
				// the general IOException catch. A failure on any one URL ends the whole check.
				throw new IOException("DuplicateChecker: Read timeout");
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("DuplicateChecker: Communication error with " + fullUrl
						+ ". IOException: " + e);
			}
		} // for loop
		return result;
		
	} // check
	
	public static DuplicateChecker getInstance() {
		if(instance == null) {
			synchronized (DuplicateChecker.class) {
				// Checked again once the lock is held, so only one thread loads the properties and
				// builds the checker.
				if(instance == null) {
					Properties props = new Properties();
					InputStream in = null;
					try {
						// A path starting with "/" is resolved from the classpath root, not from
						// this class's package.
						in = DuplicateChecker.class.getResourceAsStream(PROPERTIES_FILE);
						if(in == null) throw new IOException(PROPERTIES_FILE + " not found");
						props.load(in);
					} catch(IOException e) {
						e.printStackTrace();
						throw new RuntimeException("Could not load " + PROPERTIES_FILE + " from CLASSPATH");
					} finally {
						try {
							if(in != null) in.close();
						} catch(IOException e) {
						}
					}
					// urls
					String urls = props.getProperty("urls");
					if(urls == null || (urls = urls.trim()).length() == 0) {
						throw new RuntimeException("Property urls is not defined or empty");
					}
					// Splits on any run of spaces, tabs or line breaks, so URLs may be listed on
					// separate lines.
					StringTokenizer tokens = new StringTokenizer(urls);
					List list = new ArrayList();
					while(tokens.hasMoreTokens()) {
						list.add(tokens.nextToken());
					}
					// timeout
					int timeout = 30000;
					try {
						// A missing or non-numeric timeout property makes parseInt throw, which
						// leaves the 30000 ms default in place.
						timeout = Integer.parseInt(props.getProperty("timeout"));
					} catch(NumberFormatException e) {					
					}
					// handler class
					String clsName = props.getProperty("handler");
					if(clsName == null || (clsName = clsName.trim()).length() == 0) {
						System.err.println("Property handler is not defined or empty. Using default handler " + DEFAULT_HANDLER_CLASS_NAME);
						clsName = DEFAULT_HANDLER_CLASS_NAME;
					}
					URLStreamHandler handler;
					try {
						// The class needs a public no-argument constructor and must extend
						// URLStreamHandler, or this fails with a RuntimeException.
						handler = (URLStreamHandler) Class.forName(clsName).newInstance();
					} catch(Exception e) {
						throw new RuntimeException("Could not load class " + clsName);
					}
					// The default JDK handler does not implement this package's TimeoutHandler, so
					// it never receives the timeout.
					if(handler instanceof TimeoutHandler) {
						((TimeoutHandler) handler).setTimeout(timeout);
					}
					
					String[] arr = new String[list.size()];
					instance = new DuplicateChecker((String[]) list.toArray(arr), handler);
				}
			}
		}
		return instance;
	}
	
	public static void main(String[] args) throws Exception {
		if(args.length < 2) {
			System.out.println("java com.bravoria.memsvc.util.merge.DuplicateChecker userID email [checkTimes]");
			return;
		}
		String uid = args[0];
		String email = args[1];
		long begin = System.currentTimeMillis();
		int checkTimes = 1;
		if(args.length > 2) {
			checkTimes = Integer.parseInt(args[2]);
		}
		// Calls check checkTimes times on the shared instance, then prints the mean milliseconds
		// per call using integer division; with no calls, the time taken in all.
		for(int i=checkTimes-1; i>-1; i--)
			System.out.println(DuplicateChecker.getInstance().check(uid, email) + "");
		
		System.out.println("Time taken: " + (System.currentTimeMillis() - begin)/Math.max(checkTimes, 1));
		System.exit(0);
	}
	
	/**
	 * Thrown by check when the ID or email is null or blank.
	 */
	public static class InvalidArgumentException extends Exception {
		public InvalidArgumentException(String msg) {
			super(msg);
		}
	}
}
