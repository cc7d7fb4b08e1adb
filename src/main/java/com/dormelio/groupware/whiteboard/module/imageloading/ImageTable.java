package com.dormelio.groupware.whiteboard.module.imageloading;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The images of a palette as a grid of buttons, as many columns as fit the width it is
 * given.
 */
public class ImageTable extends JPanel
{
    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_HEIGHT = 64;

    private int buttonCount = 0;

    private ImageTable()
    {
        super(new GridLayout(0, 4, 0, 0));
    }

    /**
     * @param entry         the palette
     * @param mouseListener listens on every button
     * @param group         every button joins it
     * @return the table, or null if the palette has no images
     */
    public static ImageTable tableFromResource(PaletteEntry entry, MouseListener mouseListener, ButtonGroup group)
    {
        ImageTable table = new ImageTable();
        for (Iterator it = entry.imageDataIterator(); it.hasNext();)
        {
            ImageData data = (ImageData)it.next();
            ImageSelectionButton button = new ImageSelectionButton(data, BUTTON_WIDTH, BUTTON_HEIGHT, data.getName());
            if (mouseListener != null)
                button.addMouseListener(mouseListener);
            if (group != null)
                group.add(button);
            table.add(button);
            table.buttonCount++;
        }
        return table.buttonCount == 0 ? null : table;
    }

    public int getButtonHeight()
    {
        return BUTTON_HEIGHT;
    }

    /**
     * Lays the buttons out in as many columns as fit the width.
     */
    public void resizeHarbour(int width, int height)
    {
        int columns = Math.max(1, width / BUTTON_WIDTH);
        ((GridLayout)getLayout()).setColumns(columns);
        int rows = (buttonCount + columns - 1) / columns;
        setPreferredSize(new Dimension(columns * BUTTON_WIDTH, rows * BUTTON_HEIGHT));
        revalidate();
    }
}
