package com.dormelio.groupware;

import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxServerProps;
import com.dormelio.util.I18n;

/**
 * Defines the logic to obtain client labels.
 * <P>
 *
 */
public class LabelProps extends JinxServerProps
{
	public static final String MODERATOR = "Label.moderator";
	public static final String MODERATOR_TITLE = "Label.Moderator";
	public static final String MODERATOR_PLURAL = "Label.moderators";
	public static final String MODERATOR_PLURAL_TITLE = "Label.Moderators";

	/**
	 * The anonymous object gives I18n.create a class nested in LabelProps.
	 */
	private static I18n i18n = I18n.create(new Object() {});

	public String fetch(ClientList clients, String prop)
	{
		// Instance form of the static lookup.
		return get(clients, prop);
	}

	/**
	 * Get a label, using the localized resource string as the default.
	 *
	 * @param   clients     <code>ClientList</code> index for which label will be
	 *                      returned
	 * @param   prop        name of property to fetch
	 * @return              requested label
	 */
	public static String get(ClientList clients, String prop)
	{
		//Property requested by resource name
		try {
			// The localized resource string is the default when the client list has no value. If
			// the resource lookup throws, the lookup falls back to one with no default.
			return (get(clients, prop, i18n.getStringLegacy(prop)));
		} catch (Exception ex) {
			//No resource default available
			return JinxServerProps.get(clients, prop);
		}
	}
}
