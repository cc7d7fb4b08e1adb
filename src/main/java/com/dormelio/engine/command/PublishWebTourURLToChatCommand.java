package com.dormelio.engine.command;

/**
 * Command implementation which publishes the web tour's current URL to the chat.
 *
 */
public interface PublishWebTourURLToChatCommand extends Command
{
}
