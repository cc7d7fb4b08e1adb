package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.imps.ScalableComponent;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.GeometryUtils;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ToolSelectionEntry;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.WBUIComponent;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ToolRenderer;
import com.dormelio.util.log.LogSupport;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * The drawing surface for the whiteboard tools.
 */
public class Canvas extends JPanel implements ScreenChangeListener, ScalableComponent
{

    /**
     * The number of device pixels overpainted to avoid damage from anti-aliasing.
     */
    private static final int ANTI_ALIAS_OVERPAINT = 1;

    private WhiteboardContext context;
    private Rectangle selectionRectangle = new Rectangle();
    private boolean showSelectionRectangle = false;
    private boolean autoScale = false;
    private boolean paintingStream = false;
    /**
     * A pending full repaint: repaint() and repaintAll() set this, and the next area repaint with
     * a positive size repaints the whole component instead and clears it. It starts true, so the
     * first area request also becomes a full repaint.
     */
    private boolean repaintAll = true;
    private HashSet screenGotoListeners = new HashSet();
    private ScreenModel screen = null;
    private HashMap wbUIComponents = new HashMap();

    /**
     * Create a new <code>Canvas</code> component.
     */
    public Canvas() {
        this(null);
    }

    /**
     * Create a new <code>Canvas</code> component.
     *
     * @param context the <code>WhiteboardContext</code> instance associated
     * with the whiteboard this tool is associated with.
     */
    public Canvas(WhiteboardContext context)
    {
        // A null layout manager: child editor UIs keep whatever bounds they are given and are
        // never laid out by the panel.
        super(null);
        this.context = context;
        // A failure while setting up colours, border or sizes is logged, and the canvas is still
        // constructed.
        try {
            jbInit();
        } catch (Exception ex) {
            LogSupport.exception(this, "constructor", ex, true);
        }
    }

