package com.dormelio.thinClient.client.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/***********************************************************************************************************************
 * JavaSoundAudioSupport is a component of thinClient. This is a simple audio output implementation using the JavaSound
 * API. It only opens a line on the default audio device.
 *
 */

public class JavaSoundAudioSupport
{
    /**
     * Sizes the speaker buffer in seconds of audio; it is turned into bytes once the output format
     * is known.
     */
    private final static float SpkrBufferSecs = 4.0f;
    private final static int MaxTryCount = 10;

    private int  spkrBufLen = 0;

    private AudioFormat spkrFmt = null;
    private SourceDataLine spkr = null;
    private Object spkrLock = new Object();

    private float spkrVolume = 1.0f;

    /**
     * Performs the initialization of the audio support subsystem: sets up the preferred output format, verifies that a
     * speaker line can be opened in it and reads the initial volume.
     */

    public void initialize()
    {
        // Local variable shadows the field, so the probe line opened here never becomes the active
        // speaker.
        SourceDataLine spkr = null;

        spkrFmt = new AudioFormat(44100.0f, 16, 2, true, true);
        // Bytes for SpkrBufferSecs of audio, e.g. 4.0 * 44100 * 4-byte frames (16 bit stereo) =
        // 705600 bytes.
        spkrBufLen = (int)(SpkrBufferSecs * spkrFmt.getSampleRate() * spkrFmt.getFrameSize());

        try {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, spkrFmt);
            spkr = (SourceDataLine)AudioSystem.getLine(info);
            spkr.open(spkrFmt, spkrBufLen);

            if (spkr.isControlSupported(FloatControl.Type.MASTER_GAIN))
                spkrVolume = getControlValue(spkr, FloatControl.Type.MASTER_GAIN);

            // The probe line is closed again; openSpkr obtains its own line later.
            spkr.close();
            spkr = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (spkr != null) {
                spkr.close();
                spkr = null;
            }
            // Any failure to open in the preferred format ends initialization with an unchecked
            // exception.
            throw new RuntimeException("Cannot open speaker in preferred format: " + ex);
        }
    }

    /**
     * Releases the audio support system, performing any cleanup necessary.
     */
    public void terminate()
    {
        synchronized (spkrLock) {
            if (spkr != null)
                closeSpkr();
        }
    }

    /**
     * Nothing to configure in this implementation.
     */
    public void configure()
    {
    }

    /**
     * Opens the speaker(s)/output devices, retrying a limited number of times before giving up.
     *
     * @param sampleRate ignored; the line is always opened in the preferred format
     *
     * @return the actual sample rate at which the player will run
     */
    public int openSpkr(int sampleRate)
    {
        synchronized (spkrLock) {
            int nTries = 1;

            // Retries up to MaxTryCount times; on the last failure spkr is reset to null so the
            // other methods treat the speaker as closed.
            while (nTries <= MaxTryCount)
                try {
                    DataLine.Info spkrInfo = new DataLine.Info(SourceDataLine.class, spkrFmt);
                    spkr = (SourceDataLine)AudioSystem.getLine(spkrInfo);
                    spkr.open(spkrFmt, spkrBufLen);
                    spkr.flush();
                    spkr.start();

                    if (spkr.isControlSupported(FloatControl.Type.MASTER_GAIN))
                        setControlValue(spkr, FloatControl.Type.MASTER_GAIN, spkrVolume);

                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (nTries == MaxTryCount) {
                        spkr = null;
                        throw new RuntimeException("Cannot Open Speaker");
                    }
                    nTries++;
                }
        }

        // Always reports the preferred format's rate (44100), whatever rate was requested.
        return (int)spkrFmt.getSampleRate();
    }

    /**
     * Closes the speaker (or other output device) after draining it. Closing the speaker allows the speaker to be
     * opened again.
     */
    public void closeSpkr()
    {
        synchronized (spkrLock) {
            if (spkr != null) {
                // drain blocks until queued audio has played, and the lock is held meanwhile, so
                // writers wait for it.
                spkr.drain();
                spkr.stop();
                spkr.close();
                spkr = null;
            }
        }
    }

    /**
     * Provides the number of frames remaining in the speaker buffer.
     */
    public int getSpkrBuffered()
    {
        synchronized (spkrLock) {
            if (spkr != null) {
                int bufLen = spkr.getBufferSize();
                int nBytes = bufLen - spkr.available();

                // Converts bytes to frames, e.g. 8000 bytes / 4-byte frames = 2000 frames.
                return nBytes / spkrFmt.getFrameSize();
            } else
                return 0;
        }
    }

    /**
     * Writes the given number of frames to the output device(s) from the array of 16 bit shorts. Each sample is written
     * to every channel of the output format.
     */
    public void writeSpkr(short[] samples, int offset, int length)
    {
        synchronized (spkrLock) {
            if (spkr == null)
                return;

            byte[] buffer = new byte[length * spkrFmt.getFrameSize()];
            boolean shift = spkrFmt.getSampleSizeInBits() == 8;
            int nChannels = spkrFmt.getChannels();
            boolean big = spkrFmt.isBigEndian();
            int o = 0;

            // offset + length must lie within samples, or nothing is written.
            if (samples == null || offset < 0 || offset + length > samples.length)
                throw new IllegalArgumentException();

            for (int i=offset; i<offset+length; i++)
                for (int c=0; c<nChannels; c++)
                    if (shift)
                        buffer[o++] = (byte)(((samples[i] + 0x80) >> 8) & 0xFF);
                    else if (big) {
                        // Big endian puts the high byte first, e.g. 0x1234 is written as 0x12,
                        // 0x34.
                        buffer[o++] = (byte)((samples[i] >> 8) & 0xFF);
                        buffer[o++] = (byte)(samples[i] & 0xFF);
                    } else {
                        buffer[o++] = (byte)(samples[i] & 0xFF);
                        buffer[o++] = (byte)((samples[i] >> 8) & 0xFF);
                    }

            spkr.write(buffer, 0, buffer.length);
        }
    }

    /**
     * Discards any audio still queued in the output device.
     */
    public void flushSpkr()
    {
        synchronized (spkrLock) {
            if (spkr != null)
                spkr.flush();
        }
    }

    /**
     * Returns the speaker volume as a percentage.
     */
    public int getSpkrVolume()
    {
        return linearize(spkrVolume);
    }

    /**
     * Set the speaker volume as a percentage.
     */
    public void setSpkrVolume(int percent)
    {
        spkrVolume = delinearize(percent);

        synchronized (spkrLock) {
            // With no open speaker, setControlValue does nothing; the stored volume is applied at
            // the next openSpkr.
            setControlValue(spkr, FloatControl.Type.MASTER_GAIN, spkrVolume);
        }
    }

    /**
     * Retrieves the current value of a floating point control and normalizes the result between zero and one.
     */
    private float getControlValue(Line line, Control.Type type)
    {
        // -1 means no line or no such control, not a volume.
        if (line == null)
            return -1.0f;

        FloatControl ctl;

        try {
            ctl = (FloatControl)line.getControl(type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1.0f;
        }

        if (ctl == null)
            return -1.0f;

        float min = ctl.getMinimum();
        float range = ctl.getMaximum() - min;
        // Maps the control range onto 0..1, e.g. min -80, max 6, value 0 gives 80 / 86 = 0.93.
        return (ctl.getValue() - min) / range;
    }

    /**
     * Sets a normalized floating point control value (control value is between zero and one).
     */
    private void setControlValue(Line line, Control.Type type, float value)
    {
        if (line == null)
            return;

        FloatControl ctl;

        try {
            ctl = (FloatControl)line.getControl(type);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (ctl == null)
            return;

        float min = ctl.getMinimum();
        float range = ctl.getMaximum() - min;
        // Inverse of getControlValue: 0 gives the minimum, 1 the maximum.
        ctl.setValue(value * range + min);
    }

    /**
     * Converts a linear value to a more equal/human perceived value.
     */
    private float convertNonLinear(float x)
    {
        // sqrt(1 - x*x) maps 0 to 1 and 1 to 0, and applying it twice gives x back on 0..1, so one
        // function serves both directions.
        return (float)Math.sqrt(1.0f - x * x);
    }

    /**
     * Converts a percent to the internal hardware value.
     */
    private float delinearize(int pct)
    {
        // E.g. 50 percent gives 0.5, then sqrt(0.75) = 0.866; linearize(0.866) gives back 50,
        // though float truncation can yield one less.
        float value = 1.0f - ((float)pct / 100.0f);

        return convertNonLinear(value);
    }

    /**
     * Converts a value read from the hardware to a user-visible percent value.
     */
    private int linearize(float value)
    {
        value = convertNonLinear(value);

        return (int)((1.0f - value) * 100.0f);
    }
}
