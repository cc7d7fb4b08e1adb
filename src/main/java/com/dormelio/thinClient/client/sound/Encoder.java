package com.dormelio.thinClient.client.sound;

/**
 * Portable internal implementation of the CELP speech encoder.
 */
public class Encoder extends Base {

	static final float Gamma2 = 0.8f;
	static final int TACCnt = 10;
	static final int TwoTo28 = 268435456;
	static final float TwoTo32 = 4.2949673E9f;

	/**
	 * Integer inverse of ADelayTbl[].
	 */
	static int[] intADelayIdx = new int[148];

	static {
		// Entries left at -1 mark delays with no exactly integer entry in ADelayTbl. searchACB
		// skips those when trying submultiples.
		for (int i = 0; i < intADelayIdx.length; i++)
			intADelayIdx[i] = -1;
		for (int i = 0; i < ADelayTbl.length; i++) {
			int aDly = (int) ADelayTbl[i];
			// Only exactly integer delays are indexed. An integer delay above 147 would overflow
			// this 148-entry array. If one delay appears twice, the later table index wins.
			if (ADelayTbl[i] == aDly)
				intADelayIdx[aDly] = i;
		}
	}

	/**
	 * Allocates the work buffers and filters and resets the encoder state.
	 */
	Encoder() {
		encode_hamw = new float[192];
		encode_hppf = new PF2();
		encode_hpzf = new ZF2();
		encode_lspFreq = new float[10];
		encode_newLSPFreq = new float[11];
		encode_prevLSPFreq = new float[10];
		encode_snew = new float[192];
		encode_sold = new float[192];
		encode_spc = new float[11];
		encode_ssub = new float[4][48];
		
		encodeSubframe_acBuf = new float[195];
		encodeSubframe_e0 = new float[48];
		encodeSubframe_e1 = new float[48];
		encodeSubframe_fctemp = new float[11];
		encodeSubframe_h = new float[48];
		encodeSubframe_predictor = new PF();
		encodeSubframe_predictorMemSave = new float[11];
		encodeSubframe_pwpf = new PF();
		encodeSubframe_pwpfMemSave = new float[11];
		encodeSubframe_pwzf = new ZF();
		encodeSubframe_pwzfMemSave = new float[11];
		encodeSubframe_v = new float[48];
		
		searchACB_gain = new float[256];
		searchACB_match = new float[256];
		searchACB_y = new float[48];
		searchACB_y2 = new float[48];
		searchSCB_cor = new float[512];
		searchSCB_topAbsCor = new float[10];
		searchSCB_topAbsCorLoc = new int[10];
		searchSCB_y = new float[48];
		searchSCB_z = new float[48];

		// Input filter coefficients.
		float[] hppfCoeffs = { 1.0f, -1.889033f, 0.8948743f };
		float[] hpzfCoeffs = { 0.946f, -1.892f, 0.946f };
		encode_hppf.setCoeffs(hppfCoeffs);
		encode_hpzf.setCoeffs(hpzfCoeffs);

		// Initial Hamming window.
		initHammingWindow(192, encode_hamw);

		// Initial state.
		reset();
	}

	/**
	 * Returns the scalar dot product of u() and v().
	 * 
	 * @param n
	 *            number of elements to use from u() and v()
	 * @param u
	 *            array of values to use from index 0
	 * @param v
	 *            array of values to use from index 0
	 * @return dot product of u() and v()
	 */
	static float dotProduct(int n, float[] u, float[] v) {
		float dotProd = 0.0f;
		// Java evaluates u[--n] before v[n], so both read the same index. The first loop takes the
		// n % 4 tail from the top and the second loop takes blocks of four. For n = 6 that is
		// indices 5 and 4, then 0..3. For n = 0 the result is 0.
		while (n > 0 && (n & 3) != 0)
			dotProd += u[--n] * v[n];
		while (n > 0) {
			n -= 4;
			dotProd += u[n + 3] * v[n + 3] + u[n + 2] * v[n + 2] + u[n + 1] * v[n + 1] + u[n] * v[n];
		}
		return dotProd;
	}

