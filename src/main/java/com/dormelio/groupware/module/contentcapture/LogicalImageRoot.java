package com.dormelio.groupware.module.contentcapture;

import com.dormelio.groupware.imps.ScalableComponent;
import com.dormelio.mediastream.imageprocessing.ImageUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Encapsulates a logical capture of an entire image based on a single root
 * container.  A root may be a frame, or a component.  The dirty components are
 * painted into an image.<br>
 * <p/>
 * This image is then compared to the last 'output' image, and tiles which are
 * changed are sent.<br>
 * <p/>
 * Each logical root has a lock which, when held, allows the image root to be
 * painted to an image.<br>
 * <p/>
 * Tile insertion acquires the tile cache lock.<br>
 * Tile queries and retrievals on cache state are under the tile cache
 * lock.<br>
 */
public class LogicalImageRoot
{
    private static final boolean SHOW_REPAINT = false;

    private static final boolean DEBUG_DISPLAY = false;
    private static final Dimension MIN_DIMENSION = new Dimension(1,1);
    /**
     * Fill colour for every newly allocated buffer, so areas nothing paints over start white
     * rather than black.
     */
    private static final Color CLEAR = Color.white;

    private Container commonRoot;
    private Dimension componentSize = new Dimension();

    /**
     * Last image whose tiles were sent. capturePixels caches its pixels and is set to null
     * whenever they must be read again from the image.
     */
    private BufferedImage captureImage = null;
    private int[] capturePixels = null;

    public Rectangle dirtyArea = null;
    public Container dirtyContainer;
    /**
     * Starts at Integer.MIN_VALUE so the first setDirtyUnion call always records its container. It
     * is reset to that value after each paint.
     */
    public int dirtyLevel = Integer.MIN_VALUE;
    /**
     * Only encoding 1 has a tile path in manageCurrentImage; with any other value, updates send no
     * tiles.
     */
    private byte encoding = 1;
    /**
     * The feed we're capturing.
     */
    private AttendeeService feed;

    /**
     * The image we paint to.
     */
    private BufferedImage imageBuffer = null;

    /**
     * Last size reported to the feed. setNewSize compares against it so the same size change is
     * not reported twice.
     */
    private Dimension lastSize = new Dimension();

    /**
     * The lock protecting the painted image.
     */
    private Object lock = new Object()
    {
    };
    /**
     * The logical root to capture from.
     */
    private Container logicalRoot;

    private Dimension outputSize = null;

    private Dimension logicalRootSize = new Dimension();

    /**
     * Guarded by its own monitor, separate from lock, for both inserts and lookups.
     */
    private TileCache tileCache = new TileCache();
    /**
     * The buffered image we will paint into.
     */
    private BufferedImage updateImage = null;
    /**
     * Sized to the whole updateImage. It is set to null whenever updateImage or capturePixels is
     * replaced, so it is reallocated at the matching size.
     */
    private int[] updatePixels = null;

    private ImageDialog currentDialog;
    /**
     * The dialog that shows the (lossless) base version of a dialog.
     */
    private ImageDialog baseImageDialog;
    /**
     * The dialog that shows the updated image.
     */
    private ImageDialog updateDialog;

    /**
     * Constructor
     *
     * @param logicalRoot the logical root
     * @param feed        the feed to feed to.
     */
    public LogicalImageRoot(Container logicalRoot, AttendeeService feed)
    {
        this.logicalRoot = logicalRoot;
        this.commonRoot = null;
        this.feed = feed;
    }

    /**
     * Disposes of this instance.
     */
    public void dispose()
    {
    }

    /**
     * Gets the common root of the logical image root.
     *
     * @return the root container of the dirty components.
     */
    public Container getCommonRoot()
    {
        if (commonRoot == null)
        {
            // Resolved once and cached, so later changes to the hierarchy are not picked up.
            commonRoot = ComponentRepaintManager.returnRoot(logicalRoot);
        }
        return commonRoot;
    }

    /**
     * Gets the lock for this root.
     *
     * @return the lock.
     */
    public Object getLock()
    {
        return lock;
    }

