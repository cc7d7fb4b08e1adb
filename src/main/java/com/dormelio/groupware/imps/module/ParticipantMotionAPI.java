package com.dormelio.groupware.imps.module;

import com.dormelio.groupware.module.ParticipantSelector;
import com.dormelio.imps.ImpsAPI;
import com.dormelio.jinx.ClientGroup;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listeners are kept in the order they were added, so earlier listeners can consume an event
 * before later ones see it.
 */
public interface ParticipantMotionAPI extends ImpsAPI
{
  /**
   * Adds the given ParticipantMotionListener to the End of the list of
   * registered listeners.
   */
  public void addParticipantMotionListener(ParticipantMotionListener listener);

  /**
   * Removes the given ParticipantMotionListener from the list of registered listeners.
   */
  public void removeParticipantMotionListener(ParticipantMotionListener listener);

  /**
   * Returns true if a local listener has registered itself to listen to teh
   * local module.
   */
  public boolean isParticipantMotionListenerRegistered();

  /**
   * Returns an array of all the ParticipantMotionListeners added with
   * addParticipantMotionListener().
   */
  public ParticipantMotionListener[] getParticipantMotionListeners();

  /**
   * Event describing a move of selected participants to a group.
   */
  public static class ParticipantMotionEvent extends EventObject
  {
    private ParticipantSelector selected;
    private ClientGroup destination;
    /**
     * Set once at construction; the event gives no way to change it later.
     */
    private boolean complete;
    /**
     * Starts false and only consume() sets it; nothing clears it again, so one consumed event
     * stays consumed for every later listener.
     */
    private boolean consumed;
    /**
     * Wall-clock milliseconds taken when the event is built, not when the move happens.
     */
    private long timestamp;

    public ParticipantMotionEvent(
      ParticipantMotionAPI src,
      ParticipantSelector  who,
      ClientGroup          to,
      boolean              done)
    {
      // The source is the firing API, which is what getParticipantMotionSource casts back.
      super(src);
      selected    = who;
      destination = to;
      complete    = done;
      consumed    = false;
      timestamp   = System.currentTimeMillis();
    }

    /** Returns the API implementation which fired this event. */
    public ParticipantMotionAPI getParticipantMotionSource()
    {
      // This cast cannot fail, because the constructor only accepts a ParticipantMotionAPI as the
      // source.
      return (ParticipantMotionAPI)getSource();
    }

    /** Returns the selection of participants whose content is being moved. */
    public ParticipantSelector getSelected()
    {
      return selected;
    }

    /** Returns true if the drop codnitions are complete. */
    public boolean isComplete()
    {
      return complete;
    }

    /** Returns true if any previous ParticipantMotionListener returned true. */
    public boolean isConsumed()
    {
      return consumed;
    }

    /** Marks this event as completely handled by some ParticipantMotionListener. */
    public void consume()
    {
      consumed = true;
    }

    /** Returns the group these participants will be moved to. */
    public ClientGroup getDestination()
    {
      return destination;
    }

    /** Returns the time this event was criated in System.currentMillis() format. */
    public long getTimestamp()
    {
      return timestamp;
    }

    public String toString()
    {
      // Leaves out complete, consumed and timestamp.
      return "ParticipantMotionEvent: selected=" + selected +
          " destination=" + destination;
    }

  }

  /**
   * isMoveAllowed runs before a move and can veto it; participantsMoved runs after it.
   */
  public static interface ParticipantMotionListener extends EventListener
  {
    /**
     * Called immediately before a participant move happens. This method is good
     * for checking if the move is allowed for a particular class of participants.
     *
     * @param event a valid ParticipantMotionEvent given to the interested listener.
     *
     * @return true if move is allowed, false if move is denied.
     */
    public boolean isMoveAllowed(ParticipantMotionEvent event);

    /**
     * Called when participants have been moved.
     *
     * @param event the event describing the move
     */
    public void participantsMoved(ParticipantMotionEvent event);
  }
}
