package com.dormelio.platform;

import java.io.File;

/**
 * Finds the application that opens a kind of document. The Windows and Mac OS X platforms load an
 * implementation by name (windows.WinAppLookup, macos.LaunchServicesJNI) and hand their
 * findAppByMIME / findAppByExtension calls to it.
 */
public interface AppLookupAPI
{
	/**
	 * @param mimeType the document's MIME type
	 * @return the application, or null if none is found
	 */
	public File findAppByMIME(String mimeType);

	/**
	 * @param extension the document's extension, without the leading dot
	 * @return the application, or null if none is found
	 */
	public File findAppByExtension(String extension);
}