    /**
     * Gets the size of the component, which may be different from the image we
     * create.
     *
     * @return the component size.
     */
    public Dimension getComponentSize()
    {
        Dimension componentSize;
        boolean componentIsScalable = logicalRoot instanceof
                ScalableComponent;
        if (componentIsScalable)
        {
            ScalableComponent scalableComponent =
                    (ScalableComponent) logicalRoot;
            componentSize = scalableComponent.getUnscaledSize();
        }
        else
        {
            // logicalRootSize is only refreshed at the start of paintDirtyComponents, so before
            // the first paint this is 0x0. The field itself is returned, not a copy.
            componentSize = logicalRootSize;
        }
        return componentSize;
    }

    /**
     * Gets the output size, which may be different from the component size.
     *
     * @return the output size.
     */
    public Dimension getOutputSize()
    {
        // Copied because width and height are overwritten below, so the Dimension from
        // getComponentSize is never changed.
        Dimension componentSize = new Dimension(getComponentSize());
        if (AttendeeService.isImageSizeSet())
        {
            // Width is clamped first, then height, and each clamp scales the other axis to keep
            // the aspect ratio. Example: 1600x1200 with an 800x800 limit gives 800x600, and the
            // height check then leaves it unchanged. The int cast truncates, so the scaled axis
            // can lose up to one pixel.
            if (AttendeeService.getImageSize().width < componentSize.width)
            {
                double scaleWidth = (double) AttendeeService.getImageSize().width /
                        componentSize.width;
                componentSize.width = AttendeeService.getImageSize().width;
                componentSize.height = (int)(componentSize.height * (scaleWidth));
            }

            if (AttendeeService.getImageSize().height < componentSize
                .height)
            {
                double scaleHeight = (double) AttendeeService.getImageSize().height /
                        componentSize.height;
                componentSize.height = AttendeeService.getImageSize().height;
                componentSize.width = (int)(componentSize.width * (scaleHeight));
            }
        }
        return componentSize;
    }

    /**
     * Gets the logical root for this capture.
     *
     * @return the logical root.
     */
    public Container getLogicalRoot()
    {
        return logicalRoot;
    }

    /**
     * Adds the given rectangle to the dirty rectangle painted from
     * dirtyContainer.
     *
     * @param x         the dirty rectangle to add, in coordinates of
     *                  dirtyContainer.
     * @param y         the dirty rectangle to add, in coordinates of
     *                  dirtyContainer.
     * @param w         the dirty rectangle to add, in coordinates of
     *                  dirtyContainer.
     * @param h         the dirty rectangle to add, in coordinates of
     *                  dirtyContainer.
     * @param container the container the dirty components include.
     * @param level     the level of that container
     */
    public void setDirtyUnion(int x, int y, int w, int h, Container container,
                              int level)
    {
        synchronized (lock)
        {
            // translate to the root (top level dirty.)
            Rectangle rect = new Rectangle(x, y, w, h);
            // Dirty areas arrive in the coordinates of whichever container repainted. They are
            // stored in logicalRoot coordinates so they can be unioned.
            SwingUtilities.convertRectangle(container, rect, logicalRoot);
            // Clipped to the root's bounds so the union never reaches past the image painted
            // later.
            SwingUtilities.computeIntersection(0, 0, logicalRoot.getWidth(),
                                               logicalRoot.getHeight(), rect);
            if (dirtyArea == null)
            {
                dirtyArea = rect;
            }
            else
            {
                SwingUtilities.computeUnion(rect.x, rect.y, rect.width,
                                            rect.height, dirtyArea);
            }

            // keep the container with the highest level
            if (level > dirtyLevel)
            {
                dirtyContainer = container;
                dirtyLevel = level;
            }
        }
    }

