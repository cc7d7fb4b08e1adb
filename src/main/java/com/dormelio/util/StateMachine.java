package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Simple state machine supporting multiple states and event types.
 * Can send two types of events: (1) events to notify listeners that
 * the state machine is changing state; and (2) events to notify
 * listeners about events received by the state machine.  Along with
 * each event, arbitrary data can be sent.
 */
public class StateMachine {

  /** Flag used to enable tracing output */
  private boolean tracing = false;

  /** Current state */
  private State curState = null;

  /** Map of state definitions by state key */
  private TreeMap stateMap = new TreeMap();

  /** Map of global event listener lists by event key */
  private TreeMap eventListenerMap = new TreeMap();

  /** List of global state listeners  */
  private ArrayList globalStateListeners = new ArrayList();

  /**
   * Create a state machine from the supplied state keys, event
   * definitions, and transitions.
   *
   * @param stateKeys      non-null list of all state keys
   * @param eventDefs      non-null array of event definitions; each
   *                       is an array of a state key followed by one
   *                       or more event keys; e.g.: <pre>
   *                         new Object[][] { { A, E1, E2, E3 },
   *                                          { B, E1      } };</pre>
   *                       defines events E1, E2, and E3 for state A
   *                       and event E1 for state B.
   * @param transitions    non-null array of transitions; each is an
   *                       array containing a state key, an event
   *                       key, and either a destination state key
   *                       or a ConditionalTransition object that
   *                       will be used to dynamically determine the
   *                       next state;<br>
   *                       the destination state may be the same as
   *                       the original state for an internal
   *                       transition; for example: <pre>
   *                         new Object[][] { { A, E1, B },
   *                                          { A, E2, A },
   *                                          { A, E3, C },
   *                                          { B, E1, A } };</pre>
   *                       defines transitions from state A to B for
   *                       event E1, from A to C for event E3, from B
   *                       to A for event E1, and event E2 does not
   *                       cause a transition from A
   * @param  initialState  initial state
   */
  public StateMachine(Object[] stateKeys, Object[][] eventDefs,
                      Object[][] transitions, Object initialState) {
    // Order matters: states must exist before events are attached to them, events before
    // transitions can reference them, and all of these before the initial state is chosen. Every
    // state and event key is a TreeMap key, so keys of each kind must be non-null and mutually
    // Comparable.
    int ix, evIdx;

    // Add states as defined
    for (ix = 0; ix < stateKeys.length; ++ix) {
      if (stateMap.get(stateKeys[ix]) != null) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "Duplicate state key, " + ix + ": " +
                             stateKeys[ix]);
        throw new IllegalArgumentException("Duplicate state key, " + ix +
                                           ": " + stateKeys[ix]);
      }
      // createState is a factory hook that may be overridden. It runs during construction, before
      // any subclass fields are initialised.
      stateMap.put(stateKeys[ix], createState(stateKeys[ix]));
    }

    // Set up events as defined
    for (ix = 0; ix < eventDefs.length; ++ix) {
      Object[] def = eventDefs[ix];
      // A definition needs a state key and at least one event key.
      if (def == null || def.length < 2) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "Malformed event definition, " + ix + ": " +
                             StringUtils.getStringValue(def));
        throw new IllegalArgumentException("Malformed event definition, " +
                                           ix + ": " +
                                           StringUtils.getStringValue(def));
      }
      State state = getState(def[0]);
      if (state == null) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "Invalid state key '" + def[0] + "' in " +
                             "event definition, " + ix + ": " +
                             StringUtils.getStringValue(def));
        throw new IllegalArgumentException("Invalid state key '" + def[0] +
                                           "' in event definition, " + ix +
                                           ": " +
                                           StringUtils.getStringValue(def));
      }

      // Add the events to the state
      for (evIdx = 1; evIdx < def.length; ++evIdx) {
        // A null event key is rejected here with a readable message. Otherwise it would reach the
        // TreeMap lookup in getEvent.
        if (def[evIdx] == null) {
          if (UtilDebug.STATE_MACHINE.show())
            LogSupport.message(this,
                               "<init>",
                               "Null event key in event definition, " +
                               ix + ": " + StringUtils.getStringValue(def));
          throw new IllegalArgumentException("Null event key in event " +
                                             "definition, " + ix + ": " +
                                             StringUtils.getStringValue(def));
        }
        // Duplicate event keys are rejected only within one state. The same event key may be
        // defined for several states.
        if (state.getEvent(def[evIdx]) != null) {
          if (UtilDebug.STATE_MACHINE.show())
            LogSupport.message(this,
                               "<init>",
                               "Event '" + def[evIdx] + "' already defined " +
                               "for state, " + ix + ": " +
                               StringUtils.getStringValue(def));
          throw new IllegalArgumentException("Event '" + def[evIdx] +
                                             "' already defined for state, " +
                                             ix + ": " +
                                             StringUtils.getStringValue(def));
        }
        state.addEvent(def[evIdx]);
      }
    }

    // Set up transitions as specified
    for (ix = 0; ix < transitions.length; ++ix) {
      Object[] trans = transitions[ix];
      // Exactly three elements are required: origin state, event, and destination or conditional.
      if (trans == null || trans.length != 3) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "Malformed transition, " + ix + ": " +
                             StringUtils.getStringValue(trans));
        throw new IllegalArgumentException("Malformed transition, " + ix +
                                           ": " +
                                           StringUtils.getStringValue(trans));
      }

      // Make sure original state and event are defined
      State origState = getState(trans[0]);
      if (origState == null) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "No state '" + trans[0] + "' in transition, " +
                             ix + ": " + StringUtils.getStringValue(trans));
        throw new IllegalArgumentException("No state '" + trans[0] +
                                           "' in transition, " + ix + ": " +
                                           StringUtils.getStringValue(trans));
      }
      // Transitions can only use events already declared for the origin state in eventDefs. They
      // cannot introduce new ones.
      Event ev = origState.getEvent(trans[1]);
      if (ev == null) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "No event '" + trans[1] + "' in transition, " +
                             ix + ": " + StringUtils.getStringValue(trans));
        throw new IllegalArgumentException("No event '" + trans[1] +
                                           "' in transition, " + ix + ": " +
                                           StringUtils.getStringValue(trans));
      }

      // Make sure event not already defined
      if (ev.getTransition() != null) {
        if (UtilDebug.STATE_MACHINE.show())
          LogSupport.message(this,
                             "<init>",
                             "Event '" + ev.getKey() + " of state '" +
                             origState.getKey() + "'" +
                             "' already has transition, " + ix + ": " +
                             StringUtils.getStringValue(trans));
        throw new IllegalArgumentException("Event '" + ev.getKey() +
                                           " of state '" + origState.getKey() +
                                           "'" +
                                           "' already has transition, " +
                                           ix + ": " +
                                           StringUtils.getStringValue(trans));
      }

      // If the destination state is a conditional, just set it on the
      // event.  If it's a static state key, look it up and set that.
      if (trans[2] instanceof ConditionalTransition)
        ev.setTransition(trans[2]);
      else {
        // Static destinations are resolved to State objects now, so bad keys fail at construction.
        // Conditional destinations are resolved each time the event is applied.
        State destState = getState(trans[2]);
        if (destState == null) {
          if (UtilDebug.STATE_MACHINE.show())
            LogSupport.message(this,
                               "<init>",
                               "No state '" + trans[2] + "' in transition, " +
                               ix + ": " + StringUtils.getStringValue(trans));
          throw new IllegalArgumentException("No state '" + trans[2] + "' in " +
                                             "transition, " + ix + ": " +
                                             StringUtils.getStringValue(trans));
        }
        ev.setTransition(destState);
      }
    }

    // Set the initial state
    State state = getState(initialState);
    if (state == null) {
      if (UtilDebug.STATE_MACHINE.show())
        LogSupport.message(this,
                             "<init>",
                           "Invalid initial state: " + initialState);
      throw new IllegalArgumentException("Invalid initial state: " +
                                         initialState);
    }
    // No listener can be registered yet, so entering the initial state notifies nobody.
    setState(state);
  }

  /**
   * Get all state keys.
   *
   * @return all state keys
   */
  public Object[] getStates() {
    // Keys come back in TreeMap sort order, not definition order.
    return stateMap.keySet().toArray();
  }

  /**
   * Test whether the given state key is valid.
   *
   * @return true if the state is valid
   */
  public boolean isValidState(Object key) {
    return getState(key) != null;
  }

  /**
   * Get the current state.
   *
   * @return the current state; null if not initialized
   */
  public synchronized Object getCurrentState() {
    // curState is null only while the constructor runs.
    return curState == null ? null : curState.getKey();
  }

  /**
   * Force the state machine to a state.
   *
   * @param stateKey required state key
   * @param data     arbitrary non-null data object
   */
  public synchronized void setCurrentState(Object stateKey, Object data) {
    State origState = curState;
    State destState = getState(stateKey);
    if (destState == null)
      throw new IllegalArgumentException("Invalid destination state: " +
                                         stateKey);

    // If this is an internal transition do nothing
    if (destState == curState)
      return;

    // Change the state and call listeners
    setState(destState);
    // The state is already switched before any callback runs, so the destination in every event is
    // the new state. Each listener receives both stateExited and stateEntered, on the old and the
    // new state alike. Listeners must read getOriginalState() and getDestinationState() to tell
    // exit from entry.
    origState.fireStateListeners(null, origState.getKey(), data);
    destState.fireStateListeners(null, origState.getKey(), data);
    fireGlobalStateListeners(null, origState.getKey(), data);
  }

  /**
   * Force the state machine to a state, if the current state matches
   * the given state key.
   *
   * @param  inStateKey  required conditional state key
   * @param  toStateKey  required destination state key
   * @param  data        arbitrary non-null data object
   *
   * @return true if the state was changed
   */
  public synchronized boolean setCurrentStateConditional(Object inStateKey,
                                                         Object toStateKey,
                                                         Object data) {
    State origState = curState;
    State inState = getState(inStateKey);
    if (inState == null)
      throw new IllegalArgumentException("Invalid conditional state: " +
                                         inStateKey);
    State destState = getState(toStateKey);
    if (destState == null)
      throw new IllegalArgumentException("Invalid destination state: " +
                                         toStateKey);

    // If the current state doesn't match just return
    if (inState != origState)
      return false;

    // If this is an internal transition do nothing
    if (destState == origState)
      return false;

    // Change the state and call listeners
    setState(destState);
    // The origin is given as inState's key, which equals the current state key after the check
    // above.
    origState.fireStateListeners(null, inState.getKey(), data);
    destState.fireStateListeners(null, inState.getKey(), data);
    fireGlobalStateListeners(null, inState.getKey(), data);
    return true;
  }

  /**
   * Apply the given event to the current state.  Performs any
   * transition and notifies listeners.
   *
   * @param  eventKey required event key
   * @param  data     arbitrary non-null data object
   *
   * @return new state after the event is applied
   */
  public synchronized Object applyEvent(Object eventKey, Object data) {
    State origState = curState;
    // State.applyEvent may replace curState, so the origin is captured first. An event key not
    // defined for the current state changes nothing, but global listeners registered for that key
    // are still notified.
    curState.applyEvent(eventKey, data);
    // Global event listeners fire after the transition and after all state listeners. The event's
    // destination is the state the machine ended in.
    fireGlobalEventListeners(eventKey, origState.getKey(), data);
    return curState.getKey();
  }

  /**
   * Apply the given event to the current state if the given
   * conditional state matches the current state.  Performs any
   * transition and notifies listeners.
   *
   * @param  inStateKey  required conditional state key
   * @param  eventKey    required event key
   * @param  data        arbitrary non-null data object
   *
   * @return new state after the event is applied (possibly old state)
   */
  public synchronized Object applyEventIfInState(Object inStateKey,
                                                 Object eventKey,
                                                 Object data) {
    State origState = curState;
    State inState = getState(inStateKey);
    if (inState == null)
      throw new IllegalArgumentException("Invalid conditional state: " +
                                         inStateKey);

    // If the current state doesn't match just return
    if (inState != curState)
      return curState.getKey();

    // Apply the event to the current state
    curState.applyEvent(eventKey, data);
    fireGlobalEventListeners(eventKey, origState.getKey(), data);
    return curState.getKey();
  }

  /**
   * Test whether output tracing statements are enabled.
   *
   * @return true if tracing is on
   */
  public boolean isTracing() {
    return tracing;
  }

  /**
   * Set whether output tracing messages are enabled.
   *
   * @param  tracing true if tracing is to be turned on
   */
  public void setTracing(boolean tracing) {
    this.tracing = tracing;
  }

  public String toString() {
    State state = getState();
    StringBuffer states = new StringBuffer();
    Object[] stateList = getStates();
    for (int ix = 0; ix < stateList.length; ++ix) {
      if (ix > 0)
        states.append(",");
      states.append(stateList[ix]);
    }
    return (super.toString() +
            " curState=" + (state == null ? null : state.getKey()) +
            " states=[" + states.toString() + "]");
  }

  /**
   * Add a state listener for all states and events in the state
   * machine.  The global state listeners are notified each time the
   * state machine changes state.
   *
   * @param l required listener
   */
  public synchronized void addGlobalStateListener(StateMachineStateListener l) {
    if (globalStateListeners.contains(l))
      return;
    globalStateListeners.add(l);
  }

  /**
   * Remove a state listener for all states and events in the state machine.
   *
   * @param l required listener
   */
  public synchronized void removeGlobalStateListener(StateMachineStateListener l) {
    globalStateListeners.remove(l);
  }

  /**
   * Fire global state listeners for both state entry and exit.
   *
   * @param eventKey  event key; null for direct state changes
   * @param origState original state key
   * @param data      event data
   */
  protected void fireGlobalStateListeners(Object eventKey,
                                          Object origState,
                                          Object data) {
    StateMachineEvent ev = null;
    StateMachineStateListener l;
    // The list is iterated directly, so a callback must not add or remove global state listeners
    // on this machine. The event is built lazily, so no object is created when there are no
    // listeners. By then curState already holds the destination.
    for (Iterator itr = globalStateListeners.iterator(); itr.hasNext(); ) {
      l = (StateMachineStateListener) itr.next();
      if (ev == null)
        ev = new StateMachineEvent(this, eventKey, origState,
                                   curState.getKey(), data);
      try {
        // Exit and entry are delivered back to back with the same event. If stateExited throws,
        // stateEntered is skipped for that listener only. The loop goes on with the next listener.
        l.stateExited(ev);
        l.stateEntered(ev);
      } catch (Throwable t) {
        LogSupport.exception(this, "fireListeners", t, true);
      }
    }
  }

  /**
   * Add a state listener for the given state.  The listener will be
   * notified each time the given state is entered with a valid
   * transition or forced state change; and the listener will be
   * notified each time the state is exited.
   *
   * @param stateKey required state
   * @param l        required listener
   */
  public synchronized void addStateListener(Object stateKey,
                                            StateMachineStateListener l) {
    // stateKey must name a defined state. Otherwise state is null and the next line throws
    // NullPointerException. The same applies to the other per-state add and remove methods.
    State state = getState(stateKey);
    state.addStateListener(l);
  }

  /**
   * Remove a state listener for the given state.
   *
   * @param stateKey required state
   * @param l        required listener
   */
  public synchronized void removeStateListener(Object stateKey,
                                               StateMachineStateListener l) {
    State state = getState(stateKey);
    state.removeStateListener(l);
  }

  /**
   * Add an event listener for the given  state and event.  The listener
   * will be notified each time the event is applied to the given state.
   *
   * @param stateKey required state
   * @param eventKey required event
   * @param l        required listener
   */
  public synchronized void addEventListener(Object stateKey,
                                            Object eventKey,
                                            StateMachineEventListener l) {
    State state = getState(stateKey);
    state.addEventListener(eventKey, l);
  }

  /**
   * Remove an event listener for the given state and event.
   *
   * @param stateKey required state
   * @param eventKey required event
   * @param l        required listener
   */
  public synchronized void removeEventListener(Object stateKey,
                                               Object eventKey,
                                               StateMachineEventListener l) {
    State state = getState(stateKey);
    state.removeEventListener(eventKey, l);
  }

  /**
   * Add an event listener for the given event in all states of the
   * state machine.  The global listeners are notified each time the
   * event is applied, regardless of state changes.
   *
   * @param eventKey required event
   * @param l        required listener
   */
  public synchronized void addGlobalEventListener(Object eventKey,
                                                  StateMachineEventListener l) {
    // The event key is not checked against any state, and the list is created on first use.
    // Duplicates are ignored, as judged by equals().
    ArrayList listenerList = (ArrayList) eventListenerMap.get(eventKey);
    if (listenerList == null) {
      listenerList = new ArrayList();
      eventListenerMap.put(eventKey, listenerList);
    }
    if (listenerList.contains(l))
      return;
    listenerList.add(l);
  }

  /**
   * Remove an event listener for the given event in all states of the
   * state machine.
   *
   * @param eventKey required event
   * @param l        required listener
   */
  public synchronized void removeGlobalEventListener(Object eventKey,
                                                     StateMachineEventListener l) {
    ArrayList listenerList = (ArrayList) eventListenerMap.get(eventKey);
    // An emptied list stays in the map; it simply yields no calls.
    if (listenerList == null)
      return;
    listenerList.remove(l);
  }

  /**
   * Fire global event listeners.
   *
   * @param eventKey  event key
   * @param origState original state key
   * @param data      event data
   */
  protected void fireGlobalEventListeners(Object eventKey,
                                          Object origState,
                                          Object data) {
    // Callers pass the origin captured before the event, while the destination is read from
    // curState after the transition.
    ArrayList listenerList = (ArrayList) eventListenerMap.get(eventKey);
    if (listenerList == null) {
      return;
    }
    StateMachineEvent ev = null;
    StateMachineEventListener l;
    for (Iterator itr = listenerList.iterator(); itr.hasNext(); ) {
      l = (StateMachineEventListener) itr.next();
      if (ev == null)
        ev = new StateMachineEvent(this, eventKey, origState,
                                   curState.getKey(), data);
      try {
        l.eventFired(ev);
      } catch (Throwable t) {
        LogSupport.exception(this, "fireListeners", t, true);
      }
    }
  }

  /**
   * Get the current state object.
   *
   * @return the current state
   */
  protected State getState() {
    return curState;
  }

  /**
   * Get the state with the given key.
   *
   * @param stateKey required state key
   *
   * @return state; null if the state is invalid
   */
  protected State getState(Object stateKey) {
    // A TreeMap with natural ordering rejects null keys, so null is mapped to "no such state"
    // here.
    return stateKey == null ? null : (State) stateMap.get(stateKey);
  }

  /**
   * Set the current state.
   *
   * @param destState required destination state
   */
  protected void setState(State destState) {
    // Only the field changes here; listeners are fired by the callers. Output appears when either
    // the instance flag or the shared debug switch is on.
    if (tracing || UtilDebug.STATE_CHANGE.show())
      LogSupport.message(this,
                         "setState",
                         super.toString() + " old=" +
                         (curState == null ? null : curState.getKey()) +
                         " new=" +
                         (destState == null ? null : destState.getKey()));
    curState = destState;
  }

  /**
   * Create a state.
   *
   * @param  key required state key
   *
   * @return state (not null)
   */
  protected State createState(Object key) {
    return new State(key);
  }

  /**
   * Create an event for the given state.
   *
   * @param  state required state
   * @param  key   required event key
   *
   * @return event (not null);<br>
   *         created with no transition
   */
  protected Event createEvent(State state, Object key) {
    // This factory hook is reached through State.createEvent when eventDefs are processed.
    return new Event(state, key);
  }

  /**
   * Interface for state event listeners.
   */
  public interface StateMachineStateListener extends EventListener {
    /**
     * State entered callback.
     *
     * @param ev state change event
     */
    void stateEntered(StateMachineEvent ev);

    /**
     * State left callback.
     *
     * @param ev state change event
     */
    void stateExited(StateMachineEvent ev);
  }

  /**
   * Interface for state machine event listeners.
   */
  public interface StateMachineEventListener extends EventListener {
    /**
     * Event callback.
     *
     * @param ev state machine event
     */
    void eventFired(StateMachineEvent ev);
  }

  /**
   * Conditional transition defined by answering a simple question
   * that must always be resolvable to a state key.
   */
  public interface ConditionalTransition {
    /**
     * Check the state transition for the given state, event, and
     * data.  Must return either the current state key to remain
     * in the current state or another, valid key to transition
     * to the new state.
     *
     * @param sMach   state machine to be transitioned
     * @param state   current state key
     * @param event   state machine event
     * @param data    data sent with the event
     *
     * @return next state key; null for no state change
     */
    Object checkTransition(StateMachine sMach,
                           Object state,
                           Object event,
                           Object data);
  }

  protected class State {
    /** State key */
    private Object key;

    /** Map of event objects by event key */
    private TreeMap eventMap = new TreeMap();

    /** List of state listeners */
    private ArrayList stateListeners = new ArrayList();

    /**
     * Create a state with a valid key.
     *
     * @param key required key
     */
    protected State(Object key) {
      if (key == null)
        throw new IllegalArgumentException("Null state key");
      this.key = key;
    }

    public Object getKey() {
      return key;
    }

    /**
     * Get the set of events for this state.
     *
     * @return all events
     */
    public Object[] getEvents() {
      return eventMap.keySet().toArray();
    }

    public String toString() {
      return (super.toString() + " key=" + key +
              " events=" + StringUtils.getStringValue(getEvents()));
    }

    /**
     * Get the event definition for the given key.
     *
     * @param  key event key
     *
     * @return event definition; null if not defined
     */
    protected Event getEvent(Object key) {
      // A key not defined for this state yields null; callers must allow for that.
      return (Event) eventMap.get(key);
    }

    /**
     * Add an event with no transition to the map.
     *
     * @param eventKey required event key
     */
    protected void addEvent(Object eventKey) {
      addEvent(eventKey, createEvent(eventKey));
    }

    /**
     * Add an event to the map.
     *
     * @param eventKey required event key
     * @param event    required event definition
     */
    protected void addEvent(Object eventKey, Event event) {
      eventMap.put(eventKey, event);
    }

    /**
     * Add a state listener.
     *
     * @param l required listener
     */
    protected void addStateListener(StateMachineStateListener l) {
      if (stateListeners.contains(l))
        return;
      stateListeners.add(l);
    }

    /**
     * Remove a state listener.
     *
     * @param l required listener
     */
    protected void removeStateListener(StateMachineStateListener l) {
      stateListeners.remove(l);
    }

    /**
     * Dispatch the state entered and state exited listeners.
     *
     * @param eventKey  event key; null for direct state changes
     * @param origState original state key
     * @param data      event data
     */
    protected void fireStateListeners(Object eventKey,
                                      Object origState,
                                      Object data) {
      StateMachineEvent ev = null;
      StateMachineStateListener l;
      for (Iterator itr = stateListeners.iterator(); itr.hasNext(); ) {
        l = (StateMachineStateListener) itr.next();
        if (ev == null)
          ev = new StateMachineEvent(StateMachine.this, eventKey, origState,
                                     curState.getKey(), data);
        try {
          l.stateExited(ev);
          l.stateEntered(ev);
        } catch (Throwable t) {
          LogSupport.exception(this, "fireListeners", t, true);
        }
      }
    }

    /**
     * Add an event listener for the given event.
     *
     * @param eventKey required event
     * @param l        required listener
     */
    protected void addEventListener(Object eventKey,
                                    StateMachineEventListener l) {
      // eventKey must be defined for this state. Otherwise event is null and the next line throws
      // NullPointerException.
      Event event = getEvent(eventKey);
      event.addEventListener(l);
    }

    /**
     * Remove an event listener for the given event.
     *
     * @param eventKey required event
     * @param l        required listener
     */
    protected void removeEventListener(Object eventKey,
                                       StateMachineEventListener l) {
      Event event = getEvent(eventKey);
      event.removeEventListener(l);
    }

    /**
     * Apply the given event.
     *
     * @param eventKey required event
     * @param data     arbitrary data
     */
    protected void applyEvent(Object eventKey, Object data) {
      State origState = StateMachine.this.curState;
      Event event = getEvent(eventKey);
      // An undefined event key is ignored silently and leaves the state unchanged.
      if (event != null)
        event.apply(data);

      // Notify state listeners if state changed
      if (StateMachine.this.curState != origState) {
        origState.fireStateListeners(eventKey, origState.getKey(), data);
        StateMachine.this.curState.fireStateListeners(
            eventKey, origState.getKey(), data);
        StateMachine.this.fireGlobalStateListeners(
            eventKey, origState.getKey(), data);
      }
    }

    /**
     * Create an event associated with this state.
     *
     * @param eventKey required event key
     *
     * @return event with no transition (not null)
     */
    protected Event createEvent(Object eventKey) {
      return StateMachine.this.createEvent(this, eventKey);
    }
  }

  protected class Event {
    /** Event key */
    private Object key;

    /** State to which this event belongs */
    private State state;

    /** State transition on this event (may be conditional) */
    private Object transition = null;

    /** List of event listeners */
    private ArrayList eventListeners = new ArrayList();

    /**
     * Create an event with no transition.
     *
     * @param state required state
     * @param key   required event key
     */
    protected Event(State state, Object key) {
      if (state == null)
        throw new IllegalArgumentException("Null state for event " + key);
      if (key == null)
        throw new IllegalArgumentException("Null event key");
      this.key = key;
      this.state = state;
    }

    public Object getKey() {
      return key;
    }

    public String toString() {
      return (super.toString() + " key=" + key +
              " state=" + (state == null ? null : state.getKey()) +
              " transition=" + getTransitionText());
    }

    /**
     * Get the state to which this event belongs.
     *
     * @return owning state (not null)
     */
    protected State getState() {
      return state;
    }

    /**
     * Set the new state for this event transition.
     *
     * @param transition destination state; if null stay in the owning
     *                   state; otherwise may be a valid state key or
     *                   an object that implements the
     *                   ConditionalTransition interface
     */
    protected void setTransition(Object transition) {
      this.transition = transition;
    }

    /**
     * Get the state transition for this event.  Can be null for
     * transitionless events, a state for static transitions, or a
     * conditional object.
     *
     * @return static transition or conditional object; null for no
     *         transition to another state
     */
    protected Object getTransition() {
      return transition;
    }

    /**
     * Get the static or conditional transition as text.
     *
     * @return static transition as text; or conditional object as text
     */
    protected String getTransitionText() {
      // Null means the event has no transition. A State is shown by its key, and a conditional by
      // its own toString().
      if (transition == null) {
        return null;
      } else if (transition instanceof State) {
        return "" + ((State)transition).getKey();
      } else {
        return transition.toString();
      }
    }

    /**
     * Get the state to be transitioned to for the given event.
     *
     * @param data data sent with the event
     *
     * @return needed state (may return the current state)
     */
    protected State getTargetState(Object data) {
      // If no transition, stay in the current state
      if (transition == null)
        return state;

      if (transition instanceof State)
        return (State)transition;

      if (transition instanceof ConditionalTransition) {
        ConditionalTransition ct = (ConditionalTransition)transition;
        // The conditional is asked on every application, with the event data. It must return null
        // to stay, or a defined state key; anything else throws below.
        Object destKey = ct.checkTransition(StateMachine.this,
                                            state.getKey(),
                                            key,
                                            data);

        // If null, no transition, just return current
        if (destKey == null)
          return state;

        State dest = StateMachine.this.getState(destKey);
        if (dest == null)
          throw new RuntimeException("Invalid state transition: " + destKey);
        return dest;
      }

      // If not a state, check to see if it's a valid key
      State dest = StateMachine.this.getState(transition);
      if (dest == null) {
        throw new RuntimeException("Invalid state transition: " + transition);
      }
      return dest;
    }

    /**
     * Apply this event.  Check for any needed transition, notify listeners,
     * and transition the state.
     *
     * @param data arbitrary data object
     */
    protected void apply(Object data) {
      State destState = getTargetState(data);
      // The target is resolved, and any ConditionalTransition is consulted, before any event
      // listener runs. Listeners see the planned destination in the event.
      StateMachineEvent ev = new StateMachineEvent(StateMachine.this,
                                                   key,
                                                   state.getKey(),
                                                   destState.getKey(),
                                                   data);

      // Tell the listeners about the event in the original state
      fireEventListeners(ev);

      // If a transition is still pending, do it now
      destState = StateMachine.this.getState(ev.getTransitionState());
      // Only the current state is set here. State listeners are fired afterwards by
      // State.applyEvent, which compares the state before and after.
      if (destState != null && destState != StateMachine.this.curState) {
        StateMachine.this.setState(destState);
      }
    }

    /**
     * Add an event listener.
     *
     * @param l required listener
     */
    protected void addEventListener(StateMachineEventListener l) {
      if (eventListeners.contains(l))
        return;
      eventListeners.add(l);
    }

    /**
     * Remove an event listener.
     *
     * @param l required listener
     */
    protected void removeEventListener(StateMachineEventListener l) {
      eventListeners.remove(l);
    }

    /**
     * Dispatch event listeners.
     *
     * @param ev required event
     */
    protected void fireEventListeners(StateMachineEvent ev) {
      StateMachineEventListener l;
      for (Iterator itr = eventListeners.iterator(); itr.hasNext(); ) {
        l = (StateMachineEventListener) itr.next();
        try {
          l.eventFired(ev);
        } catch (Throwable t) {
          // Any listener exception aborts the transition, so the machine stays in its current
          // state. Later listeners are still called and see isTransitionAborted() as true.
          ev.abortTransition();
          LogSupport.exception(this, "fireListeners", t, true);
        }
      }
    }
  }

  public static class StateMachineEvent extends EventObject {
    /** Current event */
    private Object event;

    /** State when the event was applied */
    private Object origState;

    /** Destination state (same as original if no transition) */
    private Object destState;

    /** Arbitrary data accompanying the event */
    private Object data;

    /** Whether the state is changing as a result of this event */
    private boolean stateChange;

    /** Possible state transition requested during the event */
    private Object postState = null;

    /** Whether this transition has been aborted */
    private boolean transitionAborted = false;

    /**
     * Create a state machine event.
     *
     * @param sMach     state machine
     * @param event     event
     * @param origState original state
     * @param destState destination state (could be same as original)
     * @param data      additional state dependent data
     */
    public StateMachineEvent(StateMachine sMach,
                             Object event,
                             Object origState,
                             Object destState,
                             Object data) {
      // The machine is stored as the EventObject source; getStateMachine() casts it back.
      super(sMach);
      this.event = event;
      this.origState = origState;
      this.destState = destState;
      this.data = data;
      // Identity is checked first, which also covers two nulls. A null origin with a non-null
      // destination counts as a change. Otherwise keys are compared with equals(), not identity.
      if (origState == destState)
        stateChange = false;
      else if (origState == null)
        stateChange = true;
      else
        stateChange = !origState.equals(destState);
    }

    /**
     * Get the state machine responsible for this event.
     *
     * @return state machine
     */
    public StateMachine getStateMachine() {
      return (StateMachine)getSource();
    }

    /**
     * Get the event.
     *
     * @return event
     */
    public Object getEvent() {
      return event;
    }

    /**
     * Get whether the state is changing as a result of this event.
     *
     * @return true iff the state is being transitioned as a result of this
     *         event
     */
    public boolean isStateChanging() {
      return stateChange;
    }

    /**
     * Get the original state for this event.
     *
     * @return original state (could be same as destination)
     */
    public Object getOriginalState() {
      return origState;
    }

    /**
     * Get the destination state for this event.
     *
     * @return destination state (could be same as original)
     */
    public Object getDestinationState() {
      return destState;
    }

    /**
     * Get the state specific data for the event.
     *
     * @return event data (optional; may be null)
     */
    public Object getData() {
      return data;
    }

    /**
     * Test whether a state change is pending for this event.
     *
     * @return true if the state will change in response to this event or
     *         a post-transition state change has been requested
     */
    public boolean isStateChangePending() {
      // This ignores an abort. An aborted event with a static transition still reports a pending
      // change, but getTransitionState() returns null.
      return stateChange || postState != null;
    }

    /**
     * Abort the state transition for this event.  Once aborted, the
     * transition state becomes null and the state machine does not
     * change state as a result of this event.
     */
    public void abortTransition() {
      transitionAborted = true;
    }


    /**
     * Test whether the transition has been aborted.
     *
     * @return true if the transition has been aborted
     */
    public boolean isTransitionAborted() {
      return transitionAborted;
    }

    /**
     * Request a post-transition state change during this (event fired) call.
     * Can only be called from within eventFired() calls.  An alternate way to
     * achieve the same effect is to call setCurrentState() from the
     * eventFired() call.
     *
     * @param stateKey required new state key
     */
    public void requestStateChange(Object stateKey) {
      // The key must be a defined state of the owning machine. It is checked at request time, not
      // when the transition is applied.
      if (stateKey == null || !getStateMachine().isValidState(stateKey)) {
        throw new IllegalArgumentException("Invalid state: " + stateKey);
      }
      // Asking for the state the event already leads to is a no-op, not an error. After an abort
      // the target is null, so this never matches.
      if (stateKey.equals(getTransitionState())) {
        return;  // no change
      }
      // Rule for redirecting: a listener may add a state change only when the event would not
      // change state on its own and nothing has been requested yet. For example, an event on A
      // with a static transition to B: requesting B returns above as no change, while requesting C
      // throws here. For an event with no transition, requesting C is stored, a second request for
      // C is ignored, and a request for D throws.
      if (isStateChangePending()) {
        throw new IllegalStateException("State change already pending to " +
                                        getTransitionState());
      }
      postState = stateKey;
    }

    /**
     * Get the state to which this event is transitioning.
     *
     * @return state to transition into; null if transition aborted
     */
    public Object getTransitionState() {
      // Precedence is abort, then a requested state, then the event's own destination. An abort
      // therefore also cancels any state requested before or after it.
      return transitionAborted ? null : postState != null ? postState : destState;
    }
  }
}
