/*
 * Lets a caller give a URL handler a read timeout without knowing its class.
 */
package com.bravoria.memsvc.util.http;

public interface TimeoutHandler {
	void setTimeout(int timeout);
}
