package com.dormelio.thinClient.client.sound;

/**
 * ZF1 is a component of thinClient.  This is an FIR filter that only consists of a single zero, specialized for that
 * case.
 */

public class ZF1
    extends Filter
{
    public ZF1()
    {
        super(1);
    }

    @Override
	public void filter(int dataCnt, float data[])
    {
        for (int i = 0; i < dataCnt; i++) {
            memory[0] = data[i];

            // Output is c0*x[n] + c1*x[n-1]; the previous input is read before memory[1] is
            // replaced.
            float sum = memory[1] * coeffs[1];
            memory[1] = memory[0];

            sum += memory[0] * coeffs[0];

            data[i] = sum;
        }
    }
}
