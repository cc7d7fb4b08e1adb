package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.awt.Dimension;
import java.awt.Frame;

/**
 * An interface providing more direct interactions with the IMPS whiteboard.
 */
public interface WhiteboardInteractionAPI extends ImpsAPI {
	/**
	 * Shows the screen size dialog and returns the results.
	 *
	 * @param parent the parent window of the screen size dialog.
	 * @return the size chosen in the dialog.
	 */
    public Dimension showScreenSizeDialog(Frame parent);
}
