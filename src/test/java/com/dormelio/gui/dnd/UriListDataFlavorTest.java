/*
 * Builds a text/uri-list from a comment line, the two files as written by setTransferFiles, and an
 * http entry. It serves that list from a Transferable offering only this flavor. It then expects
 * getTransferFiles to return just the two files, in order.
 */
package com.dormelio.gui.dnd;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Files dragged as a text/uri-list (X11 desktops) are read back as local files; comments and
 * other schemes are skipped.
 */
public class UriListDataFlavorTest
{
	@Test
	public void roundTripsLocalFilesAndSkipsOthers() throws Exception
	{
		final UriListDataFlavor flavor = new UriListDataFlavor();
		// A name with a space checks that it survives the trip through URI form.
		File a = new File("/tmp/my agenda.elpx");
		File b = new File("/tmp/b.wbd");
		final String list = "# comment\r\n" + flavor.setTransferFiles(Arrays.asList(a, b))
			+ "http://example.org/x\r\n";
		Transferable t = new StringSelection(list) {
			@Override
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {flavor};
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor f)
			{
				return flavor.equals(f);
			}

			@Override
			public Object getTransferData(DataFlavor f)
			{
				return list;
			}
		};
		List files = flavor.getTransferFiles(t);
		assertEquals(Arrays.asList(a, b), files);
	}
}
