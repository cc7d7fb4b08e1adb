package com.dormelio.util.log;

/**
 * A logger that can be handed to objects (for instance by injection) in
 * place of the static {@link LogSupport} methods.
 * {@link LogSupport#getInstance()} gives the one that writes through
 * {@link com.dormelio.util.Debug}.
 */
public interface Logger
{
	/**
	 * Add a debugging message to the log.
	 * @param src    the calling object (or class)
	 * @param method the calling method
	 * @param msg    the message
	 */
	void message(Object src, String method, String msg);

	/**
	 * Add an application exception to the log.
	 * @param src    the calling object (or class)
	 * @param method the calling method
	 * @param ex     the exception
	 * @param trace  true for a stack trace
	 */
	void exception(Object src, String method, Throwable ex, boolean trace);

	/**
	 * Set the mask of message types (Debug.MSG_*) shown with their thread name.
	 * @param show   the mask
	 */
	void setShowThreadMask(byte show);
}
