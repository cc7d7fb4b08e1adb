package com.dormelio.thinClient.client.sound;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides static methods for general audio utility functions like
 * media time/sample number conversions and audio sample rate conversion.
 * 
 */
public class AudioUtils
{
    /**
     * Created on first use and then shared by all callers; formatting locks on this instance.
     */
    private static DateFormat formatter = null;

    /**
     * This is a utility class with only static methods. This private
     * constructor is here to prevent accidental creation of empty instances.
     */
    private AudioUtils()
    {
    }

    /**
     * This method converts audio data from one sample rate to another using
     * bandlimited interpolation.
     * <p>
     * If the source and destination sample counts are equal, the source data
     * is simply copied into the destination buffer.
     * 
     * @param sourceBuf the source buffer.
     * @param sourceOff the index of the first source sample in the source
     * buffer.
     * @param sourceCnt the number of source samples.
     * @param sourceRate the source sample rate.
     * @param resultBuf the destination buffer.
     * @param resultOff the start index for the result samples in the
     * destination buffer.
     * @param resultRate the destination sample rate.
     * 
     * @return the number of result samples placed in the destination buffer.
     */
    public static int resample(short[] sourceBuf, int sourceOff,
            int sourceCnt, int sourceRate, short[] resultBuf, int resultOff,
            int resultRate)
    {
        // Calculate the result sample count
        int resultCnt = (sourceCnt * resultRate + sourceRate - 1) / sourceRate;

        // If the source and destination have the same number of samples...
        if (resultCnt == sourceCnt)
            // ...just copy the samples from the source to the destination.
            System.arraycopy(sourceBuf, sourceOff, resultBuf, resultOff,
                    resultCnt);
        else
        {
            // For each result sample...
            for (int resultIdx = 0; resultIdx < resultCnt; resultIdx++)
            {
                // Calculate the corresponding x value in binary point 14
                long x_bp14 = (((long)resultIdx * (sourceCnt - 1)) << 14)
                        / (resultCnt - 1);
                // Make a copy of the corresponding x value integer part
                int xIntPart = (int)(x_bp14 >> 14);

                // If the value of x is an integer, the result value is equal
                // to the source value.
                int y;
                // On an exact source position no interpolation is done, and the division below
                // would hit a zero denominator.
                if (x_bp14 == (xIntPart << 14))
                    y = sourceBuf[xIntPart + sourceOff];
                else
                {
                    // Calculate the range of needed samples to interpolate from
                    int first = Math.max(0, xIntPart - 4);
                    // The window covers source indices xIntPart-4 up to xIntPart+3 and is clipped
                    // at both buffer ends, so edge samples use fewer terms.
                    int limit = Math.min(sourceCnt, xIntPart + 4);
                    long sum_bp14 = 0;
                    for (int i = first; i < limit; i++)
                    {
                        // Calculate the source sample divided by (x - i),
                        // in binary point 14
                        long absTerm_bp14 =
                                ((long)sourceBuf[i + sourceOff] << (14 * 2)) /
                                (x_bp14 - ((long)i << 14));
                        // sin(pi(x - i)) equals sin(pi x) times (-1)^i, so the shared sine factor
                        // is applied once after the loop and only the sign alternates.
                        if ((i & 1) == 0)
                            sum_bp14 += absTerm_bp14;
                        else
                            sum_bp14 -= absTerm_bp14;
                    }
                    // Calculate the result value & convert it from bp14
                    int y_bp14 = (int)((sineOfPiXOverPi_bp14(x_bp14) *
                            sum_bp14) >> 14);
                    // Rounds half away from zero symmetrically: 1.5 (24576) becomes 2 and -1.5
                    // becomes -2.
                    final int OneHalf_bp14 = (1 << 14) >> 1;
                    y = (y_bp14 < 0 ? -((-y_bp14 + OneHalf_bp14) >> 14) :
                            (y_bp14 + OneHalf_bp14) >> 14);
                    // The interpolated curve can overshoot the source samples, so the result is
                    // clamped before the short cast to keep it from wrapping.
                    if (y > Short.MAX_VALUE)
                        y = Short.MAX_VALUE;
                    else if (y < Short.MIN_VALUE)
                        y = Short.MIN_VALUE;
                }
                // Push the result sample into the destination buffer
                resultBuf[resultIdx + resultOff] = (short)y;
            }
        }
        return (resultCnt);
    }

    /**
     * This method converts a system time value to a sample number. The time
     * value has to be supplied in milliseconds. The sample number is based on
     * the specified sample rate. 
     * 
     * @param time the system time in milliseconds.
     * @param sampRate the sample rate.
     * 
     * @return the sample number corresponding to the specified time and sample
     * rate.
     */
    public static long sampleNumber(long time, int sampRate)
    {
        // Truncates toward zero: 1500 ms at 8000 Hz gives 12000, and 1 ms at 11025 Hz gives 11.
        return (time * (long)sampRate / 1000);
    }