	/**
	 * Encodes one frame of 192 speech samples, processed as four subframes of
	 * 48 samples each, into the encoding buffer.
	 * 
	 * @param speechBuf
	 *            buffer containing new speech samples for one frame
	 * @param speechOff
	 *            offset of speech buffer data to use
	 * @param encodingBuf
	 *            buffer to receive encoded samples
	 * @param encodingOff
	 *            offset within encoding buffer to store encoding data
	 */
	void encode(final short[] speechBuf, final int speechOff, final byte[] encodingBuf, final int encodingOff) {
		final float Omega = 0.994127f;

		float[] fpc = encode_fpc;
		float[] hamw = encode_hamw;
		PF2 hppf = encode_hppf;
		ZF2 hpzf = encode_hpzf;
		float[] lspFreq = encode_lspFreq;
		float[] newLSPFreq = encode_newLSPFreq;
		float[] prevLSPFreq = encode_prevLSPFreq;
		float[] snew = encode_snew;
		float[] sold = encode_sold;
		float[] spc = encode_spc;
		float[][] ssub = encode_ssub;

		// Int to float.
		for (int i = 0; i < 192; i++)
			snew[i] = speechBuf[i + speechOff];

		// High-pass filter.
		hpzf.filter(192, snew);
		// The zero section runs before the pole section, and each keeps its own memory across
		// frames.
		hppf.filter(192, snew);

		// Assemble the subframe speech signals from the previous and new speech.
		for (int i = 0; i < 96; i++) {
			// Subframes 0 and 1 come from sold[96..191] and subframes 2 and 3 from snew[0..95].
			// The coded speech therefore trails the analysed frame by half a frame, and
			// snew[96..191] is first coded next frame.
			ssub[i / 48][i % 48] = sold[i + 96]; // 1st half.
			ssub[i / 48 + 2][i % 48] = snew[i]; // 2nd half.
		}

		// Compute LP coefficients.
		if (!analAutocor(Omega, snew, hamw, fpc)) {
			// When analAutocor reports failure, the frame proceeds with a unity predictor (fpc =
			// 1, 0, ..., 0).
			fpc[0] = 1.0f;
			for (int i = 1; i <= 10; i++)
				fpc[i] = 0.0f; // Unity filter.
		}

		// Convert to polynomial. Solve for LSP frequencies.
		pctolsp(fpc, newLSPFreq);

		// Quantize and encode LSP frequencies.
		quantizeLSPFreqs(newLSPFreq, lspi);

		// Do the following for each Subframe...
		for (int subframeIdx = 0; subframeIdx < 4; subframeIdx++) {
			// Interpolate LSP frequencies for subframe.
			for (int j = 0; j < 10; j++)
				lspFreq[j] = ((2 * subframeIdx + 1) * newLSPFreq[j] + (7 - 2 * subframeIdx) * prevLSPFreq[j]) / 8.0f;

			// Convert to coded A(z) polynomial.
			lsptopc(lspFreq, spc);

			// Encode this subframe.
			encodeSubframe(subframeIdx, ssub[subframeIdx], spc);
		}

		// Update previous LSP frequencies and speech.
		System.arraycopy(newLSPFreq, 0, prevLSPFreq, 0, 10);
		// Both copies must wait until all four subframes are done. Subframe k weights the new LSPs
		// (2k+1)/8 and the previous ones (7-2k)/8, from 1/8 and 7/8 down to 7/8 and 1/8. The next
		// frame's subframes 0 and 1 read sold[96..191].
		System.arraycopy(snew, 0, sold, 0, 192);

		// Assemble speech data into output buffer.
		pack(encodingBuf, encodingOff);
	}

