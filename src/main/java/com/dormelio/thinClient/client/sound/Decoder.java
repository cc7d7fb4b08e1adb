/*
 * Decodes one 18-byte frame into 192 16-bit samples, as four segments of 48 samples each. decode
 * unpacks the frame, then for each segment rebuilds an excitation from codebook tables, filters it
 * with coefficients from interpolated line spectral pair frequencies, post-filters it, and clamps
 * and rounds it into the output. The adaptive codebook, the previous frame's frequencies, the
 * filter memories and the two running powers all persist between calls, so frames of one stream
 * must be decoded in order. reset, also called by the constructor, restores that state.
 */
package com.dormelio.thinClient.client.sound;

public class Decoder extends Base
{
    static final float SPEECH_MIN = (float) Short.MIN_VALUE;
    static final float SPEECH_MAX = (float) Short.MAX_VALUE;

    float[] decode_acBuf = new float[195];
    float[] decode_excitation = new float[6 * 8];
    float[] decode_lspFreq = new float[10];
    PF decode_predictor = new PF();
    float[] decode_prevLSPFreq = new float[10];
    /**
     * Holds the current frame's frequencies divided by 8000; the next decode copies them into
     * decode_prevLSPFreq, carrying them across frames.
     */
    float[] decode_scaledLSPFreq = new float[10];

    float[] postFilter_ast = new float[2];
    float[] postFilter_newpowerin = new float[6 * 8 + 1];
    float[] postFilter_newpowerout = new float[6 * 8 + 1];
    PF postFilter_pf = new PF();
    /**
     * Smoothed powers carried over from the previous segment; they seed newpowerin[0] and
     * newpowerout[0].
     */
    float postFilter_powerin;
    float postFilter_powerout;
    float[] postFilter_rcexp2 = new float[10];
    ZF postFilter_zf = new ZF();
    ZF1 postFilter_zf1 = new ZF1();

    Decoder()
    {
        // Bring the decoder state into its initial condition
        reset();
    }

    void decode(byte[] encodingBuf, int encodingOff, short[] speechBuf,
            int speechOff)
    {
        float[] ac = decode_acBuf;
        float[] excitation = decode_excitation;
        float[] lspFreq = decode_lspFreq;
        PF predictor = decode_predictor;
        float[] prevLSPFreq = decode_prevLSPFreq;
        float[] scaledLSPFreq = decode_scaledLSPFreq;

        unpack(encodingBuf, encodingOff);

        // Compute the line spectral pair frequencies
        for (int i = 0; i < 10; i++)
        {
            // The copy must come before the overwrite, or both arrays would hold the new frame.
            prevLSPFreq[i] = scaledLSPFreq[i];
            scaledLSPFreq[i] = LspFreqTbl[lspi[i]][i] / 8000.0F;
        }

        // For each frame segment...
        for (int fseg = 0; fseg < 4; fseg++)
        {
            // Reconstruct the stochastic codebook vector
            int scioff = 2 * (511 - sci[fseg]);
            float sgain = SGainTbl[sgi[fseg]];
            // The codebook index is mirrored and doubled: index 511 reads from offset 0 and index
            // 0 from offset 1022, so neighbouring indices give 48-sample windows two samples
            // apart.
            for (int i = 0; i < 48; i++)
                excitation[i] = sgain * SCodebook[i + scioff];

            // Reconstruct the adaptive codebook vector
            float adelay = ADelayTbl[adi[fseg]];
            float again = AGainTbl[agi[fseg]];
            updateACB(adelay, again, ac, excitation);

            // Reconstruct the predictor coefficients
            for (int i = 0; i < 10; i++)
            {
                // Weights always sum to 8: segment 0 uses 7/8 previous plus 1/8 current, and
                // segment 3 uses 1/8 previous plus 7/8 current.
                lspFreq[i] = ((8 - 1 - 2 * fseg) * prevLSPFreq[i] +
                        (1 + 2 * fseg) * scaledLSPFreq[i]) / 8.0F;
            }
            lsptopc(lspFreq, predictor.getCoeffs());

            // Perform synthesis filtering
            predictor.filter(48, excitation);

            // Postfilter & Automatic Gain Control
            postFilter(predictor.getCoeffs(), excitation);

            // Push the synthesized signals into the output speech array.
            // Limit the excitation to the 16 bit standard as required for
            // audio samples.
            for (int i = 0; i < 48; i++)
            {
                if (excitation[i] < SPEECH_MIN)
                    excitation[i] = SPEECH_MIN;
                else if (excitation[i] > SPEECH_MAX)
                    excitation[i] = SPEECH_MAX;
                // The cast truncates toward zero, so adding ±0.5 first rounds half away from zero:
                // 1.5 becomes 2 and -1.5 becomes -2.
                speechBuf[48 * fseg + i + speechOff] =
                        (short)(excitation[i] +
                        (excitation[i] < 0 ? -0.5 : 0.5));
            }
        }

        return;
    }

