package com.dormelio.jinx.client;

/**
 * The user name and password for a proxy's authentication realm. Each new pair entered for a
 * realm gets a higher serial number, so a caller can ask for a pair newer than one that failed.
 */
public interface ProxyAuthInfo
{
	String getUser(String realm, int lowestSerial);

	String getPass(String realm, int lowestSerial);

	int getSerialNo(String realm);
}