	/**
	 * Encode subframe.
	 * 
	 * @param subframeIdx
	 *            0..3
	 * @param s
	 *            the subframe speech signal, s[0..47]
	 * @param pc
	 *            the subframe coded A(z) parameter, pc[0..10]
	 */
	void encodeSubframe(final int subframeIdx, final float[] s, final float[] pc) {
		final float gamma2 = Gamma2;

		float[] acBuf = encodeSubframe_acBuf;
		float[] e0 = encodeSubframe_e0;
		float[] e1 = encodeSubframe_e1;
		float[] h = encodeSubframe_h;
		PF predictor = encodeSubframe_predictor;
		float[] predictorMemSave = encodeSubframe_predictorMemSave;
		PF pwpf = encodeSubframe_pwpf;
		float[] pwpfMemSave = encodeSubframe_pwpfMemSave;
		ZF pwzf = encodeSubframe_pwzf;
		float[] pwzfMemSave = encodeSubframe_pwzfMemSave;
		float[] v = encodeSubframe_v;

		// Save the filter memories.
		System.arraycopy(predictor.getMemory(), 0, predictorMemSave, 0, 11);
		// The next steps run the filters on trial data. Their memories are restored below so the
		// final pass continues from this subframe's starting state.
		System.arraycopy(pwpf.getMemory(), 0, pwpfMemSave, 0, 11);
		System.arraycopy(pwzf.getMemory(), 0, pwzfMemSave, 0, 11);

		// Compute the target signal and the weighted impulse response.

		zeroArray(e0);

		// Calculate the prediction.
		predictor.setCoeffs(pc);
		// e0 is all zero here, so the prediction comes only from the filter memory.
		predictor.filter(48, e0);

		// Calculate the Error Signal e() = s() - p().
		for (int i = 0; i < 48; i++)
			e0[i] = s[i] - e0[i];

		// Apply the weighting zero filter to the Error Signal.
		pwzf.setCoeffs(pc);
		pwzf.filter(48, e0);

		// Calculate the Perceptual Weighting parameter.
		expandBandwidth(gamma2, pc, pwpf.getCoeffs());

		// Calculate the Perceptual Weighted Signal.
		pwpf.filter(48, e0);

		// Calculate the target impulse response.
		zeroArray(h);
		h[0] = 1.0f;
		// The impulse response needs a zero-state filter. That is why this happens after e0 is
		// weighted and before the memory is restored.
		pwpf.zeroMemory();
		pwpf.filter(48, h);

		// Restore filter memories used to calculate e() and h().
		predictor.setMemory(predictorMemSave);
		pwpf.setMemory(pwpfMemSave);
		pwzf.setMemory(pwzfMemSave);

		// Find best adaptive codevector.
		searchACB(subframeIdx, e0, h, acBuf, e1);

		// Recalculate error signal for SCB.

		// Calculate Prediction.
		predictor.filter(48, e1);

		// Calculate Error Signal.
		for (int i = 0; i < 48; i++)
			e1[i] = s[i] - e1[i];

		// Apply the weighting zero filter.
		pwzf.filter(48, e1);

		// Calculate Perceptual Weighted Signal.
		pwpf.filter(48, e1);

		// Gain scale from the normalized cross-correlation of the two error signals.
		float ccor = dotProduct(48, e0, e0);
		// A zero e0 energy divides by 1 instead of 0.
		ccor = dotProduct(48, e0, e1) / (ccor != 0.0f ? ccor : 1.0f);
		float beta = (float) Math.sqrt(Math.abs(ccor));
		// beta is floored at 0.2, and above 0.9 it is scaled up, e.g. 1.0 becomes 1.4.
		if (beta < 0.2f)
			beta = 0.2f;
		else if (beta > 0.9f)
			beta *= 1.4f;

		// Find best stochastic codevector.
		searchSCB(subframeIdx, beta, e1, h, v);

		// Update the adaptive codebook.
		float adly = ADelayTbl[adi[subframeIdx]];
		// searchACB has just set adi and agi for this subframe, and v now holds searchSCB's
		// output.
		float again = AGainTbl[agi[subframeIdx]];
		updateACB(adly, again, acBuf, v);

		// Predict the new state.
		predictor.filter(48, v);

		// Calculate the error.
		for (int i = 0; i < 48; i++)
			e0[i] = s[i] - v[i];

		// Update the weighting filter states.
		pwzf.filter(48, e0);
		// This pass is not undone, so these memories carry into the next subframe.
		pwpf.filter(48, e0);
	}

