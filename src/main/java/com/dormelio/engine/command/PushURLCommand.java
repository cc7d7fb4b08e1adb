package com.dormelio.engine.command;

/**
 * Command implementation which opens a URL in the participants' browsers.
 *
 */
public interface PushURLCommand extends Command
{
    /**
     * Sets the URL to push (the "url" parameter).
     */
    public void setURL(String url);
}
