/*
 * Displays an image's data as a thumbnail on a toggle button, and can animate GIFs that have more
 * than one frame. The constructor fits the image inside the corrected margin and works out a
 * drawing rectangle (x, y, width, height). It then builds an ImageObject, either from the raw GIF
 * bytes or from a decoded image, and wraps it in an Animation. paint draws the current animation
 * frame into that rectangle over the normal button and reports the render back to the animation.
 * imageUpdate and the Animation callbacks schedule repaints.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.platform.Platform;
import com.dormelio.util.TimedExecution;
import com.dormelio.util.image.gif.AnimationFrame;
import com.dormelio.util.image.gif.AnimationInstance;
import com.dormelio.util.image.gif.GifFile;
import com.dormelio.util.image.gif.ImageObject;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;

import javax.swing.JToggleButton;

/**
 * Image selection button
 */

public class ImageSelectionButton extends JToggleButton
{
    /**
     * When set, getCorrectedMargin falls back to insets of (8, 5, 5, 5) instead of 5 on every
     * side.
     */
    private static final boolean IS_MAC = Platform.getOS() == 202;

    private static final boolean MARGINS_OK = !IS_MAC || Platform.checkJavaVersion("1.6+");

    private static final TimedExecution timer = new TimedExecution();

    /**
     * Stays null for a button made with the no-argument constructor, so getData then returns null.
     */
    private ImageData data = null;

    private ImageObject imageObject;

    /**
     * x, y, width and height give the rectangle where paint draws the image, in button
     * coordinates; the constructor sets them.
     */
    private int x;

    private int y;

    private int width;

    private int height;

    private int frameIndex;
    
    /**
     * True only for a GIF with more than one frame; Animation.canAnimate reads it.
     */
    private boolean animate;
    
    /**
     * While this is null, paint draws only the plain button.
     */
    private AnimationInstance animationInstance = null;

    //---------------------------------------------------------
    /**
     * Create an empty ImageSelectionButton.
     */
    ImageSelectionButton()
    {
        // An empty button has no animation instance, so paint never draws an image on it.
        imageObject = null;
        x = y = width = height = 0;
        frameIndex = -1;
        animate = false;
    } // ImageSelectionButton()

    //---------------------------------------------------------
    /**
     * Create a new ImageSelectionButton.
     * 
     * @param data
     *            binary data for all frames of this image
     * @param width
     *            available width
     * @param height
     *            available height
     * @param name
     *            image name
     */
    public ImageSelectionButton(final ImageData data, int width, int height, String name)
    {
        setIcon(null);
        setPreferredSize(new Dimension(width, height));
        // data must be non-null, since it is used here before it is stored.
        setToolTipText(data.getToolTipString());
        
        this.data = data;
        frameIndex = 0;

        // scale image if necessary
        boolean scaled = false;

        Insets marge = getCorrectedMargin();
        int insetW = width - (marge.left + marge.right);
        int insetH = height - (marge.top + marge.bottom);

        // The extra 6 leaves 3 pixels on each side, and capping at the image size means small
        // images are never enlarged. Example: a 100x80 button with margins of 5 gives insetW 90
        // and insetH 70, so maxWidth = min(84, w).
        int maxWidth = Math.min(insetW - 6, data.getWidth());
        int maxHeight = Math.min(insetH - 6, data.getHeight());

        int w = data.getWidth();
        int h = data.getHeight();

        if (w > maxWidth || h > maxHeight) {
            // The smaller factor keeps the aspect ratio. Example: a 200x100 image with maxWidth 84
            // and maxHeight 64 gives factors 0.42 and 0.64, so 0.42 is used, and w = 84, h = 42.
            // The added 0.1 stops results like 83.9999 from truncating to 83.
            double scalingFactor = Math.min((double) maxWidth / w, (double) maxHeight / h);

            w = (int) (w * scalingFactor + 0.1);
            h = (int) (h * scalingFactor + 0.1);

            scaled = true;
        } // if

        // center the image within the button, based on the corrected margin
        this.x = marge.left + (insetW - w) / 2;
        // Continuing the example, x = 5 + (90 - 84) / 2 = 8 and y = 5 + (70 - 42) / 2 = 19.
        this.y = marge.top + (insetH - h) / 2;

        this.width = w;
        this.height = h;

        try {
            // GIFs are built from the original bytes so that every frame is kept, and they are not
            // pre-scaled; drawImage in paint scales them to width and height.
            if (data.getMimeType().equals("image/gif")) {
                this.imageObject = new ImageObject(new GifFile(data.getImageBytes(), name), name);            
                this.animate = imageObject.getFrameCount() > 1;
            }
            else {
                Image img = data.getImage();

                // Other formats are scaled once up front with SCALE_SMOOTH, and the full-size
                // image is flushed to release its pixel data.
                if (scaled) {
                    Image scaledImage = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
                    img.flush();
                    img = scaledImage;
                } // if

                this.imageObject = new ImageObject(img, name);            
                this.animate = false;
            }

            // Both branches get an Animation; a single-frame image just reports that it cannot
            // animate.
            this.animationInstance = new Animation(imageObject);
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
            // Restores the interrupt flag so the caller can still see it; animationInstance stays
            // null, so no image is painted.
            Thread.currentThread().interrupt();
        }
    } // ImageSelectionButton()

