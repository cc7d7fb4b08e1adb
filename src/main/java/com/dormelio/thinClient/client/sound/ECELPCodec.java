package com.dormelio.thinClient.client.sound;

/**
 * This class provides an audio codec that employs a Code-Excited
 * Linear-Prediction (CELP) algorithm to encode 16 bit linear audio samples
 * and to decode such encoded data back into audio samples. Encoding and
 * decoding are done independently; each must be opened before it is used.
 * <p>
 * Encoding and decoding are performed in frames: every frame of 192 audio
 * samples is encoded into 18 bytes of data.
 * 
 */
public class ECELPCodec
{
    private static final int CLOSED_HND = -1;
    private static final String CODEC_NAME = "Dormelio CELP";
    private static final int DATA_FORMAT = 1;
    private static final String LIB_NAME = "JINECELP";

    /**
     * The decoder and encoder are separate objects with separate state; either can be open without
     * the other.
     */
    Decoder decoder = null;
    int decoderHnd = CLOSED_HND;
    Encoder encoder = null;
    int encoderHnd = CLOSED_HND;

    /**
     * This method releases the resources allocated for the decoder.
     */
    public void closeDecoder()
    {
        // Discards all decoder state. A later openDecoder starts from a fresh Decoder, and calling
        // this when closed does nothing.
        decoder = null;
    }

    /**
     * This method releases the resources allocated for the encoder.
     */
    public void closeEncoder()
    {
        encoder = null;
    }

    /**
     * This methods takes in an array of bytes holding the encoded data and
     * returns an array of decoded, linear PCM audio samples.
     * <p>
     * The source array must contain a multiple of 18 bytes of encoded data.
     * 
     * @param source the array of bytes holding the encoded data. Must be a 
     * multiple of 18 bytes long.
     * 
     * @return an array of decoded, linear, single channel audio samples. Will 
     * be exactly 192 samples long for every 18 bytes that are provided in the 
     * encoded data.
     */
    public short[] decode(byte[] source)
    {
        if (decoder == null && decoderHnd == CLOSED_HND)
            throw new IllegalStateException("Decoder not open.");

        // Source data is supposed to contain zero or more 18 byte blocks
        if (source == null || source.length % 18 != 0)
            throw new IllegalArgumentException("Encoded data invalid.");

        // Make a result array for storing the 16 bit PCM decoded data.
        short[] result = new short[(source.length / 18) * 192];

        // For each block to decode...
        for (int i = 0; i < source.length / 18; i++)
        {
            // ...decode it from the provided encoded data to a block of 
            // 192 audio samples.
            decoder.decode(source, i * 18, result, i * 192);
        }
        return (result);
    }

    /**
     * This methods takes in an array of linear PCM audio samples and
     * returns a corresponding array of bytes holding the encoded data.
     * 
     * @param source the array of audio samples to be encoded. 
     * Must be a multiple of 192 samples long.
     * 
     * @return an array of encoded data. Will be exactly 18 bytes long for every 
     * 192 samples that are provided in the source data.
     */
    public byte[] encode(short[] source)
    {
        if (encoder == null && encoderHnd == CLOSED_HND)
            throw new IllegalStateException("Encoder not open.");

        // The source data is assumed to be an array of 16 bit PCM samples
        // holding a multiple of 192 samples.
        if (source == null || source.length % 192 != 0)
            throw new IllegalArgumentException("Sample data invalid.");

        // Make a result array for storing the encoded data.
        byte[] result = new byte[(source.length / 192) * 18];

        // For each block to encode...
        for (int i = 0; i < source.length / 192; i++)
        {
            // ...encode the block of 192 samples to 18 bytes of encoded data.
            encoder.encode(source, i * 192, result, i * 18);
        }
        return (result);
    }

    /**
     * This method returns the data format of the data being decoded by this 
     * codec.
     * 
     * @return the data format being used by this codec.
     */
    public byte getDataFormat()
    {
        // The int constant 1 fits in a byte and is narrowed implicitly.
        return (DATA_FORMAT);
    }

    /**
     * This method returns the name of the codec as a <code>String</code>. The 
     * name will remain the same during the life of an instance.
     * 
     * @return the name of the codec.
     */
    public String getName()
    {
        return (CODEC_NAME);
    }

    /**
     * This method indicates whether or not the decoder has been loaded.
     * 
     * @return <code>true</code> if the decoder is currently open, otherwise 
     * <code>false</code>.
     */
    public boolean isDecoderOpen()
    {
        // Only the decoder object is checked here; the handle is not.
        return (decoder != null);
    }

    /**
     * This method indicates whether or not the encoder has been loaded.
     * 
     * @return <code>true</code> if the encoder is currently open, otherwise 
     * <code>false</code>.
     */
    public boolean isEncoderOpen()
    {
        return (encoder != null);
    }

    /**
     * This method allocates the necessary resources for the decoder. The 
     * decoder must be opened before <code>decode()</code> is used.
     * 
     * @return <code>true</code> if the decoder was opened successfully, 
     * otherwise <code>false</code>.
     */
    public boolean openDecoder()
    {
        // Can't open if already open
        if (decoder != null || decoderHnd != CLOSED_HND)
            throw new IllegalStateException("Decoder already open.");

        // Open a new decoder
        decoder = new Decoder();
        // new never yields null, so this returns true; a failure would surface as an exception.
        return (decoder != null);
    }

    /**
     * This method allocates the necessary resources for the encoder. The 
     * encoder must be opened before <code>encode()</code> is used.
     * 
     * @return <code>true</code> if the encoder was opened successfully, 
     * otherwise <code>false</code>.
     */
    public boolean openEncoder()
    {
        // Can't open if already open
        if (encoder != null || encoderHnd != CLOSED_HND)
            throw new IllegalStateException("Encoder already open.");

        // Open a new encoder
        encoder = new Encoder();
        return (encoder != null);
    }

    /**
     * This method sets up the decoder to essentially be starting a new 
     * decoding session.
     */
    public void resetDecoder()
    {
        // Does nothing when the decoder is closed.
        if (decoder != null)
            decoder.reset();
    }

    /**
     * This method sets up the encoder to essentially be starting a new 
     * encoding session.
     */
    public void resetEncoder()
    {
        // Does nothing when the encoder is closed.
        if (encoder != null)
            encoder.reset();
    }
}
