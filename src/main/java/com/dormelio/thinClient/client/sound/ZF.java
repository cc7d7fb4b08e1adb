package com.dormelio.thinClient.client.sound;

/**
 * ZF is a component of thinClient.  This is an FIR filter that only consists of zeros (tenth order).
 */

public class ZF
    extends Filter
{
    public ZF()
    {
        super(10);
    }

    @Override
	public void filter(int dataCnt, float data[])
    {
        for (int i = 0; i < dataCnt; i++) {
            // memory[0] holds the current input and memory[j] the input from j samples back.
            memory[0] = data[i];

            float sum = memory[order] * coeffs[order];

            for (int j = order-1; j >= 0; j--) {
                sum += memory[j] * coeffs[j];

                // Shifting from the top down reads each past input before its slot is overwritten.
                memory[j+1] = memory[j];
            }

            data[i] = sum;
        }
    }
}
