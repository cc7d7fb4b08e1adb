package com.dormelio.engine.model;

/**
 * Someone a chat message can be sent to.
 */
public interface ChatRecipient
{
    /**
     * Returns the recipient's name.
     *
     * @return the name, or null if the recipient has only a display name
     */
    String getName();

    String getDisplayName();
}
