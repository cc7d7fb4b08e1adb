package com.dormelio.thinClient.client.sound;

/**
 * ZF2 is a component of thinClient.  This is an FIR filter that only consists of second order zeros, specialized for
 * that case. A pole filter and a second order zero filter in series can implement a second order zero pole filter.
 */

public class ZF2
    extends Filter
{
    public ZF2()
    {
        super(2);
    }

    @Override
	public void filter(int dataCnt, float data[])
    {
        for (int i = 0; i < dataCnt; i++) {
            memory[0] = data[i];

            // Output is c0*x[n] + c1*x[n-1] + c2*x[n-2]; each tap is read before its slot moves
            // one step older.
            float sum = memory[2] * coeffs[2];
            memory[2] = memory[1];

            sum += memory[1] * coeffs[1];
            memory[1] = memory[0];

            sum += memory[0] * coeffs[0];

            data[i] = sum;
        }
    }
}
