package com.dormelio.app.event;

import com.dormelio.app.Application;

import java.io.File;
import java.util.EventObject;

public class ApplicationEvent extends EventObject {
    static final long serialVersionUID = -5267228498295416813L;

    /**
     * Values for getID(); the constructor stores any int without checking it against these.
     */
    public static final int APPLICATION_LAUNCHED = 1;

    public static final int QUIT_APPLICATION_REQUESTED = 2;

    public static final int APPLICATION_QUITTING = 3;

    public static final int NEW_DOCUMENT_REQUESTED = 4;

    public static final int OPEN_DOCUMENT_REQUESTED = 5;

    private int id;

    private File file;

    private boolean stopped = false;

    public ApplicationEvent(Application source, int eventID, File file) {
        super(source);
        id = eventID;
        // May be null for events that carry no file.
        this.file = file;
    }

    /**
     * Returns the event ID.
     * 
     * @return the event ID.
     */
    public int getID() {
        return id;
    }

    /**
     * Returns the file, if the event contains one.
     * 
     * @return the file or null
     */
    public File getFile() {
        return file;
    }

    /**
     * Used to prevent a subsequent action from taking place.
     */
    public void stop() {
        // One-way: nothing here clears the flag, so once any holder of this event calls stop(),
        // isStopped() stays true.
        stopped = true;
    }

    /**
     * Indicates whether the action should be prevented
     * 
     * @return whether stop() has been called
     */
    public boolean isStopped() {
        return stopped;
    }
}
