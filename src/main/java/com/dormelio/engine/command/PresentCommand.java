package com.dormelio.engine.command;

import com.dormelio.engine.model.PresentableContent;

/**
 * Command implementation which presents one of the available kinds of content.
 *
 */
public interface PresentCommand extends Command
{
    /**
     * Returns the content that can be presented.
     */
    public PresentableContent[] getAvailableContent();

    /**
     * Sets the content to present, one of {@link #getAvailableContent}.
     */
    public void setContent(PresentableContent content);

    /**
     * Determines if the content is presented on this machine as well (the "presentLocally" parameter).
     */
    public void setPresentLocally(boolean presentLocally);
}
