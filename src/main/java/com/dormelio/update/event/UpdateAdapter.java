/*
 * No-op implementations of every update callback; subclasses override only needed ones.
 */
package com.dormelio.update.event;

public class UpdateAdapter implements UpdateListener {

    public void updateCheckFailed(UpdateEvent e) {
    }

    public void upToDate(UpdateEvent e) {
    }

    public void updateFound(UpdateEvent e) {
    }
}
