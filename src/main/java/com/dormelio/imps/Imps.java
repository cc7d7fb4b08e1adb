package com.dormelio.imps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the APIs that the parts of the program provide to each other. APIs are
 * provided under their interface, in the default context or in a named context that must have
 * been created first. Providers of one API are ordered by tier, lowest first; among equal
 * tiers the earlier provider comes first.
 */
public final class Imps
{
	/** The default context. */
	private static final String DEFAULT_CONTEXT = "";

	/** Context name to (API class to list of providers). */
	private static final Map<String, Map<Class, List<ImpsAPI>>> contexts =
		new HashMap<String, Map<Class, List<ImpsAPI>>>();

	static
	{
		contexts.put(DEFAULT_CONTEXT, new HashMap<Class, List<ImpsAPI>>());
	}

	private Imps()
	{
	}

	/**
	 * Creates the named context, unless it exists already.
	 *
	 * @param name the context name
	 */
	public static synchronized void createContext(String name)
	{
		if (!contexts.containsKey(name))
		{
			contexts.put(name, new HashMap<Class, List<ImpsAPI>>());
		}
	}

	/**
	 * Provides an API in the default context.
	 *
	 * @param api the API interface
	 * @param impl the provider
	 */
	public static void provideAPI(Class api, ImpsAPI impl)
	{
		provideAPI(api, impl, DEFAULT_CONTEXT);
	}

	/**
	 * Provides an API in the named context.
	 *
	 * @param api the API interface
	 * @param impl the provider
	 * @param context the context name
	 * @throws IllegalArgumentException if the context was not created or the provider does
	 *         not implement the API
	 */
	public static synchronized void provideAPI(Class api, ImpsAPI impl, String context)
	{
		Map<Class, List<ImpsAPI>> apis = contexts.get(context);

		if (apis == null)
		{
			throw new IllegalArgumentException("No such context: " + context);
		}

		if (!api.isInstance(impl))
		{
			throw new IllegalArgumentException(impl + " does not implement " + api.getName());
		}

		List<ImpsAPI> list = apis.get(api);

		if (list == null)
		{
			list = new ArrayList<ImpsAPI>();
			apis.put(api, list);
		}

		// Insert after every provider of the same or a lower tier.
		int pos = 0;

		while (pos < list.size() && list.get(pos).getTier() <= impl.getTier())
		{
			pos++;
		}

		list.add(pos, impl);
	}

	/**
	 * Returns the best provider of an API in the default context.
	 *
	 * @param api the API interface
	 * @return the provider with the lowest tier, or null if there is none
	 */
	public static ImpsAPI findBest(Class api)
	{
		return findBest(api, DEFAULT_CONTEXT);
	}

	/**
	 * Returns the best provider of an API in the named context.
	 *
	 * @param api the API interface
	 * @param context the context name
	 * @return the provider with the lowest tier, or null if there is none
	 */
	public static synchronized ImpsAPI findBest(Class api, String context)
	{
		ImpsAPI[] all = findAll(api, context);

		return all.length == 0 ? null : all[0];
	}

	/**
	 * Returns every provider of an API in the default context, by tier.
	 *
	 * @param api the API interface
	 * @return the providers, lowest tier first; empty if there are none
	 */
	public static ImpsAPI[] findAll(Class api)
	{
		return findAll(api, DEFAULT_CONTEXT);
	}

	/**
	 * Returns every provider of an API in the named context, by tier.
	 *
	 * @param api the API interface
	 * @param context the context name
	 * @return the providers, lowest tier first; empty if there are none or the context does
	 *         not exist
	 */
	public static synchronized ImpsAPI[] findAll(Class api, String context)
	{
		Map<Class, List<ImpsAPI>> apis = contexts.get(context);
		List<ImpsAPI> list = (apis == null) ? null : apis.get(api);

		if (list == null)
		{
			return new ImpsAPI[0];
		}

		return list.toArray(new ImpsAPI[list.size()]);
	}
}
