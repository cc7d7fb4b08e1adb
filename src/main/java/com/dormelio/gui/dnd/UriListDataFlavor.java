package com.dormelio.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The "text/uri-list" flavor (RFC 2483) that X11 desktops use for dragged
 * files: a list of URIs, one a line, where lines starting with '#' are
 * comments. This flavor converts between such a list and a list of files.
 */
public class UriListDataFlavor extends DataFlavor
{
	/** The line separator of a URI list. */
	private static final String CRLF = "\r\n";

	/**
	 * @throws ClassNotFoundException if the representation class is missing
	 */
	public UriListDataFlavor() throws ClassNotFoundException
	{
		super("text/uri-list;class=java.lang.String");
	}

	/**
	 * Reads the local files named by the URI list of a transferable. URIs
	 * that do not name a local file are left out.
	 *
	 * @param t the transferable
	 * @return the list of File objects
	 * @throws UnsupportedFlavorException if the transferable has no URI list
	 * @throws IOException if the list cannot be read
	 */
	public List getTransferFiles(Transferable t) throws UnsupportedFlavorException, IOException
	{
		Object data = t.getTransferData(this);
		String text = readText(data);
		List files = new ArrayList();
		StringTokenizer st = new StringTokenizer(text, "\r\n\0");
		while (st.hasMoreTokens()) {
			String line = st.nextToken().trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			try {
				URI uri = new URI(line);
				if ("file".equalsIgnoreCase(uri.getScheme()))
					files.add(new File(uri));
			} catch (Exception ex) {
				// not a local file URI: left out
			}
		}
		return files;
	}

	/**
	 * Makes the URI list of some files, as transfer data of this flavor.
	 *
	 * @param files the list of File objects
	 * @return the URI list text
	 */
	public Object setTransferFiles(List files)
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator i = files.iterator(); i.hasNext();) {
			File f = (File) i.next();
			buf.append(f.toURI().toString());
			buf.append(CRLF);
		}
		return buf.toString();
	}

	/**
	 * Reads the text of transfer data given as a string, reader or stream.
	 */
	private static String readText(Object data) throws IOException
	{
		if (data instanceof String)
			return (String) data;
		StringBuffer buf = new StringBuffer();
		if (data instanceof Reader) {
			char[] cb = new char[4096];
			int n;
			while ((n = ((Reader) data).read(cb)) > 0)
				buf.append(cb, 0, n);
		} else if (data instanceof InputStream) {
			byte[] bb = ((InputStream) data).readAllBytes();
			buf.append(new String(bb, "UTF-8"));
		} else if (data != null) {
			buf.append(data.toString());
		}
		return buf.toString();
	}
}