    /**
     * Initialise the UI.
     *
     * @throws Exception if there is some error.
     */
    private void jbInit()
            throws Exception
    {
        setBackground(Color.white);
        setEnabled(true);
        setBorder(new LineBorder(Color.lightGray, 1));
        setMinimumSize(WhiteboardContext.DEFAULT_SIZE);
        setPreferredSize(WhiteboardContext.DEFAULT_SIZE);
        // Key events reach processKeyEvent even when no KeyListener is registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Child components are not painted by the canvas.
     *
     * @param g the graphics context.
     */
    protected void paintChildren(Graphics g)
    {
    }

    /**
     * Paint the contents of this component.
     *
     * @param g the graphics context.
     */
    protected void paintComponent(Graphics g)
    {
        // Hints and the scale transform go on a copy, so they do not leak into the caller's
        // Graphics and the border painting.
        Graphics pg = g.create();
        try {
            Graphics2D g2 = (Graphics2D) pg;
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // The background is filled before any scale transform is applied, so it always covers
            // the full device area.
            super.paintComponent(g2);
            if (screen != null && !context.isSeeking()) {
                if (autoScale) {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    // At an exact 1.0 scale no transform is added.
                    if (context.getScaleX() != 1.0
                            || context.getScaleY() != 1.0) {
                        g2.transform(AffineTransform.getScaleInstance(
                                context.getScaleX(), context.getScaleY()));
                    }
                }
                // The original g is passed as the unscaled context, without the hints or
                // transform.
                paintInternal(g2, g, false);
            } else {
                g.setColor(Color.black);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        } finally {
            pg.dispose();
        }
    }

    /**
     * Paint the contents of this component unscaled.
     *
     * @param g the graphics context.
     */
    public void paintUnscaled(Graphics g)
    {
        Graphics pg = g.create();
        try {
            Graphics2D g2 = (Graphics2D) pg;
            // The clip area is cleared to white, or the whole component when there is no clip, and
            // then painted with auto scaling masked.
            g.setColor(Color.white);
            Rectangle clip = g.getClipBounds();
            if (clip != null) {
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
            } else {
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
            paintInternal(g2, pg, true);
        } finally {
            pg.dispose();
        }
    }

    /**
     * This method contains material common to 'this.paintComponent' and 'this.paintUnscaled'
     *
     * @param g2 the 2D graphics context.
     * @param unmodifiedG the original unscaled graphics context.
     */
    private void paintInternal(Graphics2D g2, Graphics unmodifiedG,
            boolean noScale)
    {
        // The whole paint, including the maskAutoScale toggle and its restore, runs under the
        // context lock, so another paint holding that lock cannot interleave with it.
        synchronized (context) {
            if (screen == null) {
                return;
            }
            // maskAutoScale returns the previous setting, and the finally block puts it back even
            // if painting fails.
            boolean oldNoScale = context.maskAutoScale(noScale);
            try {
                Iterator ink = screen.iterateTools();

                while (ink.hasNext()) {
                    Object obj = ink.next();
                    // One object that throws is skipped and the rest still paint.
                    try {
                        if (obj instanceof VisibleObject) {
                            VisibleObject vObj = (VisibleObject) obj;
                            // Objects whose bounds miss the clip are skipped; with no clip every
                            // object is painted.
                            if (g2.getClipBounds() != null
                                    && !GeometryUtils.intersects(g2.getClipBounds(),
                                            vObj.getVBounds())) {
                                continue;
                            }
                            ((VisibleObject) obj).render(g2, unmodifiedG);
                        }
                    } catch (Exception ex) {
                    // if we get here, we ignore whatever was happening
                    }
                }

                /* Paint the selection bounds with solid black outline: */
            g2.setColor(Color.black);
                g2.setStroke(new BasicStroke(1.0f));

                // Selection outlines are drawn after all tools so they sit on top of the ink.
                if (!screen.selectedToolListIsEmpty()) {
                    Iterator iter = screen.getSelectedToolListIterator();
                    while (iter.hasNext()) {
                        try {
                            AbstractToolModel paintingTool =
                                    (AbstractToolModel) iter.next();
                    ToolSelectionEntry.paintSelectionRect(g2, paintingTool);
                        } catch (Exception ex) {
                            // a tool without bounds or that cannot be drawn is skipped
                        }
                    }
                }

                if (showSelectionRectangle) {
                    try {
                        ToolSelectionEntry.paintDragOutline(g2,
                                selectionRectangle);
                    } catch (Exception ex2) {
                        // eat this exception
                    }
                }

                // The tool being created is drawn last, over the selection outlines.
                if (context.getController().getToolCreche() != null) {
                    try {
                        context.getController().getToolCreche().render(g2, g2);
                    } catch (Exception ex3) {
                    }
                }
            } catch (Exception e) {
                LogSupport.exception(this, "paint", e, true);
            } finally {
                context.maskAutoScale(oldNoScale);
            }
        }
    }

    /**
     * Request a redraw for the specified rectangular area.
     *
     * @param rect the rectangular area to redraw.
     */
    public void repaint(Rectangle rect)
    {
        repaint(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Request a redraw for the specified rectangular area.
     *
     * @param x the x coordinate to redraw.
     * @param y the y coordinate to redraw.
     * @param width the width of the rectangle to redraw.
     * @param height the height of the rectangle to redraw.
     */
    public void repaint(int x, int y, int width, int height)
    {
        // Empty or negative areas are ignored entirely, and a pending full repaint is not consumed
        // by them.
        if (width > 0 && height > 0) {
            try {

                if (repaintAll) {
                    repaintAll = false;
                    super.repaint();
                    return;
                }

                // Model coordinates are scaled to device pixels and widened for anti-aliasing. For
                // example, x=10, width=5 at scale 1.5 gives 15 and 7.5, so repaint(14, ..., 10,
                // ...).
                if (autoScale
                        && (context.getScaleX() != 1.0
                                || context.getScaleY() != 1.0)) {
                    double newX = x * context.getScaleX();
                    double newWidth = (double) width * context.getScaleX();
                    double newY = y * context.getScaleY();
                    double newHeight = (double) height * context.getScaleY();
                    super.repaint((int) Math.floor(newX) - ANTI_ALIAS_OVERPAINT,
                            (int) Math.floor(newY) - ANTI_ALIAS_OVERPAINT,
                            (int) (Math.ceil(newX + newWidth) - Math.floor(newX))
                                    + 2 * ANTI_ALIAS_OVERPAINT,
                            (int) (Math.ceil(newY + newHeight) - Math.floor(newY))
                                    + 2 * ANTI_ALIAS_OVERPAINT);
                    return;
                }
                // A delay of 0 requests the repaint as soon as possible.
                super.repaint(0, x, y, width, height);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Request a complete redraw of this component.
     */
    public void repaint()
    {
        super.repaint();
        // The flag is set after the request, so the next area repaint is also widened to the whole
        // component.
        repaintAll = true;
    }

    /**
     * Request a complete redraw of this component.
     */
    public void repaintAll()
    {
        super.repaint();
        repaintAll = true;
    }

    /**
     * Display a selection rectangle to the specified size.
     */
    public void setSelectionRectangle(Point press, Point release)
    {
        // The outline at its old position is erased before the rectangle moves. The +2 and the
        // overpaint cover the stroke and anti-aliased edges.
        if (showSelectionRectangle) {
            repaint(selectionRectangle.x - ANTI_ALIAS_OVERPAINT,
                    selectionRectangle.y - ANTI_ALIAS_OVERPAINT,
                    selectionRectangle.width + 2 + ANTI_ALIAS_OVERPAINT,
                    selectionRectangle.height + 2 + ANTI_ALIAS_OVERPAINT);
        }
        // The rectangle is normalised so either drag direction gives a non-negative size. For
        // example, press (50,40) and release (20,60) give x=20, y=40, w=30, h=20.
        selectionRectangle.x = Math.min(press.x, release.x);
        selectionRectangle.y = Math.min(press.y, release.y);
        selectionRectangle.width = Math.max(release.x, press.x)
                - selectionRectangle.x;
        selectionRectangle.height = Math.max(release.y, press.y)
                - selectionRectangle.y;

        showSelectionRectangle = true;
        repaint(selectionRectangle.x - ANTI_ALIAS_OVERPAINT,
                selectionRectangle.y - ANTI_ALIAS_OVERPAINT,
                selectionRectangle.width + 2 + ANTI_ALIAS_OVERPAINT,
                selectionRectangle.height + 2 + ANTI_ALIAS_OVERPAINT);
    }

    /**
     * Turn off the selection rectangle.
     */
    public void clearSelectionRectangle()
    {
        showSelectionRectangle = false;
        repaint(selectionRectangle.x - ANTI_ALIAS_OVERPAINT,
                selectionRectangle.y - ANTI_ALIAS_OVERPAINT,
                selectionRectangle.width + 2 + ANTI_ALIAS_OVERPAINT,
                selectionRectangle.height + 2 + ANTI_ALIAS_OVERPAINT);
    }

    /**
     * Tells the UI that it has just moved to a new screen.
     *
     * @param newScreen the screen that is now being watched.
     */
    public void noteScreen(ScreenModel newScreen)
    {
        // newScreen must be non-null: its ID and its listener registration are used
        // unconditionally. The exporter is told of the switch before the viewed-screen sets
        // change.
        ScreenModel oldScreen = screen;
        Long oldUID = oldScreen == null ? null : oldScreen.getObjectID();
        Long newUID = newScreen == null ? null : newScreen.getObjectID();
        context.getDataExporter().goneToScreen(oldUID, newUID);
        if (oldScreen != null) {
            oldScreen.removeScreenUIListener(this);
            context.getDataExporter().removeViewedScreen(
                    oldScreen.getObjectID());
        }
        context.getDataExporter().addViewedScreen(newScreen.getObjectID());
        screen = newScreen;
        screen.addScreenUIListener(this);
        ((ControllerPane) context.getController()).processScaleChange();
        // Listeners and canvas-change listeners fire after the switch is complete, and they
        // receive the old screen.
        fireScreenGotoListeners(oldScreen, newScreen);
        context.fireCanvasChangeListeners();
        repaintAll();
    }

    /**
     * Turns auto scaling mode on and off.
     *
     * @param autoScale if <code>true</code>, auto scaling mode is turned on.
     */
    public void setAutoScaleMode(boolean autoScale)
    {
        this.autoScale = autoScale;
    }

    /**
     * Returns the unscaled size of the canvas.
     *
     * @return the unscaled size of the canvas.
     */
    public Dimension getUnscaledSize()
    {
        return screen == null ? new Dimension() : screen.getScreenSize();
    }

    /**
     * Returns the horizontal scale factor applied to the canvas.
     *
     * @return the horizontal scale factor applied to the canvas.
     */
    public double getScaleFactorX()
    {
        // This is 1.0 whenever auto scaling is off, whatever scale the context holds.
        return autoScale ? context.getScaleX() : 1.0;
    }

    /**
     * Returns the vertical scale factor applied to the canvas.
     *
     * @return the vertical scale factor applied to the canvas.
     */
    public double getScaleFactorY()
    {
        return autoScale ? context.getScaleY() : 1.0;
    }

    /**
     * The preferred size follows the view size when auto scaling, and otherwise the screen size.
     * When not auto scaling, screen must be non-null. Nothing happens if the size is unchanged.
     */
    public void setSize()
    {
        if (autoScale) {
            // autoscaling... need to redraw
            Dimension size =
                    ((ControllerPane) context.getController()).getViewSize();
            if (size.equals(getPreferredSize())) {
                return;
            }
            // super.repaint bypasses this class's override, so the pending full-repaint flag is
            // left untouched.
            super.repaint();
            setMinimumSize(size);
            setPreferredSize(size);
            super.repaint();
        } else {
            if (screen.getScreenSize().equals(getPreferredSize())) {
                return;
            }
            super.repaint();
            setPreferredSize(screen.getScreenSize());
            super.repaint();
        }
    }

    public ScreenModel getScreen()
    {
        return screen;
    }

    /**
     * Tab and Shift-Tab are delivered to the canvas rather than moving focus.
     */
    public boolean isManagingFocus()
    {
        return true;
    }

    /**
     * This tells Swing that children may overlap, so it cannot take the fast path when painting
     * them.
     */
    public boolean isOptimizedDrawingEnabled()
    {
        return false;
    }

    public boolean isRequestFocusEnabled()
    {
        return true;
    }

    /**
     * Adds a screen-goto listener.
     *
     * @param l the listener to be added.
     */
    public void addScreenGotoListener(ScreenGotoListener l)
    {
        synchronized (screenGotoListeners) {
            if (!screenGotoListeners.contains(l)) {
                screenGotoListeners.add(l);
            }
        }
    }

    /**
     * Removes a screen-goto listener.
     *
     * @param l the listener to be removed.
     */
    public void removeScreenGotoListener(ScreenGotoListener l)
    {
        synchronized (screenGotoListeners) {
            screenGotoListeners.remove(l);
        }
    }

    /**
     * Invokes <code>onScreenGoto</code> on every registered screen-goto
     * listener.
     *
     * @param oldScreen the screen represented prior to the screen-goto.
     * @param newScreen the screen represented after the screen-goto.
     */
    private void fireScreenGotoListeners(ScreenModel oldScreen,
            ScreenModel newScreen)
    {
        // This runs under the listener lock. Editor UIs are first shown only if their tool belongs
        // to the now-current screen, and then listeners are notified. A listener that throws is
        // ignored and the rest still run.
        synchronized (screenGotoListeners) {
            Iterator iter = wbUIComponents.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    AbstractToolModel tool = (AbstractToolModel) entry.getKey();
                    WBUIComponent ui = (WBUIComponent) entry.getValue();
                    ui.setVisible(tool.getScreenParent() == getScreen());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            iter = screenGotoListeners.iterator();
            while (iter.hasNext()) {
                try {
                    ((ScreenGotoListener) iter.next()).onScreenGoto(oldScreen,
                            newScreen);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * If the object is a string, this callback has just told us that the
     * current screen has been renamed.  If object is a visible object or a
     * Rectangle, this callback has just told us a particular area of the
     * screen has changed.  In all other cases, repaint the whole screen.
     *
     * @param sce the <code>ScreenChangeEvent</code> object to process.
     */
    public void onScreenChange(ScreenChangeEvent sce)
    {
        // Events from any screen other than the watched one are logged and dropped.
        if (screen != sce.getSource()) {
            LogSupport.error("Screen change event from screen: "
                    + sce.getSource().getScreenName() + ", monitoring: "
                    + screen.getScreenName());
            return;
        }
        // A String payload is the new screen name and goes to the title.
        if (sce.getObject() instanceof String) {
            ((WhiteboardBean) context.getBean()).setTitleScreenName(
                    (String) sce.getObject());
        } else if (sce.getObject() instanceof VisibleObject) {
            VisibleObject v = (VisibleObject) sce.getObject();
            // Width and height are padded by two overpaint widths; x and y are not shifted.
            repaint(v.getVBounds().x, v.getVBounds().y,
                    v.getVBounds().width + 2 * ANTI_ALIAS_OVERPAINT,
                    v.getVBounds().height + 2 * ANTI_ALIAS_OVERPAINT);
        } else if (sce.getObject() instanceof Rectangle) {
            Rectangle paintBounds = (Rectangle) sce.getObject();
            repaint(paintBounds.x, paintBounds.y,
                    paintBounds.width + 2 * ANTI_ALIAS_OVERPAINT,
                    paintBounds.height + 2 * ANTI_ALIAS_OVERPAINT);
        } else {
            repaint();
        }
    }

    /**
     * The renderer is created lazily by reflection. The named class needs a public constructor
     * taking AbstractToolModel. Non-renderer tools and failed creations return null, and a failure
     * is not cached, so it is retried on the next call.
     */
    public WBUIComponent getUIComponent(AbstractToolModel tool)
    {
        if (!wbUIComponents.containsKey(tool)) {
            try {
                if (tool instanceof ToolRenderer) {
                    Class cls = Class.forName(
                            ((ToolRenderer) tool).getRendererClassName());
                    Class[] params = {AbstractToolModel.class};
                    Object[] args = {tool};
                    Constructor cons = cls.getConstructor(params);
                    WBUIComponent renderer =
                            (WBUIComponent) cons.newInstance(args);
                    wbUIComponents.put(tool, renderer);
                }
            } catch (Exception ex) {
                LogSupport.exception(this, "cannot create Editor UI!", ex,
                        true);
            }
        }
        return (WBUIComponent) wbUIComponents.get(tool);
    }

    /**
     * The UI is added as a child and the renderer is registered on the current screen for
     * selection and UI events. A screen must be current.
     */
    public void addComponent(WBUIComponent renderer)
    {
        add(renderer.getUI());
        validate();
        getScreen().addToolSelectionListener(renderer);
        getScreen().addScreenUIListener(renderer);
    }

    /**
     * This drops the cached renderer so the next getUIComponent builds a new one. The Swing child
     * and the screen UI listener are handled by removeComponent.
     */
    public void disposeUIComponent(AbstractToolModel tool)
    {
        try {
            if (wbUIComponents.containsKey(tool)) {
                WBUIComponent renderer =
                        (WBUIComponent) wbUIComponents.get(tool);
                getScreen().removeToolSelectionListener(renderer);
                wbUIComponents.remove(tool);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "cannot dispose of Editor UI!", ex,
                    true);
        }
    }

    public void removeComponent(WBUIComponent renderer)
    {
        try {
            if (renderer != null) {
                remove(renderer.getUI());
                getScreen().removeToolSelectionListener(renderer);
                getScreen().removeScreenUIListener(renderer);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "cannot dispose of Editor UI!", ex,
                    true);
        }
    }
}
