/*
 * Wraps a JDK Cipher so that each call encrypts or decrypts exactly one block in ECB mode without
 * padding. setKey checks the key length against the size the subclass gave, then builds one Cipher
 * per direction. encrypt and decrypt both go through run, which refuses to work before a key is
 * set and passes one block of the cipher's own size to doFinal.
 */
package com.dormelio.util.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A BlkCipher computed by one of the JDK's ciphers, used block by block
 * (ECB, no padding).
 */
abstract class JdkBlkCipher implements BlkCipher
{
    private final String name;
    private final String jdkAlg;
    private final int keyBytes;
    private Cipher enc = null;
    private Cipher dec = null;

    /**
     * @param name     the name returned by getName.
     * @param jdkAlg   the JDK's name of the cipher.
     * @param keyBytes the key length in bytes.
     */
    JdkBlkCipher(String name, String jdkAlg, int keyBytes)
    {
        this.name = name;
        this.jdkAlg = jdkAlg;
        this.keyBytes = keyBytes;
    }

    public String getName()
    {
        return name;
    }

    public int getBlockSize()
    {
        try {
            // Asks a fresh, keyless Cipher each time, so the size is known before setKey; for
            // example AES gives 16 and DES gives 8.
            return Cipher.getInstance(jdkAlg + "/ECB/NoPadding").getBlockSize();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("No " + jdkAlg + " cipher available.", ex);
        }
    }

    public void setKey(byte[] key) throws CryptoException
    {
        // The length is checked here, so a wrong key fails with this message; for example new
        // AES(192) sets keyBytes to 24, so a 16-byte key is refused.
        if (key == null || key.length != keyBytes)
            throw new CryptoException(name + " needs a key of " + keyBytes + " bytes.");

        try {
            SecretKeySpec spec = new SecretKeySpec(key, jdkAlg);
            Cipher e = Cipher.getInstance(jdkAlg + "/ECB/NoPadding");
            Cipher d = Cipher.getInstance(jdkAlg + "/ECB/NoPadding");
            e.init(Cipher.ENCRYPT_MODE, spec);
            d.init(Cipher.DECRYPT_MODE, spec);
            // The fields are set only after both ciphers were initialised, so a key that fails in
            // init leaves the previous pair in use.
            enc = e;
            dec = d;
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(name + ": " + ex.getMessage());
        }
    }

    public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException
    {
        run(enc, in, inOff, out, outOff);
    }

    public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException
    {
        run(dec, in, inOff, out, outOff);
    }

    private void run(Cipher c, byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException
    {
        // enc and dec stay null until setKey succeeds.
        if (c == null)
            throw new CryptoException(name + ": no key set.");

        try {
            // Processes exactly getBlockSize bytes from inOff. doFinal returns the cipher to its
            // initialised state, so the same Cipher serves the next block.
            c.doFinal(in, inOff, c.getBlockSize(), out, outOff);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(name + ": " + ex.getMessage());
        }
    }
}
