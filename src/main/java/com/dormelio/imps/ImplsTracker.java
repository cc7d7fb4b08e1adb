package com.dormelio.imps;

/**
 * The {@link Impls} that looks the APIs up in {@link Imps}.
 */
public class ImplsTracker implements Impls
{
	private static final ImplsTracker instance = new ImplsTracker();

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	public static ImplsTracker getInstance()
	{
		return instance;
	}

	private ImplsTracker()
	{
	}

	public ImpsAPI findBest(Class api)
	{
		return Imps.findBest(api);
	}
}
