/*
 * Drives the live whiteboard component the engine builds. It is started once for the whole class
 * in startModule and kept in the static bean and context that every test shares, so tools and
 * screens pile up from test to test. Drawing goes through drawRectangle: it clicks the rectangle
 * tool button, optionally a quick colour, and then feeds press, drag and release events to the
 * controller's mouse listener on the event thread. Other tests build dialogs, editors, save
 * processors and importers around the same context, and find walks component trees to reach their
 * buttons and fields.
 */
package com.dormelio.groupware.whiteboard.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.dormelio.converters.BulkConverterTest;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.ConferencingModule;
import com.dormelio.groupware.imps.ImageAcceptData;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolFontList;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageCapturePanel;
import com.dormelio.groupware.whiteboard.module.presentations.StarOfficeImport;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.NewScreenDialog;
import com.dormelio.groupware.whiteboard.module.ui.ToolButton;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickColorPanel;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolFontEditorUI;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.NoUIProgress;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.imps.Imps;
import com.dormelio.plan.NotProtectedPolicy;
import com.dormelio.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The whiteboard tab behind the licence check, started as the planner starts it: the
 * engine loads the Whiteboard module after the planner's protection policy is provided.
 * Drawing through the mouse adapter, quick editors, the keyboard after a click on the canvas,
 * screen capture, save and export of a two-screen whiteboard, and a presentation imported
 * through LibreOffice.
 */
public class WhiteboardModuleTest
{
    /**
     * Set once by startModule and shared by every test; both refer to the same running whiteboard.
     */
    private static WhiteboardBean bean;
    private static WhiteboardContext context;

    @BeforeClass
    public static void startModule() throws Exception
    {
        // Without a display the whole class is skipped, since the whiteboard needs windows and
        // keyboard focus.
        assumeFalse(GraphicsEnvironment.isHeadless());
        ConferencingEngine engine = ConferencingEngine.getInstance();
        ConferencingModule module = engine.getModule("Whiteboard");
        final JFrame frame = new JFrame("whiteboard");
        // A null module means nothing in this JVM has loaded it yet. Otherwise the existing module
        // is reused, with no new preferences and no second start.
        if (module == null)
        {
            Preferences prefs = new Preferences();
            // Preferences are written to a new temporary file.
            prefs.setFile(File.createTempFile("wbprefs", ".properties"));
            engine.setPreferences(prefs);
            Imps.provideAPI(ProtectedPolicyAPI.class, new NotProtectedPolicy());
            module = engine.loadModule("Whiteboard");
            engine.start(frame);
        }
        // in a window of its own unless another test left it showing (the planner's window hides
        // the tabs not shown), so that it can take the keyboard
        final Component c = module.getComponent();
        if (!c.isShowing())
        {
            // Runs on the event thread and waits, so the component sits in a showing frame before
            // any test starts.
            SwingUtilities.invokeAndWait(() -> {
                c.setVisible(true);
                frame.getContentPane().add(c);
                frame.setSize(1000, 800);
                frame.setVisible(true);
            });
        }
        // The module's component is the bean itself, and its context reaches the controller, the
        // screens and the object manager.
        bean = (WhiteboardBean)module.getComponent();
        context = bean.getContext();
    }

