package com.dormelio.engine.command;

/**
 * Command implementation which performs a toggle of the protection state of the
 * current page of the whiteboard module.  Whiteboard pages prevent end-users
 * from being able to modify the whiteboard's contents, without being contained
 * in the active modification session.
 * <p>
 * If the whiteboard is currently protected, then the whiteboard module is set
 * to support modification capabilities for the end-user session.  If the
 * whiteboard is in a modifiable state, then the page is switched to be
 * protected.
 *
 */
public interface ProtectWhiteboardCommand extends Command
{
}
