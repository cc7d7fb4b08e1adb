/*
 * Static getters and setters map each agenda-module setting onto one key of a Preferences store,
 * so the module's windows and dialogs share one naming scheme. The accessors take the key prefix
 * and the store; getters pass a fallback from the constants below, or null or false, and setters
 * write straight through. Only fonts and the last directory are converted here, fonts through
 * fontID on write and Font.decode on read; other values go to the store's typed methods.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.util.Preferences;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

/**
 * The agenda module's settings, each stored in the preferences under the module's
 * prefix followed by "." and the setting's name (for example "Agenda.topicFont").
 * Colors are stored as "#rrggbb", rectangles as "x,y,width,height", fonts in the form
 * Font.decode reads ("family-STYLE-size") and quotas in megabytes. A setting that is
 * missing or cannot be read gives its default.
 */
final class AgendaPreferences
{
	/**
	 * The window bounds for callers to use when none are stored: 640 by 480 at (100, 100).
	 */
	static final Rectangle BOUNDS_DEFAULT = new Rectangle(100, 100, 640, 480);
	static final Color COVERED_NODE_COLOR_DEFAULT = Color.GRAY;
	static final Color ACTION_HYPERLINK_COLOR_DEFAULT = Color.BLUE;
	static final Color PROBLEM_COLOR_DEFAULT = Color.RED;
	/**
	 * The font defaults share the "Dialog" family at 12 points; passing TOPIC_FONT_DEFAULT to
	 * fontID gives "Dialog-BOLD-12".
	 */
	static final Font TOPIC_FONT_DEFAULT = new Font("Dialog", Font.BOLD, 12);
	static final Font ACTION_FONT_DEFAULT = new Font("Dialog", Font.PLAIN, 12);
	static final Font TEXT_FONT_DEFAULT = new Font("Dialog", Font.ITALIC, 12);
	static final Font NOTE_FONT_DEFAULT = new Font("Dialog", Font.PLAIN, 12);
	static final int TRANSFER_QUOTA_DEFAULT = 10;
	static final int MULTIMEDIA_QUOTA_DEFAULT = 100;
	static final int WHITEBOARD_QUOTA_DEFAULT = 20;
	static final int MAX_PLAN_SIZE_DEFAULT = 100;
	/**
	 * The talker and camera limits are plain counts, unlike the quotas above them.
	 */
	static final int MAX_TALKER_COUNT_DEFAULT = 6;
	static final int MAX_CAMERA_COUNT_DEFAULT = 6;
	static final int FILES_DIVIDER_POSITION_DEFAULT = 100;
	static final int NOTES_DIVIDER_POSITION_DEFAULT = 80;
	static final int PROPERTIES_DIVIDER_POSITION_DEFAULT = 340;

	/**
	 * There are only static members, and the private constructor means no instance can be created.
	 */
	private AgendaPreferences()
	{
	}

	// Window and palette
	// ==========================================================================

	static void setBounds(String prefix, Preferences prefs, Rectangle bounds)
	{
		// Written under the key prefix + ".bounds"; BOUNDS_DEFAULT is the value to use when
		// reading it finds nothing.
		prefs.setSetting(prefix + ".bounds", bounds);
	}

	static Rectangle getActionPaletteBounds(String prefix, Preferences prefs)
	{
		// Null, not a default rectangle, when no palette bounds are stored, so the caller decides
		// where the palette first appears.
		return prefs.getRectangleSetting(prefix + ".actionPaletteBounds", null);
	}

	static void setActionPaletteBounds(String prefix, Preferences prefs, Rectangle bounds)
	{
		prefs.setSetting(prefix + ".actionPaletteBounds", bounds);
	}

	static boolean isActionPaletteVisible(String prefix, Preferences prefs)
	{
		return prefs.getBooleanSetting(prefix + ".actionPaletteVisible", false);
	}

	static void setActionPaletteVisible(String prefix, Preferences prefs, boolean visible)
	{
		prefs.setSetting(prefix + ".actionPaletteVisible", visible);
	}

	static File getLastDirectory(String prefix, Preferences prefs)
	{
		// The stored path string becomes a File; when no path is stored the result is null, not a
		// default directory.
		String path = prefs.getSetting(prefix + ".lastDirectory");
		return (path != null) ? new File(path) : null;
	}

	static void setLastDirectory(String prefix, Preferences prefs, File dir)
	{
		// A null directory writes a null value under the key.
		prefs.setSetting(prefix + ".lastDirectory", (dir != null) ? dir.getPath() : null);
	}

