package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.gui.swing.CTree;
import com.dormelio.util.I18n;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * A navigator window: a tree of whiteboard nodes (the tool navigator shows a screen's
 * tools). Subclasses supply the model and react to keys; closing the window asks
 * {@link #frameClosing}.
 */
public abstract class AbstractNavigator extends JFrame implements KeyListener
{
    protected static I18n i18n = I18n.create(new Object(){});

    protected WhiteboardContext context;
    protected NavigatorTree navigatorTree = new NavigatorTree();
    protected JPopupMenu popup = null;
    private MouseAdapter motionAdapter = null;

    /**
     * The navigator's tree; it can show thumbnails of its nodes (its renderer draws them),
     * in rows made tall enough for them.
     */
    public static class NavigatorTree extends CTree
    {
        public static final int THUMBNAIL_WIDTH = 48;
        public static final int THUMBNAIL_HEIGHT = 36;

        private boolean showThumbnails = false;
        private final int plainRowHeight = getRowHeight();

        public void setShowThumbnails(boolean showThumbnails)
        {
            this.showThumbnails = showThumbnails;
            setRowHeight(showThumbnails ? THUMBNAIL_HEIGHT + 4 : plainRowHeight);
            repaint();
        }

        public boolean isShowThumbnails()
        {
            return showThumbnails;
        }
    }

    public AbstractNavigator(WhiteboardContext context, Frame owner, String title)
    {
        super(title);
        this.context = context;
        if (owner != null)
            setIconImages(owner.getIconImages());
        navigatorTree.setRootVisible(true);
        getContentPane().add(new JScrollPane(navigatorTree));
        setSize(260, 360);
        setLocationRelativeTo(owner);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                frameClosing(e);
            }
        });
    }

    public DisplayModel getModel()
    {
        return (navigatorTree.getModel() instanceof DisplayModel) ? (DisplayModel)navigatorTree.getModel() : null;
    }

    public void setModel(DisplayModel model)
    {
        navigatorTree.setModel(model);
    }

    /**
     * Puts the mouse adapter that edits through the tree in place of the previous one.
     */
    public void setMotionAdapter(MouseAdapter adapter)
    {
        if (motionAdapter != null)
        {
            navigatorTree.removeMouseListener(motionAdapter);
            navigatorTree.removeMouseMotionListener(motionAdapter);
        }
        motionAdapter = adapter;
        navigatorTree.addMouseListener(adapter);
        navigatorTree.addMouseMotionListener(adapter);
    }

    /**
     * Called after the tree's nodes changed: shows the top level again.
     */
    protected void processNodeChange()
    {
        if (navigatorTree.getRowCount() > 0)
            navigatorTree.expandRow(0);
        navigatorTree.repaint();
    }

    /**
     * Called when the user closes the window; the default hides it.
     */
    void frameClosing(WindowEvent e)
    {
        setVisible(false);
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }
}
