package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.util.EventListener;

/**
 * Told by the canvas when it has moved from one screen to another.
 */
public interface ScreenGotoListener extends EventListener
{
    /**
     * @param oldScreen the screen shown before, or null
     * @param newScreen the screen shown now
     */
    public void onScreenGoto(ScreenModel oldScreen, ScreenModel newScreen);
}
