package com.dormelio.groupware.whiteboard.module.imageloading;

/**
 * Told by a palette builder pane that its palette's images or texts changed.
 */
public interface PaletteModificationListener
{
    public void paletteChanged();
}
