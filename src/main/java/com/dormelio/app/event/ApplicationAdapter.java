/*
 * Gives empty implementations of all five ApplicationListener callbacks, so a subclass can
 * override only the events it cares about and inherit no-ops for the rest.
 */
package com.dormelio.app.event;

public class ApplicationAdapter implements ApplicationListener {
    @Override
    public void applicationLaunched(ApplicationEvent e) {
    }

    @Override
    public void quitApplicationRequested(ApplicationEvent e) {
    }

    @Override
    public void applicationQuitting(ApplicationEvent e) {
    }

    @Override
    public void newDocumentRequested(ApplicationEvent e) {
    }

    @Override
    public void openDocumentRequested(ApplicationEvent e) {
    }
}
