package com.dormelio.jinx;

import com.dormelio.util.I18n;

/**
 * Words a conference server may set for its participants to see, such as what a participant
 * or a moderator is called. A conference property of the same name wins; otherwise the
 * program's own wording is used.
 */
public class JinxServerProps
{
	private static I18n i18n = I18n.create(JinxServerProps.class);

	/**
	 * Returns a server word.
	 *
	 * @param clients the conference's client list, or null
	 * @param prop the property name, such as "Label.Participants"
	 * @param dflt the word when the server set none
	 * @return the word
	 */
	public static String get(ClientList clients, String prop, String dflt)
	{
		Object value = (clients == null) ? null : clients.getProperty(prop);

		return (value instanceof String) ? (String) value : dflt;
	}

	/**
	 * Returns a server word, or the program's own wording of it.
	 *
	 * @param clients the conference's client list, or null
	 * @param prop the property name, such as "Label.Participants"
	 * @return the word
	 */
	public static String get(ClientList clients, String prop)
	{
		return get(clients, prop, i18n.getStringLegacy(prop));
	}
}
