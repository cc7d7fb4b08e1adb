package com.dormelio.groupware;

import com.dormelio.util.DebugFlag;

/**
 * Centralized location for debug flags for the groupware package.
 * <P>
 *
 */
public class GroupwareDebug
{
	/**
	 * Each flag is looked up once, at class load, by its dotted name. The presentation flag's name
	 * differs from its field name.
	 */
	public static final DebugFlag CHAIR = DebugFlag.get("groupware.chair");
	public static final DebugFlag CLIENTS = DebugFlag.get("groupware.clients");
	public static final DebugFlag EVENTS = DebugFlag.get("groupware.events");
	public static final DebugFlag PRESENTATION =
		DebugFlag.get("groupware.presentationMode");
}
