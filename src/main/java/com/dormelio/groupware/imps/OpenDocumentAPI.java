package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.io.File;

/**
 * Both methods take the document file and return nothing. Unlike DocumentHandlingAPI.openDocument,
 * a caller gets no success result here.
 */
public interface OpenDocumentAPI extends ImpsAPI
{
	/** Processes the document's open.
	 *
	 * @param file the file to open
	 */
	public void openDocument(File file);
	public void documentOpened(File file);
}
