/*
 * Wraps a Swing JTextPane in a scroll pane to act as the on-screen editor of a whiteboard text
 * tool, and keeps the pane's styled document in step with the tool model's text, font runs and
 * color runs. Local edits reach the model through the DocumentListener callbacks, which are
 * attached only while the tool is active or while tool data is imported. Remote changes come in
 * through updateUIFromConference, which rewrites the document only while the tool's UI component
 * is inactive. Activation and selection callbacks move the whiteboard mouse adapter on and off the
 * text pane and scrollbar, and render pushes the current zoom into the document so that
 * propertyChange can rescale fonts and views. Caret moves feed showAttributes, which reports the
 * style under the caret or selection to the tool and to registered AttributeSetListeners.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.CompatibleFont;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttributeMap;
import com.dormelio.groupware.whiteboard.attributes.AttributeSetEvent;
import com.dormelio.groupware.whiteboard.attributes.AttributeSetListener;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolColorList;
import com.dormelio.groupware.whiteboard.attributes.ToolFontList;
import com.dormelio.groupware.whiteboard.attributes.ToolRectangle;
import com.dormelio.groupware.whiteboard.attributes.ToolStyleRunList;
import com.dormelio.groupware.whiteboard.attributes.ToolText;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleRunSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneUIInterface;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.TranslatedMouseEvent;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies.ProxyFactory;
import com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies.StyleProxy;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.gui.textparser.CursorInfo;
import com.dormelio.gui.textparser.HyperlinkMouseHandler;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * Functional translation of the JTextPane
 *
 * Functions include creating an interface to the text
 * Also links to the attribute objects and adapters
 *
 */

