package com.dormelio.imps;

/**
 * An injectable view of the provided APIs of the default context.
 */
public interface Impls
{
	/**
	 * Returns the best provider of the given API, or null if there is none.
	 *
	 * @param api the API interface
	 * @return the best provider, or null
	 */
	ImpsAPI findBest(Class api);
}
