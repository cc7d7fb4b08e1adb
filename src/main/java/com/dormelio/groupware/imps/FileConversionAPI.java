package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * An API implemented by an entity that can convert external document files
 * into images that could be placed on whiteboard screens.
 */
public interface FileConversionAPI extends ImpsAPI {
	/**
	 * Check to see if the given format/extension of document files can be
	 * converted to image files through this API. (e.g. "ppt", "doc", "pdf", ...)
	 *
	 * @param docExtension the extension of the document file to be converted
	 * @return true if that particular type of file can be converted, false
	 *  otherwise
	 */
    boolean canConvert(String docExtension);

	/**
	 * Converts the given document file to image files, and returns the
	 * file handle of the converted image.
	 *
	 * @param input handle to the document file
	 * @param docExtension the extension of the document file to be processed
	 * @param options optional map for data needed by the converter or for
	 * feedback to the caller
	 * @return the converted image file
	 * @exception IOException on an I/O error
     */
    File convert(File input, String docExtension, Map options)
		throws IOException;
}
