package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.gui.component.ComboBoxCellRenderer;
import com.dormelio.gui.swing.CTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Custom cell renderers for the history navigation combo box.
 */
class NavEntryRenderer extends ComboBoxCellRenderer
{
    /**
     * This run of spaces is the indentation source. Each screen takes a prefix of it, so its
     * length caps the indent.
     */
    final static String prefix = "                                                                                                                                ";
    Font titleFont,clientRootFont,serverRootFont, privateRootFont;
    WhiteboardContext context;
    /**
     * Creates a new NavEntryRenderer object.
     *
     * @param context the whiteboard's context object.
     */
    public NavEntryRenderer(WhiteboardContext context, ListCellRenderer defaultRenderer)
    {
        super(defaultRenderer);
        this.context = context;
        // read and set up 4 different fonts: the title and the server root (larger, bold),
        // the client roots (bold) and private roots (bold italic).
        Font f = UIManager.getFont("ComboBox.font");
        titleFont = f.deriveFont(Font.BOLD, f.getSize()+2);
        clientRootFont = f.deriveFont(Font.BOLD);
        serverRootFont = f.deriveFont(Font.BOLD, f.getSize()+2);
        privateRootFont = f.deriveFont(Font.BOLD|Font.ITALIC);
    }

    /**
     * Customize the rendering of the specified cell.
     *
     * @param cmp the cell to be rendered
     * @param list the list that contains it
     * @param value the value of the list element
     * @param index the index of the list element
     * @param selected true, if the cell is selected
     * @param focused true, if the cell is focused
     */
    protected void prepareComponent(Component cmp, JList list, Object value, int index, boolean selected, boolean focused)
    {

        // Components that are not labels, and null values, keep whatever the default renderer
        // produced.
        if ( !(cmp instanceof JLabel) || value == null)
        {
            return;  // we cannot do any customization
        }
        int depth = 0;
        // Swing renders the combo box's own display area with index -1, so only that area gets the
        // title font.
        if (index < 0)
        {
            // customize the appearance of the part of a combo box that shows the title.
            cmp.setFont(titleFont);
        }
        else
        if (value instanceof ScreenModel)
        {
            ScreenModel screen = (ScreenModel)value;
            if (screen.isDeleted())
            {
                ((JLabel)cmp).setText("*** Node has been deleted ***");
            }
            WBNode p = screen;
            // Adds 6 spaces for each ancestor up to the screen root, stopping at the prefix
            // length. For example, a screen two levels below its root is indented 12 spaces.
            while ( p != null && !(p instanceof ScreenRoot) && depth<prefix.length())
            {
                depth += 6;
                p = p.getParent();
            }
            if (screen instanceof ScreenRoot)
            {
                if (((ScreenRoot)screen).isPrivate())
                {
                    cmp.setFont(privateRootFont);
                }
                else
                {
                    // A root with client id 1 gets the larger server font, and other shared roots
                    // get the plain bold font.
                    if (ObjectUID.decodeClientId(screen.getObjectID())==(short)1)
                    {
                        cmp.setFont(serverRootFont);
                    }
                    else
                    {
                        cmp.setFont(clientRootFont);
                    }
                }
            }

            if (!screen.isVisible())
            {
                cmp.setForeground(Color.red);
            }
        }
        if (value instanceof ScreenModel && !(index >= 0 && ((ScreenModel)value).isDeleted()))
        {
            if (depth>0)
                ((JLabel)cmp).setText(prefix.substring(0,Math.min(prefix.length(),depth))+((ScreenModel)value).getScreenName());
            else
                ((JLabel)cmp).setText(((ScreenModel)value).getScreenName());
        }
        else
        if (value instanceof String )
        {
            ((JLabel)cmp).setText((String)value);
        }
    }

    /**
     * One tree component serves every row. It is laid out at the full list height, and each paint
     * is shifted up to show only the requested row.
     */
    class TreeComboCellRenderer extends CTree implements ListCellRenderer
    {
        int visibleRow;
        JList list;
        @Override
        public void setBounds(int x, int y, int w, int h)
        {
            // list must already be set by getListCellRendererComponent before the bounds are
            // applied.
            super.setBounds(x, 0, w, list.getHeight());
        }

        @Override
        public void paint(Graphics g)
        {
            // Shifts the tree up by whole rows. For example, row 3 with 20-pixel rows is drawn 60
            // pixels higher.
            g.translate(0, -visibleRow*getRowHeight());
            super.paint(g);
        }
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            visibleRow = index;
            this.list = list;
            return this;
        }
    }
}
