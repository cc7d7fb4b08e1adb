/*
 * Carries an update check's outcome from an Updater to listeners: an ID code, the related feed
 * item, and any failure exception.
 */
package com.dormelio.update.event;

import com.dormelio.update.RSSItem;
import com.dormelio.update.Updater;

import java.util.EventObject;

public class UpdateEvent extends EventObject {

    /**
     * ID codes returned by getID, one per listener callback.
     */
    public static final int UPDATE_CHECK_FAILED = 1;

    public static final int UP_TO_DATE = 2;

    public static final int UPDATE_FOUND = 3;


    private int id;

    private RSSItem item;

    private Exception exception;

    public UpdateEvent(Updater source, int id, RSSItem item,
                       Exception exception) {

        super(source);
        this.id = id;
        this.item = item;
        this.exception = exception;
    }

    public int getID() {
        return id;
    }

    public RSSItem getItem() {
        return item;
    }

    public Exception getException() {
        return exception;
    }
}