    //---------------------------------------------------------
    @Override
    public String toString()
    {
        return "ImageSelectionButton#" + hashCode() + ": " + width + "x" + height + " @ " + x + ","
                + y + (animate ? " animated" : "") + " data=" + data;
    } // toString()

    //---------------------------------------------------------
    /**
     * What margin should be used for layout? Returns the button's own margin if it
     * is valid, otherwise a reasonable default.
     * 
     * @return the margins to use for the button layout
     */
    public Insets getCorrectedMargin()
    {
        Insets margin = getMargin();

        // A margin is replaced if any side is negative or over 12, or if every side is zero. For
        // example, (2, 14, 2, 14) is rejected because 14 > 12.
        if (margin == null || margin.left < 0 || margin.right < 0 || margin.top < 0
                || margin.bottom < 0 || margin.left > 12 || margin.right > 12 || margin.top > 12
                || margin.bottom > 12 || margin.left == 0 && margin.right == 0 && margin.top == 0
                && margin.bottom == 0) {
            // margin not valid, replace with reasonable values
            if (IS_MAC) {
                margin = new Insets(8, 5, 5, 5);
            } else {
                margin = new Insets(5, 5, 5, 5);
            }
        }
        
        return margin;
    } // getCorrectedMargin()

    //---------------------------------------------------------
    public ImageData getData()
    {
        return data;
    } // getData()

    //---------------------------------------------------------
    public void flush()
    {
        if (imageObject != null) {
            imageObject.flush();
        } // if
    } // flush()

    //---------------------------------------------------------
    @Override
    public void paint(Graphics g)
    {
        // The button's background and border are painted first so that the image lands on top of
        // them.
        super.paint(g);
        
        if (animationInstance != null && imageObject != null) {        
            Image img = animationInstance.getAnimationFrame(imageObject).getImage();
            g.drawImage(img, x, y, width, height, this);
            // Reported after drawing so the animation instance can time the next frame from the
            // moment this one was rendered.
            animationInstance.imageRendered(imageObject);
        }
    } // paint()

    //---------------------------------------------------------
    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
    {
        long delay = -1;
        long remaining;
        
        if (animationInstance != null) {
            // Time until the next animation frame, clamped at zero; with no animation a default of
            // 100 ms is used.
            remaining = Math.max(0, animationInstance.getTimeRemaining());
        } else {
            remaining = 100;
        }

        // A complete frame or image repaints at once, partial pixels repaint within at most 100
        // ms, and any other flags cause no repaint.
        if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
            delay = 0;
        } // if
        else if ((infoflags & ImageObserver.SOMEBITS) != 0) {
            delay = Math.min(100, remaining);
        } // else if

        if (delay >= 0) {
            repaint(delay, 0, 0, getWidth(), getHeight());
        } // if

        // Returning false once ALLBITS or ABORT is seen stops further updates for this image.
        return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
    } // imageUpdate()

    //---------------------------------------------------------
    /**
     * Specialized GIF animation instance class for ImageSelectionButton.
     */
    class Animation extends AnimationInstance
    {
        //-----------------------------------------------------

        /**
         * Create an Animation instance.
         * 
         * @param imageObject
         *            underlying image object
         */
        Animation(ImageObject imageObject)
        {
            super(imageObject);
        } // Animation()

        //-----------------------------------------------------

        @Override
        protected boolean canAnimate()
        {
            // Shares the outer button's flag, so single-frame images never animate.
            return ImageSelectionButton.this.animate;
        } // canAnimate()

        //-----------------------------------------------------

        @Override
        protected void animate(int xOffset, int yOffset, int width, int height)
        {
            // Ignores the given region and repaints the whole button; paint then fetches the
            // current frame.
            ImageSelectionButton.this.repaint();
        } // animate()

        //-----------------------------------------------------

        @Override
        protected AnimationFrame getFrame()
        {
            // Delegates to the button's own animation instance, passing the button's image object.
            return ImageSelectionButton.this.animationInstance
                    .getAnimationFrame(ImageSelectionButton.this.imageObject);
        } // getFrame()

        // =====================================================
    } // class Animation

    // ===============================================================
} // class ImageSelectionButton
