package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.io.File;

/**
 * Document operations offered through IMPS. Open and close report failure by returning false
 * instead of throwing.
 */
public interface DocumentHandlingAPI extends ImpsAPI
{
	/**
	 * Creates a new document.
	 */
	void newDocument();

	/**
	 * Opens the given document.
	 *
	 * @param fileToOpen the file to open
	 *
	 * @return true if the operation is successful, false otherwise
	 */
	boolean openDocument(File fileToOpen);

	/**
	 * Closes all of the documents.
	 *
	 * @return true if all were closed successfully, false otherwise
	 */
	boolean closeDocuments();
}
