/*
 * Lets a module outside the whiteboard turn a stored whiteboard document, given as a file, a URL
 * or an open buffered stream, into a WhiteboardScreenNode tree. Each reader can fail with
 * IOException.
 */
package com.dormelio.groupware.imps;

import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.imps.ImpsAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Reads whiteboard documents for other modules (the agenda lists their screens).
 */
public interface WhiteboardModelAPI extends ImpsAPI
{
	WhiteboardScreenNode readWhiteboard(File file) throws IOException;

	WhiteboardScreenNode readWhiteboard(URL url) throws IOException;

	WhiteboardScreenNode readWhiteboard(BufferedInputStream inputStream) throws IOException;
}
