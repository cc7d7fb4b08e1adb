package com.dormelio.engine.command;

import com.dormelio.engine.model.ChatRecipient;

/**
 * Command implementation which sends a chat message to the chosen recipients.
 *
 */
public interface SendChatMessageCommand extends Command
{
    /**
     * Sets the text of the message (the "message" parameter).
     */
    public void setMessage(String message);

    /**
     * Determines if the message is sent as an announcement (the "announcing" parameter).
     */
    public void setAnnouncing(boolean announcing);

    /**
     * Returns the recipients a message can be sent to.
     */
    public ChatRecipient[] getAvailableRecipients();

    /**
     * Adds a recipient by its name, as given by {@link #getAvailableRecipients}.
     */
    public void addRecipient(String recipient);
}
