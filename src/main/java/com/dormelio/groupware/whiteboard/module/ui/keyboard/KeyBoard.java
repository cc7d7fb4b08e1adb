/*
 * Builds a panel of buttons, one per character in ROWS plus Shift, Space, Del and Enter, and keeps
 * a map from character to button. A click on a button makes a pressed, a typed and a released
 * KeyEvent and hands all three to every pseudo key listener in turn. As a KeyListener of the real
 * keyboard it only mirrors keys, drawing the matching button pressed while the key is down. The
 * mouse listener methods do nothing.
 */
package com.dormelio.groupware.whiteboard.module.ui.keyboard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * On-screen keyboard for one-button operation: clicking a key sends its key events (pressed,
 * typed, released) to the pseudo key listeners. Keys typed on the real keyboard are shown
 * pressed while they are down.
 */
public class KeyBoard extends JPanel implements KeyListener, MouseListener, MouseMotionListener
{
    /**
     * Four rows of lower-case keys; each character becomes one button, with its key code from
     * KeyEvent.getExtendedKeyCodeForChar.
     */
    private static final String[] ROWS = {"1234567890-=", "qwertyuiop[]", "asdfghjkl;'", "zxcvbnm,./"};

    private final List<KeyListener> pseudoKeyListeners = new ArrayList<KeyListener>();
    /**
     * Buttons by their lower-case character, including space, backspace and newline, so show can
     * find the button of a real key.
     */
    private final Map<Character, JButton> keys = new HashMap<Character, JButton>();
    /**
     * Shift is a toggle: once clicked it applies to every key until it is clicked again.
     */
    private boolean shift = false;

    public KeyBoard(String name)
    {
        // One column with as many rows as are added: the four character rows and the bottom row.
        super(new GridLayout(0, 1, 0, 1));
        setName(name);
        setBorder(BorderFactory.createLineBorder(Color.gray));
        for (String row : ROWS)
        {
            JPanel line = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
            for (final char c : row.toCharArray())
                line.add(makeKey(String.valueOf(c), c, KeyEvent.getExtendedKeyCodeForChar(c)));
            add(line);
        }
        JPanel last = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
        final JButton shiftKey = new JButton("Shift");
        shiftKey.setFocusable(false);
        shiftKey.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                shift = !shift;
                shiftKey.setBackground(shift ? Color.lightGray : null);
            }
        });
        last.add(shiftKey);
        JButton space = makeKey("Space", ' ', KeyEvent.VK_SPACE);
        space.setPreferredSize(new Dimension(160, 24));
        last.add(space);
        last.add(makeKey("Del", '\b', KeyEvent.VK_BACK_SPACE));
        last.add(makeKey("Enter", '\n', KeyEvent.VK_ENTER));
        add(last);
        setSize(getPreferredSize());
    }

    private JButton makeKey(String label, final char c, final int keyCode)
    {
        JButton b = new JButton(label);
        // The button never takes focus, so clicking a key leaves keyboard focus where it was.
        b.setFocusable(false);
        b.setMargin(new java.awt.Insets(1, 4, 1, 4));
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With Shift on, 'a' is sent as 'A'; digits and punctuation keep their character,
                // since toUpperCase leaves them unchanged, but still carry the shift modifier.
                sendKey(shift ? Character.toUpperCase(c) : c, keyCode);
            }
        });
        keys.put(Character.valueOf(c), b);
        return b;
    }

    private void sendKey(char c, int keyCode)
    {
        long when = System.currentTimeMillis();
        int mods = shift ? KeyEvent.SHIFT_DOWN_MASK : 0;
        KeyEvent pressed = new KeyEvent(this, KeyEvent.KEY_PRESSED, when, mods, keyCode, c);
        // A KEY_TYPED event must carry VK_UNDEFINED, or the KeyEvent constructor throws
        // IllegalArgumentException.
        KeyEvent typed = new KeyEvent(this, KeyEvent.KEY_TYPED, when, mods, KeyEvent.VK_UNDEFINED, c);
        KeyEvent released = new KeyEvent(this, KeyEvent.KEY_RELEASED, when, mods, keyCode, c);
        // Each listener gets the whole pressed, typed, released sequence before the next one does;
        // the copy lets a listener add or remove listeners during the call.
        for (KeyListener l : new ArrayList<KeyListener>(pseudoKeyListeners))
        {
            l.keyPressed(pressed);
            l.keyTyped(typed);
            l.keyReleased(released);
        }
    }

    public void addPseudoKeyListener(KeyListener l)
    {
        // There is no duplicate check, so a listener added twice gets every key twice.
        pseudoKeyListeners.add(l);
    }

    public void removePseudoKeyListener(KeyListener l)
    {
        pseudoKeyListeners.remove(l);
    }

    // KeyListener: real keys shown pressed

    private void show(KeyEvent e, boolean down)
    {
        // The lower-cased character finds the button, so 'A' lights 'a'; keys without a button,
        // such as the arrows, are skipped.
        JButton b = keys.get(Character.valueOf(Character.toLowerCase(e.getKeyChar())));
        // Armed is set first on press and cleared first on release. DefaultButtonModel fires an
        // action when pressed is cleared while the button is armed, so this order shows the key
        // without also sending it.
        if (b != null)
            b.getModel().setArmed(down);
        if (b != null)
            b.getModel().setPressed(down);
    }

    public void keyPressed(KeyEvent e)
    {
        show(e, true);
    }

    public void keyReleased(KeyEvent e)
    {
        show(e, false);
    }

    public void keyTyped(KeyEvent e)
    {
    }

    // Mouse events of the canvas: the keyboard takes no part in drawing

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }
}
