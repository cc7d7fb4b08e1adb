/*
 * Turns mouse, key and tool-slip events on the controller's canvas into changes to the current
 * screen's tools. Every mouse event first goes to the listeners registered here, and only then is
 * it handled. A press sets the press-state fields (pressPoint, lastPoint, pressCanvasPoint and the
 * moving or selecting flags). Drag and release read those fields, and release clears them again.
 * Pointer positions are turned into screen coordinates by dividing canvas pixels by the canvas
 * scale factors. Tool edits are made while holding the data model's monitor.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.LineToolModel;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.TextToolModel;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drawing and selecting on the canvas with the mouse and keyboard. While the tool slip has
 * a tool chosen (its ToolSlipEvent), a press makes a new tool from the template, a drag
 * shapes it (bounds, pen points, line end) and the release finishes it; the tool slip stays
 * on that tool for the next one. With no tool chosen, a press selects the tool under the
 * pointer (shift adds to the selection) and a drag moves the selection, or, from an empty
 * place, draws a rectangle that selects the tools inside it. Delete removes the selected
 * tools; control C, X and V copy, cut and paste them.
 */
public class ControllerPaneMouseAdapter extends MouseAdapter
    implements MouseMotionListener, KeyListener, FocusListener, InputMethodListener, ToolSlipListener
{
    /**
     * Used only for the titles and button labels of the image dialogs in placeImage.
     */
    private static final I18n i18n = I18n.create(ControllerPaneMouseAdapter.class);

    /** Pixels around a tool's bounds that still hit it. */
    private static final int HIT_SLOP = 3;

    private final WhiteboardContext context;
    private final ControllerPane controller;

    /**
     * Null means selection mode; onToolSlipEvent keeps only events of type 0.
     */
    private ToolSlipEvent toolSlipEvent = null;
    /** True once the event's live tool has been used; later tools come from the template. */
    private boolean eventToolUsed = false;
    /**
     * Non-null only while a tool is being drawn, from its press to its release. getCursorTool
     * prefers it over cursorTool.
     */
    private AbstractToolModel creatingTool = null;
    private AbstractToolModel cursorTool = null;
    private AbstractToolModel keyboardTool = null;

    /**
     * Null when no press is in progress, and then drag and release do nothing. placeImage also
     * clears it, so the drag and release that follow an image press are ignored.
     */
    private Point2DHolder pressPoint = null;
    /**
     * Position of the previous drag event; moves use the difference from it.
     */
    private Point2DHolder lastPoint = null;
    /**
     * Kept in unscaled canvas pixels, because the selection rectangle is drawn on the canvas.
     */
    private Point pressCanvasPoint = null;
    private boolean movingSelection = false;
    private boolean selectingArea = false;

    private boolean autoScale = false;
    /**
     * When false, presses and keys are ignored. A drag then finds pressPoint null and does
     * nothing.
     */
    private boolean whiteboardAccessible = true;

    /**
     * These get every mouse event, including right-button presses and events that come while the
     * whiteboard is not accessible.
     */
    private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
    private final List<MouseMotionListener> mouseMotionListeners = new ArrayList<MouseMotionListener>();

    /** A location in screen coordinates. */
    private static class Point2DHolder
    {
        final double x;
        final double y;

        Point2DHolder(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
    }

    public ControllerPaneMouseAdapter(WhiteboardContext context, ControllerPane controller)
    {
        this.context = context;
        this.controller = controller;
    }

    public void setAutoScaleMode(boolean autoScale)
    {
        this.autoScale = autoScale;
    }

    public void setWhiteboardAccessible(boolean whiteboardAccessible)
    {
        this.whiteboardAccessible = whiteboardAccessible;
    }

    public void setKeyboardTool(AbstractToolModel keyboardTool)
    {
        this.keyboardTool = keyboardTool;
    }

    /**
     * @return the tool being made, else the one last selected or made, or null
     */
    public AbstractToolModel getCursorTool()
    {
        return creatingTool != null ? creatingTool : cursorTool;
    }

    public void addMouseListener(MouseListener l)
    {
        mouseListeners.add(l);
    }

    public void addMouseMotionListener(MouseMotionListener l)
    {
        mouseMotionListeners.add(l);
    }

    // ToolSlipListener

    public void onToolSlipEvent(ToolSlipEvent event)
    {
        // Any event of a type other than 0 counts as leaving tool mode.
        if (event != null && event.getType() != 0)
            event = null;
        // Leaving tool mode mid-draw finishes the tool, so it is not left half made.
        if (creatingTool != null && event == null)
            finishTool();
        toolSlipEvent = event;
        // The new event's live tool becomes available for the next press.
        eventToolUsed = false;
    }

    // Mouse

    /**
     * @return the event's location in the screen's coordinates
     */
    private Point2DHolder toScreen(MouseEvent e)
    {
        Canvas canvas = controller.getCanvas();
        Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), canvas);
        // With a scale factor of 2.0, canvas pixel (100, 50) becomes screen point (50, 25).
        return new Point2DHolder(p.x / canvas.getScaleFactorX(), p.y / canvas.getScaleFactorY());
    }

    private Point toCanvas(MouseEvent e)
    {
        return SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), controller.getCanvas());
    }

    public void mousePressed(MouseEvent e)
    {
        // Walks a copy, so a listener can add listeners during dispatch without a
        // ConcurrentModificationException.
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
            l.mousePressed(e);
        ScreenModel screen = controller.getScreen();
        if (!whiteboardAccessible || screen == null || controller.isRightButton(false, e))
            return;
        // Focus is needed so that Delete, the arrows and the shortcuts reach keyPressed.
        controller.requestKeyboardFocus();

        // Both start at the press point, so the first drag moves by its distance from the press.
        pressPoint = lastPoint = toScreen(e);
        pressCanvasPoint = toCanvas(e);
        try
        {
            if (toolSlipEvent != null)
                startTool(screen, e);
            else
                startSelect(screen, e);
        }
        catch (Exception ex)
        {
            // The press state set above stays in place, so the drag and release of this press
            // still run.
            LogSupport.exception(this, "mousePressed", ex, true);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        for (MouseMotionListener l : new ArrayList<MouseMotionListener>(mouseMotionListeners))
            l.mouseDragged(e);
        if (pressPoint == null)
            return;
        Point2DHolder p = toScreen(e);
        ScreenModel screen = controller.getScreen();
        synchronized (context.getDataModel())
        {
            if (creatingTool != null)
                shapeTool(creatingTool, p);
            else if (movingSelection && screen != null)
            {
                // Moves every selected tool by the distance since the last event. From lastPoint
                // (10, 10) to p (13, 8) each tool moves by (3, -2). The list is copied because
                // moving may change it.
                for (AbstractToolModel tool : new ArrayList<AbstractToolModel>(screen.getSelectedToolList()))
                    tool.moveTool(p.x - lastPoint.x, p.y - lastPoint.y);
            }
            else if (selectingArea)
                controller.getCanvas().setSelectionRectangle(pressCanvasPoint, toCanvas(e));
        }
        // Updated after the shaping, so shapeTool still sees the previous point.
        lastPoint = p;
        controller.repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
            l.mouseReleased(e);
        if (pressPoint == null)
            return;
        Point2DHolder p = toScreen(e);
        ScreenModel screen = controller.getScreen();
        try
        {
            synchronized (context.getDataModel())
            {
                if (creatingTool != null)
                {
                    // The release point gives the final shape before the tool is finished.
                    shapeTool(creatingTool, p);
                    finishTool();
                }
                else if (selectingArea && screen != null)
                {
                    controller.getCanvas().clearSelectionRectangle();
                    // Normalized so the drag can go either way. A press at (50, 40) and a release
                    // at (10, 20) give x 10, y 20, width 40, height 20.
                    Rectangle2D area = new Rectangle2D.Double(Math.min(pressPoint.x, p.x),
                        Math.min(pressPoint.y, p.y), Math.abs(p.x - pressPoint.x), Math.abs(p.y - pressPoint.y));
                    for (Iterator it = screen.iterateTools(); it.hasNext();)
                    {
                        Object o = it.next();
                        // Only tools that lie wholly inside the area are selected. The earlier
                        // selection was already cleared at the press unless shift was down.
                        if (o instanceof AbstractToolModel && ((AbstractToolModel)o).isSelectable()
                            && area.contains(((AbstractToolModel)o).getDoubleBounds()))
                            screen.selectTool((AbstractToolModel)o);
                    }
                }
                else if (movingSelection && (p.x != pressPoint.x || p.y != pressPoint.y))
                    context.getBean().setDocumentChanged(true);
            }
        }
        catch (Exception ex)
        {
            LogSupport.exception(this, "mouseReleased", ex, true);
        }
        // Reset on every path, even after an exception, so the next press starts fresh.
        pressPoint = lastPoint = null;
        movingSelection = selectingArea = false;
        controller.repaint();
    }

    public void mouseClicked(MouseEvent e)
    {
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
            l.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e)
    {
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
            l.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e)
    {
        for (MouseListener l : new ArrayList<MouseListener>(mouseListeners))
            l.mouseExited(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        for (MouseMotionListener l : new ArrayList<MouseMotionListener>(mouseMotionListeners))
            l.mouseMoved(e);
    }

    // Making tools

    private void startTool(ScreenModel screen, MouseEvent e)
    {
        // On a locked screen the press is ignored. The drag and release then change nothing,
        // because no mode flag was set.
        if (!screen.isEditable() || !screen.canCreate())
            return;
        AbstractToolModel tool;
        WBNode container = toolSlipEvent.getContainer() != null ? toolSlipEvent.getContainer() : screen;
        // An image tool chosen from a tool button is not dragged out; a dialog supplies the image
        // instead.
        if (toolSlipEvent.getToolTemplate() instanceof ImageToolModel && toolSlipEvent.getCause() != null
            && toolSlipEvent.getCause().getSource() instanceof ToolButton)
        {
            placeImage(screen, container, e, ((ToolButton)toolSlipEvent.getCause().getSource()).getToolAction());
            return;
        }
        synchronized (context.getDataModel())
        {
            // The event's live tool is used for the first press only. Later presses build new
            // tools from the template.
            if (toolSlipEvent.getTool() != null && !eventToolUsed)
            {
                tool = toolSlipEvent.getTool();
                eventToolUsed = true;
            }
            else
                tool = toolSlipEvent.getToolTemplate().toolFactory(screen, container, e,
                    toolSlipEvent.isReciprocal());
            if (tool == null)
                return;
            // A tool that already has a parent is not added a second time.
            if (tool.getParent() == null)
                container.add(tool);

            // The tool starts with zero size at the press point; for boxes the point is rounded to
            // whole pixels.
            if (tool instanceof LineToolModel)
                ((LineToolModel)tool).setLine(pressPoint.x, pressPoint.y, pressPoint.x, pressPoint.y);
            else if (tool instanceof PenToolModel)
                ((PenToolModel)tool).addPoint(pressPoint.x, pressPoint.y);
            else
                tool.setBounds(new Rectangle((int)Math.round(pressPoint.x), (int)Math.round(pressPoint.y), 0, 0));
            creatingTool = tool;
        }
    }

    /**
     * Places an image tool at the press point: the image comes from the dialog that the image
     * button's action names (fromFile, fromClipArt, fromScreenCapture); nothing is made when the
     * dialog is cancelled.
     */
    private void placeImage(ScreenModel screen, WBNode container, MouseEvent e, String action)
    {
        Point2DHolder at = pressPoint;
        // The tool is finished inside this method, so the drag and release of this press must do
        // nothing.
        pressPoint = lastPoint = null;
        ImageUI ui = new ImageUI();
        // The key is built from the action name, for example "ImageUI.fromFile.title".
        String title = i18n.getStringLegacy("ImageUI." + action + ".title");
        String button = i18n.getStringLegacy("ImageUI." + action + ".button");
        WBImage image;
        // Any action other than these two opens the file dialog.
        if ("fromClipArt".equals(action))
            image = ui.postClipArtDialog(title, button, screen);
        else if ("fromScreenCapture".equals(action))
            image = ui.postScreenCaptureDialog(title, button, screen);
        else
            image = ui.postFileDialog(title, button, screen);
        if (image == null || image.getImageObject() == null)
            return;
        synchronized (context.getDataModel())
        {
            // Always built from the template, even when the event carries a live tool.
            creatingTool = toolSlipEvent.getToolTemplate().toolFactory(screen, container, e,
                toolSlipEvent.isReciprocal());
            if (creatingTool == null)
                return;
            creatingTool.setAttribute(image);
            // The tool takes the image's own pixel size, placed at the press point.
            creatingTool.setBounds(new Rectangle((int)Math.round(at.x), (int)Math.round(at.y),
                image.getImageObject().getWidth(), image.getImageObject().getHeight()));
            finishTool();
        }
        controller.repaint();
    }

    /**
     * Shapes the tool being made to reach the given point.
     */
    private void shapeTool(AbstractToolModel tool, Point2DHolder p)
    {
        if (tool instanceof LineToolModel)
            ((LineToolModel)tool).setLine(pressPoint.x, pressPoint.y, p.x, p.y);
        else if (tool instanceof PenToolModel)
        {
            // Adds a point only when the pointer has moved, so repeated events at one spot, or a
            // release at the last drag point, add no duplicate points.
            if (p.x != lastPoint.x || p.y != lastPoint.y)
                ((PenToolModel)tool).addPoint(p.x, p.y);
        }
        else
        {
            int x = (int)Math.round(Math.min(pressPoint.x, p.x));
            int y = (int)Math.round(Math.min(pressPoint.y, p.y));
            // Normalized box: a press at (30, 40) and p at (10, 50) give x 10, y 40, width 20,
            // height 10.
            tool.setBounds(new Rectangle(x, y, (int)Math.round(Math.max(pressPoint.x, p.x)) - x,
                (int)Math.round(Math.max(pressPoint.y, p.y)) - y));
        }
    }

    /**
     * Ends the tool being made: a text tool asks for its text; a tool that is not initialized
     * (no text, no size) is dropped, else it is told it is complete and the document is marked changed.
     */
    private void finishTool()
    {
        AbstractToolModel tool = creatingTool;
        // Cleared before any further work, so a call made while the text dialog is open finds
        // nothing left to finish.
        creatingTool = null;
        if (tool == null)
            return;
        // The tool slip's live tool takes the quick editors' changes only until it is drawn.
        controller.unsetToolSlipTool(tool);
        // The dialog appears only for empty text. A cancelled or empty answer leaves the text
        // empty.
        if (tool instanceof TextToolModel && ((TextToolModel)tool).getText().length() == 0)
        {
            String text = JOptionPane.showInputDialog(controller, tool.getDisplayName());
            if (text != null && text.length() > 0)
                ((TextToolModel)tool).setText(text);
        }
        if (!tool.isInitialized())
        {
            // An uninitialized tool is taken out of its container before it is deleted.
            if (tool.getParent() != null)
                tool.getParent().remove(tool);
            tool.delete();
            return;
        }
        tool.toolComplete();
        cursorTool = tool;
        context.getBean().setDocumentChanged(true);
    }

    // Selecting

    private void startSelect(ScreenModel screen, MouseEvent e)
    {
        synchronized (context.getDataModel())
        {
            AbstractToolModel hit = findTool(screen, pressPoint);
            if (hit == null)
            {
                // A press on empty space clears the selection unless shift is down, then starts an
                // area selection.
                if (!e.isShiftDown())
                    screen.deSelectAllTools();
                selectingArea = true;
                return;
            }
            // Clicking an unselected tool selects it, replacing the selection unless shift is
            // down. Shift-clicking a selected tool deselects it and starts no move.
            if (!hit.isSelected())
            {
                if (!e.isShiftDown())
                    screen.deSelectAllTools();
                screen.selectTool(hit);
            }
            else if (e.isShiftDown())
            {
                screen.deSelectTool(hit);
                return;
            }
            cursorTool = hit;
            // A drag moves the selection only if the screen allows access to its tools.
            movingSelection = screen.canAccessTools();
        }
    }

    /**
     * @return the topmost selectable tool at the point, or null
     */
    private AbstractToolModel findTool(ScreenModel screen, Point2DHolder p)
    {
        AbstractToolModel found = null;
        for (Iterator it = screen.iterateTools(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof AbstractToolModel))
                continue;
            AbstractToolModel tool = (AbstractToolModel)o;
            if (!tool.isSelectable())
                continue;
            Rectangle2D b = tool.getDoubleBounds();
            // Reversed bounds are normalized first, then grown by HIT_SLOP on each side. Bounds at
            // x 10 with width -6 become a hit area from x 1 with width 12.
            Rectangle2D hit = new Rectangle2D.Double(Math.min(b.getX(), b.getMaxX()) - HIT_SLOP,
                Math.min(b.getY(), b.getMaxY()) - HIT_SLOP, Math.abs(b.getWidth()) + 2 * HIT_SLOP,
                Math.abs(b.getHeight()) + 2 * HIT_SLOP);
            if (hit.contains(p.x, p.y))
                found = tool;
        }
        return found;
    }

    // Keyboard

    public void keyPressed(KeyEvent e)
    {
        // Either Control or Meta counts as the shortcut key.
        processAcceleratorKey(e, (e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Handles the keys that act on the selected tools: Delete and Backspace delete them,
     * control C / X / V copy, cut and paste, the arrow keys move them by one pixel.
     * @param e           the key event
     * @param controlDown true if the menu shortcut key is down
     */
    public void processAcceleratorKey(KeyEvent e, boolean controlDown)
    {
        ScreenModel screen = controller.getScreen();
        // Acts on key presses only, so a direct call with another event id does nothing.
        if (screen == null || !whiteboardAccessible || e.getID() != KeyEvent.KEY_PRESSED)
            return;
        synchronized (context.getDataModel())
        {
            int code = e.getKeyCode();
            if (controlDown)
            {
                // Other shortcut combinations return without consuming the event.
                if (code == KeyEvent.VK_C)
                    ActionUtilities.copySelectedTools(screen, context);
                else if (code == KeyEvent.VK_X)
                    ActionUtilities.cutSelectedTools(screen, context);
                else if (code == KeyEvent.VK_V)
                    ActionUtilities.pasteSelectedTools(screen, context);
                else
                    return;
            }
            else if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE)
                ActionUtilities.deleteSelectedTools(screen, context);
            else if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_UP
                || code == KeyEvent.VK_DOWN)
            {
                // Arrow keys with nothing selected are left unconsumed.
                if (screen.selectedToolListIsEmpty())
                    return;
                double dx = code == KeyEvent.VK_LEFT ? -1 : code == KeyEvent.VK_RIGHT ? 1 : 0;
                double dy = code == KeyEvent.VK_UP ? -1 : code == KeyEvent.VK_DOWN ? 1 : 0;
                for (AbstractToolModel tool : new ArrayList<AbstractToolModel>(screen.getSelectedToolList()))
                    tool.moveTool(dx, dy);
            }
            else
                return;
        }
        // Only keys handled above are consumed.
        e.consume();
        // Copying does not change the document; every other handled key, paste included, marks it
        // as changed.
        if (!controlDown || e.getKeyCode() != KeyEvent.VK_C)
            context.getBean().setDocumentChanged(true);
        controller.repaint();
    }

    // Focus and input methods

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
    }

    public void inputMethodTextChanged(InputMethodEvent event)
    {
    }

    public void caretPositionChanged(InputMethodEvent event)
    {
    }
}
