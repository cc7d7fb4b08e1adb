package com.dormelio.thinClient.client.sound;

import java.util.Random;

/**
 * Tables, frame parameters and DSP helpers shared by the CELP Encoder and Decoder.
 * <p>
 * A frame of 192 samples at 8 kHz is coded as ten line spectral pair (LSP) indices and, for each
 * of its four 48-sample subframes, an adaptive codebook delay and gain index and a stochastic
 * codebook vector and gain index. Predictor polynomials are A(z) = 1 + a1 z^-1 + ... + a10
 * z^-10, held as pc[0..10] with pc[0] = 1, the form PF and ZF filter with. LSP frequencies are
 * fractions of the sampling rate (0 .. 0.5).
 * <p>
 * The 18-byte frame holds, from the most significant bit of byte 0: the LSP indices (3, 4, 4,
 * 4, 4, 3, 3, 3, 3, 3 bits), then per subframe the delay index (8 bits in subframes 0 and 2; 6
 * bits relative to the previous subframe's delay in subframes 1 and 3), the adaptive gain index
 * (5 bits), the stochastic codevector index (9 bits) and the stochastic gain index (5 bits);
 * the last 6 bits are zero.
 */
public abstract class Base
{
	/** Bits of each LSP index. */
	static final int[] LspBits = {3, 4, 4, 4, 4, 3, 3, 3, 3, 3};

	/** Lowest and highest quantizer level of each LSP, in Hz. */
	private static final float[][] LspRange = {
		{100, 600}, {200, 1000}, {350, 1500}, {550, 2000}, {800, 2400},
		{1200, 2700}, {1500, 3000}, {1850, 3250}, {2200, 3500}, {2600, 3750}};

	/**
	 * LSP quantizer levels in Hz, LspFreqTbl[level][lsp]; an LSP with fewer levels repeats its
	 * last level in the rows past them.
	 */
	static final float[][] LspFreqTbl = new float[16][10];

	/** LSP frequencies of a flat spectrum, the state before the first frame. */
	static final float[] InitLSPFreq = new float[10];

	/**
	 * The 256 adaptive codebook delays, ascending, in samples: 20 to 45.75 in quarters, 46 to
	 * 95.5 in halves, 96 to 147 whole. Every whole delay from 20 to 147 is in the table.
	 */
	static final float[] ADelayTbl = new float[256];

	/** The 32 adaptive codebook gains, ascending. */
	static final float[] AGainTbl = {
		-0.9f, -0.6f, -0.4f, -0.25f, -0.1f, 0.0f, 0.1f, 0.2f,
		0.3f, 0.4f, 0.5f, 0.55f, 0.6f, 0.65f, 0.7f, 0.75f,
		0.8f, 0.84f, 0.88f, 0.92f, 0.96f, 1.0f, 1.04f, 1.08f,
		1.12f, 1.17f, 1.22f, 1.3f, 1.4f, 1.5f, 1.65f, 1.8f};

	/**
	 * The 32 stochastic codebook gains, ascending: 16 negative and 16 positive magnitudes in a
	 * geometric series from 4 to 10000.
	 */
	static final float[] SGainTbl = new float[32];

	/**
	 * The stochastic codebook: 1082 ternary values (-1, 0, 1). Codevector i (0..511) is the 48
	 * values from 2 * (511 - i), so neighbouring codevectors overlap.
	 */
	static final float[] SCodebook = new float[1082];