	/**
	 * Resets all recursive state information, as when switching between encoders.
	 */
	void reset() {
		super.resetBase();

		encode_hppf.zeroMemory();
		encode_hpzf.zeroMemory();
		// The first frame interpolates from InitLSPFreq.
		System.arraycopy(InitLSPFreq, 0, encode_prevLSPFreq, 0, 10);
		zeroArray(encode_sold);
		zeroArray(encodeSubframe_acBuf);
		encodeSubframe_predictor.zeroMemory();
		encodeSubframe_pwpf.zeroMemory();
		encodeSubframe_pwzf.zeroMemory();
	}

	/**
	 * Calculates best adaptive contribution.
	 * 
	 * @param subframeIdx
	 *            0..3
	 * @param e
	 *            target signal, e[0..47]
	 * @param h
	 *            perceptually weighted A(z) impulse responce, h[0..47]
	 * @param acBuf
	 *            adaptive code array, acBuf[0..194]
	 * @param v
	 *            adaptive code contribution, v[0..47]
	 */
	void searchACB(final int subframeIdx, final float[] e, final float[] h, final float[] acBuf, final float[] v) {
		final int ADI_ABS_LIM = 256;
		final int ADI_REL_LIM = 64;
		final int IRLen = 24;

		// Persistent object state variables:
		float[] gain = searchACB_gain;
		float[] match = searchACB_match;
		float[] y = searchACB_y;
		float[] y2 = searchACB_y2;

		// Search range is determined for even and odd subframes.
		int minIdx;
		int maxIdx;
		if (subframeIdx % 2 == 0) {
			minIdx = 0;
			maxIdx = ADI_ABS_LIM - 1;
		} else {
			// Odd subframes search 64 indices from prev-31 to prev+32, shifted to stay inside
			// 0..255. For example, prev = 10 gives 0..63 and prev = 240 gives 192..255.
			minIdx = adi[subframeIdx - 1] - ADI_REL_LIM / 2 + 1;
			maxIdx = adi[subframeIdx - 1] + (ADI_REL_LIM + 1) / 2;
			if (minIdx < 0) {
				minIdx = 0;
				maxIdx = ADI_REL_LIM - 1;
			}
			if (maxIdx > ADI_ABS_LIM - 1) {
				maxIdx = ADI_ABS_LIM - 1;
				minIdx = ADI_ABS_LIM - ADI_REL_LIM;
			}
		}

		// Search over the range for best delay.
		int bestIntMatchIdx = minIdx;
		// match is never negative, so the first integer delay always wins at first. With no
		// integer delay in range, the index stays at minIdx.
		float bestIntMatch = -1.0f;
		boolean first = true;
		for (int i = minIdx; i <= maxIdx; i++) {
			int aDlyInt = (int) ADelayTbl[i];
			if (ADelayTbl[i] != aDlyInt)
				continue; // Process only integer delays.

			// Setup adaptive code vector.
			int xOff = 147 - aDlyInt;
			int j, k;
			// The fast path assumes successive integer delays differ by one. Each new vector is
			// then the previous one shifted one sample, with acBuf[xOff] entering at position 0.
			// The k bounds read only the past samples acBuf[..146] and at most IRLen taps of h.
			if (first) {
				// Slow convolution (over filling).
				for (j = 0; j < 48; j++) {
					float sum = 0.0f;
					for (k = j + 1 < aDlyInt ? 0 : j + 1 - aDlyInt; k < (j + 1 < IRLen ? j + 1 : IRLen); k++)
						sum += h[k] * acBuf[j + xOff - k];
					y[j] = sum;
				}
				first = false;
			} else {
				// High speed zero state convolution.
				for (j = 48 - 1; j >= IRLen; j--)
					y[j] = y[j - 1]; // Shift the tail past the impulse response length.
				float xSub0 = acBuf[xOff];
				while (j > 0) {
					y[j] = y[j - 1] + h[j] * xSub0;
					j--;
				}
				y[0] = h[0] * xSub0; // Close filling.
			}

			// Pitch prediction.
			float cor, eng;
			// For delays shorter than the subframe, the missing samples repeat the vector at that
			// delay. Delays below IRLen also add the repeat at twice the delay. For delay 20, y2
			// adds y[j-20] from j = 20 and y[j-40] from j = 40.
			if (aDlyInt < 48) {
				System.arraycopy(y, 0, y2, 0, 48);
				for (j = aDlyInt; j < 48; j++)
					y2[j] += y[j - aDlyInt];
				if (aDlyInt < IRLen)
					for (j = 2 * aDlyInt; j < 48; j++)
						y2[j] += y[j - 2 * aDlyInt];
				cor = dotProduct(48, y2, e);
				eng = dotProduct(48, y2, y2);
			} else {
				cor = dotProduct(48, y, e);
				eng = dotProduct(48, y, y);
			}

			// Calculate Gain and Match.
			if (eng <= 0.0f)
				gain[i] = cor;
			else
				gain[i] = cor / eng;
			match[i] = cor * gain[i];
			if (match[i] > bestIntMatch) {
				bestIntMatch = match[i];
				bestIntMatchIdx = i;
			}
		}

		// Integer Submultiple Winner Policy for even subframes.
		if (subframeIdx % 2 == 0) {
			float bestSubmultMatch = -1.0f;
			int bestSubmultMatchIdx = -1;
			// The +0.5 rounds before truncating. Divisors run down to 2 while best / i stays near
			// or above ADelayTbl[0].
			int intsMin = (int) (ADelayTbl[bestIntMatchIdx] / ADelayTbl[0] + 0.5);
			for (int i = intsMin; i >= 2; i--) {
				int adiSel = intADelayIdx[(int) (ADelayTbl[bestIntMatchIdx] / i + 0.5)];
				if (adiSel >= 0 && match[adiSel] > bestSubmultMatch) {
					bestSubmultMatch = match[adiSel];
					bestSubmultMatchIdx = adiSel;
				}
			}
			// A submultiple replaces the winner only within 0.88 of its match. With no submultiple
			// found, -1 never passes this test.
			if (bestSubmultMatch >= 0.88f * bestIntMatch)
				bestIntMatchIdx = bestSubmultMatchIdx;
		}

		// Non Integer Local Winner Policy.

		int loTrialIdx = bestIntMatchIdx;
		// This widens to adjacent indices within 0.5 of the integer winner, stays inside
		// minIdx..maxIdx, and stops at the first gap above 0.5.
		while (loTrialIdx > minIdx && ADelayTbl[bestIntMatchIdx] - ADelayTbl[loTrialIdx - 1] <= 0.5f)
			loTrialIdx--;
		int hiTrialIdx = bestIntMatchIdx;
		while (hiTrialIdx < maxIdx && ADelayTbl[hiTrialIdx + 1] - ADelayTbl[bestIntMatchIdx] <= 0.5f)
			hiTrialIdx++;
		int bestMatchIdx = bestIntMatchIdx;

		for (int i = loTrialIdx; i <= hiTrialIdx; i++) {
			if (i == bestIntMatchIdx)
				continue;

			getACodeVec8(ADelayTbl[i], acBuf);

			// Zero state convolution with IRLen past the aligned buffer boundary.
			for (int j = 0; j < 48; j++) {
				float sum = 0.0f;
				// This reads acBuf[147..194], just past the 147 past samples.
				for (int k = 0; k < (j < IRLen ? j + 1 : IRLen); k++)
					sum += h[k] * acBuf[j - k + 147];
				y[j] = sum;
			}

			// Calculate Gain and Match.
			float cor = dotProduct(48, y, e);
			float eng = dotProduct(48, y, y);
			if (eng <= 0.0f)
				gain[i] = cor;
			else
				gain[i] = cor / eng;
			match[i] = cor * gain[i];
			// The integer winner's match was set earlier in this call, so this comparison is
			// always defined.
			if (match[i] > match[bestMatchIdx])
				bestMatchIdx = i;
		}

		// Save the ACB Delay Index and Gain Index.
		adi[subframeIdx] = bestMatchIdx;
		// v uses the quantized gain from AGainTbl, not gain[].
		agi[subframeIdx] = quantizeAGain(gain[bestMatchIdx]);

		// Calculate Adaptive Code Vector.
		float adly = ADelayTbl[adi[subframeIdx]];
		float again = AGainTbl[agi[subframeIdx]];
		getACodeVec40(adly, acBuf);
		for (int i = 0; i < 48; i++)
			v[i] = again * acBuf[i + 147];
	}

