/*
 * Paints navigator tree cells for whiteboard nodes. getTreeCellRendererComponent lets
 * DefaultTreeCellRenderer set the defaults and then replaces text and icon for DisplayNode values.
 * When the tree is a NavigatorTree showing thumbnails, createThumbnail draws the node into a
 * fixed-size image scaled to fit. The same renderer instance is reconfigured for every cell it
 * paints.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a whiteboard node in a navigator tree with its icon and display name, or with a
 * thumbnail of the node while the tree shows thumbnails.
 */
public class ToolCellRenderer extends DefaultTreeCellRenderer
{
    private final WhiteboardContext context;

    public ToolCellRenderer(WhiteboardContext context)
    {
        this.context = context;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Calling super first sets selection colours, font and the default icon; the code below
        // overrides only text and icon. Values that are not DisplayNode, or whose peer is null,
        // keep the default rendering.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DisplayNode)
        {
            WBNode node = ((DisplayNode)value).whiteboardPeer();
            if (node != null)
            {
                setText(node.getDisplayName());
                // The thumbnail is drawn anew on each call, with no cache, so each repaint of a
                // row re-renders the node. A node without an icon keeps the default icon set by
                // super.
                if (tree instanceof AbstractNavigator.NavigatorTree
                    && ((AbstractNavigator.NavigatorTree)tree).isShowThumbnails())
                    setIcon(createThumbnail(node));
                else if (node.getIcon() != null)
                    setIcon(node.getIcon());
            }
        }
        // The renderer itself is the returned component, so its state is only valid until the next
        // cell is rendered.
        return this;
    }

    /**
     * Draws a screen (its tools on the screen's area) or a tool (on the area it covers)
     * scaled down into a thumbnail.
     */
    static Icon createThumbnail(WBNode node)
    {
        int width = AbstractNavigator.NavigatorTree.THUMBNAIL_WIDTH;
        int height = AbstractNavigator.NavigatorTree.THUMBNAIL_HEIGHT;
        // The image gets a white background and a one-pixel light grey frame, also for nodes that
        // draw nothing.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, width, height);
        g2.setColor(Color.lightGray);
        g2.drawRect(0, 0, width - 1, height - 1);

        Rectangle area = null;
        Iterator objects = null;
        // A node that is neither a ScreenModel nor a VisibleObject leaves area null, which gives
        // an empty framed thumbnail.
        if (node instanceof ScreenModel)
        {
            area = new Rectangle(((ScreenModel)node).getScreenSize());
            objects = ((ScreenModel)node).iterateTools();
        }
        else if (node instanceof VisibleObject)
        {
            area = ((VisibleObject)node).getVBounds();
            objects = Collections.singleton(node).iterator();
        }
        if (area != null)
        {
            // The scale fits the area inside the frame while keeping its aspect ratio. For
            // example, with an 802×602 thumbnail and an 800×600 screen, the scale is min(800/800,
            // 600/600) = 1.0; a 1600×600 screen gives min(0.5, 1.0) = 0.5. Math.max(1.0, …)
            // prevents division by zero for a zero-width or zero-height area.
            double scale = Math.min((width - 2) / Math.max(1.0, area.width), (height - 2) / Math.max(1.0, area.height));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Clipping to the inside of the frame keeps shapes that extend past the area from
            // drawing over the border.
            g2.clipRect(1, 1, width - 2, height - 2);
            // The transforms apply to points in reverse order: the area's centre moves to the
            // origin, the drawing is scaled, and the result is moved to the image centre, so the
            // area is centred in the thumbnail.
            g2.translate(width / 2.0, height / 2.0);
            g2.scale(scale, scale);
            g2.translate(-area.getCenterX(), -area.getCenterY());
            while (objects.hasNext())
            {
                Object o = objects.next();
                if (o instanceof VisibleObject)
                    ((VisibleObject)o).render(g2);
            }
        }
        g2.dispose();
        return new ImageIcon(image);
    }
}
