package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

//---------------------------------------------------------------------
/**
 * A preview accessory for JFileChooser dialogs. Paints a miniature version of the
 * selected image, if it is an image file.
 */
public class ImagePreview
        extends JComponent
        implements ImageObserver, PropertyChangeListener, Runnable
{
    /** I18n utilities for this class. */
    static I18n i18n = I18n.create(new Object() {});

    /**
     * Style tokens are matched case-insensitively and separated by whitespace.
     */
    static final String BOLD_STYLE = "bold";
    static final String ITALIC_STYLE = "italic";
    static final String PLAIN_STYLE = "plain";

    static final int TEXT_SIZE;
    static final int TEXT_STYLE;
    static {
        // The localized size must be a plain integer; Integer.parseInt throws otherwise and the
        // class cannot initialize.
        TEXT_SIZE = Integer.parseInt(i18n.getString(StringsProperties.IMAGEPREVIEW_TEXTSIZE));
        TEXT_STYLE = parseStyle(i18n.getString(StringsProperties.IMAGEPREVIEW_TEXTSTYLE));
    } // static

    static final String BIG_MESSAGE;
    static final String ERROR_MESSAGE;
    static final String IO_ERROR_MESSAGE;
    static final String NO_PREVIEW_MESSAGE;
    static final String PREPARE_MESSAGE;
    static final String INTERRUPT_MESSAGE;
    static {
        BIG_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_BIGMESSAGE);
        ERROR_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_ERRORMESSAGE);
        IO_ERROR_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_IOERRORMESSAGE);
        NO_PREVIEW_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_NOPREVIEWMESSAGE);
        PREPARE_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_PREPAREMESSAGE);
        INTERRUPT_MESSAGE = i18n.getString(StringsProperties.IMAGEPREVIEW_INTERRUPTEDMESSAGE);
    } // static

    static final int BORDER = 3;
    static final int TEXT_BORDER = 8;

    Image previewImage = null;
    File previewFile = null;
    String message = null;
    Thread previewThread = null;

    //-----------------------------------------------------------------
    /**
     * Parse a style specification string and return the corresponding style code for
     * use with AWT Font creation. Style specification tokens are separated by white-
     * space. Recognized tokens are BOLD_STYLE, ITALIC_STYLE, and PLAIN_STYLE.
     *
     * @param s
     *            style specification string
     * @return encoded style value for use with AWT Font
     */
    public static int parseStyle(String s)
    {
        // Starts as Font.PLAIN (0), so an empty specification yields a plain style.
        int result = 0;

        // s must not be null; StringTokenizer rejects a null string.
        StringTokenizer parser = new StringTokenizer(s);

        while (parser.hasMoreTokens()) {
            String token = parser.nextToken();

            if (token.equalsIgnoreCase(BOLD_STYLE)) {
                result |= Font.BOLD;
            } else if (token.equalsIgnoreCase(ITALIC_STYLE)) {
                result |= Font.ITALIC;
            } else if (token.equalsIgnoreCase(PLAIN_STYLE)) {
                // PLAIN clears earlier bits instead of adding to them, so token order matters:
                // "bold plain" gives PLAIN, while "plain bold" gives BOLD.
                result = Font.PLAIN;
            } else {
                // Unknown tokens are logged and otherwise ignored.
                LogSupport.message(ImagePreview.class, "parseStyle", "Invalid style token: "
                        + token);
            }
        }

        return result;
    } // parseStyle()

    //-----------------------------------------------------------------
    /**
     * Create a new ImagePreview using the specified JFileChooser. The new ImagePreview
     * adds itself to the PropertyChangeListener list of fc, and can then be treated as
     * a preview accessory component for that JFileChooser.
     *
     * @param fc
     *            the JFileChooser to track
     * @param w
     *            width of this preview component
     * @param h
     *            height of this preview component
     */
    public ImagePreview(JFileChooser fc, int w, int h)
    {
        setPreferredSize(new Dimension(w, h));
        fc.addPropertyChangeListener(this);
    } // ImagePreview()

    //-----------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();

        //if the directory changed, don't show an image.
        if (prop.equals(JFileChooser.FILE_VIEW_CHANGED_PROPERTY)
                || prop.equals(JFileChooser.CHOOSABLE_FILE_FILTER_CHANGED_PROPERTY)
                || prop.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)) {
            dispose();
        }

        //If the file changed, show the image of that file.
        if (isShowing()
                && (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) || prop
                        .equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY))) {
            File[] files = null;

            if (prop.equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
                files = (File[]) e.getNewValue();
            } else {
                File f = (File) e.getNewValue();

                if (f != null) {
                    files = new File[] {
                        f,
                    };
                }
            }

            // Only a single selected file is previewed. Files are compared by reference, so an
            // equal but distinct File object restarts loading.
            if (files != null && files.length == 1 && files[0] != previewFile) {
                // Must come before the assignment below, because dispose() sets previewFile to
                // null.
                dispose();
                previewFile = files[0];

                synchronized (this) {
                    // Directories and files that no longer exist start no worker.
                    if (previewFile != null && previewFile.isFile()) {
                        message = PREPARE_MESSAGE;
                        // The new thread object is the token that run() compares against
                        // previewThread to learn whether it has been superseded.
                        previewThread = new WorkerThread(this, "Image Loading Preview");
                        // Daemon, so a slow decode never keeps the JVM alive.
                        previewThread.setDaemon(true);
                        previewThread.start();
                    }
                }
            }
        }

        repaint();
    } // propertyChange()

    //-----------------------------------------------------------------
    /**
     * If this component is hidden, stop any active preview loading and dispose of any
     * current preview image. The actual implementation is in the dispose() method, so
     * that it can be called externally.
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Changes the component's own visibility and, when hiding, releases loading state.
        super.setVisible(visible);
        if (!visible) {
            dispose();
        } // if
    } // setVisible()

    //-----------------------------------------------------------------
    /**
     * Stop any active preview loading and dispose of any current preview image.
     */
    public void dispose()
    {
        synchronized (this) {
            // Setting previewThread to null is what makes a running worker discard its result. The
            // interrupt is only a request.
            if (previewThread != null) {
                previewThread.interrupt();
                previewThread = null;
            } // if

            if (previewImage != null) {
                previewImage.flush();
                previewImage = null;
            } // if

            // The last status text is cleared along with the file.
            message = null;
            previewFile = null;
        } // synchronized
    } // dispose()

    //-----------------------------------------------------------------
    /**
     * Load the specified image file into an Image object.
     *
     * @param file
     *            the File to load from
     * @param width
     *            the available width
     * @param height
     *            the available height
     * @return an Image object for the loaded file, or a String containing an error
     *         message if the file cannot be loaded
     */
    private Object loadPreviewImage(File file, int width, int height)
    {
        Image image = null;
        FileInputStream fis = null;

        if (file == null || !file.isFile()) {
            return NO_PREVIEW_MESSAGE;
        }

        // files over 2 MB are not previewed
        if (file.length() > 2097152L) {
            return BIG_MESSAGE;
        }

        try {
            // A null MIME type raises NullPointerException, which the RuntimeException handler
            // turns into ERROR_MESSAGE.
            if (Platform.getMimeType(file).equals("image/gif")) {
                image = Toolkit.getDefaultToolkit().createImage(file.getPath());
            } else {
                image = ImageSupport.loadImage(file);
            } // else

            if (image == null) {
                return ERROR_MESSAGE;
            } else if (!ImageSupport.waitForImage(image)) {
                image.flush();
                return NO_PREVIEW_MESSAGE;
            } // else

            int w = image.getWidth(this);
            int h = image.getHeight(this);

            // A negative width or height means the dimension is still unknown.
            if (w < 0 || h < 0) {
                return NO_PREVIEW_MESSAGE;
            } else if (w * h <= ImageSupport.getMaxPixels()) {
                return image;
            } else {
                return BIG_MESSAGE;
            } // else
        } // try
        catch (ImageSupport.OversizeImageException ox) {
            return BIG_MESSAGE;
        } // catch
        catch (OutOfMemoryError oome) {
            // Asks the JVM to reclaim memory from the partial decode and reports an error instead
            // of letting the Error escape the worker.
            System.gc();
            LogSupport.message(this, "loadPreviewImage", Debug.getStackTrace(oome));
            return ERROR_MESSAGE;
        } // catch
        catch (IOException iox) {
            LogSupport.message(this, "loadPreviewImage", "Error loading image: "
                    + Debug.getStackTrace(iox));
            return ERROR_MESSAGE;
        } // catch
        catch (ImageSupport.UnsupportedImageDataTypeOrContentException rtx) {
            // This is logged only when the image-load debug flag is on.
            if (WhiteboardDebug.IMAGELOAD.show()) {
                LogSupport.message(this, "loadPreviewImage", "Error loading image: "
                        + Debug.getStackTrace(rtx));
            } // if
            return ERROR_MESSAGE;
        } // catch
        catch (RuntimeException rtx) {
            LogSupport.message(this, "loadPreviewImage", "Error loading image: "
                    + Debug.getStackTrace(rtx));
            return ERROR_MESSAGE;
        } // catch
        catch (Throwable t) {
            // The final catch-all makes every failure return a message string, so callers never
            // see an exception.
            LogSupport.exception(this, "loadPreviewImage", t, true);
            return ERROR_MESSAGE;
        } // catch
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable t) { /* Nothing - too bad. */
                } // catch
            } // if
        } // finally
    } // loadPreviewImage()

    //-----------------------------------------------------------------
    /**
     * The code run by the preview thread. Load the current preview file into an Image,
     * and substitute this for any previously displayed image if this thread is still
     * valid. The thread may have been replaced by a subsequent change of active image
     * file selection before we have a chance to get here. If this happens, we just
     * abandon the work.
     */
    @Override
    public void run()
    {
        try {
            File f = null;

            // Checked under the lock: a later selection may already have replaced this worker
            // before it started.
            synchronized (this) {
                if (Thread.currentThread() != previewThread) {
                    return; // replaced by a successor worker thread
                } // if

                // previewFile is snapshotted because propertyChange or dispose may change it while
                // loading runs.
                f = previewFile;
            } // synchronized

            // Loading runs outside the lock so painting and selection changes are not blocked
            // during the decode.
            Object result = loadPreviewImage(f, getSize().width - (2 * BORDER),
                    getSize().height - (2 * BORDER));

            synchronized (this) {
                // Rechecked after loading. A superseded worker flushes its image to free memory
                // and publishes nothing.
                if (Thread.currentThread() != previewThread) {
                    if (result instanceof Image) {
                        ((Image) result).flush();
                    } // if

                    return; // replaced by a successor worker thread
                } // if

                // Clearing previewThread marks loading as finished for this selection.
                previewThread = null;

                // The previous image is flushed before it is replaced.
                if (previewImage != null) {
                    previewImage.flush();
                    previewImage = null;
                } // if

                if (result == null) {
                    message = null;
                } else if (result instanceof Image) {
                    // message is left as PREPARE_MESSAGE here; paintComponent clears it once the
                    // image draws completely.
                    previewImage = (Image) result;
                } else {
                    message = result.toString();
                } // else
            } // synchronized
        } // try
        catch (Throwable t) {
            synchronized (this) {
                // Only the current worker reports the failure. dispose() clears thread, image and
                // file first, and the message is set afterwards so it survives. A superseded
                // worker returns without repainting.
                if (Thread.currentThread() == previewThread) {
                    dispose();
                    message = ERROR_MESSAGE;
                } // if
                else {
                    return;
                } // else
            } // synchronized
        } // catch

        // This runs on the worker thread, so the repaint is posted to the Swing event thread.
        SwingRunnerSupport.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                repaint();
            } // run()
        });
    } // run()

    //-----------------------------------------------------------------
    /**
     * Paint the preview image, if there is one. If not, paint the background and any
     * current status message.
     */
    @Override
    public void paintComponent(java.awt.Graphics g)
    {
        // Holds the lock so the worker cannot swap or flush previewImage in the middle of a paint.
        synchronized (this) {
            Insets ins = getInsets();
            int componentWidth = getWidth() - ins.left - ins.right;
            int componentHeight = getHeight() - ins.top - ins.bottom;

            int imageWidth = -1;
            int imageHeight = -1;

            if (previewImage != null) {
                imageWidth = previewImage.getWidth(this);
                imageHeight = previewImage.getHeight(this);
            } // if

            // Dimensions stay -1 when there is no image or they are not known yet; that case
            // paints the background and message instead.
            if (imageWidth > 0 && imageHeight > 0) {
                int paintWidth = imageWidth;
                int paintHeight = imageHeight;
                int imageX = (componentWidth - imageWidth) / 2;
                int imageY = (componentHeight - imageHeight) / 2;
                boolean displayGood;

                // An image that fits with at least BORDER on each side is drawn at natural size,
                // centered. For example, a 100x80 image in 200x150 is drawn at 50,35.
                if (imageX >= BORDER && imageY >= BORDER) {
                    displayGood =
                            g.drawImage(previewImage, ins.left + imageX, ins.top + imageY, this);
                } else {
                    // Otherwise it is scaled uniformly by the smaller ratio. For example, a target
                    // of 194x144 and an image of 400x200 give ratios 0.485 and 0.72, so the image
                    // is painted at 194x97.
                    int targetWidth = componentWidth - (2 * BORDER);
                    int targetHeight = componentHeight - (2 * BORDER);

                    double scaleWidth = (double) targetWidth / imageWidth;
                    double scaleHeight = (double) targetHeight / imageHeight;

                    if (scaleWidth < scaleHeight) {
                        paintWidth = (int) (scaleWidth * imageWidth);
                        paintHeight = (int) (scaleWidth * imageHeight);
                    } // if
                    else {
                        paintWidth = (int) (scaleHeight * imageWidth);
                        paintHeight = (int) (scaleHeight * imageHeight);
                    } // else

                    imageX = (componentWidth - paintWidth) / 2;
                    imageY = (componentHeight - paintHeight) / 2;

                    displayGood =
                            g.drawImage(previewImage, ins.left + imageX, ins.top + imageY,
                                    paintWidth, paintHeight, this);

                    // The black frame is drawn only around scaled images.
                    g.setColor(Color.black);
                    g.drawRect(ins.left, ins.top, componentWidth - 1, componentHeight - 1);
                } // else

                // drawImage returns false while pixels are still arriving; the tooltip stays empty
                // until a complete draw.
                if (displayGood) {
                    message = null;

                    // The annotation reports the original image size, not the painted size.
                    String anno =
                            i18n.getString(StringsProperties.IMAGEPREVIEW_SIZEANNOTATION, new Integer(
                                    imageWidth), new Integer(imageHeight));

                    // Avoids resetting an identical tooltip on every paint.
                    if (!anno.equals(getToolTipText())) {
                        setToolTipText(anno);
                    } // if
                } // if
                else {
                    setToolTipText(null);
                } // else
            } // if
            else {
                setToolTipText(null);

                g.setColor(getBackground());
                g.fillRect(ins.left, ins.top, componentWidth, componentHeight);

                if (message != null) {
                    Font f = getFont().deriveFont(TEXT_STYLE, TEXT_SIZE);
                    paintMessage(g, f, message, ins.left, ins.top, componentWidth, componentHeight);
                } // if
            } // else
        } // synchronized
    } // paintComponent()

    //-----------------------------------------------------------------
    /**
     * Paint a message string, wrapped across multiple lines as needed, into a specified
     * available space to indicate the status of the currently labelled file.
     */
    private void paintMessage(Graphics g, Font f, String text, int x, int y, int w, int h)
    {
        FontMetrics fm = g.getFontMetrics(f);
        // Wrapping leaves TEXT_BORDER on each side; a width of 200 wraps at 184.
        String[] lines = breakLines(text, fm, w - (2 * TEXT_BORDER));

        g.setFont(f);
        g.setColor(Color.black);

        // Centers the block vertically. It is clamped to 0, so text taller than the area starts at
        // the top.
        int vIndent = (h - (lines.length * fm.getHeight())) / 2;

        if (vIndent < 0) {
            vIndent = 0;
        }

        // dY is the baseline of the first line.
        int dY = fm.getAscent() + vIndent;
        int ix = 0;

        // Lines whose baseline would fall past the bottom are not drawn.
        while (ix < lines.length && dY < h) {
            int hIndent = (w - fm.stringWidth(lines[ix])) / 2;

            if (hIndent < 0) {
                hIndent = 0;
            }

            g.drawString(lines[ix], x + hIndent, y + dY);
            dY += fm.getHeight();
            ix++;
        }
    } // paintMessage()

    //-----------------------------------------------------------------
    /**
     * Break a long message string up into multiple individual lines that will fit, word
     * break, within the specified maximum width, using the specified font metrics. If
     * the input message contains any newline characters, each of the sub-strings will
     * be word-wrapped separately -- that is, a newline will always break the line.
     */
    private String[] breakLines(String message, FontMetrics fm, int width)
    {
        ArrayList lines = new ArrayList();
        // Empty tokens are skipped, so consecutive newlines produce no blank lines.
        StringTokenizer parser = new StringTokenizer(message, "\n");

        while (parser.hasMoreTokens()) {
            String text = parser.nextToken().trim();

            int strWidth = fm.stringWidth(text);

            // A line that already fits is kept whole.
            if (strWidth <= width) {
                lines.add(text);
                continue;
            }

            int breakPos = -1;
            int contPos = -1;
            int startPos = 0;
            char[] chars = text.toCharArray();

            for (int pos = 0; pos < chars.length; pos++) {
                if (Character.isWhitespace(chars[pos]) && pos > 0) {
                    // breakPos marks the start of a whitespace run and contPos the first character
                    // after it; the next line resumes there.
                    breakPos = pos++;

                    while (pos < chars.length && Character.isWhitespace(chars[pos])) {
                        pos++;
                    }

                    contPos = pos;
                } else {
                    // Width of the text from startPos through pos inclusive.
                    int posWidth = fm.charsWidth(chars, startPos, pos - startPos + 1);

                    if (posWidth > width) {
                        // Breaks at the last whitespace when there is one; otherwise the word is
                        // split just before pos.
                        if (breakPos > 0) {
                            lines.add(new String(chars, startPos, breakPos - startPos));
                            startPos = contPos;
                            breakPos = -1;
                            contPos = -1;
                        } else {
                            lines.add(new String(chars, startPos, pos - startPos));
                            startPos = pos;
                        }
                    }
                }
            }

            // Whatever remains after the last break becomes the final line.
            if (startPos < chars.length) {
                lines.add(new String(chars, startPos, chars.length - startPos));
            }
        }

        return (String[]) lines.toArray(new String[lines.size()]);
    } // breakLines()

    //-----------------------------------------------------------------
    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
    {
        synchronized (this) {
            // Notifications for any image other than the current one flush it and stop further
            // updates. While previewImage is null, updates are still accepted.
            if (previewImage != null && img != previewImage) {
                img.flush();
                return false; // image replaced by successor - not interested
            } // if

            // FRAMEBITS covers each completed animation frame, ALLBITS a completed still image.
            if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0
                    && previewImage != null) {
                repaint();
            } // if

            // Returns true, asking for more updates, until the image is complete.
            return (infoflags & ImageObserver.ALLBITS) == 0;
        } // synchronized
    } // imageUpdate()

    // ================================================================
} // class ImagePreview
