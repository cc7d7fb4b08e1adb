package com.dormelio.gui;

/**
 * Runtime exception thrown when accessibility information for a component
 * cannot be found.
 */
public class AccessibleInfoNotFoundException extends RuntimeException
{
    /**
     * Create a new exception with no exception detail message.
     */
    public AccessibleInfoNotFoundException() {
        // Unchecked, so methods that throw it need not declare it.
        super();
    }

    /**
     * Create a new exception with the message specified
     *
     * @param message the message to include with this exception
     */
    public AccessibleInfoNotFoundException(String message) {
        super(message);
    }

    /**
     * Create a new exception with just the throwable cause.
     *
     * @param cause the throwable that caused this exception to be thrown
     */
    public AccessibleInfoNotFoundException(Throwable cause) {
        // When cause is non-null, the message becomes cause.toString(), as with RuntimeException.
        super(cause);
    }

    /**
     * Create a new exception with the message specified and the cause
     * Throwable that occurred.
     *
     * @param message the exception message
     * @param cause the causal throwable
     */
    public AccessibleInfoNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
