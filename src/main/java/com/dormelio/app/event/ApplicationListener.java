package com.dormelio.app.event;

import java.util.EventListener;

/**
 * Classes implementing this interface can be notified of significant <code>Application</code> events.
 * 
 * @see ApplicationAdapter
 */
public interface ApplicationListener extends EventListener {
    /**
     * Invoked after an application has launched.
     * 
     * @param e the event instance
     */
    public void applicationLaunched(ApplicationEvent e);

    /**
     * Invoked when the application has been requested to quit, no quit has been initiated
     * 
     * @param e the event instance
     */
    public void quitApplicationRequested(ApplicationEvent e);

    /**
     * Invoked shortly before an application begins to quit.
     * 
     * @param e the event instance
     */
    public void applicationQuitting(ApplicationEvent e);

    /**
     * Invoked when the application attempts to open a new document.
     * 
     * @param e the event instance
     */
    public void newDocumentRequested(ApplicationEvent e);

    /**
     * Invoked when the application attempts to open a specific existing document.
     * 
     * @param e the event instance
     */
    public void openDocumentRequested(ApplicationEvent e);
}
