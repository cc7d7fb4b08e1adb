package com.dormelio.thinClient.client.sound;

/**
 * PF is a component of thinClient.  This is an IIR filter that has only poles (tenth order).
 */

public class PF
    extends Filter
{
    public PF()
    {
        super(10);
    }

    @Override
	public void filter(int dataCnt, float data[])
    {
        for (int i = 0; i < dataCnt; i++) {
            // Output is input minus each coefficient times the output that many samples back;
            // memory[order] is used first because the loop overwrites it.
            float accum = data[i] - coeffs[order] * memory[order];

            for (int j = order-1; j > 0; j--) {
                accum -= coeffs[j] * memory[j];
                memory[j+1] = memory[j];
            }

            data[i] = accum;
            memory[1] = accum;
        }
    }
}