	static int getFilesDividerPosition(String prefix, Preferences prefs)
	{
		// The divider getters fall back to their constants whenever the store has no integer for
		// the key.
		return prefs.getIntegerSetting(prefix + ".filesDividerPosition",
			FILES_DIVIDER_POSITION_DEFAULT);
	}

	static void setFilesDividerPosition(String prefix, Preferences prefs, int pos)
	{
		prefs.setSetting(prefix + ".filesDividerPosition", pos);
	}

	static int getNotesDividerPosition(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".notesDividerPosition",
			NOTES_DIVIDER_POSITION_DEFAULT);
	}

	static void setNotesDividerPosition(String prefix, Preferences prefs, int pos)
	{
		prefs.setSetting(prefix + ".notesDividerPosition", pos);
	}

	static int getPropertiesDividerPosition(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".propertiesDividerPosition",
			PROPERTIES_DIVIDER_POSITION_DEFAULT);
	}

	static void setPropertiesDividerPosition(String prefix, Preferences prefs, int pos)
	{
		prefs.setSetting(prefix + ".propertiesDividerPosition", pos);
	}

	// Display settings
	// ==========================================================================

	static Color getCoveredNodeColor(String prefix, Preferences prefs)
	{
		// The color getters fall back to the same colors AgendaEditor starts with: gray, blue and
		// red.
		return prefs.getColorSetting(prefix + ".coveredNodeColor", COVERED_NODE_COLOR_DEFAULT);
	}

	static void setCoveredNodeColor(String prefix, Preferences prefs, Color c)
	{
		prefs.setSetting(prefix + ".coveredNodeColor", c);
	}

	static Color getActionHyperlinkColor(String prefix, Preferences prefs)
	{
		return prefs.getColorSetting(prefix + ".actionHyperlinkColor",
			ACTION_HYPERLINK_COLOR_DEFAULT);
	}

	static void setActionHyperlinkColor(String prefix, Preferences prefs, Color c)
	{
		prefs.setSetting(prefix + ".actionHyperlinkColor", c);
	}

	static Color getProblemColor(String prefix, Preferences prefs)
	{
		return prefs.getColorSetting(prefix + ".problemColor", PROBLEM_COLOR_DEFAULT);
	}

	static void setProblemColor(String prefix, Preferences prefs, Color c)
	{
		prefs.setSetting(prefix + ".problemColor", c);
	}

	static Font getTopicFont(String prefix, Preferences prefs)
	{
		// Fonts are read through getFont, which decodes the stored string.
		return getFont(prefs, prefix + ".topicFont", TOPIC_FONT_DEFAULT);
	}

	static void setTopicFont(String prefix, Preferences prefs, Font f)
	{
		prefs.setSetting(prefix + ".topicFont", fontID(f));
	}

	static Font getActionFont(String prefix, Preferences prefs)
	{
		return getFont(prefs, prefix + ".actionFont", ACTION_FONT_DEFAULT);
	}

	static void setActionFont(String prefix, Preferences prefs, Font f)
	{
		prefs.setSetting(prefix + ".actionFont", fontID(f));
	}

	static Font getTextFont(String prefix, Preferences prefs)
	{
		return getFont(prefs, prefix + ".textFont", TEXT_FONT_DEFAULT);
	}

	static void setTextFont(String prefix, Preferences prefs, Font f)
	{
		prefs.setSetting(prefix + ".textFont", fontID(f));
	}

	static Font getNoteFont(String prefix, Preferences prefs)
	{
		return getFont(prefs, prefix + ".noteFont", NOTE_FONT_DEFAULT);
	}

	static void setNoteFont(String prefix, Preferences prefs, Font f)
	{
		prefs.setSetting(prefix + ".noteFont", fontID(f));
	}

	private static Font getFont(Preferences prefs, String name, Font dflt)
	{
		// A stored string goes to Font.decode; dflt is returned only when no string is stored
		// under the key.
		String id = prefs.getSetting(name);
		return (id != null) ? Font.decode(id) : dflt;
	}

	/**
	 * @return the font in the form Font.decode reads, or null for a null font
	 */
	private static String fontID(Font f)
	{
		// Null stays null, so setting a null font writes a null value under the key.
		if(f == null)
			return null;
		String style;
		// Bold and italic together map to BOLDITALIC, which Font.decode reads back as both styles.
		// For example, a bold 14-point Serif font is stored as "Serif-BOLD-14".
		if(f.isBold() && f.isItalic())
			style = "BOLDITALIC";
		else if(f.isBold())
			style = "BOLD";
		else if(f.isItalic())
			style = "ITALIC";
		else
			style = "PLAIN";
		// The family name is stored, and Font.decode joins it with the style and size again when
		// the setting is read.
		return f.getFamily() + "-" + style + "-" + f.getSize();
	}

	// Editor options
	// ==========================================================================

	static int getTransferQuota(String prefix, Preferences prefs)
	{
		// Each quota getter returns the stored integer as it is, or its constant when none is
		// stored.
		return prefs.getIntegerSetting(prefix + ".transferQuota", TRANSFER_QUOTA_DEFAULT);
	}

	static void setTransferQuota(String prefix, Preferences prefs, int megabytes)
	{
		prefs.setSetting(prefix + ".transferQuota", megabytes);
	}

	static int getMultimediaQuota(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".multimediaQuota", MULTIMEDIA_QUOTA_DEFAULT);
	}

	static void setMultimediaQuota(String prefix, Preferences prefs, int megabytes)
	{
		prefs.setSetting(prefix + ".multimediaQuota", megabytes);
	}

	static int getWhiteboardQuota(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".whiteboardQuota", WHITEBOARD_QUOTA_DEFAULT);
	}

	static void setWhiteboardQuota(String prefix, Preferences prefs, int megabytes)
	{
		prefs.setSetting(prefix + ".whiteboardQuota", megabytes);
	}

	static int getMaxPlanSize(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".maxPlanSize", MAX_PLAN_SIZE_DEFAULT);
	}

	static void setMaxPlanSize(String prefix, Preferences prefs, int megabytes)
	{
		prefs.setSetting(prefix + ".maxPlanSize", megabytes);
	}

	static int getMaxTalkerCount(String prefix, Preferences prefs)
	{
		// The stored count is returned unchanged; when no count is stored the result is
		// MAX_TALKER_COUNT_DEFAULT, 6.
		return prefs.getIntegerSetting(prefix + ".maxTalkerCount", MAX_TALKER_COUNT_DEFAULT);
	}

	static void setMaxTalkerCount(String prefix, Preferences prefs, int max)
	{
		prefs.setSetting(prefix + ".maxTalkerCount", max);
	}

	static int getMaxCameraCount(String prefix, Preferences prefs)
	{
		return prefs.getIntegerSetting(prefix + ".maxCameraCount", MAX_CAMERA_COUNT_DEFAULT);
	}

	static void setMaxCameraCount(String prefix, Preferences prefs, int max)
	{
		prefs.setSetting(prefix + ".maxCameraCount", max);
	}

	// Viewer options
	// ==========================================================================

	static boolean isOpenFunctionDisplaysAgenda(String prefix, Preferences prefs)
	{
		// The viewer options default to true, except random progress and action error suppression,
		// which default to false.
		return prefs.getBooleanSetting(prefix + ".openFunctionDisplaysAgenda", true);
	}

	static void setOpenFunctionDisplaysAgenda(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".openFunctionDisplaysAgenda", b);
	}

	static boolean isViewFunctionActivatesAgenda(String prefix, Preferences prefs)
	{
		return prefs.getBooleanSetting(prefix + ".viewFunctionActivatesAgenda", true);
	}

	static void setViewFunctionActivatesAgenda(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".viewFunctionActivatesAgenda", b);
	}

	static boolean isProgressingBackwardExecutesNodes(String prefix, Preferences prefs)
	{
		return prefs.getBooleanSetting(prefix + ".progressingBackwardExecutesNodes", true);
	}

	static void setProgressingBackwardExecutesNodes(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".progressingBackwardExecutesNodes", b);
	}

	static boolean isProgressingRandomlyExecutesNodes(String prefix, Preferences prefs)
	{
		// Off unless it has been stored as true.
		return prefs.getBooleanSetting(prefix + ".progressingRandomlyExecutesNodes", false);
	}

	static void setProgressingRandomlyExecutesNodes(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".progressingRandomlyExecutesNodes", b);
	}

	static boolean isClickingNodeMarksAsCurrent(String prefix, Preferences prefs)
	{
		return prefs.getBooleanSetting(prefix + ".clickingNodeMarksAsCurrent", true);
	}

	static void setClickingNodeMarksAsCurrent(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".clickingNodeMarksAsCurrent", b);
	}

	static boolean isSuppressActionErrors(String prefix, Preferences prefs)
	{
		// Off unless it has been stored as true.
		return prefs.getBooleanSetting(prefix + ".suppressActionErrors", false);
	}

	static void setSuppressActionErrors(String prefix, Preferences prefs, boolean b)
	{
		prefs.setSetting(prefix + ".suppressActionErrors", b);
	}
}