    /**
     * Tells the component to paint its dirty components into an image and
     * sends the tiles that changed.
     */
    public void paintDirtyComponents()
    {
        // Set when imageBuffer is allocated. It forces a whole-image repaint, a new updateImage
        // and a rebuilt tile cache.
        boolean fullImage = false;
        Graphics2D paneGraphics;
        ScalableComponent scalableComponent = null;
        double scaleGraphicsX, scaleGraphicsY, scaleGraphics = 1;
        double scaleDirtyRectX, scaleDirtyRectY, scaleDirtyRect;

        Rectangle updateArea = new Rectangle();

        // The whole capture runs under the root lock, so setDirtyUnion calls wait until the dirty
        // area has been consumed and cleared.
        synchronized (lock)
        {
            // Taken before painting so every tile from this pass carries the same time.
            long frameTime = AttendeeService.sessionTime();
            if (this.dirtyArea == null)
            {
                return;
            }

            // Returning here leaves dirtyArea and dirtyLevel untouched, so the area stays pending
            // for a later call.
            if (dirtyArea.width < 0 || dirtyArea.height < 0)
            {
                return;
            }

            logicalRootSize = logicalRoot.getSize();
            // setup to create the image
            Dimension outputSize = getOutputSize();
            componentSize = getComponentSize();

            // BufferedImage rejects zero dimensions, so nothing is painted until the root has a
            // size. The dirty area is kept meanwhile.
            if (componentSize.width == 0 ||
                componentSize.height == 0)
            {
                return;
            }

            // add a scale factor for the compression (if any.)
            boolean componentIsScalable =
                    !componentSize.equals(logicalRootSize) &&
                    logicalRoot instanceof ScalableComponent;

            // create the buffered image...
            if (imageBuffer != null &&
                imageBuffer.getWidth() == componentSize.width &&
                imageBuffer.getHeight() == componentSize.height)
            {
                // Same size: the buffer is reused, and only the clipped dirty area is repainted
                // over its previous contents.
                paneGraphics = imageBuffer.createGraphics();
            }
            else
            {
                // New or resized buffer: it is cleared and painted completely, since it has no
                // earlier contents.
                imageBuffer = new BufferedImage(componentSize.width,
                                                componentSize.height,
                                                BufferedImage.TYPE_INT_RGB);
                paneGraphics = imageBuffer.createGraphics();
                paneGraphics.setColor(CLEAR);
                paneGraphics.fillRect(0, 0, componentSize.width, componentSize.height);
                fullImage = true;
            }

            if (componentIsScalable)
            {
                scalableComponent = (ScalableComponent) logicalRoot;
                // dirtyArea is in the scaled, on-screen coordinates of logicalRoot. Dividing by
                // the scale factors maps it onto the unscaled image.
                Rectangle unscaledDirty =
                    ImageUtilities.getScaledRect(dirtyArea, 1.0 /
                                                            scalableComponent.getScaleFactorX(),
                                                 1.0 /
                                                 scalableComponent.getScaleFactorY());
                if (!fullImage)
                {
                    paneGraphics.setClip(unscaledDirty);
                    // get the full area, in unscaled coordinates
                    unscaledDirty.setBounds(0, 0,
                                            componentSize.width,
                                            componentSize.height);
                }
                else
                {
                    // A fresh buffer was painted in full, so the whole component is marked dirty
                    // and sent.
                    dirtyArea.setBounds(0, 0,
                                        componentSize.width,
                                        componentSize.height);
                }

                // scale the graphics
                paneGraphics.setFont(logicalRoot.getFont());
                paneGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_ON);
                paneGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                              RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                paneGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                              RenderingHints.VALUE_INTERPOLATION_BICUBIC);

                ((ScalableComponent) logicalRoot).paintUnscaled(paneGraphics);
                // From here the root size is the unscaled size, so the output scale below is
                // computed against the image actually painted.
                logicalRootSize = componentSize;
            }
            else
            {
                if (!fullImage)
                {
                    paneGraphics.setClip(dirtyArea);
                }
                else
                {
                    // A fresh buffer was painted in full, so the whole component is marked dirty
                    // and sent.
                    dirtyArea.setBounds(0, 0,
                                        componentSize.width,
                                        componentSize.height);
                }

                paneGraphics.setFont(logicalRoot.getFont());
                logicalRoot.paint(paneGraphics);
            }

            paneGraphics.dispose();

            // well the components painted.  Copy the dirty components to the new
            // image, with the scale applied, if any.

