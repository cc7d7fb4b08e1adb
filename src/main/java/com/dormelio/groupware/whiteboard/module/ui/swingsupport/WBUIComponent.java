package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.interfaces.ToolActivationListener;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPaneMouseAdapter;
import com.dormelio.groupware.whiteboard.module.ui.TranslatedMouseEvent;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Swing component of a tool that is drawn by a component of its own (the text editor
 * tool's pane). The canvas makes it by reflection with the tool as argument, adds
 * {@link #getUI()} as a child and registers it for selection and screen changes. The
 * component sits at the tool's bounds, scaled as the canvas is. Mouse events on the
 * component that are not its own reach the whiteboard through {@link #getWbMouseAdapter()}.
 */
public class WBUIComponent implements ToolSelectionListener, ToolActivationListener, ScreenChangeListener
{
    protected AbstractToolModel tool;
    private JPanel ui = null;
    private MouseAdapter wbMouseAdapter = null;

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

    /**
     * @return the adapter that passes mouse events on to the whiteboard's mouse handling, as
     *         TranslatedMouseEvents in the canvas' coordinates
     */
    protected MouseAdapter getWbMouseAdapter()
    {
        if (wbMouseAdapter == null)
        {
            wbMouseAdapter = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    forward(e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    forward(e);
                }

                public void mouseDragged(MouseEvent e)
                {
                    forward(e);
                }
            };
        }
        return wbMouseAdapter;
    }

    private void forward(MouseEvent e)
    {
        if (tool == null || !(tool.getContext().getController() instanceof ControllerPane))
            return;
        ControllerPane controller = (ControllerPane)tool.getContext().getController();
        Component canvas = controller.getCanvas();
        Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), canvas);
        TranslatedMouseEvent te = new TranslatedMouseEvent(canvas, e, p.x, p.y);
        ControllerPaneMouseAdapter adapter = controller.getMouseListener();
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            adapter.mousePressed(te);
        else if (e.getID() == MouseEvent.MOUSE_RELEASED)
            adapter.mouseReleased(te);
        else if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            adapter.mouseDragged(te);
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
