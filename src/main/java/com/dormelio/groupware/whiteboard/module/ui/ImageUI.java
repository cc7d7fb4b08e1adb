package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.WhiteboardModule;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageCapturePanel;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageData;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageFileFilter;
import com.dormelio.groupware.whiteboard.module.imageloading.ImagePreview;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageSelectionButton;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageTable;
import com.dormelio.groupware.whiteboard.module.imageloading.PaletteEntry;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.AbstractUI;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageUIInterface;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CTabbedPane;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.image.PICTImporter;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.Deflater;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Provides the user interface for the Image tool. Enables a user to load a bitmap image.
 */

public class ImageUI
    extends AbstractUI
    implements ImageUIInterface
{
    /** Internationalization instance */
    static I18n i18n = I18n.create(new Object()
    {
    });

    /** working directory used for file dialogs. */
    private static File lastDirectory = Platform.getDefaultDir();

    /** the title of the last clipart tab visited */
    private static String lastClipArtTab = "";

    /**
     * Default constructor
     */
    public ImageUI()
    {
        super();
    }

    /**
     * Paint the image to the screen.
     *
     * @param g    the graphics context to draw on
     * @param tool the image tool model
     */
    @Override
    public void draw(Graphics g, AbstractToolModel tool)
    {
        Rectangle2D rectangle = (Rectangle2D)tool.getUIData();
        ImageToolModel imageTool = (ImageToolModel)tool;
        WBImage wbImage = imageTool.getImage();

        // The border rectangle is created before the early return below, so the UI data exists
        // even when nothing is painted this time.
        if (rectangle == null && imageTool.visibleBorder())
        {
            tool.setUIData(rectangle = new Rectangle2D.Double());
        }

        // A fully transparent color, or a tool with no image, draws nothing at all, not even the
        // border.
        if (tool.getColor().getAlpha() == 0 || !imageTool.hasImage())
        {
            return;
        }

        // The rectangle is rebuilt only when the tool marks its UI invalid. The flag is cleared
        // afterwards so later repaints reuse the cached frame.
        if (tool.isUIInvalid())
        {
            if (rectangle == null)
            {
                rectangle = new Rectangle();  // should never happen
            }

            Rectangle rect = tool.getBounds();
            // Normalizes a box dragged up or left so the border rectangle always has non-negative
            // size. For example, x=50 and width=-20 give x=30 and w=20.
            int x = (rect.width < 0 ? rect.x + rect.width : rect.x);
            int y = (rect.height < 0 ? rect.y + rect.height : rect.y);
            int w = (rect.width < 0 ? -rect.width : rect.width);
            int h = (rect.height < 0 ? -rect.height : rect.height);
            rectangle.setFrame(x, y, w, h);
            // Reset the UI's invalidation now that we've rebuilt the rectangle
            tool.setUIInvalid(false);
        }

        Graphics2D g2 = (Graphics2D)g;
        Composite oldComposite = null;

        // set up alpha context
        if (tool.getColor().getAlpha() < 255 && tool.getColor().getAlpha() > 0)
        {
            oldComposite = g2.getComposite();
            Composite alphaComposite = AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, tool.getColor().getAlpha() / 255f);
            g2.setComposite(alphaComposite);
        }

        if (wbImage != null && wbImage.getImageObject() != null)
        {
            Image image = wbImage.getImage();

            if (image != null)
            {
                try
                {
                    g2.drawImage(image, tool.getBounds().x, tool.getBounds().y,
                        tool.getBounds().width, tool.getBounds().height, null);
                }
                catch (Throwable ex)
                {
                    LogSupport.exception(this, "draw", ex, true);
                }
            }
        }

        // Reset the alpha context
        if (oldComposite != null)
        {
            // The old composite is restored before the border is drawn, so the border is not faded
            // by the image's alpha composite.
            g2.setComposite(oldComposite);
        }

        if (imageTool.visibleBorder())
        {
            // Always draw with the tool's stroke and color.
            try
            {
                g2.setStroke(tool.getStroke());
                g2.setColor(tool.getColor());
                g2.draw(rectangle);
            }
            catch (Throwable ex)
            {
                // Should never happen
            }
        }
    }

    /**
     * Prompts user for an image file to load.
     *
     * @param title      the title for the file chooser
     * @param buttonName the button string
     * @param screen     the model representing the current screen
     *
     * @return a WBImage object representing the image to load, to be used for updating the tool
     *         model.
     */
    public WBImage postFileDialog(String title, String buttonName, ScreenModel screen)
    {
        CFileChooser ch = new CFileChooser();
        if (lastDirectory != null)
        {
            ch.setCurrentDirectory(lastDirectory);
        }
        ch.setDialogTitle(title);
        ch.setApproveButtonText(buttonName);
        // Dropping the accept-all filter leaves only the image filter, so the chooser lists only
        // what that filter accepts.
        ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
        ch.setFileFilter(new ImageFileFilter());

        // The preview is sized to a third of the screen. For example, a 1920x1080 screen gives
        // 640x360.
        ImagePreview preview = new ImagePreview(ch, screen.getScreenSize().width / 3,
            screen.getScreenSize().height / 3);
        ch.setAccessory(preview);

        WBImage im = null;
        WhiteboardContext context = screen.getContext();
        Frame f = context.getFrame();

        if (ch.showOpenDialog(f) == JFileChooser.APPROVE_OPTION)
        {
            File file = ch.getSelectedFile();
            im = loadImage(context, file);
            // The static directory is shared by every ImageUI and changes only when a file is
            // approved.
            lastDirectory = file.getParentFile();
        }
        // The preview is disposed whether the dialog was approved or cancelled.
        preview.dispose();
        return im;
    }

    /**
     * Prompts user for a clip art image to load.
     *
     * @param title      the title for the file chooser
     * @param buttonName the button string
     * @param screen     the model representing the current screen
     *
     * @return a WBImage object representing the image to load, to be used for updating the tool
     *         model.
     */
    public WBImage postClipArtDialog(String title, String buttonName, ScreenModel screen)
    {
        WhiteboardContext context = screen.getContext();
        Frame f = context.getFrame();
        final EasyDialog d = new EasyDialog(f, title);
        d.setResizable(true);
        d.setSize(600, 400);
        final JButton okButton = d.makeButton(buttonName);
        // OK stays disabled until an image button is released, so the dialog cannot be approved
        // with nothing chosen.
        okButton.setEnabled(false);
        d.addActionButton(okButton, true);
        d.addCancelButton(d.makeButton(0));

        MouseListener l = new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (e.getSource() instanceof ImageSelectionButton)
                {
                    // A double click fires a single-click release first, which enables OK. The
                    // second release then activates OK, so a double click picks an item and closes
                    // the dialog.
                    if (e.getClickCount() > 1 && okButton.isEnabled())
                    {
                        okButton.doClick();
                    }
                    else
                    {
                        okButton.setEnabled(true);
                    }
                }
            }
        };

        // on the mac, tabbs are drawn in a way that does not match the background on the content page. This is ugly. When this case is detected, turn off opacity on our components so the background may be seen.
        final boolean usingButtonAquaTabs = (Platform.getLAF() == 502) &&
            Platform.checkOSVersion(202, "10.3+") &&
            Platform.checkJavaVersion("1.4+");

        CTabbedPane tp = new CTabbedPane()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                if (getTabCount() == 0)
                {  // display text
                    String txt = i18n.getString(StringsProperties.IMAGEUI_NOACTIVECLIPARTPALETTE);
                    FontMetrics fm = g.getFontMetrics();
                    // Centers the text vertically. The baseline is half the spare height plus the
                    // ascent, so ascent and descent sit evenly around the middle.
                    g.drawString(txt,
                        (getWidth() - fm.stringWidth(txt)) / 2,
                        (getHeight() - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
                }
            }
        };
        ButtonGroup grp = new ButtonGroup();
        Iterator itr = WhiteboardModule.palettes.paletteEntryIterator();
        while (itr.hasNext())
        {
            PaletteEntry entry = (PaletteEntry)itr.next();
            if (entry.isVisible())
            {
                ImageTable imageTable = ImageTable.tableFromResource(entry, l, grp);
                // A visible palette whose table cannot be built gets no tab.
                if (imageTable == null)
                {
                    continue;
                }
                String resourceTitle = entry.getLocalizedPaletteTitle();
                JScrollPane sp = new JScrollPane(imageTable);
                sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                sp.addComponentListener(new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent e)
                    {
                        JViewport vp = ((JScrollPane)e.getSource()).getViewport();
                        // This relies on the viewport already holding its view, which the scroll
                        // pane was given when it was created.
                        Component comp = vp.getComponent(0);
                        if (comp instanceof ImageTable)
                        {
                            ((ImageTable)comp).resizeHarbour(vp.getBounds().width,
                                vp.getBounds().height);
                        }
                    }
                });
                sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                JScrollBar sb = sp.getVerticalScrollBar();
                sb.setUnitIncrement(imageTable.getButtonHeight());
                int block = sb.getBlockIncrement();
                // The block increment is rounded down to a whole number of buttons. For example,
                // 100 with 32-pixel buttons becomes 96. If it is smaller than one button, it is
                // left as it was.
                block /= imageTable.getButtonHeight();
                if (block > 0)
                {
                    sb.setBlockIncrement(block * imageTable.getButtonHeight());
                }

                // test for case where we have to do without aqua tabbed panes
                    // make sure that nothing is opaque so the painted background shows through
                if (usingButtonAquaTabs)
                {
                    sp.setOpaque(false);
                    sp.getViewport().setOpaque(false);
                    imageTable.setOpaque(false);
                }
                tp.addTab(resourceTitle, sp);
            }
        }

        d.setContent(tp);
        if (tp.getTabCount() > 0)
        {
            // indexOfTab returns -1 when the remembered title is not among the current tabs,
            // including the first time when it is empty. The first tab is used then.
            int index = tp.indexOfTab(lastClipArtTab);
            if (index < 0 || index >= tp.getTabCount())
            {
                index = 0;
            }
            tp.setSelectedIndex(index);
        }
        d.show();

        WBImage im = null;

        if (!d.wasCanceled())
        {
            if (tp.getTabCount() > 0)
            {
                // The tab is remembered only when the dialog is not cancelled.
                lastClipArtTab = tp.getTitleAt(tp.getSelectedIndex());
            }
            ImageData selectedPaletteItem = null;
            // Every button is flushed, selected or not, after the selected item's data has been
            // read.
            for (Enumeration enm = grp.getElements(); enm.hasMoreElements(); )
            {
                Object obj = enm.nextElement();
                if (obj instanceof ImageSelectionButton)
                {
                    ImageSelectionButton b = (ImageSelectionButton)obj;
                    if (b.isSelected())
                    {
                        selectedPaletteItem = b.getData();
                    }
                    ((ImageSelectionButton)obj).flush();
                }
            }
            if (selectedPaletteItem != null)
            {
                // A palette item is loaded from its bytes and path, and its tool tip becomes the
                // display name.
                im = loadImage(null, context, selectedPaletteItem.getImageBytes(),
                    selectedPaletteItem.getPathname(), selectedPaletteItem.getToolTipString(), null);
            }
        }
        return im;
    }

    /**
     * Prompts user for capture settings and image to load
     *
     * @param title      the title for the file chooser
     * @param buttonName the button string
     * @param screen     the model representing the current screen
     *
     * @return a WBImage object representing the image to load, to be used for updating the tool
     *         model.
     */
    public WBImage postScreenCaptureDialog(String title, String buttonName, ScreenModel screen)
    {
        // When the capture panel cannot be created, there is no dialog and the result is null.
        if (!ImageCapturePanel.canInstantiate())
        {
            return null;
        }

        WhiteboardContext context = screen.getContext();
        Frame f = context.getFrame();
        EasyDialog d = new EasyDialog(f, title);
        final ImageCapturePanel p = new ImageCapturePanel(d, 600, 400);
        p.setButtonsVisible(false);
        d.setContent(p);
        JButton b = new JButton(buttonName);
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                p.snapImage();
            }
        });
        d.addActionButton(b, true);
        d.addCancelButton(d.makeButton(0));

        d.show();

        WBImage im = null;

        // An image is returned only if neither the dialog nor the capture panel was cancelled.
        if (!d.wasCanceled() && !p.isCancelled())
        {
            // The capture name is used as both the file name and the display name.
            im = loadImage(null, context, p.getImageBytes(),
                p.getCaptureName(), p.getCaptureName(), null);
        }
        return im;
    }

    /**
     * Convience method for creating an WBImage object.
     *
     * @param selectedFile the file used for the image data. This is preferable
     *                     over using an image buffer.
     * @param context      the Whiteboard context
     * @param imageBytes   the byte[] buffer of the image data. Use only if
     *                     selectedFile is null
     * @param imageName    the file name for this image
     * @param displayName  the descriptive name for this image
     * @param hostComponent the host component if a dialog must be displayed. If null, the main
     *     Whiteboard frame will be used.
     *
     * @return a WBImage object representing the image to load, to be used for updating the tool
     *         model.
     */
    public static WBImage loadImage(File selectedFile, WhiteboardContext context,
        byte[] imageBytes, String imageName, String displayName,
        Component hostComponent)
    {
        WBImage image = null;

        // A file takes precedence over the byte buffer. For a file, the display name is not used.
        if (selectedFile != null)
        {
            // Formats that are not common are decoded and re-encoded as PNG at the highest
            // compression, under the file's name with a png extension.
            if (!ImageMimeUtilities.isCommonImageFile(selectedFile))
            {
                try
                {
                    // First therefore, load the image (whatever it is) and
                    // re-save it as a PNG file -- fetching a new name for it.
                    Image orig = ImageSupport.loadImage(selectedFile);
                    String pngName = FileSysUtils.replaceExtension(selectedFile.getName(), "png");

                    byte[] pngBytes = null;
                    pngBytes = ImageSupport.encodeAsPNG(orig, Deflater.BEST_COMPRESSION);

                    image = new WBImage(context, pngBytes, pngName, pngName);

                }

                catch (Throwable t)
                {
                    // On failure the image stays null, so validateImage returns null without
                    // showing a second message.
                    Component component = hostComponent;
                    if (component == null)
                    {
                        component = context.getFrame();
                    }
                    ModalDialog.showMessageDialog(component,
                        i18n.getString(StringsProperties.IMAGEUI_CANNOTLOAD,
                            selectedFile.getName()),
                        i18n.getString(StringsProperties.IMAGEUI_CANNOTLOADTITLE),
                        0);
                }
            }
            else
            {
                // fetch a name for this image.
                image = new WBImage(context, selectedFile);
            }
        }
        else if (imageBytes != null && imageName != null)
        {
            image = new WBImage(context, imageBytes, imageName, displayName);
            if (image != null)
            {
                image.getSize();
            }
        }
        // Every path ends here, so a missing image or a full media cache is reported to the user
        // in one place.
        return validateImage(image, context, hostComponent);
    }

    /**
     * Loads an image Uses a File of type ImageFileFilter to load the image and save it to the media
     * cache
     *
     * @param context      the context
     * @param selectedFile the selected file
     *
     * @return the loaded image
     */
    public WBImage loadImage(WhiteboardContext context, File selectedFile)
    {
        // selectedFile must not be null, because its name is read here before loading.
        return loadImage(selectedFile, context, null, selectedFile.getName(),
            selectedFile.getName(), null);
    }

    /**
     * Loads an image Uses an Image object to load the image
     *
     * @param context the context
     * @param image   the image
     *
     * @return the loaded image
     */
    public WBImage loadImage(WhiteboardContext context, Image image)
    {
        byte[] imageBytes = ImageSupport.encodeAsPNG(image, Deflater.BEST_COMPRESSION);
        // A dropped image has no file of its own, so it gets fixed file and display names.
        WBImage wbImage = new WBImage(context, imageBytes, "unknown.png", "Dropped Image.png");
        return validateImage(wbImage, context, null);
    }

    /**
     * Loads an image Uses an InputStream to load the image
     *
     * @param context the context
     * @param is      the input stream
     *
     * @return the loaded image
     */
    public WBImage loadImage(WhiteboardContext context, InputStream is)
    {
        try
        {
            // Any failure while converting or loading the PICT stream is logged, and null is
            // returned instead of the exception.
            return loadImage(context, PICTImporter.convertPICT(is, true));
        }
        catch (Exception ex)
        {
            LogSupport.exception(this, "loadImage", ex, true);
        }
        return null;
    }

    /**
     * Null passes through unchanged. Otherwise the image must exist and fit in the media cache, or
     * null is returned after a message.
     */
    private static WBImage validateImage(WBImage wbImage, WhiteboardContext context,
        Component hostComponent)
    {
        if (wbImage != null)
        {
            String imageFileName = wbImage.getImageFilename();
            if (!wbImage.imageExists())
            {
                // A missing reason becomes an empty string, so the message still formats.
                String reason = wbImage.getErrorMessage();
                if (reason == null)
                {
                    reason = "";
                }

                ModalDialog.showMessageDialog(getComponent(context, hostComponent),
                    i18n.getString(StringsProperties.IMAGEUI_CANNOTLOAD,
                        imageFileName, reason),
                    i18n.getString(StringsProperties.IMAGEUI_CANNOTLOADTITLE),
                    0);

                wbImage = null;
                return null;
            }
            else
            /* We have to check the cache size here. */
            if (context.getMediaCache().isCacheFull())
            {
                // The message reports how far the cache is over its limit. For example, a size of
                // 120 against a maximum of 100 reports 20.
                long overSize = context
                    .getMediaCache().getCacheSize() - context.getMediaCache().getMaxImageCache();
                // The image is deleted before the message is shown, so a cache that is too full
                // never keeps the rejected image.
                wbImage.delete();
                wbImage = null;

                ModalDialog.showMessageDialog(getComponent(context, hostComponent),
                    i18n.getString(StringsProperties.IMAGEUI_TOOBIG, new Long(overSize)),
                    i18n.getString(StringsProperties.IMAGEUI_TOOBIGTITLE),
                    0);
            }
        }
        return wbImage;
    }

    /**
     * Dialogs use the caller's host component when one is given, and otherwise the whiteboard
     * frame.
     */
    private static Component getComponent(WhiteboardContext context, Component host)
    {
        if (host == null)
        {
            return context.getFrame();
        }
        else
        {
            return host;
        }
    }
}
