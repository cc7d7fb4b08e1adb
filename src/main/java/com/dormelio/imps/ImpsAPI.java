package com.dormelio.imps;

/**
 * The base of every API that one part of the program provides to the others through
 * {@link Imps}.
 */
public interface ImpsAPI
{
	/**
	 * Returns the identifier for this provider (usually the name of the module that provides
	 * the API).
	 *
	 * @return the identifier for this provider
	 */
	String getProvider();

	/**
	 * Returns this provider's tier. Providers of one API are ordered by tier, lowest first; the
	 * first of them is the best.
	 *
	 * @return the tier of this provider
	 */
	byte getTier();
}
