/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.dormelio.postinstall.utility.registrar;

public class InvalidRegistrationException extends Exception {

	private static final long serialVersionUID = 344154335714095479L;

	public InvalidRegistrationException(String msg) {
		super(msg);
	}
}
