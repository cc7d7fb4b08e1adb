package com.dormelio.imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The registry the modules find each other's APIs in: the lowest tier is best, the earlier of
 * equal tiers wins, named contexts are separate and must be created first.
 */
public class ImpsTest
{
	public interface SampleAPI extends ImpsAPI
	{
	}

	private static SampleAPI api(final String name, final int tier)
	{
		return new SampleAPI() {
			public String getProvider() { return name; }
			public byte getTier() { return (byte) tier; }
		};
	}

	@Test
	public void bestIsLowestTierThenEarliest()
	{
		Imps.provideAPI(SampleAPI.class, api("b", 64));
		Imps.provideAPI(SampleAPI.class, api("a", 48));
		Imps.provideAPI(SampleAPI.class, api("c", 48));
		assertEquals("a", Imps.findBest(SampleAPI.class).getProvider());
		ImpsAPI[] all = Imps.findAll(SampleAPI.class);
		assertEquals("c", all[1].getProvider());
		assertEquals("b", all[2].getProvider());
	}

	@Test
	public void contextsAreSeparate()
	{
		assertNull(Imps.findBest(SampleAPI.class, "nowhere"));
		Imps.createContext("ctx");
		Imps.provideAPI(SampleAPI.class, api("x", 1), "ctx");
		assertEquals("x", Imps.findBest(SampleAPI.class, "ctx").getProvider());
		assertEquals(0, Imps.findAll(Runnable.class, "ctx").length);
	}

	@Test(expected = IllegalArgumentException.class)
	public void contextMustBeCreatedFirst()
	{
		Imps.provideAPI(SampleAPI.class, api("y", 1), "never-created");
	}
}
