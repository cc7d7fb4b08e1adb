package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Swing component of a tool that is drawn by a component of its own (the text editor
 * tool's pane). The canvas makes it by reflection with the tool as argument, adds
 * {@link #getUI()} as a child and registers it for selection and screen changes. The
 * component sits at the tool's bounds, scaled as the canvas is.
 */
public class WBUIComponent implements ToolSelectionListener, ScreenChangeListener
{
    protected AbstractToolModel tool;
    private JPanel ui = null;

    /**
     * Makes a component with no tool; nothing is built.
     */
    public WBUIComponent()
    {
    }

    public WBUIComponent(AbstractToolModel tool)
    {
        this.tool = tool;
        ui = new JPanel(null);
        ui.setOpaque(false);
    }

    public JComponent getUI()
    {
        return ui;
    }

    public AbstractToolModel getTool()
    {
        return tool;
    }

    public void setVisible(boolean visible)
    {
        if (ui != null)
            ui.setVisible(visible);
    }

    /**
     * Places the component at a rectangle in screen coordinates.
     */
    public void setPosition(Rectangle rec)
    {
        if (ui == null || rec == null)
            return;
        WhiteboardContext context = tool.getContext();
        double sx = context == null ? 1.0 : context.getScaleX();
        double sy = context == null ? 1.0 : context.getScaleY();
        ui.setBounds((int)Math.round(rec.x * sx), (int)Math.round(rec.y * sy),
            (int)Math.round(rec.width * sx), (int)Math.round(rec.height * sy));
        ui.validate();
    }

    /**
     * Called when the canvas paints the tool: the component follows the tool's bounds
     * when they changed.
     */
    public void render(Graphics g)
    {
        if (tool != null && tool.isUIInvalid())
        {
            setPosition(tool.getBounds());
            tool.setUIInvalid(false);
        }
    }

    public void onSelectTool(AbstractToolModel tool)
    {
        if (ui != null && tool == this.tool)
            ui.repaint();
    }

    public void onDeSelectTool(AbstractToolModel tool)
    {
        if (ui != null && tool == this.tool)
            ui.repaint();
    }

    public void onActivateTool(AbstractToolModel tool)
    {
    }

    public void onDeActivateTool(AbstractToolModel tool)
    {
    }

    public void onScreenChange(ScreenChangeEvent sce)
    {
        if (ui != null && sce.getObject() == tool)
            setPosition(tool.getBounds());
    }

    /**
     * Releases the component: it leaves its parent.
     */
    public void dispose()
    {
        if (ui != null && ui.getParent() != null)
            ui.getParent().remove(ui);
    }
}