public class WBTextPane extends WBUIComponent
        implements AdjustmentListener, DocumentListener, PropertyChangeListener, CursorInfo {
    /**
     * The constructor's tool, cast to TextEditorToolModel; the caret, focus, document and scroll
     * callbacks all read and write the model through it.
     */
    private TextEditorToolModel editorTool;
    private JTextPane textPane;
    private JScrollPane scroller;
    /**
     * Mouse listener that re-enables the pane on release after a drag on the inactive pane has
     * disabled it.
     */
    private MouseListener mListener;
    private MouseMotionListener mMotionListener;
    /**
     * Raw list of AttributeSetListener objects; addAttributeSetListener keeps out duplicates, and
     * fireAttributeSetEvent notifies them only while the tool's UI component is active.
     */
    private LinkedList attributeSetListeners = new LinkedList();

    /**
     * Created by the editor kit in the tool constructor; getDocument and getEditorKit create one
     * lazily if it is still null.
     */
    private ScaledFontStyledDocument document = null;
    private ScaledFontEditorKit editorKit = null;

    /**
     * Used both as the key of a document property that holds a DPoint zoom and as the name of the
     * text pane property change that render fires to reach propertyChange.
     */
    public static final String SCALE_FACTOR = "SCALE_FACTOR";

    /**
     * Written by the runnable in getImage on the Swing thread and returned after invokeAndWait
     * comes back.
     */
    BufferedImage textImage = null;

    /**
     * Last value passed to setAdjustment; render compares the tool's stored scroll adjustment with
     * it so the scrollbar is not set again to the same value.
     */
    private int curAdjValue;

    /**
     * Leaves editorTool, textPane and scroller unset; only the attribute listener list is created.
     */
    public WBTextPane()
    {
    }

    /**
     * builds up all the components for the text editor
     * adds necessary listeners and initialises renderer components
     * See {@link WBUIInterface} for more information.
     *
     * @param tool
     *
     */
    public WBTextPane(final AbstractToolModel tool)
    {
        super(tool);
        editorTool = (TextEditorToolModel) tool;

        // GridLayout(1,1) makes the single child, the scroller added below, fill the whole UI
        // container.
        getUI().setLayout(new GridLayout(1,1));

        textPane = new JTextPane() {

            // Fills the background with the tool's fill color beneath the text.
            public void paintComponent(Graphics g) {
                // Draws on a copy so that the fill colour and composite set here do not carry over
                // into super.paintComponent, which receives the original graphics.
                Graphics2D g2d = (Graphics2D) g.create();

                g2d.setColor(editorTool.getFillColor().getColor());

                // Maps the fill colour's 0–255 alpha to the 0.0–1.0 composite alpha; for example,
                // an alpha of 128 gives about 0.5, so the fill is half transparent.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        editorTool.getFillColor().getAlpha()/255f));

                g2d.fillRect(0, 0, getWidth(), getHeight());

                // The text is painted over the fill. Because the pane is made non-opaque further
                // down, the superclass does not clear the translucent background.
                super.paintComponent(g);

                g2d.dispose();
            }

            // Always repaint the whole component.
            public void repaint(int x, int y, int width, int height)
            {
                // Ignores the requested region and repaints the full bounds, so the translucent
                // fill is never redrawn over only part of the pane.
                super.repaint(0, 0, getWidth(), getHeight());
            }
        };

        // By default use RTF content type.             
        textPane.setContentType("text/rtf");
        // Kit that produces the scaled-font document and view factory which propertyChange later
        // uses for rescaling; it replaces the kit chosen by the RTF content type when it is
        // installed below.
        editorKit = new ScaledFontEditorKit();

        // Register tool accessible components.
        AccessibilityUtils.initComponent(textPane);

        // Prepare a fresh set of input attributes.
        MutableAttributeSet inputAttributes = editorKit.getInputAttributes();

        // Removing the set from itself empties it. The defaults (Serif, 20 point, plain, black)
        // then become the style for newly typed text.
        inputAttributes.removeAttributes(inputAttributes);
        inputAttributes.addAttributes(getDefaultAttributes());
        // Installing the kit resets the document, so the document is created and installed
        // afterwards from the same kit.
        textPane.setEditorKit(editorKit);

        // The cast needs the kit's default document to be a ScaledFontStyledDocument; the field
        // and propertyChange depend on that type.
        document = (ScaledFontStyledDocument) editorKit.createDefaultDocument();
        textPane.setDocument(document);
        // Replaces (the final true) the attributes of the first character position with the
        // defaults, so an empty document also starts with the default style.
        document.setCharacterAttributes(0, 1, getDefaultAttributes(), true);

        // Only vertical scrolling is allowed; its value is what gets shared with the tool through
        // the scroll adjustment.
        scroller = new JScrollPane (textPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {

            // Fills the scroll pane with the same translucent tool fill as the text pane, so the
            // area around the viewport matches the text area.
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g.create();

                g2d.setColor(editorTool.getFillColor().getColor());

                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                        editorTool.getFillColor().getAlpha() / 255f));

                g2d.fillRect(0, 0, getWidth(), getHeight());

                super.paintComponent(g);

                g2d.dispose();
            }

            // Repaints the whole scroll pane for the same reason as the text pane.
            public void repaint(int x, int y, int width, int height)
            {
                super.repaint(0, 0, getWidth(), getHeight());
            }
        };

        // GridLayout takes no constraints, so these GridBagConstraints have no effect on
        // placement.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
        getUI().add (scroller, gbc);

        // Sizes and places the component on the tool's bounds before any content is loaded.
        setPosition(tool.getBounds());

        // get the document and text information
        updateDocument();

        // Turns the caret's dot and mark into an ordered range; dot 7 with mark 3 and dot 3 with
        // mark 7 both give xStart 3 and xEnd 7. The range is stored on the tool and its style is
        // reported.
        CaretListener caretListener = new CaretListener(){
            public void caretUpdate(CaretEvent e)
            {

                // Caret moves while the component is inactive, such as those caused by remote
                // document rewrites, do not change the tool's selection or the displayed
                // attributes.
                if (!editorTool.isUiComponentActive()) return;
                // Get the start and end indices
                int xStart = (e.getDot() < e.getMark()?e.getDot():e.getMark());
                int xEnd = (e.getDot() > e.getMark()?e.getDot():e.getMark());

                // Set the start and stop points on the tool
                editorTool.setXStart(xStart);
                editorTool.setXEnd(xEnd);
                // get the display attributes for the cursor position
                showAttributes(xStart, xEnd);
            }};

        textPane.addCaretListener(caretListener);
        // While the tool is not active, the whiteboard mouse adapter receives the pane's mouse
        // events; onActivateTool removes it and onDeActivateTool restores it.
        textPane.addMouseListener(getWbMouseAdapter());
        textPane.addMouseMotionListener(getWbMouseAdapter());


        // Both actions are queued on the Swing thread. The release re-enables the pane and
        // repaints the controller so that the pane is drawn in its enabled state.
        mListener = new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                if (!editorTool.isUiComponentActive() && !textPane.isEnabled()) {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            textPane.setEnabled(true);
                            ControllerPane controller = (ControllerPane)editorTool.getContext().getController();
                            controller.repaint();
                        }
                    });
                }
            }
        };

        // A drag over the pane while the tool's UI component is inactive disables the pane; the
        // release handler above, or render once the component is active, enables it again.
        mMotionListener = new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                if (!editorTool.isUiComponentActive() && textPane.isEnabled()) {
                    SwingRunnerSupport.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            textPane.setEnabled(false);
                        }
                    });
                }
            }
        };

        // Only the loss of focus matters: if focus passes to the whiteboard controller, the tool's
        // UI component is marked inactive, and a move to any other component keeps it active.
        FocusListener focusListener = new FocusListener() {
            public void focusGained(FocusEvent e)
            {
            }

            public void focusLost(FocusEvent e)
            {
                Component opposite = e.getOppositeComponent();
                // A null opposite component, for example when focus leaves the window, is ignored
                // and the component stays active.
                if (opposite == null)  return;

                if (opposite.equals
                        ((ControllerPaneUIInterface)editorTool.getContext().getController())) {
                    editorTool.setUiComponentActive(false);
                    return;
                }

            }};
        textPane.addFocusListener(focusListener);

        textPane.addMouseListener(mListener);
        textPane.addMouseMotionListener(mMotionListener);
        // Mouse clicks do not pull focus into the pane; focus is given explicitly through
        // grabFocus when the tool is activated.
        textPane.setRequestFocusEnabled(false);

        // All three layers are transparent, so only the translucent fill painted above covers the
        // whiteboard behind the text.
        textPane.setOpaque(false);
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);
        scroller.getVerticalScrollBar().setOpaque(false);

        // Not editable until the tool is activated.
        textPane.setEditable(false);

        // The controller's properties panel must be a ToolPropertiesPanel. Its quick editors for
        // the tool's font list and colour list are registered as attribute listeners so that
        // showAttributes updates them.
        ControllerPaneUIInterface controller = (ControllerPaneUIInterface)
                editorTool.getContext().getController();

        AttributeSetListener fontEditor = ((ToolPropertiesPanel)
                controller.getPropertiesPanel()).getQuickEditor(editorTool.
                getToolFontList().getEditorUIName());
        AttributeSetListener colorEditor = ((ToolPropertiesPanel)
                controller.getPropertiesPanel()).getQuickEditor(editorTool.
                getToolColorList().getEditorUIName());

        // Each quick editor is registered only if the panel has one under that editor name.
        if (fontEditor != null)
            addAttributeSetListener(fontEditor);
        if (colorEditor != null)
            addAttributeSetListener(colorEditor);

        // This component and the properties panel both receive the tool's select, deselect,
        // activate and deactivate callbacks; dispose removes only this component.
        editorTool.addActivationListener(this);
        editorTool.addActivationListener((ToolPropertiesPanel)controller.getPropertiesPanel());

        // Connects the SCALE_FACTOR change that render fires to propertyChange below.
        textPane.addPropertyChangeListener(SCALE_FACTOR, this);

        // Route the scrollbar's mouse events to the whiteboard mouse adapter
        // while the tool is not selected.
        JScrollBar vScroller = scroller.getVerticalScrollBar();

        vScroller.addMouseListener(getWbMouseAdapter());
        vScroller.addMouseMotionListener(getWbMouseAdapter());

        // The scrollbar's child components, such as its arrow buttons, get the adapter as well.
        // The contains check stops it from being added twice.
        Component[] components = vScroller.getComponents();

        for (int i = 0 ; i < components.length; i++) {

            List compListeners = Arrays.asList(components[i].getMouseListeners());
            if (!compListeners.contains(getWbMouseAdapter()))
                components[i].addMouseListener(getWbMouseAdapter());
        }
    }

    // Ends any active input method composition on the text pane.
    public void endComposition() {
        if (textPane != null)
            textPane.getInputContext().endComposition();
    }

    /*
     * Gets the document text information and sets up the display.
     */

    private void updateDocument() {
        // Tool data, if present, is the initial content. The document listener is attached only
        // for the import, so insertUpdate copies the imported text and style runs into the tool,
        // and it is detached afterwards.
        Object externalData = editorTool.getToolData();

        if (externalData != null) {
            getDocument().addDocumentListener(this);
            if (externalData instanceof Reader)
                importData((Reader) externalData);
            else if (externalData instanceof InputStream)
                importData((InputStream) externalData);
            else if (externalData instanceof String)
                importData((String) externalData);
            else
                importData(externalData.toString());
            getDocument().removeDocumentListener(this);
        }
        else {

            // With no tool data, each attribute the tool already holds is replayed through
            // updateUIFromConference, which acts only while the UI component is inactive.
            List attributes = editorTool.getAttributeList();
            Iterator it = attributes.iterator();

            while (it.hasNext()) {
                AbstractAttribute att = (AbstractAttribute) it.next();
                updateUIFromConference(att);
            } // while
        }

    }

    /**
     * Redraws the text to the screen.
     * See {@link WBUIInterface} for more information.
     */

    public void render(Graphics g)
    {
        super.render(g);

        // While the tool is not selected, the scrollbar follows the scroll adjustment stored on
        // the tool's component. For example, if the stored value is 40 and the bar and curAdjValue
        // are 0, the bar is set to 40.
        if (!editorTool.isSelected() &&
                (getAdjustment() != editorTool.getToolComponent().
                 getScrollAdjustment())) {
            int newAdjValue = editorTool.getToolComponent().
                getScrollAdjustment();
            if (newAdjValue != curAdjValue) {
                setAdjustment(newAdjValue);
            }
        }

        // Re-enables a pane left disabled by a drag once the tool's UI component is active.
        if (editorTool.isUiComponentActive() && !textPane.isEnabled()) {
            textPane.setEnabled(true);
        }

        // set the scale factor
        WhiteboardContext context = editorTool.getContext();

        // Zoom stays 1 unless the controller scales automatically, in which case the context's X
        // and Y scale are used.
        double zoomX = 1;
        double zoomY = 1;

        if (context.getController().getAutoScale()) {
            zoomX = context.getScaleX();
            zoomY = context.getScaleY();
        }

        // On the first render the property is null, so a 0,0 point is used; it always differs from
        // the zoom, which forces the first store and notification.
        DPoint zoom = (DPoint) textPane.getDocument().getProperty(SCALE_FACTOR);

        if (zoom == null)
            zoom = new DPoint(0,0);

        if (zoom.getX() != zoomX || zoom.getY() != zoomY) {
            zoom.setX(zoomX);
            zoom.setY(zoomY);

            textPane.getDocument().putProperty(SCALE_FACTOR, zoom);
            // Fires only when the zoom has changed. The false and true values differ, so the
            // change event is always delivered to propertyChange.
            textPane.firePropertyChange(SCALE_FACTOR, false, true);
        }

        // Paints the scroller straight into the whiteboard graphics, translated to the UI
        // container's location, so the scroller's origin lands on the component's place on the
        // whiteboard.
        Graphics2D g2 = (Graphics2D)g.create();
        Point loc = getUI().getLocation();
        g2.translate(loc.x, loc.y);
        scroller.paint(g2);
        g2.dispose();
    }

    /**
     * Method for doing the necessary actions when the tool is selected.
     *
     * @param tool Currently selected tool
     */

    public void onSelectTool(AbstractToolModel tool) {
        // Selection events for other tools are ignored.
        if (!tool.equals(editorTool))
            return;

        super.onSelectTool(tool);

        // While the tool is selected, the scrollbar and its child components lose the whiteboard
        // adapter, so mouse input on them drives the scrollbar itself. onDeSelectTool and the
        // constructor add it back.
        JScrollBar vScroller = scroller.getVerticalScrollBar();

        List mouseScrollListeners = Arrays.asList(vScroller.getMouseListeners());
        List mouseScrollMotionListeners = Arrays.asList(vScroller.getMouseMotionListeners());

        if (mouseScrollListeners.contains(getWbMouseAdapter()))
            vScroller.removeMouseListener(getWbMouseAdapter());
        if (mouseScrollMotionListeners.contains(getWbMouseAdapter()))
            vScroller.removeMouseMotionListener(getWbMouseAdapter());

        Component[] components = vScroller.getComponents();

        for (int i = 0 ; i < components.length; i++) {

            List compListeners = Arrays.asList(components[i].getMouseListeners());
            if (compListeners.contains(getWbMouseAdapter()))
                components[i].removeMouseListener(getWbMouseAdapter());
        }

    } // Select tool

    /**
     * Deselects the tool for rendering
     */

    public void onDeSelectTool(AbstractToolModel tool) {
        if (!tool.equals(editorTool))
            return;

        super.onDeSelectTool(tool);

        JScrollBar vScroller = scroller.getVerticalScrollBar();

        List mouseScrollListeners = Arrays.asList(vScroller.getMouseListeners());
        List mouseScrollMotionListeners = Arrays.asList(vScroller.getMouseMotionListeners());

        // The reverse of onSelectTool: the adapter is restored on the scrollbar and its children,
        // each only if it is missing, so no listener is registered twice.
        if (!mouseScrollListeners.contains(getWbMouseAdapter()))
            vScroller.addMouseListener(getWbMouseAdapter());
        if (!mouseScrollMotionListeners.contains(getWbMouseAdapter()))
            vScroller.addMouseMotionListener(getWbMouseAdapter());

        Component[] components = vScroller.getComponents();

        for (int i = 0 ; i < components.length; i++) {

            List compListeners = Arrays.asList(components[i].getMouseListeners());
            if (!compListeners.contains(getWbMouseAdapter()))
                components[i].addMouseListener(getWbMouseAdapter());
        }
    } // deselect tool

    /**
     * Takes over control for the text area.
     * Sets the appropriate working listeners and flags
     */

    public void onActivateTool(AbstractToolModel tool) {
        if (!tool.equals(editorTool))
            return;

        // The pane becomes editable and shows its caret before the superclass handles activation.
        textPane.setEditable(true);
        textPane.getCaret().setVisible(true);

        super.onActivateTool(tool);

        // While active, mouse input goes to text editing, document edits are copied into the tool
        // by insertUpdate and removeUpdate, and scroll changes are stored by
        // adjustmentValueChanged. Each listener is added or removed only if needed, so it never
        // appears twice.
        List mouseListeners = Arrays.asList(textPane.getMouseListeners());
        List mouseMotionListeners = Arrays.asList(textPane.getMouseMotionListeners());
        List docListenersList = getDocumentListeners();

        if (mouseListeners.contains(getWbMouseAdapter()))
            textPane.removeMouseListener(getWbMouseAdapter());
        if (mouseMotionListeners.contains(getWbMouseAdapter()))
            textPane.removeMouseMotionListener(getWbMouseAdapter());
        if (!docListenersList.contains(this))
            getDocument().addDocumentListener(this);

        JScrollBar vScroller = scroller.getVerticalScrollBar();
        List adjListeners = Arrays.asList(vScroller.getAdjustmentListeners());

        if (!adjListeners.contains(this))
            vScroller.addAdjustmentListener(this);

        // Takes focus and places the caret at the point where the tool was activated.
        grabFocus();
        setCursor(editorTool.getMousePoint());

    } // on activate tool

    /**
     * Releases control of the textarea.
     * Removes the listeners and unflags the working to the system.
     */

    public void onDeActivateTool(AbstractToolModel tool) {

        if (!tool.equals(editorTool))
            return;

        super.onDeActivateTool(tool);

        // Reverses onActivateTool: read-only, caret hidden, whiteboard adapter back, document and
        // adjustment listeners removed.
        textPane.setEditable(false);
        textPane.getCaret().setVisible(false);

        List mouseListeners = Arrays.asList(textPane.getMouseListeners());
        List mouseMotionListeners = Arrays.asList(textPane.getMouseMotionListeners());
        List docListenersList = getDocumentListeners();

        if (!mouseListeners.contains(getWbMouseAdapter()))
            textPane.addMouseListener(getWbMouseAdapter());
        if (!mouseMotionListeners.contains(getWbMouseAdapter()))
            textPane.addMouseMotionListener(getWbMouseAdapter());
        if (docListenersList.contains(this))
            getDocument().removeDocumentListener(this);

        JScrollBar vScroller = scroller.getVerticalScrollBar();
        List adjListeners = Arrays.asList(vScroller.getAdjustmentListeners());

        if (adjListeners.contains(this))
            vScroller.removeAdjustmentListener(this);

        // Resets the scrollbar to the tool's stored adjustment. The adjustment listener has
        // already been removed, so this setValue is not written back.
        vScroller.setValue(editorTool.getToolComponent().
                           getScrollAdjustment());

    } // on deactivate tool

    /**
     * Sets the text cursor to the appropriate point on the tool
     *
     * @param p Point on the screen where the user has clicked
     */
    private void setCursor(Point p)
    {
        // Turns a viewport-relative point into text pane coordinates by adding the view position.
        // A click at (10,5) with the view scrolled to y 40 becomes (10,45). The passed point is
        // changed in place.
        Point viewPos = scroller.getViewport().getViewPosition();

        p.setLocation(p.getX()+viewPos.getX(), p.getY()+viewPos.getY());
        int cursorPos = textPane.viewToModel(p);

        // viewToModel returns -1 when it finds no position, leaving
        // the caret where it was.
        if (cursorPos >= 0) {
            textPane.setCaretPosition(cursorPos);
            editorTool.setXStart(cursorPos);
            editorTool.setXEnd(cursorPos);
            showAttributes(cursorPos,cursorPos);
        }
    }


    /**
     * Deallocates resources associated with this WBUIInterface.
     */
    public void dispose() {
        super.dispose();

        // Removes only this component's activation listener, after the superclass has released its
        // own resources.
        editorTool.removeActivationListener(this);
    }

    /**
     * The stored value is what render and onDeActivateTool later read back through
     * getScrollAdjustment.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Only record the scroll adjustment while this component is active.
        if (editorTool.isUiComponentActive())
            editorTool.getToolComponent().setScrollAdjustment(e.getValue());
    }

    /** gets the gui focus for the text area
     * Used when the text edit tool is activated.
     */

    public void grabFocus()
    {
        textPane.grabFocus();
    }

    public boolean hasFocus()
    {
        return textPane.hasFocus();
    }

    /**
     * Records the value so that render can skip setting it again when the tool's stored adjustment
     * has not changed.
     */
    public void setAdjustment(int adjustmentValue)
    {
        scroller.getVerticalScrollBar().setValue(adjustmentValue);

        curAdjValue = adjustmentValue;
    }

    public int getAdjustment()
    {
        return scroller.getVerticalScrollBar().getValue();
    }

    /**
     * A listener already in the list is not added again, so each one is notified once per event.
     */
    public void addAttributeSetListener(AttributeSetListener listener)
    {
        if (!attributeSetListeners.contains(listener))
            attributeSetListeners.add(listener);
    }

    public void removeAttributeSetListener(AttributeSetListener listener)
    {
        attributeSetListeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect who is notified.
     */
    public LinkedList getAttributeSetListeners()
    {
        return attributeSetListeners;
    }

    /**
     * Events raised while the tool's UI component is inactive are dropped without notifying
     * anyone.
     */
    public void fireAttributeSetEvent(AttributeSetEvent e)
    {
        if (editorTool.isUiComponentActive()) {

            Iterator iter = attributeSetListeners.iterator();
            while (iter.hasNext()) {
                ((AttributeSetListener) iter.next()).onAttributeSetChange(e);
            }
        }
    }

    /**
     * Reads through the editor kit into the document at offset 0. Any exception is logged, not
     * thrown, so a failed import leaves whatever was read so far.
     */
    public void importData(Reader r)
    {
        try {
            getEditorKit().read(r, getDocument(), 0);
        } catch (Exception ex) {
            LogSupport.exception (this, "importData(Reader). IO problem.", ex,
                                  true);
        }
    }

    public void importData(InputStream in)
    {
        try {
            getEditorKit().read(in, getDocument(), 0);
        } catch (Exception ex) {
            LogSupport.exception(this, "importData(InputStream). IO problem.", ex,
                                 true);
        }
    }

    /**
     * Inserts at offset 0 with the default attributes, ahead of any existing content; a bad
     * location is logged.
     */
    public void importData(String str)
    {
        try {
            getDocument().insertString(0, str, getDefaultAttributes() );
        } catch (BadLocationException ex) {
            LogSupport.exception(this, "importData(String). IO problem.", ex,
                                 true);
        }
    }

    /**
     * Normally returns the document installed by the tool constructor; only if none exists is a
     * new one created, with the default style on its first position.
     */
    public StyledDocument getDocument()
    {
        if (document == null) {
            document = new ScaledFontStyledDocument(false);
            document.setCharacterAttributes(0, 1, getDefaultAttributes(), true);
        }

        return document;
    }

    // Returns true if a link lies under the pointer.

    public boolean isLink(MouseEvent e)
    {
        // Called from controller
        if (e instanceof TranslatedMouseEvent) {
            // A TranslatedMouseEvent from the controller carries the original event; the original
            // point is converted from the translated event's source into text pane coordinates
            // before the hyperlink test.
            TranslatedMouseEvent mouseEvent = (TranslatedMouseEvent) e;

            MouseEvent originalEvent = mouseEvent.getOriginalEvent();
            Point transPoint = SwingUtilities.
                                 convertPoint((Component) e.getSource(),
                                 originalEvent.getPoint(), textPane);

            return HyperlinkMouseHandler.isLink(textPane, transPoint);
        } else {
            Point transPoint = SwingUtilities.
                                 convertPoint((Component) e.getSource(),
                                 e.getPoint(), textPane);

            return HyperlinkMouseHandler.isLink(textPane, transPoint);
        }
    }

    // Process mouse release.

    public void handleMouseRelease(MouseEvent e, int x, int y)
    {
        // Hyperlink release handling gets coordinates converted into the text pane's space. For a
        // translated event, consumption of the original is copied to the translated event so the
        // controller sees it consumed.
        if (textPane != null)
        {
            // Called from controller
            if (e instanceof TranslatedMouseEvent)
            {
                TranslatedMouseEvent mouseEvent = (TranslatedMouseEvent) e;
                MouseEvent originalEvent = mouseEvent.getOriginalEvent();

                Point transPoint = SwingUtilities.
                                   convertPoint((Component) e.getSource(),
                                   originalEvent.getPoint(), textPane);

                HyperlinkMouseHandler.
                    mouseReleased(transPoint, originalEvent, textPane);

                if (originalEvent.isConsumed()) {
                    e.consume();
                }

            }
            else
            {
                Point transPoint = SwingUtilities.convertPoint
                                   ((Component) e.getSource(), e.getPoint(),
                                   textPane);

                HyperlinkMouseHandler.mouseReleased(transPoint, e, textPane);
            }
        }
    }

    /**
     * The lazy path creates a kit and a matching document and resets the kit's input attributes to
     * the defaults, as the constructor does, but it installs neither on the text pane.
     */
    public StyledEditorKit getEditorKit()
    {
        if (editorKit == null) {
            editorKit = new ScaledFontEditorKit();
            document = (ScaledFontStyledDocument) editorKit.createDefaultDocument();

            MutableAttributeSet inputAttributes = editorKit.getInputAttributes();

            inputAttributes.removeAttributes(inputAttributes);
            inputAttributes.addAttributes(getDefaultAttributes());
        }

        return editorKit;
    }

    /**
     * Returns the listeners of the document field as a list, so callers can test whether this
     * component is registered.
     */
    public List getDocumentListeners()
    {
        Object listeners [] = document.getDocumentListeners();

        return Arrays.asList(listeners);
    }

    /**
     * The tool's attribute-change flag is raised while the tool's colour and font lists are
     * updated and lowered after the try block, so a caught Exception still lowers it.
     */
    public void showAttributes(int xStart, int xEnd)
    {
        editorTool.setIgnoreAttrChange(true);

        try {
            // Without a selection, the character before the caret is examined: caret 5 checks
            // index 4, caret 0 checks index 0. A selection 3..7 checks indexes 3 to 6. In every
            // case xStart ≤ xEnd, so the loop runs at least once.
            xStart = (xStart == xEnd) ? ((xStart > 0) ? xStart -1 : 0) : (xStart);
            xEnd = (xEnd > 0) ? xEnd-1 : 0;

            Color color = null;
            // These defaults mark a mixed value: once the examined characters disagree on a
            // property, valueSelector yields the default for it.
            Color dColor = new Color(6, 8, 72);
            String name = null;
            String dName = "";
            Integer size = null;
            Integer dSize = new Integer(0);

            Boolean bold = null;
            Boolean dStyle = Boolean.FALSE;
            Boolean italic = null;
            Boolean underline = null;

            for (int i =xStart; i<=xEnd; i++) {

                AttributeSet attr = document.getCharacterElement(i).getAttributes();

                color = (Color) valueSelector(StyleConstants.getForeground(attr),
                		color, dColor);
                name = (String) valueSelector(StyleConstants.getFontFamily(attr),
                		name, dName);
                size = (Integer) valueSelector(new Integer(StyleConstants.
                		getFontSize(attr)), size, dSize);
                bold = (Boolean) valueSelector(new Boolean(StyleConstants.
                		isBold(attr)), bold, dStyle);
                italic = (Boolean) valueSelector(new Boolean(StyleConstants.
                		isItalic(attr)), italic, dStyle);
                underline = (Boolean) valueSelector(new Boolean(StyleConstants.
                		isUnderline(attr)), underline, dStyle);
            }

            // The attribute set built here carries the combined style to the attribute listeners,
            // while the tool's colour and font lists receive the same values directly.
            MutableAttributeSet attr = new SimpleAttributeSet();

            StyleConstants.setForeground(attr, color);
            StyleConstants.setFontFamily(attr, name);
            StyleConstants.setFontSize(attr, size);
            StyleConstants.setBold(attr, bold);
            StyleConstants.setItalic(attr, italic);
            StyleConstants.setUnderline(attr, underline);

            editorTool.getToolColorList().setActiveColor(color);
            editorTool.getToolFontList().setFontName(name);
            editorTool.getToolFontList().setFontSize(size);

            // Bold and italic are combined into AWT style bits; bold plus italic gives Font.BOLD |
            // Font.ITALIC, which is 3. The loop always runs, so bold and italic are non-null when
            // unboxed.
            int fontStyle = Font.PLAIN;

            if (bold)
                fontStyle |= Font.BOLD;
            if (italic)
                fontStyle |= Font.ITALIC;

            editorTool.getToolFontList().setFontStyle(fontStyle);
            editorTool.getToolFontList().setUnderline(underline);

            AttributeSetEvent e = new AttributeSetEvent(attr);
            fireAttributeSetEvent(e);

        } catch (Exception ex) {
            LogSupport.exception(
                    this, "showAttributes() at ("+xStart +", "+xEnd+")", ex,
                    true);
        }

        editorTool.setIgnoreAttrChange(false);
    }

    /**
     * Attribute-only document changes are not copied into the tool; style runs change through
     * insertUpdate and the remote path.
     */
    public void changedUpdate(DocumentEvent e)
    {
    } // changeUpdate

    /**
     * Copies the document's full text into the tool, then records the font and colour of the
     * inserted range as style runs, so the tool can rebuild the styled text elsewhere.
     */
    public void insertUpdate(DocumentEvent e)
    {

        try {
            StyledDocument doc = (StyledDocument)e.getDocument();
            editorTool.getToolText().setText(doc.getText(
                    0, doc.getEndPosition().getOffset()));
            // The style is taken from the character at the insertion offset and registered in the
            // tool's font list, which supplies the sub-attribute id. For example, typing one
            // character at offset 5 gives insertUpdate(5, 1, id, newLength).
            AttributeSet attr = doc.getCharacterElement(e.getOffset()).getAttributes();
            Font font = doc.getFont(attr);
            CompatibleFont eFont = null;

            eFont = new CompatibleFont(font.getFamily(), font.getStyle(),
                                        font.getSize(), StyleConstants.isUnderline(attr));
            editorTool.getToolFontList().setAttribute(eFont);
            editorTool.getToolFontRuns().insertUpdate(
                    e.getOffset(),
                    e.getLength(),
                    editorTool.getToolFontList().getAttribute(eFont).getSaId(),
                    doc.getLength());

            // Colour is handled the same way: registered in the colour list, then its id recorded
            // as a run over the inserted range.
            Color color = doc.getForeground(attr);

            editorTool.getToolColorList().setAttribute(color);
            editorTool.getToolColorRuns().insertUpdate(
                    e.getOffset(),
                    e.getLength(),
                    editorTool.getToolColorList().getAttribute(color).getSaId(),
                    doc.getLength());

            // Notifies once, after the text and both run lists have been updated.
            editorTool.notifyVisibleChange();

        } catch (Exception ex) {
            LogSupport.exception (this, "insertUpdate()", ex, true);
        }
    } // insert update

    /**
     * After a deletion the text is copied again, and both run lists shrink by the removed range;
     * the font and colour lists are not changed.
     */
    public void removeUpdate(DocumentEvent e)
    {
        try {
            StyledDocument doc = (StyledDocument)e.getDocument();
            editorTool.getToolText().setText(doc.getText(0, doc.getEndPosition().getOffset()));
            editorTool.getToolFontRuns().removeUpdate(
                    e.getOffset(),
                    e.getLength());
            editorTool.getToolColorRuns().removeUpdate(
                    e.getOffset(),
                    e.getLength());
            editorTool.notifyVisibleChange();

        } catch (Exception ex) {
            LogSupport.exception(this, "removeUpdate)", ex, true);
        }
    } // removeUpdate

    /**
     * The proxy turns a whiteboard style sub-attribute into a Swing attribute set. Returns false,
     * changing nothing, when no proxy exists for it.
     */
    public boolean applyAttributeChange(StyleSubAttribute sa, int xStart, int length)
    {
        StyleProxy sp = ProxyFactory.getProxy(sa);

        if (sp != null) {
            AttributeSet attr = sp.getAttributeSet();

            // With zero length no characters change; the style still goes into the input
            // attributes, so the next typed text uses it. The false argument merges with existing
            // attributes instead of replacing them.
            if (length != 0) {
                getDocument().
                        setCharacterAttributes(xStart, length, attr, false);
            }

            getEditorKit().getInputAttributes().addAttributes(attr);
            return true;
        }

        return false;
    }

    /**
     * Applies every run by looking up its style by id and setting it over the run's offset and
     * length. Returns true if at least one run applied, and false for an empty run list.
     */
    private boolean applyAttributes(ToolStyleRunList toolRuns,
                                    AbstractAttributeMap toolStyles)
    {
        boolean changed = false;
        List runs = toolRuns.getAttributeList();

        if (!runs.isEmpty()) {
            Iterator it = runs.iterator();

            while (it.hasNext()) {
                StyleRunSubAttribute styleChange = (StyleRunSubAttribute) it.
                        next();

                StyleSubAttribute sa = toolStyles.
                        getAttributeById(styleChange.getSaId());

                if (applyAttributeChange(sa, styleChange.getOffset(),
                                         styleChange.getLength())) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Returns the default attributes for the text component  */

    private static MutableAttributeSet getDefaultAttributes()
    {
        // Builds a new set on each call, so callers may change the result without affecting other
        // uses.
        MutableAttributeSet attributeSet = new SimpleAttributeSet();

        StyleConstants.setFontFamily(attributeSet, "Serif");
        StyleConstants.setFontSize(attributeSet, 20);
        StyleConstants.setBold(attributeSet, false);
        StyleConstants.setItalic(attributeSet, false);
        StyleConstants.setUnderline(attributeSet, false);

        StyleConstants.setForeground(attributeSet, new Color(0xff000000));

        return attributeSet;
    }

    /**
     * Keeps the first value, holds it while later values agree, and switches to the default at the
     * first disagreement; once at the default it stays there. Font names Serif, Serif, Dialog with
     * default "" give Serif, Serif, then "". If a later value equals the default itself, the
     * result is the same.
     */
    private static Object valueSelector(Object thisValue, Object value, Object defaultValue)
    {
        if (value == null)
            value = thisValue;
        else if ((value.equals(defaultValue)) || (value.equals(thisValue)))
            ;
        else
            value = defaultValue;

        return value;
    }

    /**
     * Updates the component from remote whiteboard operations
     *
     * @param att Attribute to update
     */

    public void updateUIFromConference(AbstractAttribute att)
    {
        // Remote changes are applied only while the tool's UI component is inactive. At that point
        // the document listener is normally detached, so these rewrites are not copied back into
        // the tool.
        if (!editorTool.isUiComponentActive()) {
            boolean changed = false;

            try {

                // A colour change resets the background of all three layers from the tool's fill
                // colour, not from the attribute passed in.
                if (att instanceof ToolColor) {
                    Color background = editorTool.getFillColor().getColor();

                    textPane.setBackground(background);
                    scroller.setBackground(background);
                    getUI().setBackground(background);
                } else if (att instanceof ToolText) {
                    // The text is replaced only when it differs from the tool's text. The new text
                    // gets the default attributes, and styling comes back through the style run
                    // updates.
                    if (!getDocument().getText(0,
                                               getDocument().getLength()).
                        equals(editorTool.getText())) {
                        document.remove(0,
                                        getDocument().getLength());
                        document.insertString(0, editorTool.getText(),
                                              getDefaultAttributes());
                        changed = true;
                    }
                } else if (att instanceof ToolStyleRunList) {
                    // A run list change re-applies both font and colour runs. A font list or
                    // colour list change re-applies only its own runs, followed by a document
                    // parse.
                    changed |= applyAttributes(editorTool.getToolFontRuns(),
                                               editorTool.getToolFontList());
                    changed |= applyAttributes(editorTool.getToolColorRuns(),
                                               editorTool.getToolColorList());
                    document.parse();
                } else if (att instanceof ToolFontList) {
                    changed |= applyAttributes(editorTool.getToolFontRuns(),
                                               editorTool.getToolFontList());
                    document.parse();
                } else if (att instanceof ToolColorList) {
                    changed |= applyAttributes(editorTool.getToolColorRuns(),
                                               editorTool.getToolColorList());
                    document.parse();
                } else if (att instanceof ToolRectangle) {
                    // A bounds change moves and resizes the component before the document is
                    // parsed.
                    setPosition(editorTool.getBounds());
                    document.parse();
                }

            } catch (Exception ex) {
                LogSupport.exception
                        (this, "render()", ex, true);
            }
        }
    }

    /**
     * Paints on the Swing thread through invokeAndWait and blocks until it finishes, so the
     * returned image is complete.
     */
    public Image getImage()
    {
        try {
            SwingRunnerSupport.invokeAndWait
                (new Runnable() {

                    public void run() {

                        // The image has the tool's VBounds size and an alpha channel, so
                        // transparent areas stay transparent.
                        Rectangle rec = editorTool.getVBounds();

                        textImage = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_ARGB);

                        Graphics2D imageG = (Graphics2D) textImage.getGraphics();

                        imageG.setRenderingHint(RenderingHints.KEY_RENDERING,
                                   RenderingHints.VALUE_RENDER_QUALITY);
                        imageG.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                   RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                        imageG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                   RenderingHints.VALUE_ANTIALIAS_ON);


                        DPoint zoom = (DPoint) textPane.getDocument().getProperty(SCALE_FACTOR);

                        if (zoom != null) {
                           // Painting is scaled by the inverse zoom to give an unzoomed image: a
                           // zoom of 2 gives a scale of 0.5. With no zoom stored, no scaling is
                           // applied.
                           double zoomX = 1/zoom.getX();
                           double zoomY = 1/zoom.getY();
                           imageG.scale(zoomX, zoomY);
                        }

                        scroller.paint(imageG);
                        imageG.dispose();
                    }
                }

                );
        } catch (InterruptedException intx) {
            // Restores the interrupt flag; the method then returns whatever textImage already
            // held, possibly null.
            Thread.currentThread().interrupt();
        }

        return textImage;

    }

    public void onScreenChange(ScreenChangeEvent sce)
    {
        // Repositions when the event concerns this tool itself or a rectangle that overlaps the
        // tool's bounds.
        if(sce.getObject() == editorTool ||
           (sce.getObject() instanceof Rectangle &&
           ((Rectangle)sce.getObject()).intersects(editorTool.getBounds())))
            setPosition(editorTool.getBounds());
    }


    /**
     * Describes the scroller's name, location and size.
     */
    public String toString() {
        return scroller.getName()+" Location: ("+scroller.getX()+", "+
               scroller.getY()+"),  "+"Size: ("+scroller.getWidth()+", "+
               scroller.getHeight()+")";
    }

    public void setBorder(Color color, int width) {

        try {
            // A current WBLineBorder whose colour or width differs from the arguments is replaced
            // by a new border built from the tool; the arguments themselves are not passed on. A
            // null border is left as it is.
            WBLineBorder border = (WBLineBorder) scroller.getBorder();

            if (border != null) {
                // Check to see if the color and width are the same as the
                // current ones. If they are not create a new border and
                // assign it to the tool.
                if (!border.getLineColor().equals(color) ||
                    border.getThickness()!= width) {
                    scroller.setBorder(new WBLineBorder(editorTool));
                }
            }
        } catch (Exception ex) {
            // A border of another type fails the cast and lands here, where it is replaced with a
            // WBLineBorder built from the tool.
            scroller.setBorder(new WBLineBorder(editorTool));
        }
    }

    /**
     * Runs after render stores a new zoom: repositions the component, gives the DPoint to the
     * scaled document, and then rebuilds the views so they use the new scale.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        setPosition(editorTool.getBounds());
        document.setScaleFactor((DPoint)textPane.getDocument().getProperty(WBTextPane.SCALE_FACTOR));
        editorKit.getScaledFontViewFactory().updateViews();
    }


    /**
     *  Position of the tool.
     *  Automatically updates the scroller location
     *  and sizes
     *  @param rec Default rectangele bounds for the component
     */

    public void setPosition(Rectangle rec)
    {
        super.setPosition(rec);

        if(scroller != null){ // sometimes we get called too early in the construction process.
            // The scroller is sized to the UI container after the superclass sets the new bounds.
            scroller.setSize(getUI().getSize());
    
            // Always show the vertical scrollbar while the text pane and the
            // viewport differ in size; otherwise show it only as needed.
            if(!textPane.getSize().equals(scroller.getViewport().getSize())){
                if(scroller.getVerticalScrollBarPolicy() != JScrollPane.VERTICAL_SCROLLBAR_ALWAYS)
                    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            } else {
                if(scroller.getVerticalScrollBarPolicy() != JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED)
                    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);            
            }
        }
    }

    /**
     * The cursor is whatever the tool currently reports, not one kept by this component.
     */
    public Cursor getCursor() {
    	return editorTool.getCursor();
    }
}