    /**
     * This method converts a sample number to a system time value. The time
     * value is returned in milliseconds. The provided sample number is based
     * on the specified sample rate. 
     * 
     * @param sampleNumber the sample number.
     * @param sampRate the sample rate.
     * 
     * @return the system time in milliseconds corresponding to the specified
     * sample number and sample rate.
     */
    public static long sampleTime(long sampleNumber, int sampRate)
    {
        // Truncates, so sample 12007 at 8000 Hz gives 1500 ms, and converting back gives 12000,
        // not 12007. A rate of 0 throws ArithmeticException.
        return (sampleNumber * 1000 / (long)sampRate);
    }

    /**
     * This method approximates <code>sin(pi * x) / pi</code> for a given x
     * value. The input x value and the result value are in binary point 14
     * (bp14) format.
     * 
     * @param x_bp14 the input x value in binary point 14.
     * 
     * @return the output in binary point 14.
     */
    private static int sineOfPiXOverPi_bp14(long x_bp14)
    {
        // An arithmetic shift takes the floor, so t below stays in 0..1 even for negative x.
        long xInt = x_bp14 >> 14;
        // Take the fractional part t of x (0 <= t < 1) & shift binary point to 16
        int t_bp16 = ((int)(x_bp14 - (xInt << 14))) << 2;

        // 1.0 in bp16 is 65536 and 1/2 is 32768.
        final int One_bp16 = 1 << 16;
        final int OneHalf_bp16 = One_bp16 >> 1;

        int sinOfPiTOverPi_bp16;

        // The curve is symmetric around t = 1/2
        if (t_bp16 >= OneHalf_bp16)
            t_bp16 = One_bp16 - t_bp16;

        // Keeping t below 1/4 (16384), or u at most 1/4, keeps every product below stays under
        // 2^31 in int arithmetic.
        final int OneFourth_bp16 = One_bp16 >> 2;

        // Polynomial approximations: an odd polynomial in t for t < 1/4 and
        // an even polynomial in (1/2 - t) otherwise.
        if (t_bp16 < OneFourth_bp16)
        {
            // A leading coefficient of 1.0 gives the slope of sin(pi t)/pi at t = 0.
            final int s1_bp16 = One_bp16;
            final int s3_bp16 = -107760;
            final int s5_bp16 =  51831;
            int tt_bp16 = (t_bp16 * t_bp16) >> 16;
            sinOfPiTOverPi_bp16 = s3_bp16 + ((tt_bp16 * s5_bp16) >> 16);
            sinOfPiTOverPi_bp16 = s1_bp16 +
                    ((tt_bp16 * sinOfPiTOverPi_bp16) >> 16);
            // Apply the approximation
            sinOfPiTOverPi_bp16 = (t_bp16 * sinOfPiTOverPi_bp16) >> 16;
        }
        else
        {
            // Subtract t from 1/2
            int u_bp16 = OneHalf_bp16 - t_bp16;
            // At t = 1/2 the result is c0, which matches sin(pi/2)/pi = 1/pi, about 0.3183, or
            // 20860/65536.
            final int c0_bp16 =  20860;
            final int c2_bp16 = -102883;
            final int c4_bp16 =  82056;
            int uu_bp16 = (u_bp16 * u_bp16) >> 16;
            sinOfPiTOverPi_bp16 = c2_bp16 + ((uu_bp16 * c4_bp16) >> 16);

            // Apply the approximation
            sinOfPiTOverPi_bp16 = c0_bp16 +
                    ((uu_bp16 * sinOfPiTOverPi_bp16) >> 16);
        }
        // Rounding for the conversion to binary point 14
        int sinOfPiTOverPi_bp14 = (sinOfPiTOverPi_bp16 + 2) >> 2;

        // If xInt is odd, the result is the negative value
        if ((xInt & 1) != 0)
            sinOfPiTOverPi_bp14 = -sinOfPiTOverPi_bp14;

        // Return the fixed point result
        return (sinOfPiTOverPi_bp14);
    }

    /**
     * This method decodes a system time value to a <code>String
     * </code> containing the date and time as well as the millisecond value.
     * Milliseconds are appended with a '.'.
     * 
     * @param time the system time.
     * 
     * @return the decoded date, time, and millisecond value. 
     */
    public static String decodeTime(long time)
    {
        String timeString = "";
        // This is negative for times before the epoch, and it is not zero-padded, so 1005 gives
        // ".5".
        long milliseconds = (time % 1000);

        Date date = new Date(time);

        synchronized (AudioUtils.class)
        {
            if (formatter == null)
                formatter = new SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.US);
        }

        // SimpleDateFormat keeps internal state, so the shared instance must be used by one thread
        // at a time.
        synchronized (formatter)
        {
            // Set on every call, so a change of the default time zone is picked up.
            formatter.setTimeZone(TimeZone.getDefault());
            timeString = formatter.format(date);
        }

        return (timeString + "." + milliseconds);
    }
}
