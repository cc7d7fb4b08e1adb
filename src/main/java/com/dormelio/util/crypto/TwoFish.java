/*
 * Implements single-block Twofish with one Bouncy Castle engine per direction. setKey checks the
 * length and initialises both engines with the key. encrypt and decrypt refuse to run until that
 * has succeeded, then hand one 16-byte block to the matching engine.
 */
package com.dormelio.util.crypto;

import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The Twofish block cipher (128-bit blocks, keys of 128, 192 or 256
 * bits), which the JDK does not have: computed by the Bouncy Castle
 * library's TwofishEngine.
 */
public class TwoFish implements BlkCipher
{
    private TwofishEngine enc = null;
    private TwofishEngine dec = null;

    public String getName()
    {
        return "TwoFish";
    }

    public int getBlockSize()
    {
        return 16;
    }

    public void setKey(byte[] key) throws CryptoException
    {
        // 16, 24 and 32 bytes are the 128, 192 and 256-bit keys.
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
            throw new CryptoException("TwoFish needs a key of 16, 24 or 32 bytes.");

        TwofishEngine e = new TwofishEngine();
        TwofishEngine d = new TwofishEngine();
        e.init(true, new KeyParameter(key));
        d.init(false, new KeyParameter(key));
        // Both engines are stored together after both were initialised, so encryption and
        // decryption always use the same key.
        enc = e;
        dec = d;
    }

    public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException
    {
        if (enc == null)
            throw new CryptoException("TwoFish: no key set.");
        // processBlock reads 16 bytes from inOff and writes 16 bytes at outOff.
        enc.processBlock(in, inOff, out, outOff);
    }

    public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException
    {
        if (dec == null)
            throw new CryptoException("TwoFish: no key set.");
        dec.processBlock(in, inOff, out, outOff);
    }
}
