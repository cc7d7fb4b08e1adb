package com.dormelio.groupware.whiteboard.module.imageloading;

/**
 * The outcome of adding an image to a palette: whether it was added, whether adding more
 * should stop, and whether it was refused for the palette's memory limit.
 */
public class AddResult
{
    private final boolean added;
    private final boolean stop;
    private final boolean overLimit;

    public AddResult(boolean added, boolean stop)
    {
        this(added, stop, false);
    }

    public AddResult(boolean added, boolean stop, boolean overLimit)
    {
        this.added = added;
        this.stop = stop;
        this.overLimit = overLimit;
    }

    public boolean isAdded()
    {
        return added;
    }

    public boolean isStop()
    {
        return stop;
    }

    public boolean isOverLimit()
    {
        return overLimit;
    }
}