	static
	{
		for (int i = 0; i < 10; i++)
		{
			int levels = 1 << LspBits[i];
			float lo = LspRange[i][0], hi = LspRange[i][1];
			for (int j = 0; j < 16; j++)
			{
				int level = Math.min(j, levels - 1);
				LspFreqTbl[j][i] = Math.round(lo + (hi - lo) * level / (levels - 1));
			}
			InitLSPFreq[i] = (i + 1) / 22.0f;
		}

		int n = 0;
		for (int d = 80; d < 184; d++)
			ADelayTbl[n++] = d / 4.0f;
		for (int d = 92; d < 192; d++)
			ADelayTbl[n++] = d / 2.0f;
		for (int d = 96; d <= 147; d++)
			ADelayTbl[n++] = d;

		for (int i = 0; i < 16; i++)
		{
			float magnitude = (float)(4.0 * Math.pow(2500.0, i / 15.0));
			SGainTbl[16 + i] = magnitude;
			SGainTbl[15 - i] = -magnitude;
		}

		// Center-clipped Gaussian noise: about a quarter of the values are non-zero.
		Random random = new Random(1016L);
		for (int i = 0; i < SCodebook.length; i++)
		{
			double g = random.nextGaussian();
			SCodebook[i] = (g > 1.2) ? 1.0f : (g < -1.2) ? -1.0f : 0.0f;
		}
	}

	/** LSP indices of the current frame. */
	int[] lspi = new int[10];
	/** Adaptive codebook delay index of each subframe. */
	int[] adi = new int[4];
	/** Adaptive codebook gain index of each subframe. */
	int[] agi = new int[4];
	/** Stochastic codevector index of each subframe. */
	int[] sci = new int[4];
	/** Stochastic codebook gain index of each subframe. */
	int[] sgi = new int[4];

	/**
	 * Clears the frame parameters.
	 */
	void resetBase()
	{
		for (int i = 0; i < 10; i++)
			lspi[i] = 0;
		for (int i = 0; i < 4; i++)
		{
			adi[i] = 0;
			agi[i] = 0;
			sci[i] = 0;
			sgi[i] = 0;
		}
	}

	static void zeroArray(float[] a)
	{
		for (int i = 0; i < a.length; i++)
			a[i] = 0.0f;
	}

	// ------------------------------------------------------------------ packing

	/**
	 * The first delay index of the 64 that an odd subframe may use, from the previous subframe's
	 * index: previous - 31 .. previous + 32, kept inside 0..255.
	 */
	static int relativeDelayBase(int prevAdi)
	{
		int minIdx = prevAdi - 31;
		if (minIdx < 0)
			minIdx = 0;
		if (minIdx + 63 > 255)
			minIdx = 192;
		return minIdx;
	}

	/**
	 * Writes the frame parameters into 18 bytes.
	 */
	void pack(byte[] buf, int off)
	{
		for (int i = 0; i < 18; i++)
			buf[off + i] = 0;
		int bit = 0;
		for (int i = 0; i < 10; i++)
			bit = putBits(buf, off, bit, LspBits[i], lspi[i]);
		for (int s = 0; s < 4; s++)
		{
			if (s % 2 == 0)
				bit = putBits(buf, off, bit, 8, adi[s]);
			else
				bit = putBits(buf, off, bit, 6, adi[s] - relativeDelayBase(adi[s - 1]));
			bit = putBits(buf, off, bit, 5, agi[s]);
			bit = putBits(buf, off, bit, 9, sci[s]);
			bit = putBits(buf, off, bit, 5, sgi[s]);
		}
	}

	/**
	 * Reads the frame parameters from 18 bytes.
	 */
	void unpack(byte[] buf, int off)
	{
		int[] bit = {0};
		for (int i = 0; i < 10; i++)
			lspi[i] = getBits(buf, off, bit, LspBits[i]);
		for (int s = 0; s < 4; s++)
		{
			if (s % 2 == 0)
				adi[s] = getBits(buf, off, bit, 8);
			else
				adi[s] = relativeDelayBase(adi[s - 1]) + getBits(buf, off, bit, 6);
			agi[s] = getBits(buf, off, bit, 5);
			sci[s] = getBits(buf, off, bit, 9);
			sgi[s] = getBits(buf, off, bit, 5);
		}
	}

	private static int putBits(byte[] buf, int off, int bit, int count, int value)
	{
		for (int i = count - 1; i >= 0; i--, bit++)
		{
			if (((value >> i) & 1) != 0)
				buf[off + (bit >> 3)] |= (byte)(0x80 >> (bit & 7));
		}
		return bit;
	}

