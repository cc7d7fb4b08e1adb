/*
 * Receives one callback per update-check outcome: failure, up to date, or found.
 */
package com.dormelio.update.event;

import java.util.EventListener;

public interface UpdateListener extends EventListener {

    void updateCheckFailed(UpdateEvent e);

    void upToDate(UpdateEvent e);

    void updateFound(UpdateEvent e);
}