    /** The first component below c, depth first, that the test accepts. */
    private static Component find(Container c, Predicate<Component> test)
    {
        // Each child is tested before the search goes inside it, so a matching container wins over
        // its own descendants; the result is null when nothing matches.
        for (Component child : c.getComponents())
        {
            if (test.test(child))
                return child;
            Component found = child instanceof Container ? find((Container)child, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static ScreenModel drawRectangle() throws Exception
    {
        return drawRectangle(null, 140, 110);
    }

    /** Picks the colour among the quick editors' swatches. */
    private static void pickQuickColor(Color color)
    {
        QuickColorPanel colors = (QuickColorPanel)find((Container)context.getController(), c -> c instanceof QuickColorPanel);
        // Clicks every JButton whose background equals the colour; when no swatch matches, nothing
        // is picked.
        for (Component b : colors.getComponents())
            if (color.equals(b.getBackground()) && b instanceof JButton)
                ((JButton)b).doClick();
    }

    /**
     * Chooses the rectangle tool, then the colour (unless null) in the quick editors, and drags
     * on the canvas from (40, 50) to (x, y).
     */
    private static ScreenModel drawRectangle(final Color color, final int x, final int y) throws Exception
    {
        final ControllerPane controller = (ControllerPane)context.getController();
        // Buttons marked reciprocal are skipped, so only the plain rectangle tool is chosen.
        final ToolButton button = (ToolButton)find(controller, b -> b instanceof ToolButton
            && ((ToolButton)b).getTool() instanceof RectangleToolModel && !((ToolButton)b).isReciprocal());
        assertNotNull("rectangle button in the tool slip", button);
        final Component canvas = controller.getCanvas();
        // The tool click, the colour pick and the mouse events run together on the event thread,
        // so they take effect in that order before the screen is read.
        SwingUtilities.invokeAndWait(() -> {
            button.doClick();
            if (color != null)
                pickQuickColor(color);
            long t = System.currentTimeMillis();
            // The press at (40, 50) and the release at (x, y) are 20 ms apart; with the default
            // 140, 110 the drag spans 100 by 60.
            controller.getMouseListener().mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, 0, 40, 50, 1, false, MouseEvent.BUTTON1));
            controller.getMouseListener().mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t + 10, 0, x, y, 0, false, MouseEvent.BUTTON1));
            controller.getMouseListener().mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t + 20, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        // The controller's current screen is the one that was drawn on.
        return controller.getScreen();
    }

    @Test
    public void drawingARectangleAddsAToolToTheScreen() throws Exception
    {
        ScreenModel screen = context.getController().getScreen();
        int before = screen.getToolCount();
        drawRectangle();
        assertEquals(before + 1, screen.getToolCount());
        // The new rectangle is the last tool on the screen.
        AbstractToolModel tool = (AbstractToolModel)screen.getToolAt(screen.getToolCount() - 1);
        assertTrue(tool instanceof RectangleToolModel);
        assertTrue(tool.getBounds().width > 0 && tool.getBounds().height > 0);
    }

    /**
     * On the first screen, a colour picked in the quick editors goes to the tool selected now and
     * not to one selected before it.
     */
    @Test
    public void quickColorGoesToTheSelectedToolOnly() throws Exception
    {
        final ScreenModel screen = drawRectangle();
        final AbstractToolModel first = (AbstractToolModel)screen.getToolAt(screen.getToolCount() - 1);
        drawRectangle();
        final AbstractToolModel second = (AbstractToolModel)screen.getToolAt(screen.getToolCount() - 1);
        // The first rectangle is selected and then deselected, so it was selected earlier, but
        // only the second is selected when red is picked.
        SwingUtilities.invokeAndWait(() -> {
            screen.deSelectAllTools();
            screen.selectTool(first);
            screen.deSelectTool(first);
            screen.selectTool(second);
            pickQuickColor(Color.red);
        });
        assertEquals(Color.red, second.getColor());
        assertFalse(Color.red.equals(first.getColor()));
    }

    /** A colour picked after the tool reaches the first shape drawn, and a later pick leaves that shape as drawn. */
    @Test
    public void aColorPickedAfterTheToolReachesTheFirstShape() throws Exception
    {
        // Blue is picked after the tool button is clicked and before the drag.
        final ScreenModel screen = drawRectangle(Color.blue, 140, 110);
        AbstractToolModel first = (AbstractToolModel)screen.getToolAt(screen.getToolCount() - 1);
        assertEquals(Color.blue, first.getColor());
        // Picked after the drawing, magenta must leave the first shape blue.
        SwingUtilities.invokeAndWait(() -> pickQuickColor(Color.magenta));
        assertEquals(Color.blue, first.getColor());
    }

    @Test
    public void aClickWithoutADragLeavesNoTool() throws Exception
    {
        ScreenModel screen = context.getController().getScreen();
        int before = screen.getToolCount();
        // Releasing where the press happened gives a drag of zero size, which adds no tool.
        drawRectangle(null, 40, 50);
        assertEquals(before, screen.getToolCount());
    }

    @Test
    public void aClickOnTheCanvasTakesTheKeyboardSoControlCCopiesTheSelectedTool() throws Exception
    {
        final ScreenModel screen = drawRectangle();
        final ControllerPane controller = (ControllerPane)context.getController();
        final Component canvas = controller.getCanvas();
        // The clipboard is emptied first, so anything found in it later came from Control-C.
        context.setToolClipboard(new AbstractToolModel[0]);
        SwingUtilities.invokeAndWait(() -> {
            // Focus is cleared so that only the click can give the keyboard to the canvas's pane.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
            controller.setSelectMode();
            screen.deSelectAllTools();
            // a click inside the rectangle just drawn selects it
            long t = System.currentTimeMillis();
            // (90, 80) lies inside the rectangle just drawn from (40, 50) to (140, 110).
            controller.getMouseListener().mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, 0, 90, 80, 1, false, MouseEvent.BUTTON1));
            controller.getMouseListener().mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t + 10, 0, 90, 80, 1, false, MouseEvent.BUTTON1));
        });
        // Focus moves asynchronously, so this waits up to about five seconds in 100 ms steps.
        for (int i = 0; i < 50 && !controller.isFocusOwner(); i++)
            Thread.sleep(100);
        assertTrue("the pane of the canvas has the keyboard", controller.isFocusOwner());

        SwingUtilities.invokeAndWait(() -> {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // The key press goes to the current focus owner, as a real key would, so the copy
            // works only if the click moved focus there.
            owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
        });
        // The clipboard must hold exactly the one selected rectangle.
        Object[] copied = (Object[])context.getToolClipboard();
        assertEquals(1, copied.length);
        assertTrue(copied[0] instanceof RectangleToolModel);
    }

    /**
     * The capture dialog is kept out of its own snapshot without ending its modal show: the
     * show goes on until the capture is encoded, and the dialog comes back where it was.
     */
    @Test
    public void entireScreenCaptureHandsBackTheImage() throws Exception
    {
        // A modal dialog with no owner frame, so setVisible(true) blocks until it is hidden.
        final JDialog dialog = new JDialog((Frame)null, "Capture Screen", true);
        final ImageCapturePanel panel = new ImageCapturePanel(dialog, 600, 400);
        final Point[] shownAt = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog.getContentPane().add(panel);
            // Entire Screen is chosen before the dialog is shown.
            dialog.pack();
            ((AbstractButton)find(panel, c -> c instanceof AbstractButton
                && "Entire Screen".equals(((AbstractButton)c).getText()))).doClick();
            // The dialog's Capture button, pressed while the modal show runs.
            SwingUtilities.invokeLater(() -> {
                // Queued with invokeLater, this runs inside the modal show's event loop, and the
                // location is taken just before the capture.
                shownAt[0] = dialog.getLocation();
                panel.snapImage();
            });
            // Returns only when the modal show ends, so the capture is complete by the time
            // invokeAndWait returns.
            dialog.setVisible(true);
        });
        try
        {
            assertFalse(panel.isCancelled());
            // The captured bytes must decode as an image.
            assertNotNull(ImageIO.read(new ByteArrayInputStream(panel.getImageBytes())));
            assertEquals(shownAt[0], dialog.getLocation());
        }
        finally
        {
            // Disposed even when an assertion fails, so no dialog stays open for later tests.
            dialog.dispose();
        }
    }

    private static TreePath[] twoScreens() throws Exception
    {
        ScreenModel first = drawRectangle();
        ScreenModel second = ActionUtilities.newScreen(context, 1, 1, false);
        assertNotNull(second);
        // Each screen becomes the user object of a DisplayNode, giving one single-node TreePath
        // per screen, since the save processors take paths.
        TreePath[] paths = new TreePath[2];
        ScreenModel[] screens = {first, second};
        for (int i = 0; i < 2; i++)
        {
            DisplayNode node = new DisplayNode();
            node.setUserObject(screens[i]);
            paths[i] = new TreePath(node);
        }
        return paths;
    }

    private static void save(SaveProcessor p, TreePath[] paths, File file)
    {
        // The paths, depth and target file are set before saveProcessor runs, and any save error
        // fails the test.
        p.setPathsToProcess(paths);
        p.setDepth(0);
        p.setFileToSave(file);
        p.saveProcessor(new NoUIProgress());
        assertFalse(p.getFileSaveError());
    }

    @Test
    public void saveAndExportOfTwoScreensGiveFilesThatOpen() throws Exception
    {
        TreePath[] paths = twoScreens();
        File dir = Files.createTempDirectory("wbsave").toFile();

        File wbd = new File(dir, "two.wbd");
        save(new WBDSaveProcessor(context), paths, wbd);
        WhiteboardDataFile file = new WhiteboardDataFile(context);
        assertTrue(file.readDataStream(new FileInputStream(wbd)));
        // A null progress is passed here, where the other reads use NoUIProgress.
        WhiteboardModel model = file.processJDOM(file, context, null);
        assertEquals(2, model.getScreenCount());

        File png = new File(dir, "two.png");
        save(new ImageSaveProcessor(context), paths, png);
        // The image export writes one file per screen, named from two.png with _1 and _2 before
        // the extension.
        for (int i = 1; i <= 2; i++)
        {
            BufferedImage image = ImageIO.read(new File(dir, "two_" + i + ".png"));
            assertNotNull(image);
            assertTrue(image.getWidth() > 100);
        }

        File pdf = new File(dir, "two.pdf");
        save(new PDFSaveProcessor(context), paths, pdf);
        // PDFBox opens the export, which must have one page per screen.
        PDDocument doc = PDDocument.load(pdf);
        try
        {
            assertEquals(2, doc.getNumberOfPages());
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    public void presentationImportsOneScreenPerSlideThroughLibreOffice() throws Exception
    {
        // findStarOffice runs before isAvailable; without soffice the test is skipped rather than
        // failed.
        StarOfficeImport.findStarOffice();
        assumeTrue("LibreOffice (soffice) on PATH", StarOfficeImport.isAvailable());
        File odp = BulkConverterTest.twoSlideOdp(new File(Files.createTempDirectory("wbodp").toFile(), "deck.odp"));
        StarOfficeImport importer = new StarOfficeImport();
        try
        {
            importer.importFromFile(odp, context, 800, 600);
            // If the slide count is not 2, the importer's fail reason becomes the assertion
            // message.
            assertEquals(importer.getFailReason(), 2, importer.screenCount(importer.getDesiredSlideType()));
            WhiteboardModel model = FileUtils.importPresentation(context, importer, new Dimension(800, 600), true);
            assertEquals(2, model.getScreenCount());
        }
        finally
        {
            // onShutdown runs even when an assertion fails.
            importer.onShutdown();
        }
    }

    /** A file that holds no whiteboard leaves the screens it was to replace in place. */
    @Test
    public void aPreloadThatCannotBeReadKeepsTheScreens() throws Exception
    {
        ScreenRoot root = context.getDataModel().getPublicScreens();
        // A screen is added first, so the root holds something a failed load could replace.
        ActionUtilities.createScreen(ActionUtilities.nextScreenNameObj(root, context), context, null,
            root, 0, true);
        int count = root.getScreenCount();
        File file = Files.createTempFile("other", ".wbd").toFile();
        file.deleteOnExit();
        // Well-formed XML whose root is not a whiteboard.
        Files.write(file.toPath(), "<Other/>".getBytes("UTF-8"));
        assertEquals(FileUtils.LOAD_FAILED, FileUtils.loadWhiteboardFile(file, new ScreenRoot[]{root}, context));
        assertEquals(count, root.getScreenCount());
    }

    /** An image larger than the screen is scaled down and centred inside the screen. */
    @Test
    public void aLargeImageIsScaledAndCentredOnTheScreen() throws Exception
    {
        ImageAcceptData data = new ImageAcceptData(ImageAcceptData.INSERT_FOREGROUND_IMAGE,
            ImageAcceptData.ORIENTATION_CENTER, ImageAcceptData.SIZE_TO_DEFAULT);
        // A 4000 by 200 image is wider than the screen. After scaling it fills the width at x 0,
        // and being centred it sits below the top, with y above 0.
        data = new ImageAcceptIMPS(context).setImage(
            new BufferedImage(4000, 200, BufferedImage.TYPE_INT_RGB), "wide", data);
        assertNull(data.getException());
        // The inserted tool, and later its screen, are looked up in the object manager by the ids
        // the result data carries.
        ImageToolModel tool = (ImageToolModel)context.getObjectManager().getObjectFromMap(data.getImageId());
        assertEquals(0, tool.getBounds().x);
        assertTrue(tool.getBounds().y > 0);

        // A small image asked for the lower left corner sits at the left and bottom edges.
        data = new ImageAcceptData(ImageAcceptData.INSERT_FOREGROUND_IMAGE,
            ImageAcceptData.ORIENTATION_LOWER_LEFT, ImageAcceptData.SIZE_TO_DEFAULT);
        data = new ImageAcceptIMPS(context).setImage(
            new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "small", data);
        assertNull(data.getException());
        tool = (ImageToolModel)context.getObjectManager().getObjectFromMap(data.getImageId());
        ScreenModel screen = (ScreenModel)context.getObjectManager().getObjectFromMap(data.getScreenId());
        assertEquals(0, tool.getBounds().x);
        // Lower left with no scaling puts x at 0 and y at the screen height less the image's 30.
        assertEquals(screen.getScreenSize().height - 30, tool.getBounds().y);
    }

    /** A click on a screen number in the new screen dialog keeps its changes, and the count field on. */
    @Test
    public void aClickOnAScreenNumberKeepsTheNewScreenChanges() throws Exception
    {
        final JTextField[] count = new JTextField[1];
        SwingUtilities.invokeAndWait(() -> {
            // Built and searched on the event thread, like the other Swing work here.
            NewScreenDialog dialog = new NewScreenDialog(context);
            JTable table = (JTable)find(dialog, c -> c instanceof JTable);
            // The count field sits beside the table's scroll pane.
            count[0] = (JTextField)find(SwingUtilities.getAncestorOfClass(JScrollPane.class, table).getParent(),
                c -> c instanceof JTextField);
            // A release at (10, 5), near the top left of the table, stands for a click on a screen
            // number.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 5, 1, false));
        });
        // An empty invokeAndWait lets the events queued by that release run before the field is
        // checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(count[0].isEnabled());
    }

    /** A screen path "n:1" from the public screens finds the first screen below the n-th. */
    @Test
    public void aScreenPathFindsTheScreenBelowItsParent() throws Exception
    {
        ScreenRoot root = context.getDataModel().getPublicScreens();
        // The topic goes after the existing public screens, and the detail becomes the topic's
        // first screen.
        ScreenModel topic = ActionUtilities.createScreen(ActionUtilities.nextScreenNameObj(root, context),
            context, null, root, root.getScreenCount(), true);
        ScreenModel detail = ActionUtilities.createScreen(ActionUtilities.nextScreenNameObj(topic, context),
            context, null, topic, 0, true);
        ChangeWhiteboardScreenCmd cmd = (ChangeWhiteboardScreenCmd)ConferencingEngine.getInstance()
            .newCommand(ChangeWhiteboardScreenCmd.class);
        // The path is 1-based: a topic at index 3 of the root gives "4:1", which must find the
        // detail.
        assertSame(detail, cmd.findScreenInMainGroup((root.getIndex(topic) + 1) + ":1", true, false));
    }

    /**
     * A size picked in the font editor for an underlined and a plain text leaves each
     * one's underline as it was.
     */
    @Test
    public void aNewFontSizeKeepsEachTextsUnderline() throws Exception
    {
        final ToolFontList underlined = new ToolFontList(context);
        underlined.setUnderline(true);
        final ToolFontList plain = new ToolFontList(context);
        SwingUtilities.invokeAndWait(() -> {
            ToolFontEditorUI editor = new ToolFontEditorUI();
            editor.setContext(context);
            editor.addAttribute(underlined);
            editor.addAttribute(plain);
            ((JComboBox)find(editor, c -> c instanceof JComboBox && ((JComboBox)c).isEditable())).setSelectedItem("30");
            // applyChanges writes the size picked in the editable combo box, 30, to both
            // attributes.
            editor.applyChanges();
        });
        assertEquals(30, underlined.getFontSize());
        assertTrue(underlined.isUnderline());
        assertFalse(plain.isUnderline());
    }
}
