package com.dormelio.net;

/**
 * Receives the completions of the requests begun on an {@link AsyncEndpoint}. Each method does
 * nothing; subclasses override the completions they wait for.
 */
public abstract class AsyncIOAdapter
{
	/**
	 * A read has completed (fully, or with an error).
	 *
	 * @param req the request; call {@link AsyncIORequest#finishRequest()} for its error
	 */
	public void readComplete(AsyncIORequest req)
	{
	}

	/**
	 * A write has completed.
	 *
	 * @param req the request; call {@link AsyncIORequest#finishRequest()} for its error
	 */
	public void writeComplete(AsyncIORequest req)
	{
	}

	/**
	 * A close has completed.
	 *
	 * @param req the request
	 */
	public void closeComplete(AsyncIORequest req)
	{
	}
}