	private static int getBits(byte[] buf, int off, int[] bit, int count)
	{
		int value = 0;
		for (int i = 0; i < count; i++, bit[0]++)
		{
			value = (value << 1) | ((buf[off + (bit[0] >> 3)] >> (7 - (bit[0] & 7))) & 1);
		}
		return value;
	}

	// ------------------------------------------------------------ quantizers

	/**
	 * Quantizes the LSP frequencies in place to the table's levels, keeping them ascending where
	 * the levels allow, and stores the indices.
	 */
	void quantizeLSPFreqs(float[] lspFreq, int[] indices)
	{
		float prevHz = 0.0f;
		for (int i = 0; i < 10; i++)
		{
			int levels = 1 << LspBits[i];
			float hz = lspFreq[i] * 8000.0f;
			int best = 0;
			float bestDist = Float.MAX_VALUE;
			for (int j = 0; j < levels; j++)
			{
				float dist = Math.abs(LspFreqTbl[j][i] - hz);
				if (dist < bestDist)
				{
					bestDist = dist;
					best = j;
				}
			}
			while (best < levels - 1 && LspFreqTbl[best][i] <= prevHz)
				best++;
			indices[i] = best;
			prevHz = LspFreqTbl[best][i];
			lspFreq[i] = prevHz / 8000.0f;
		}
	}

	static int quantizeAGain(float gain)
	{
		return nearest(AGainTbl, gain);
	}

