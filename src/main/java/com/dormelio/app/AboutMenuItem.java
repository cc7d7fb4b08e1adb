/*
 * A menu item type whose constructors pass their arguments unchanged to the matching JMenuItem
 * constructor, adding no behavior of its own.
 */
package com.dormelio.app;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class AboutMenuItem extends JMenuItem {
    static final long serialVersionUID = 1_148_222_503_102_722_323L;

    /**
     * Implicitly calls JMenuItem's no-argument constructor, giving an item with no text or icon.
     */
    public AboutMenuItem() {
    }

    public AboutMenuItem(Icon icon) {
        super(icon);
    }

    public AboutMenuItem(String text) {
        super(text);
    }

    public AboutMenuItem(Action action) {
        super(action);
    }

    public AboutMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public AboutMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }
}