	/**
	 * Calculates best stochastic codebook contribution.
	 * 
	 * @param subframeIdx
	 *            0..3
	 * @param gainScale
	 *            gain weighting factor
	 * @param e
	 *            target signal, e[0..47]
	 * @param h
	 *            perceptually weighted A(z) impulse responce, h[0..47]
	 * @param v
	 *            stochastic code contribution, v[0..47]
	 */
	void searchSCB(final int subframeIdx, final float gainScale, final float[] e, final float[] h, final float[] v) {
		float curCor;

		// Persistent object state variables:
		float[] cor = searchSCB_cor;
		float[] topAbsCor = searchSCB_topAbsCor;
		int[] topAbsCorLoc = searchSCB_topAbsCorLoc;
		float[] y = searchSCB_y;
		float[] z = searchSCB_z;

		// Backward-filter the target through the impulse response.
		for (int i = 0; i < 48; i++) {
			float sum = 0.0f;
			for (int j = 48 - i - 1; j >= 0; j--)
				sum += h[j] * e[i + j];
			z[i] = sum;
		}

		// Track the ten best candidates by absolute correlation.
		for (int i = 0; i < 10; i++) {
			topAbsCorLoc[i] = -1;
			// Any |cor| beats -1, and at least 256 candidates are tried, so all ten slots fill and
			// topAbsCorLoc never stays -1.
			topAbsCor[i] = -1;
		}

		// Choose search limit, depending on the sub frame.
		int sCodeLim = subframeIdx % 2 == 1 ? 512 : 256;

		// Calculate correlations.
		int sCodeIdx;
		for (sCodeIdx = 0; sCodeIdx < sCodeLim; sCodeIdx++) {
			// Codevectors overlap and step back by 2 entries. Index 0 starts at 1022 and index 511
			// at 0, so SCodebook needs at least 1070 entries. The search treats each nonzero entry
			// as a sign only.
			int xOff = 2 * (511 - sCodeIdx);
			curCor = 0.0f;
			for (int i = 0; i < 48; i++)
				if (SCodebook[i + xOff] != 0)
					if (SCodebook[i + xOff] < 0)
						curCor -= z[i];
					else
						curCor += z[i];
			cor[sCodeIdx] = curCor;
			if (curCor < 0)
				curCor = -curCor;
			if (curCor > topAbsCor[9]) {
				// Keep sorted list of 10 best correlation shifts.
				int i = 0;
				// The list stays sorted descending. A tie keeps the earlier index ahead.
				while (i < 10 && !(curCor > topAbsCor[i]))
					i++;
				for (int j = 9; j > i; j--) {
					topAbsCor[j] = topAbsCor[j - 1];
					topAbsCorLoc[j] = topAbsCorLoc[j - 1];
				}
				topAbsCor[i] = curCor;
				topAbsCorLoc[i] = sCodeIdx;
			}
		}

		// Choose best codevector.
		int bestCodeIdx = 0;
		float bestGain = 0.0f;
		float bestMatch = -1.0f;
		for (int i = 0; i < 10; i++) {
			sCodeIdx = topAbsCorLoc[i];
			int xOff = 2 * (511 - sCodeIdx);
			zeroArray(y);
			for (int j = 0; j < 48; j++)
				if (SCodebook[j + xOff] != 0)
					if (SCodebook[j + xOff] < 0)
						for (int k = 0; k < 48 - j; k++)
							y[j + k] -= h[k];
					else
						for (int k = 0; k < 48 - j; k++)
							y[j + k] += h[k];
			float engy = dotProduct(48, y, y);
			// With non-positive energy, cor is used as the gain, the same as in searchACB. The
			// gain keeps its sign.
			float gcor = engy <= 0.0f ? cor[sCodeIdx] : cor[sCodeIdx] / engy;
			float match = gcor * cor[sCodeIdx];
			if (match > bestMatch) {
				bestMatch = match;
				bestGain = gcor;
				bestCodeIdx = sCodeIdx;
			}
		}

		// Quantize and save the fixed-codebook Gain.
		int bestGainIdx = quantizeSGain(gainScale * bestGain);
		// The codevector is scaled by the table gain, not the unquantized one.
		bestGain = SGainTbl[bestGainIdx];

		// Calculate the fixed-codevector.
		int xOff = 2 * (511 - bestCodeIdx);
		for (int i = 0; i < 48; i++)
			v[i] = bestGain * SCodebook[i + xOff];

		// Save the SCB info.
		sci[subframeIdx] = bestCodeIdx;
		sgi[subframeIdx] = bestGainIdx;
	}

