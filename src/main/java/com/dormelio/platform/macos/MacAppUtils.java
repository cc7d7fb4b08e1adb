package com.dormelio.platform.macos;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import java.lang.reflect.Method;

/**
 * This class provides support for installing handlers for the About and Quit
 * items of the Macintosh application menu.
 */
public final class MacAppUtils implements MRJQuitHandler, MRJAboutHandler {
    Method aboutMethod = null;
    Object aboutHandler = null;
    Method quitMethod = null;
    Object quitHandler = null;

    /**
     * Constructor for the MacAppUtils object; registers it as the about and quit handler.
     */
    public MacAppUtils() {
        MRJApplicationUtils.registerAboutHandler(this);
        MRJApplicationUtils.registerQuitHandler(this);
    }

    /**
     * Sets the about handler that will be used when the handleAbout() method is executed.
     *
     * @param handler The object on which the method is invoked
     * @param method  The no-argument method to invoke
     */
    public void setAboutHandler(Object handler, Method method) {

        aboutHandler = handler;
        aboutMethod = method;
    }

    /**
     * Sets the quit handler that will be used when the handleQuit() method is executed.
     *
     * @param handler The object on which the method is invoked
     * @param method  The no-argument method to invoke
     */
    public void setQuitHandler(Object handler, Method method) {

        quitHandler = handler;
        quitMethod = method;
    }

    /**
     * Callback handler used when the about menu item is selected. Invokes a set method object as defined in setAboutHandler().
     */
    public void handleAbout() {

        if (aboutHandler != null && aboutMethod != null) {
            try {
                aboutMethod.invoke(aboutHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Callback handler used when the quit menu item is selected. Invokes a set method object as defined in setQuitHandler().
     */
    public void handleQuit() {

        if (quitHandler != null && quitMethod != null) {
            try {
                quitMethod.invoke(quitHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
