/*
 * Builds hashes, a block cipher and a hash-cipher pair through CryptoFactory by name and compares
 * their output with known vectors. It also checks the two ways of failing: an unsupported AES key
 * size gives null, while names the factory does not accept throw CryptoException.
 */
package com.dormelio.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The factory builds hashes, ciphers and pairs by name, and they compute the published
 * test vectors.
 */
public class CryptoFactoryTest
{
    /**
     * Each byte is parsed from two hex digits. An odd trailing digit is dropped, because the
     * length is hex.length()/2 rounded down: "0a0" gives one byte.
     */
    private static byte[] bytes(String hex)
    {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void hashesByName() throws Exception
    {
        // RFC 1320: MD4("abc"), written through a HashedOutputStream; a second message after
        // hash() starts afresh (RFC 1320: MD4("") ).
        HashedOutputStream out = new HashedOutputStream(new ByteArrayOutputStream(),
            CryptoFactory.getHash("MD4"));
        out.write("abc".getBytes("US-ASCII"));
        assertArrayEquals(bytes("a448017aaf21d8525fc10ae87aa6729d"), out.getHash());
        assertArrayEquals(bytes("31d6cfe0d16ae931b73c59d7e0c089c0"), out.getHash());

        // The same algorithm family is used here without a stream: bytes go in through process,
        // and hash() returns the digest.
        SecureHash sha = CryptoFactory.getHash("SHA256");
        sha.process("abc".getBytes("US-ASCII"));
        assertArrayEquals(
            bytes("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), sha.hash());
    }

    @Test
    public void ciphersAndPairsByName() throws Exception
    {
        // FIPS-197 appendix C.1: AES-128
        BlkCipher aes = CryptoFactory.getCipher("AES-128");
        // getName gives back exactly the name the cipher was asked for.
        assertEquals("AES-128", aes.getName());
        aes.setKey(bytes("000102030405060708090a0b0c0d0e0f"));
        byte[] plain = bytes("00112233445566778899aabbccddeeff");
        byte[] enc = new byte[16];
        // encrypt and decrypt each work on one 16-byte block, given as source array and offset and
        // then target array and offset. Decrypting the result must give back the plaintext.
        aes.encrypt(plain, 0, enc, 0);
        assertArrayEquals(bytes("69c4e0d86a7b0430d8cdb78070b4c55a"), enc);
        byte[] dec = new byte[16];
        aes.decrypt(enc, 0, dec, 0);
        assertArrayEquals(plain, dec);

        // The name is read as hash, then a dot, then cipher, and the pair's public hash and cipher
        // fields must report those same two names.
        CryptoFactory.BlockSignerPair pair = CryptoFactory.getBlockSignerPair("MD4.ThreeDES");
        assertEquals("MD4.ThreeDES", pair.hash.getName() + "." + pair.cipher.getName());

        // a key size AES does not have builds nothing
        assertNull(CryptoFactory.getCipher("AES-512"));
    }

    @Test
    public void badNamesAreRefused()
    {
        // Each row holds a kind and a name. "DES" names a cipher rather than a hash, so it must
        // fail as a hash.
        String[][] bad = { { "hash", "DES" }, { "hash", "MD4-12" }, { "cipher", "TwoFishy" },
            { "pair", "RSA" } };
        for (String[] b : bad) {
            try {
                if (b[0].equals("hash"))
                    CryptoFactory.getHash(b[1]);
                else if (b[0].equals("cipher"))
                    CryptoFactory.getCipher(b[1]);
                else
                    CryptoFactory.getBlockSignerPair(b[1]);
                // This runs only if the call returned normally. The AssertionError from fail is
                // not a CryptoException, so the catch below does not swallow it.
                fail(b[1] + " was accepted as a " + b[0]);
            } catch (CryptoException expected) {
            }
        }
    }
}