    void postFilter(float[] fci, float[] speech)
    {
        // TC sets the power smoothing: each step is p = 0.99·p + 0.01·s², so from zero a sample of
        // 1000 gives 10000.
        float Alpha = 0.8F;
        float Beta = 0.5F;
        double TC = 0.01;

        float[] ast = postFilter_ast;
        float[] newpowerin = postFilter_newpowerin;
        float[] newpowerout = postFilter_newpowerout;
        PF pf = postFilter_pf;
        float[] rcexp2 = postFilter_rcexp2;
        ZF zf = postFilter_zf;
        ZF1 zf1 = postFilter_zf1;

        // Compute the input power
        newpowerin[0] = postFilter_powerin;

        for (int i = 0; i < 48; i++)
        {
            float sample = speech[i];
            // Clamping here means the input power is measured on the limited values.
            if (sample < SPEECH_MIN)
            {
                sample = speech[i] = SPEECH_MIN;
            }
            else if (sample > SPEECH_MAX)
            {
                sample = speech[i] = SPEECH_MAX;
            }
            newpowerin[i + 1] = (float)((1.0 - TC) * newpowerin[i] +
                        TC * sample * sample);
        }
        postFilter_powerin = newpowerin[48];

        expandBandwidth(Beta, fci, zf.getCoeffs());
        expandBandwidth(Alpha, fci, pf.getCoeffs());
        zf.filter(48, speech);
        pf.filter(48, speech);

        // Adaptive Tilt Compensation: Ast is a tilt compensation filter
        pctorc(pf.getCoeffs(), rcexp2);
        ast[0] = 1.0F;
        // The tilt term is used only when the first reflection coefficient is positive; otherwise
        // ast[1] is zero.
        ast[1] = (rcexp2[0] > 0 ? (-Beta * rcexp2[0]) : 0.0F);
        zf1.setCoeffs(ast);
        zf1.filter(48, speech);

        // Automatic Gain Control: find the output power
        newpowerout[0] = postFilter_powerout;
        for (int i = 0; i < 48; i++)
            newpowerout[i + 1] = (float)((1.0 - TC) * newpowerout[i] +
                    TC * speech[i] * speech[i]);
        postFilter_powerout = newpowerout[48];
        // Each sample is scaled by sqrt(input power / output power); input 400 and output 100 give
        // a factor of 2. A zero output power is skipped to avoid dividing by zero.
        for (int i = 0; i < 48; i++)
            if (newpowerout[i + 1] > 0.0)
                speech[i] *= (float)Math.sqrt(newpowerin[i + 1] /
                        newpowerout[i + 1]);

        return;
    }

    void reset()
    {
        resetBase();

        // Initialize the adaptive codebook
        zeroArray(decode_acBuf);

        // Initialize the predictor
        decode_predictor.zeroMemory();

        // Initialize the previous frame's LSP frequencies
        System.arraycopy(InitLSPFreq, 0, decode_scaledLSPFreq, 0,
                InitLSPFreq.length);

        // Initialize the postfilter
        postFilter_pf.zeroMemory();
        postFilter_powerin = 0;
        postFilter_powerout = 0;
        postFilter_zf1.zeroMemory();
        postFilter_zf.zeroMemory();

        return;
    }
}