	/**
	 * Main speech signal buffer, snew[0..191].
	 */
	float[] encode_snew;

	/**
	 * Previous source speech signal array, sold[0..191].
	 */
	float[] encode_sold;

	/**
	 * Subframe speech signals, ssub[0..3][0..47].
	 */
	float[][] encode_ssub;

	/**
	 * LP coefficients, fpc[0..10].
	 */
	float[] encode_fpc = new float[11];

	/**
	 * Hamming window weights, hamw[0..191].
	 */
	float[] encode_hamw;

	/**
	 * Interpolated subframe coded A(z) coefficients, spc[0..10].
	 */
	float[] encode_spc;

	/**
	 * Input high-pass filter, pole section.
	 */
	PF2 encode_hppf;

	/**
	 * Input high-pass filter, zero section.
	 */
	ZF2 encode_hpzf;

	/**
	 * Previous LSP frequencies, prevLSPFreq[0..9].
	 */
	float[] encode_prevLSPFreq;

	/**
	 * New LSP frequencies, newLSPFreq[0..10].
	 */
	float[] encode_newLSPFreq;

	/**
	 * Interpolated LSP frequencies, lspFreq[0..9].
	 */
	float[] encode_lspFreq;

	/**
	 * Encode subframe work state.
	 */
	float[] encodeSubframe_acBuf;

	float[] encodeSubframe_e0;

	float[] encodeSubframe_e1;

	float[] encodeSubframe_fctemp;

	float[] encodeSubframe_h;

	PF encodeSubframe_predictor;

	float[] encodeSubframe_predictorMemSave;

	PF encodeSubframe_pwpf;

	float[] encodeSubframe_pwpfMemSave;

	ZF encodeSubframe_pwzf;

	float[] encodeSubframe_pwzfMemSave;

	float[] encodeSubframe_v;

	/**
	 * Work arrays for searchACB.
	 */
	float[] searchACB_gain;

	float[] searchACB_match;

	float[] searchACB_y;

	float[] searchACB_y2;

	/**
	 * Work arrays for searchSCB.
	 */
	float[] searchSCB_cor;

	float[] searchSCB_topAbsCor;

	int[] searchSCB_topAbsCorLoc;

	float[] searchSCB_y;

	float[] searchSCB_z;
}