	/**
	 * Quantizes a stochastic gain by its sign and, on a log scale, its magnitude.
	 */
	static int quantizeSGain(float gain)
	{
		double magnitude = Math.abs(gain);
		int best = 0;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < 16; i++)
		{
			double dist = Math.abs(Math.log(SGainTbl[16 + i]) - Math.log(Math.max(magnitude,
				1e-3)));
			if (dist < bestDist)
			{
				bestDist = dist;
				best = i;
			}
		}
		return (gain < 0) ? 15 - best : 16 + best;
	}

	private static int nearest(float[] table, float value)
	{
		int best = 0;
		float bestDist = Float.MAX_VALUE;
		for (int i = 0; i < table.length; i++)
		{
			float dist = Math.abs(table[i] - value);
			if (dist < bestDist)
			{
				bestDist = dist;
				best = i;
			}
		}
		return best;
	}

	// ---------------------------------------------------------- LP analysis

	static void initHammingWindow(int n, float[] w)
	{
		for (int i = 0; i < n; i++)
			w[i] = (float)(0.54 - 0.46 * Math.cos(2.0 * Math.PI * i / (n - 1)));
	}

	/**
	 * Linear prediction by the autocorrelation method: the windowed speech's autocorrelation is
	 * solved by the Levinson-Durbin recursion, and the result's bandwidth expanded by omega.
	 *
	 * @param omega bandwidth expansion factor
	 * @param s the speech, s[0..n-1], with n the window's length
	 * @param w the analysis window
	 * @param pc receives A(z), pc[0..10]
	 * @return false for silence or an unstable solution (pc is then not usable)
	 */
	static boolean analAutocor(float omega, float[] s, float[] w, float[] pc)
	{
		int n = w.length;
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			x[i] = s[i] * w[i];
		double[] r = new double[11];
		for (int k = 0; k <= 10; k++)
		{
			double sum = 0.0;
			for (int i = k; i < n; i++)
				sum += x[i] * x[i - k];
			r[k] = sum;
		}
		if (r[0] <= 0.0)
			return false;
		// a little white noise keeps the solution well conditioned
		r[0] *= 1.0001;

		double[] a = new double[11];
		double[] tmp = new double[11];
		a[0] = 1.0;
		double err = r[0];
		for (int i = 1; i <= 10; i++)
		{
			double acc = r[i];
			for (int j = 1; j < i; j++)
				acc += a[j] * r[i - j];
			double k = -acc / err;
			if (Math.abs(k) >= 1.0)
				return false;
			System.arraycopy(a, 0, tmp, 0, 11);
			for (int j = 1; j < i; j++)
				a[j] = tmp[j] + k * tmp[i - j];
			a[i] = k;
			err *= (1.0 - k * k);
			if (err <= 0.0)
				return false;
		}
		double g = 1.0;
		for (int i = 0; i <= 10; i++)
		{
			pc[i] = (float)(a[i] * g);
			g *= omega;
		}
		return true;
	}

	/**
	 * out[i] = in[i] * gamma^i: moves the roots of A(z) towards the origin, widening the
	 * formants.
	 */
	static void expandBandwidth(float gamma, float[] in, float[] out)
	{
		float g = 1.0f;
		for (int i = 0; i <= 10; i++)
		{
			out[i] = in[i] * g;
			g *= gamma;
		}
	}

	/**
	 * Reflection coefficients of A(z) by the step-down recursion, signed as predictor
	 * coefficients: rc[0] is positive for a low-pass spectrum.
	 */
	static void pctorc(float[] pc, float[] rc)
	{
		double[] a = new double[11];
		double[] tmp = new double[11];
		for (int i = 0; i <= 10; i++)
			a[i] = pc[i];
		for (int m = 10; m >= 1; m--)
		{
			double k = a[m];
			rc[m - 1] = (float)-k;
			double denom = 1.0 - k * k;
			if (denom <= 1e-9)
				denom = 1e-9;
			System.arraycopy(a, 0, tmp, 0, 11);
			for (int i = 1; i < m; i++)
				a[i] = (tmp[i] - k * tmp[m - i]) / denom;
		}
	}

	// ------------------------------------------------------- LSP conversion

	/**
	 * Finds the LSP frequencies of A(z): the roots on the unit circle of the sum and difference
	 * polynomials, which interlace, the sum polynomial's first. If ten roots are not found the
	 * array keeps its previous values.
	 */
	static void pctolsp(float[] pc, float[] lspFreq)
	{
		double[] p = new double[6];
		double[] q = new double[6];
		// P(z) / (1 + 1/z) and Q(z) / (1 - 1/z), of which coefficients 0..5 determine all
		double prevP = 0.0, prevQ = 0.0;
		for (int k = 0; k <= 5; k++)
		{
			double ak = pc[k];
			double am = (k == 0) ? 0.0 : pc[11 - k];
			prevP = (ak + am) - prevP;
			prevQ = (ak - am) + prevQ;
			p[k] = prevP;
			q[k] = prevQ;
		}

		double[] rp = new double[5];
		double[] rq = new double[5];
		if (findRoots(p, rp) == 5 && findRoots(q, rq) == 5)
		{
			for (int i = 0; i < 5; i++)
			{
				lspFreq[2 * i] = (float)(rp[i] / (2.0 * Math.PI));
				lspFreq[2 * i + 1] = (float)(rq[i] / (2.0 * Math.PI));
			}
		}
	}

	/**
	 * Finds up to roots.length roots in (0, pi) of a symmetric polynomial by a grid search and
	 * bisection; returns how many were found.
	 */
	private static int findRoots(double[] c, double[] roots)
	{
		final int steps = 512;
		int found = 0;
		double w0 = 0.0;
		double f0 = evalSymmetric(c, w0);
		for (int i = 1; i <= steps && found < roots.length; i++)
		{
			double w1 = Math.PI * i / steps;
			double f1 = evalSymmetric(c, w1);
			if (f0 == 0.0 || f0 * f1 < 0.0)
			{
				double lo = w0, hi = w1, flo = f0;
				for (int b = 0; b < 24 && flo != 0.0; b++)
				{
					double mid = 0.5 * (lo + hi);
					double fm = evalSymmetric(c, mid);
					if (flo * fm <= 0.0)
					{
						hi = mid;
					}
					else
					{
						lo = mid;
						flo = fm;
					}
				}
				roots[found++] = (flo == 0.0) ? lo : 0.5 * (lo + hi);
			}
			w0 = w1;
			f0 = f1;
		}
		return found;
	}

	/**
	 * The real value of a symmetric tenth order polynomial on the unit circle, with its linear
	 * phase taken out: c5 + 2 * sum c_k cos((5 - k) w).
	 */
	private static double evalSymmetric(double[] c, double w)
	{
		double sum = c[5];
		for (int k = 0; k < 5; k++)
			sum += 2.0 * c[k] * Math.cos((5 - k) * w);
		return sum;
	}

	/**
	 * Builds A(z), pc[0..10], from ten ascending LSP frequencies.
	 */
	static void lsptopc(float[] lspFreq, float[] pc)
	{
		double[] p = {1.0};
		double[] q = {1.0};
		for (int i = 0; i < 10; i++)
		{
			double c = -2.0 * Math.cos(2.0 * Math.PI * lspFreq[i]);
			if (i % 2 == 0)
				p = multiply(p, new double[] {1.0, c, 1.0});
			else
				q = multiply(q, new double[] {1.0, c, 1.0});
		}
		p = multiply(p, new double[] {1.0, 1.0});
		q = multiply(q, new double[] {1.0, -1.0});
		for (int i = 0; i <= 10; i++)
			pc[i] = (float)(0.5 * (p[i] + q[i]));
	}

	private static double[] multiply(double[] a, double[] b)
	{
		double[] r = new double[a.length + b.length - 1];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b.length; j++)
				r[i + j] += a[i] * b[j];
		return r;
	}

	// ---------------------------------------------------- adaptive codebook

	/**
	 * Builds the adaptive codevector for a delay in acBuf[147..194] from the past excitation in
	 * acBuf[0..146], interpolating fractional delays with an 8-tap windowed sinc. Delays shorter
	 * than the subframe repeat the vector.
	 */
	static void getACodeVec8(float delay, float[] acBuf)
	{
		getACodeVec(delay, acBuf, 8);
	}

	/**
	 * As getACodeVec8, with a 40-tap interpolator: the vector the excitation is built from.
	 */
	static void getACodeVec40(float delay, float[] acBuf)
	{
		getACodeVec(delay, acBuf, 40);
	}

	private static void getACodeVec(float delay, float[] acBuf, int taps)
	{
		int d = (int)delay;
		float frac = delay - d;
		int half = taps / 2;
		for (int i = 0; i < 48; i++)
		{
			int pos = 147 + i;
			if (frac == 0.0f)
			{
				acBuf[pos] = acBuf[pos - d];
				continue;
			}
			// t = pos - delay lies between m and m + 1
			int m = pos - d - 1;
			double f = 1.0 - frac;
			double sum = 0.0;
			for (int k = -half + 1; k <= half; k++)
			{
				int idx = m + k;
				if (idx < 0 || idx >= pos)
					continue;
				double x = f - k;
				double sinc = (x == 0.0) ? 1.0 : Math.sin(Math.PI * x) / (Math.PI * x);
				double window = 0.5 * (1.0 + Math.cos(Math.PI * x / half));
				sum += acBuf[idx] * sinc * window;
			}
			acBuf[pos] = (float)sum;
		}
	}

	/**
	 * Adds the adaptive codebook contribution to the excitation and appends the excitation to
	 * the codebook's past.
	 *
	 * @param delay adaptive codebook delay
	 * @param gain adaptive codebook gain
	 * @param acBuf the adaptive codebook, acBuf[0..194]
	 * @param excitation the stochastic contribution in, the whole excitation out, [0..47]
	 */
	static void updateACB(float delay, float gain, float[] acBuf, float[] excitation)
	{
		getACodeVec40(delay, acBuf);
		for (int i = 0; i < 48; i++)
			excitation[i] += gain * acBuf[147 + i];
		System.arraycopy(acBuf, 48, acBuf, 0, 99);
		System.arraycopy(excitation, 0, acBuf, 99, 48);
	}
}
