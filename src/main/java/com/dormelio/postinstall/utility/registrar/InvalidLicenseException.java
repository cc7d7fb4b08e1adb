package com.dormelio.postinstall.utility.registrar;

/**
 * Checked exception for a license key that is missing, cannot be decoded or
 * does not license the product; it carries only a message.
 */
public class InvalidLicenseException extends Exception {

	public InvalidLicenseException(String msg) {
		super(msg);
	}
}
