package com.dormelio.thinClient.client.sound;

/**
 * PF2 is a component of thinClient.  This is an IIR filter that specializes in second order poles (no zeros).
 */

public class PF2
    extends Filter
{
    public PF2()
    {
        super(2);
    }

    @Override
	public void filter(int dataCnt, float data[])
    {
        for (int i = 0; i < dataCnt; i++) {
            float oldest = memory[2];
            memory[2] = memory[1];

            // memory[2] now holds the previous output, so this adds -c2*y[n-2] - c1*y[n-1] to the
            // input.
            data[i] += -coeffs[2] * oldest - coeffs[1] * memory[2];
            memory[1] = data[i];
        }
    }
}
