package com.dormelio.gui.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * The "application/x-java-serialized-object" flavor of text, in which Java
 * applications drag and copy strings to each other.
 */
public class XJavaSerializedObjectDataFlavor extends DataFlavor
{
	/**
	 * @throws ClassNotFoundException if the representation class is missing
	 */
	public XJavaSerializedObjectDataFlavor() throws ClassNotFoundException
	{
		super("application/x-java-serialized-object;class=java.lang.String");
	}
}