            // did we scale by anything?
            scaleGraphicsX = outputSize.getWidth() *
                             componentSize.getWidth() /
                             (logicalRootSize.getWidth() *
                              logicalRootSize.getWidth());
            // componentSize equals logicalRootSize on both paths by now, so each factor reduces to
            // output / root. Example: a root 1600 wide with output 800 gives 0.5.
            scaleGraphicsY = outputSize.getHeight() *
                             componentSize.getHeight() /
                             (logicalRootSize.getHeight() *
                              logicalRootSize.getHeight());
            scaleDirtyRectX = outputSize.getWidth() /
                              logicalRootSize.getWidth();
            scaleDirtyRectY = outputSize.getHeight() /
                              logicalRootSize.getHeight();

            // Exactly 1 on both axes means no scaling. Otherwise the smaller factor is used for
            // both axes so the whole image fits the output.
            if (scaleGraphicsX == 1 && scaleGraphicsY == 1)
            {
                // zoomed back 1-1
                scaleDirtyRect = 1;
            }
            else
            {
                if (scaleGraphicsX > scaleGraphicsY)
                {
                    scaleGraphics = scaleGraphicsY;
                    scaleDirtyRect = scaleDirtyRectY;
                }
                else
                {
                    scaleGraphics = scaleGraphicsX;
                    scaleDirtyRect = scaleDirtyRectX;
                }
                // For scalable roots the per-axis values only decide, at the clip step, whether
                // dirtyArea is used unchanged. The clip rectangle itself uses scaleDirtyRect.
                if (componentIsScalable)
                {
                    double dirtyScaleX = scalableComponent.getScaleFactorX();
                    double dirtyScaleY = scalableComponent.getScaleFactorY();
                    scaleDirtyRectX = scaleGraphics * dirtyScaleX;
                    scaleDirtyRectY = scaleGraphics * dirtyScaleY;
                }
            }

            // adjust to whether we're upscaling
            if (scaleGraphics > 1)
            {
                // Without upscaling, the image is drawn 1:1 and the dirty area is not rescaled.
                if (!feed.allowUpscale())
                {
                    scaleGraphics = 1;
                    scaleDirtyRect = 1;
                }
            }

            // did the size change?
            if (updateImage == null ||
                fullImage ||
                outputSize.width > updateImage.getWidth() ||
                outputSize.height > updateImage.getHeight())
            {
                // Rebuilt when missing, after a full repaint, or when the output grew; a smaller
                // output keeps the larger image. updatePixels is dropped so it is resized to
                // match.
                updateImage = new BufferedImage(outputSize.width, outputSize.height,
                                                BufferedImage.TYPE_INT_RGB);
                paneGraphics = updateImage.createGraphics();
                paneGraphics.setColor(CLEAR);
                paneGraphics.fillRect(0, 0, outputSize.width, outputSize.height);
                paneGraphics.dispose();
                updatePixels = null;
            }

            // calculate clip for output image
            Rectangle rect;
            if (scaleDirtyRectX == 1 && scaleDirtyRectY == 1)
            {
                rect = dirtyArea;
            }
            else
            {
                // The origin is floored and the size ceiled plus one, so partly covered output
                // pixels are included. Example: scale 0.5, dirty x 3, width 5 gives x 1, width 4,
                // which covers 1.5 to 4.0.
                updateArea.setBounds(
                    (int) Math.floor(scaleDirtyRect * dirtyArea.x),
                    (int) Math.floor(scaleDirtyRect * dirtyArea.y),
                    (int) Math.ceil(scaleDirtyRect * dirtyArea.width) + 1,
                    (int) Math.ceil(scaleDirtyRect * dirtyArea.height) + 1
                    );
                rect = updateArea;
            }

            // When no scaling applies, rect is dirtyArea itself, so these writes change it; it is
            // cleared after this pass.
            if (rect.x < 0)
            {
                rect.x = 0;
            }
            if (rect.y < 0)
            {
                rect.y = 0;
            }
            // Capped at the image size, not at its bottom or right edge.
            // generateChangedTilesLossless intersects with the image bounds again.
            if (rect.height > updateImage.getHeight())
            {
                rect.height = updateImage.getHeight();
            }
            if (rect.width > updateImage.getWidth())
            {
                rect.width = updateImage.getWidth();
            }

