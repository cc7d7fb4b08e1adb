package com.dormelio.plan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.util.I18n;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/**
 * The planner's conversion bridge finds the wbdconvert launcher (./lib under the working
 * directory) and offers what the converter lists with -formats. The launcher runs the built
 * classes (target/classes and target/cp.txt) and passes soffice from PATH as -staroffice.
 */
public class BulkConverterBridgeTest
{
	@Test
	public void offersTheConverterFormatsAndRefusesOthers() throws Exception
	{
		BulkConverter bridge = new BulkConverter(null, I18n.create(BulkConverter.class));
		assertTrue(bridge.canConvert("PDF"));
		assertTrue(bridge.canConvert("odp"));
		assertFalse(bridge.canConvert("txt"));
		assertFalse(bridge.canConvert(null));
		try
		{
			bridge.convert(new File("notes.txt"), "wbd", null);
			fail("converted a text file");
		}
		catch (IOException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("unsupported file type: txt"));
		}
	}
}
