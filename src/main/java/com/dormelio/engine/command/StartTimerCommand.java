package com.dormelio.engine.command;

/**
 * Command implementation which starts the session timer.
 *
 */
public interface StartTimerCommand extends Command
{
    /**
     * Sets the time the timer counts down from, in seconds (the "startingTime" parameter).
     */
    public void setStartingTime(int startingTime);

    /**
     * Determines if the participants see the timer (the "visibleToParticipants" parameter).
     */
    public void setVisibleToParticipants(boolean visibleToParticipants);

    /**
     * Returns the names of the notification types the timer offers.
     */
    public String[] getAvailableNotificationTypes();

    /**
     * Sets the notification types given when the time is up, joined with commas.
     */
    public void setNotificationTypes(String notificationTypes);
}