            // now transform the output image into the buffered image.
            paneGraphics = updateImage.createGraphics();
            // Only pixels inside rect are rewritten; the rest of updateImage keeps the previous
            // frame.
            paneGraphics.setClip(rect);
            if (scaleGraphics != 1)
            {
                paneGraphics.scale(scaleGraphics, scaleGraphics);
            }
            paneGraphics.setFont(logicalRoot.getFont());
            paneGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);
            paneGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            paneGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                          RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            paneGraphics.drawImage(imageBuffer, 0, 0, null);

            // Java monitors are reentrant, and the enclosing block already holds lock.
            synchronized (lock)
            {
                manageCurrentImage(updateImage, rect, frameTime, fullImage);
            }

            // flush the dirty bounds
            dirtyArea = null;
            dirtyLevel = Integer.MIN_VALUE;
        }
    }

    /**
     * Encode the image into tiles, based on the tile size, and send the ones
     * that need sending.
     *
     * @param updateImage an updated image.
     * @param rect        the dirty rectangle of updateImage
     * @param frameTime   the time to set on the tiles
     * @param flushCache  flags whether to flush cached tile images
     */
    private void manageCurrentImage(BufferedImage updateImage, Rectangle rect,
                                    long frameTime,
                                    boolean flushCache)
    {
        Dimension outputSize = getOutputSize();

        // update the dimension
        setNewSize(false);

        // The size change above is reported before any tiles of this pass are sent. A full rebuild
        // happens on the first pass, after a full repaint, or when the output outgrew
        // captureImage; a smaller output reuses the larger image.
        if (captureImage == null ||
            flushCache ||
            (captureImage.getWidth() < outputSize.width ||
             captureImage.getHeight() < outputSize.height))
        {
            // invalidate the pixels
            capturePixels = null;
            // let's make sure we have the right size.
            Graphics paneGraphics;
            if (captureImage == null)
            {
                // initial image
                captureImage = new BufferedImage(outputSize.width,
                                                 outputSize.height,
                                                 BufferedImage.TYPE_INT_RGB);
                paneGraphics = captureImage.createGraphics();
                paneGraphics.setColor(CLEAR);
                paneGraphics.fillRect(0, 0, outputSize.width, outputSize.height);
                paneGraphics.setClip(0, 0, outputSize.width, outputSize.height);
                paneGraphics.drawImage(updateImage, 0, 0, null);
            }
            else
            {
                // let's get a better base image.
                BufferedImage newImage = new BufferedImage(outputSize.width,
                                                           outputSize.height,
                                                           BufferedImage.TYPE_INT_RGB);
                paneGraphics = newImage.createGraphics();
                paneGraphics.setColor(CLEAR);
                paneGraphics.fillRect(0, 0, outputSize.width, outputSize.height);
                paneGraphics.setClip(0, 0, outputSize.width, outputSize.height);
                paneGraphics.drawImage(updateImage, 0, 0, null);
                captureImage = newImage;
            }
            paneGraphics.dispose();

            // Case 1 falls through to an empty default, and other encodings send no tiles.
            switch (encoding)
            {
                // just generate ALL of the tiles for lossless compressions.
                case 1:
                    // encode all of the tiles.
                    regenerateAllTilesLossless(captureImage, frameTime);

                default:
            }
        }
        else
        {
            switch (encoding)
            {
                case 1:
                    generateChangedTilesLossless(captureImage,
                                                 updateImage, rect,
                                                 frameTime);
                default:
            }
        }
    }

    /**
     * Generate an 'update' for a lossless image: the pixels of the dirty
     * rectangle are compared to the current pixels, and every tile holding a
     * changed pixel is sent.
     *
     * @param current   the current captured image
     * @param update    the updated image
     * @param rect      the dirty rectangle of update
     * @param frameTime the time to set on the tiles
     */
    private void generateChangedTilesLossless(BufferedImage current,
                                              BufferedImage update,
                                              Rectangle rect,
                                              long frameTime)
    {
        HashSet tileNumberMap = new HashSet();
        LinkedList changedTiles = new LinkedList();
        int x, y;


        // capturePixels holds the last sent pixels and persists between passes. It is only reread
        // after being set to null, and updatePixels is then reallocated too.
        if (capturePixels == null)
        {
            capturePixels = new int[current.getWidth() * current.getHeight()];
            current.getRGB(0, 0, current.getWidth(), current.getHeight(),
                           capturePixels,
                           0,
                           current.getWidth());
            updatePixels = null;
        }

        if (updatePixels == null)
        {
            updatePixels = new int[update.getWidth() * update.getHeight()];
        }

        // get the pixels.
        rect = rect.intersection(new Rectangle(0, 0, update.getWidth(), update
            .getHeight()));

        // rect was intersected with update's bounds just above, so getRGB stays in range. Rows are
        // written with update's width as stride, so pixel (x, y) of rect lands at x + y *
        // update.getWidth().
        update.getRGB(rect.x, rect.y, rect.width, rect.height,
                      updatePixels, 0,
                      update.getWidth());

        Tile[] tileArray;
        synchronized (lock)
        {
            // Also bounded by current's size, which can be smaller than update after the output
            // shrinks.
            for (x = 0; x < rect.width && x < current.getWidth(); x++)
            {
                for (y = 0; y < rect.height && y < current.getHeight(); y++)
                {
                    // current is indexed in its own coordinates, offset by rect's origin.
                    int currentIndex = rect.x + x + (rect.y + y)
                                                    * current.getWidth();
                    int updateIndex = x + y * update.getWidth();

                    if (currentIndex >= capturePixels.length ||
                        updateIndex >= updatePixels.length)
                    {
                        System.err.println("index range: cur: " + currentIndex +
                                           ", len: " + capturePixels.length +
                                           ", update: " + updateIndex +
                                           ", len: " + updatePixels.length);
                    }

                    if (y < rect.height &&
                        x < rect.width &&
                        capturePixels[currentIndex] !=
                        updatePixels[updateIndex])
                    {
                        // Copying the new pixel keeps capturePixels equal to what has been sent,
                        // so the same change is not detected twice.
                        capturePixels[currentIndex] = updatePixels[updateIndex];

                        Integer tileNumber = new Integer(ImageUtilities
                                                             .getTileNumberFromPixel(x + rect.x, y + rect
                                                                 .y));
                        // One Tile per tile number, built from the first changed pixel found in
                        // that tile.
                        if (!tileNumberMap.contains(tileNumber))
                        {
                            tileNumberMap.add(tileNumber);
                            Tile newTile = new Tile(x + rect.x, y + rect.y, frameTime);
                            changedTiles.add(newTile);
                        }
                    }
                }
            }
            tileArray = new Tile[changedTiles.size()];
            tileArray = (Tile[]) changedTiles.toArray(tileArray);
        }
        // Tiles are filled from the whole capturePixels array, so each carries all of its current
        // pixels, not only the changed ones.
        fillTilePixels(tileArray, capturePixels, current.getWidth(), current.getHeight());
    }

    /**
     * This method runs through all of the tiles in our image and generates the
     * proper image messages.
     *
     * @param current the updated image when the tiles changed.
     * @param time    the time to request the tiles to be saved as
     */
    private void regenerateAllTilesLossless(BufferedImage current, long time)
    {
        // since we want to regenerate all tiles, clear the cache.
        tileCache.clear();

        int width = current.getWidth(),
            height = current.getHeight();

        if (capturePixels == null)
        {
            capturePixels = new int[width * height];
            current.getRGB(0, 0, width, height, capturePixels, 0, width);
            updatePixels = null;
        }

        // 16 pixel tiles, rounded up
        Tile[] tileArray = new Tile[(width + 15) / 16 *
                                    ((height + 15) / 16)];
        int tileIndex = 0;

        synchronized (lock)
        {
            // x outer, y inner: tiles are listed column by column, filling the array sized above.
            // Example: 100x50 gives 7 x 4 = 28 tiles.
            for (int x = 0; x < width; x += 16)
            {
                for (int y = 0; y < height; y += 16)
                {
                    // send all tiles
                    tileArray[tileIndex++] = new Tile(x, y, time);
                }
            }
            fillTilePixels(tileArray, capturePixels, width, height);
        }
    }

    /**
     * Each tile is filled from the full pixel array and cached before the batch is sent. If
     * sending throws IOException, the failure is printed and the next pass rebuilds the capture
     * image and sends every tile again.
     */
    private void fillTilePixels(Tile[] changedTiles,
                                int[] pixels,
                                int width,
                                int height)
    {
        try
        {
            synchronized (lock)
            {
                for (int i = 0; i < changedTiles.length; i++)
                {
                    changedTiles[i].setTileData(pixels, width, height);
                    synchronized (tileCache)
                    {
                        this.tileCache.addTile(changedTiles[i]);
                    }
                }
            }

            // Sent after the local lock block, but callers coming from paintDirtyComponents still
            // hold the root lock here.
            this.feed.sendImageTiles(changedTiles);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // the next pass rebuilds the capture image and sends all tiles
            captureImage = null;
            capturePixels = null;
        }
    }

    /**
     * Sends the current size, then the cached tiles column by column from the top left, then asks
     * for a repaint. A column stops at its first uncached tile, and the walk ends at the first
     * column whose top tile is uncached. The bounds use <=, so one step past each edge is also
     * looked up.
     */
    public void replayTiles(FeedSubscription subscription)
    {
        synchronized (lock)
        {
            Dimension outputSize = getOutputSize();

            // set the 1st new size
            subscription.setSizeChanged(outputSize);

            for (int x = 0; x <= outputSize.width;
                 x += 16)
            {
                boolean emitted = false;

                for (int y = 0; y <= outputSize.height;
                     y += 16)
                {
                    Integer tileNumber = new Integer(ImageUtilities
                                                         .getTileNumberFromPixel(x, y));
                    synchronized (tileCache)
                    {
                        if (tileCache.contains(tileNumber))
                        {
                            subscription.setTile(tileCache.
                                getTile(tileNumber));
                            emitted = true;
                        }
                        else
                        {
                            break;
                        }
                    }
                }

                if (!emitted)
                {
                    // no cached tile at the top of this column
                    break;
                }
            }
        }

        // refresh the subscription.
        subscription.requestRepaint(true);
        // Output starts only after the replay, outside the root lock.
        subscription.startOutput();
    }

    public byte getEncoding()
    {
        return this.encoding;
    }

    public Tile getTile(Integer tileNumber)
    {
        // Uses the same tileCache monitor as insertion in fillTilePixels.
        synchronized (tileCache)
        {
            return tileCache.getTile(tileNumber);
        }
    }

    public java.util.Set getTileSet(Integer crc)
    {
        synchronized (tileCache)
        {
            return tileCache.getTileSet(crc);
        }
    }

    /**
     * Returns the output size, or a minimal size if there is none yet.
     *
     * @return the output size.
     */
    public Dimension getSize()
    {
        Dimension outputSize = getOutputSize();

        // if we have a good answer, use that.
        if (outputSize.width > 0 && outputSize.height > 0)
        {
            // A copy, so callers may change it. The fallback MIN_DIMENSION is one shared 1x1
            // instance and must not be modified.
            return new Dimension(outputSize);
        }

        // otherwise, a dummy size for a smaller area.
        return MIN_DIMENSION;
    }

    /**
     * Stores a copy so later changes to the caller's Dimension have no effect; null clears it.
     */
    public void setOutputSize(Dimension outputSize)
    {
        if (outputSize == null)
        {
            this.outputSize = null;
        }
        else
        {
            this.outputSize = new Dimension(outputSize);
        }
    }

    /**
     * Only allowed before the first paint allocates imageBuffer, since tiles already cached and
     * sent use the earlier encoding.
     */
    public void setEncoding(byte encoding)
    {
        if (this.imageBuffer == null)
        {
            this.encoding = encoding;
        }
        else
        {
            throw new RuntimeException("Cannot set image encoding after" +
                                       " LogicalImageRoot has started.");
        }
    }

    /**
     * Sets this feed's new size.
     *
     * @param force whether to force the image.
     */
    private void setNewSize(boolean force)
    {
        Dimension outputSize = getOutputSize();

        // just check our last size
        if (force ||
            this.captureImage == null ||
            outputSize.getWidth() != lastSize.width ||
            outputSize.getHeight() != lastSize.height)
        {
            // Always reported when no capture image exists yet, so the first pass announces a
            // size. The copy keeps the Dimension given to the feed apart from later computations.
            lastSize = new Dimension(outputSize);
            this.feed.setSizeChanged(lastSize);
        }
    }

    /**
     * Gets a/the frame from the given container.
     *
     * @param container the container to find the frame of
     * @return null if the container is not in a (swing) frame
     */
    private static Frame getFrame(Container container)
    {
        // Walks up the parent chain and returns null when no ancestor is a Frame.
        if (container instanceof Frame)
        {
            return (Frame) container;
        }
        else if (container != null)
        {
            return getFrame(container.getParent());
        }
        return null;
    }

    /**
     * This class is a utility class for debugging that lets we see our painted
     * image.
     */
    class ImageDialog extends JDialog
    {
        Image img = null;

        JPanel displayPanel = new JPanel()
        {
            public void paint(Graphics g)
            {
                if (img != null)
                {
                    g.drawImage(img, 0, 0, null);
                }
            }
        };

        JLabel label = new JLabel();

        /**
         * Create a dialog to show a title in.
         *
         * @param frame the parent of this dialog
         * @param title the title of the dialog.
         */
        public ImageDialog(Frame frame, String title)
        {
            super(frame, title);
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(displayPanel, BorderLayout.SOUTH);
            getContentPane().add(label, BorderLayout.NORTH);
        }

        /**
         * Create a dialog to show a given title.
         *
         * @param container a container to find the frame of
         * @param title     the title to show for the dialog
         */
        public ImageDialog(Container container, String title)
        {
            this(getFrame(container), title);
        }

        /**
         * Repaint the image panel.
         *
         * @param x the upper-left x coordinate of the image rect.
         * @param y the upper-left y coordinate of the image rect.
         * @param w the width of the image rect dirty area
         * @param h the height of the image rect dirty area
         */
        public void repaintImg(int x, int y, int w, int h)
        {
            displayPanel.repaint(x, y, w, h);
        }

        /**
         * Repaint the specified image section.
         *
         * @param rect the dirty area, starting at 0,0
         */
        public void repaintImg(Rectangle rect)
        {
            displayPanel.repaint(rect.x, rect.y, rect.width, rect.height);
        }

        /**
         * Gets the display being used.
         *
         * @return the JPanel the image is displayed in.
         */
        public Container getDisplay()
        {
            return displayPanel;
        }

        /**
         * Sets the image in the display from the specified pixels.
         *
         * @param pixels the pixels to set.
         */
        public void setImg(int width, int height, int[] pixels)
        {
            // pixels is row-major with width as the row stride, so it must hold at least width *
            // height values.
            BufferedImage debugImage = new BufferedImage(width, height,
                                                         BufferedImage.TYPE_INT_RGB);
            debugImage.setRGB(0, 0, width, height, pixels, 0, width);
            setImg(debugImage);
        }

        /**
         * Sets the image being displayed by this object.
         *
         * @param img the image to set
         */
        public void setImg(Image img)
        {
            this.img = img;
            if (img != null)
            {
                // The label and size are updated on the event dispatch thread. The img field is
                // read again there, so the latest image set is the one shown.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Dimension newSize = ImageDialog.this.img == null ? new Dimension() :
                                            new Dimension(ImageDialog.this.img.getWidth(null),
                                                          ImageDialog.this.img.getHeight(null));
                        if (ImageDialog.this.img != null)
                        {
                            label.setText("Image: (" +
                                          ImageDialog.this.img.getWidth(null) + ", " +
                                          ImageDialog.this.img.getHeight(null) + ")");
                        }
                        else
                        {
                            label.setText("Null Image");
                        }

                        displayPanel.setPreferredSize(newSize);
                        pack();
                        repaint();
                    }
                });
            }
        }
    }
}
