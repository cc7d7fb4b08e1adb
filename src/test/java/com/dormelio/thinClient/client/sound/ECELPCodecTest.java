package com.dormelio.thinClient.client.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ECELP codec codes 8 kHz speech blocks: a tone that goes through the encoder and decoder
 * comes back with most of its energy at the tone's frequency.
 */
public class ECELPCodecTest
{
	/** Energy of x at frequency f (Hz, 8 kHz sampling) by the Goertzel recurrence. */
	private static double energyAt(short[] x, int from, double f)
	{
		double w = 2 * Math.PI * f / 8000.0, c = 2 * Math.cos(w), s1 = 0, s2 = 0;
		for (int i = from; i < x.length; i++)
		{
			double s0 = x[i] + c * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		return s1 * s1 + s2 * s2 - c * s1 * s2;
	}

	private static double ratioAt(short[] x, int from, double f)
	{
		double total = 0;
		for (int i = from; i < x.length; i++)
			total += (double)x[i] * x[i];
		// a pure tone's Goertzel energy is N/2 times its mean power times N/2
		int n = x.length - from;
		return energyAt(x, from, f) / (total * n / 2.0);
	}

	@Test
	public void toneSurvivesEncodeAndDecode()
	{
		ECELPCodec codec = new ECELPCodec();
		assertTrue(codec.openEncoder());
		assertTrue(codec.openDecoder());

		int frames = 40;
		double f = 1000.0;
		short[] tone = new short[frames * 192];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short)(8000 * Math.sin(2 * Math.PI * f * i / 8000.0));

		byte[] coded = codec.encode(tone);
		assertEquals(frames * 18, coded.length);
		short[] decoded = codec.decode(coded);
		assertEquals(tone.length, decoded.length);

		// skip the first frames while the codebooks fill
		int from = 10 * 192;
		double ratio = ratioAt(decoded, from, f);
		double power = 0;
		for (int i = from; i < decoded.length; i++)
			power += (double)decoded[i] * decoded[i];
		power /= decoded.length - from;
		System.out.println("tone ratio " + ratio + ", rms " + Math.sqrt(power)
			+ ", off-tone ratio " + ratioAt(decoded, from, 2300.0));
		assertTrue("energy at the tone: " + ratio, ratio > 0.5);
		assertTrue("level kept: " + Math.sqrt(power), Math.sqrt(power) > 8000 / Math.sqrt(2) / 4);
	}
}
