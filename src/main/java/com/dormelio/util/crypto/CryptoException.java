package com.dormelio.util.crypto;

/**
 * Thrown when a hash or cipher cannot be made or used, for example for
 * an unknown algorithm name or an unsuitable key.
 */
public class CryptoException extends Exception
{
    /**
     * Create a new CryptoException.
     *
     * @param msg the description of the problem.
     */
    public CryptoException(String msg)
    {
        super(msg);
    }
}
