package com.dormelio.groupware.agenda;

/**
 * Signals that a quota has been exceeded.
 */
public class QuotaExceededException extends Exception
{
    /**
     * Default Constructor.
     */
    public QuotaExceededException()
    {
    }

    /**
     * Constructor
     *
     * @param message message String
     */
    public QuotaExceededException(String message)
    {
        // The message is kept by Exception and returned by getMessage.
        super(message);
    }
}
