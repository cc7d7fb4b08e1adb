package com.dormelio.engine.command;

/**
 * Command implementation which sets the number of cameras that may transmit at once.
 *
 */
public interface SetMaximumCamerasCommand extends Command
{
    /**
     * Sets the number of cameras (the "cameraCount" parameter).
     */
    public void setCameraCount(int cameraCount);
}
