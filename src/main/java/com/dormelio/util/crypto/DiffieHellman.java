package com.dormelio.util.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>
 * The DiffieHellman class encapsulates the key exchange algorithm known
 * as Diffie-Hellman key exchange (or Diffie-Hellman-Merkle).
 * </p><p>
 * Each instance generates its own random private exponent. The system
 * is basically only as secure as the random number generator. One side
 * sends its challenge, the other side sets it as the response, and both
 * derive the same secret, from which path specific MD5 keys are built.
 * </p>
 */
public class DiffieHellman
{
    //
    // 512-bit modulus and generator, both in hex.
    //

    private static String modStr = "00" +

        "cdf04a0074f36673ad486bcfa2c16a7f" +
        "d0588b798fc7189e59445498f6a0b7d5" +
        "302bf057847658b3a091ea9dcb44413b" +
        "a8eee1dc50281167ec388bf7102c0213";

    private static String genStr = "05";
    private static BigInteger mod = new BigInteger(modStr, 16);
    private static BigInteger gen = new BigInteger(genStr, 16);
    private static int cLength = mod.toString(32).length();
    private static int kLength = -1;

    private BigInteger x = null;
    private BigInteger Y = null;

    private static Random random = new SecureRandom();

    private static MessageDigest md5;

    static {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            md5 = null;
        }
    }

    /**
     * The constructor which generates a new private exponent and
     * checks that an MD5 message digest is available.
     *
     * @throws a RuntimeException if the MD5 message digest
     *         cannot be found.
     */
    public DiffieHellman()
    {
        x = new BigInteger(512, random);

        try {
            MessageDigest md = (MessageDigest)md5.clone();
        } catch (Throwable t) {
            throw new RuntimeException("No MD5 message digest available.");
        }
    }

    /**
     * Return the specified challenge length. The challenge will be
     * returned as a base 32 integer string of at least this length.
     *
     * @return the desired challenge length, reached with leading
     *         spaces as required.
     */
    public static int getChallengeLength()
    {
        return cLength;
    }

    /**
     * Return a challenge or response with leading spaces as required
     * to make it a minimum length of getChallengeLength.
     *
     * @return a challenge or response padded with leading spaces
     *         as required to make it a minimum length of
     *         getChallengeLength.
     */
    public static String getPaddedChallenge(String s)
    {
        int pad = cLength - s.length();

        if (pad < 0)
            throw new RuntimeException("Negative pad!!!");

        if (pad > 0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < pad; i++)
                buf.append(' ');
            buf.append(s);
            return buf.toString();
        }

        return s;
    }

    /**
     * Get the challenge string, based on the private exponent. The
     * string will be in padded base 32 form.
     *
     * @return th the challenge string.
     */
    public String getChallenge()
    {
        return getPaddedChallenge(gen.modPow(x, mod).toString(32));
    }

    /**
     * Return the raw challenge as a BigInteger.
     *
     * @return the raw challenge as a BigInteger.
     */
    public BigInteger getRawChallenge()
    {
        return gen.modPow(x, mod);
    }

    /**
     * Set the response to convert into the secret.
     *
     * @param response the response to set.
     */
    public void setResponse(String response)
    {
        Y = new BigInteger(response.trim(), 32);
    }

    /**
     * Set the response to convert into the secret.
     *
     * @param response the response to set.
     */
    public void setRawResponse(BigInteger response)
    {
        Y = response;
    }

    /**
     * Get the actual secret. If the response hasn't been set, this will
     * produce an error.
     *
     * @return the secret as a BigInteger.
     */
    public BigInteger getSecret()
    {
        return Y.modPow(x, mod);
    }

    /**
     * Get the digest key length.
     *
     * @return the digest key length.
     */
    public static int getKeyLength()
    {
        if (kLength < 0) {
            try {
                MessageDigest md = (MessageDigest)md5.clone();
                kLength = md.digest(new byte[] { (byte)0 }).length;
            } catch (Exception ex) {
                throw new RuntimeException("No MD5 message digest available.");
            }
        }

        return kLength;
    }

    /**
     * Return a key for the given path name using the supplied secret
     * BigInteger instance. The Key returned will be 16 bytes long.
     *
     * @param secret the secret value returned by {@link #getSecret}.
     * @param path   the path name to key.
     *
     * @return a key for the given path name using the supplied secret
     *         BigInteger instance.
     */
    public static byte[] getKey(BigInteger secret, String path)
    {
        try {
            MessageDigest md = (MessageDigest)md5.clone();

            md.reset();
            md.update(path.getBytes());
            md.update(secret.toByteArray());

            return md.digest();
        } catch (Exception ex) {
            throw new RuntimeException("No MD5 message digest available.");
        }
    }

    /**
     * Return the generated key for the specified path name. This may
     * produce an error if the response has not been set.
     *
     * @return the generated key for the specified path
     */
    public byte[] getKey(String path)
    {
        return getKey(getSecret(), path);
    }

    /**
     * Return a key string for the given path name using the supplied
     * secret BigInteger instance. The key string returned will be
     * in base 32 form.
     *
     * @param secret the secret value returned by {@link #getSecret}.
     * @param path   the path name to key.
     *
     * @return a key string for the given path name using the supplied
     *         secret BigInteger instance
     */
    public static String getKeyString(BigInteger secret, String path)
    {
        BigInteger kInt = new BigInteger(getKey(secret, path));
        return kInt.toString(32);
    }

    /**
     * Return the generated key string for the specified path name.
     * The key string will be returned in base 32 form.
     *
     * @return the generated key string for the specified path
     */
    public String getKeyString(String path)
    {
        BigInteger kInt = new BigInteger(getKey(path));
        return kInt.toString(32);
    }

    /**
     * Verify that the given digest of the path name and secret matches
     * the provided key.
     *
     * @param key the digested key to be tested.
     * @param secret the secret value returned by {@link #getSecret}.
     * @param path the path name to key.
     *
     * @return true if the provided digest matches the digest computed
     *         with the given secret and path.
     */
    public static boolean checkKey(byte[] key, BigInteger secret, String path)
    {
        BigInteger digestC = new BigInteger(getKey(secret, path));
        BigInteger digestR = new BigInteger(key);

        return digestC.equals(digestR);
    }

    /**
     * Verify that the given digest of the path name matches
     * this secret matches the provided key.
     *
     * @throws RuntimeException if the response has not been set.
     *
     * @return true if the provided digest matches the digest computed
     *         with the response and the given path.
     */
    public boolean checkKey(byte[] key, String path)
    {
        BigInteger digestC = new BigInteger(getKey(path));
        BigInteger digestR = new BigInteger(key);

        return digestC.equals(digestR);
    }

    /**
     * Verify that the given key digest string produced by
     * the supplied secret matches the provided one.
     *
     * @param digestR the key digest to test.
     * @param secret the secret value returned by {@link #getSecret}.
     * @param path the path name to key.
     *
     * @return true if the digest of the given path and supplied
     *         secret matches the provided key digest string.
     */
    public static boolean checkKeyString(String digestR, BigInteger secret,
        String path)
    {
        String digestC = getKeyString(secret, path);
        return digestC.equals(digestR);
    }

    /**
     * Verify that the given key digest string produced by
     * the secret of this object matches the provided one.
     *
     * @throws RuntimeException if the response has not been set.
     *
     * @param digestR the key digest to test.
     * @param path the path name to key.
     *
     * @return true if the digest of the given path and supplied
     *         secret matches the provided key digest string.
     */
    public boolean checkKeyString(String digestR, String path)
    {
        String digestC = getKeyString(path);
        return digestC.equals(digestR);
    }

    public static void main(String[] args)
    {
        DiffieHellman client = new DiffieHellman();
        DiffieHellman server = new DiffieHellman();

        String X = client.getChallenge();
        String Y = server.getChallenge();

        System.out.println("X   = '" + X + "'");
        System.out.println("Y   = '" + Y + "'");

        client.setResponse(Y);
        server.setResponse(X);

        String kClient = client.getKeyString("test string");
        String kServer = server.getKeyString("test string");

        System.out.println("Key = '" + kClient + "', " +
            server.checkKeyString(kClient, "test string"));

        System.out.println("Key = '" + kServer + "', " +
            client.checkKeyString(kServer, "test string"));
    }
}
