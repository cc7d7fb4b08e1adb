package com.dormelio.gui;

import com.dormelio.util.DebugFlag;

/**
 * Debugging flags for GUI utilities.
 */
public class GUIDebug
{

	/** Debugging for application snaps */
	public static final DebugFlag APP_SNAP = DebugFlag.get("gui.appSnap");

	/** Enable hiding of the application for application snaps */
	public static final DebugFlag APP_SNAP_HIDE =
		DebugFlag.get("gui.appSnap.enableHideApp");

	/** Debugging for application data flavors */
	public static final DebugFlag DATA_FLAVORS =
		DebugFlag.get("gui.dataFlavors");

	/** Debug the dialog thread */
	public static final DebugFlag DIALOG_THREAD =
		DebugFlag.get("gui.dialogThread");

	/** Debugging for "docking" panels */
	public static final DebugFlag DOCKING = DebugFlag.get("gui.docking");

	/** Debugging based on hot keys */
	public static final DebugFlag HOT_KEYS = DebugFlag.get("gui.hotKeys");

	/** Debugging based on component insets */
	public static final DebugFlag INSETS = DebugFlag.get("gui.insets");

	/** Debugging based on key configuration events */
	public static final DebugFlag KEY_CFG_EVENT =
		DebugFlag.get("gui.keyConfigEvent");

	/** debug the metal file chooser */
	public static final DebugFlag METAL_CHOOSER =
		DebugFlag.get("gui.metalFileChooser");

	/** Debugging for modal dialog reveal */
	public static final DebugFlag MODAL_REVEAL =
		DebugFlag.get("gui.modalDialogReveal");

	/** Debugging for mouse patches */
	public static final DebugFlag MOUSE_PATCH =
		DebugFlag.get("gui.mousePatch");

	/** Display mnemonic descriptors */
	public static final DebugFlag MNEMONICS =
		DebugFlag.get("gui.mnemonics");

	/** Debugging reasons for repaints until showing */
	public static final DebugFlag REPAINT_SHOW =
		DebugFlag.get("gui.repaintShowing");

	/** Debugging reasons for paint/repaint outside the EDT */
	public static final DebugFlag REPAINT_THREAD =
		DebugFlag.get("gui.repaintThread");

	/** debug screen changes */
	public static final DebugFlag SCREENS =
		DebugFlag.get("gui.screens");

	/** Debug the Theme code */
	public static final DebugFlag THEMES =
		DebugFlag.get("gui.themes");

	/** Debugging for GuiUtils */
	public static final DebugFlag UTILS = DebugFlag.get("gui.utils");

}
