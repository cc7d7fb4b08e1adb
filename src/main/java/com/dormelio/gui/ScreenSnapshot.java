package com.dormelio.gui;

import com.dormelio.platform.Platform;
import com.dormelio.util.log.LogSupport;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/**
 * Screen snapshot of a desktop area, composited from the captures of all
 * screen devices it covers.
 */
public class ScreenSnapshot
{
   /**
    * The platform codes compared here come from Platform.getPlatform(); only IS_VIRTUAL_SPACE and
    * MAC_BOT_BUG are read by the capture code.
    */
   private static final boolean IS_MAC      = Platform.getPlatform() == 2;
   private static final boolean IS_WIN      = Platform.getPlatform() == 1;
   private static final boolean IS_VIRTUAL_SPACE = (IS_MAC || IS_WIN);
   /**
    * When true, compositeAllScreens uses one robot per device with device-relative coordinates,
    * even where IS_VIRTUAL_SPACE is also true.
    */
   private static final boolean MAC_BOT_BUG = IS_MAC;

   private static boolean isOK    = true;
   /**
    * Shared by all instances. It is set after an out-of-memory failure, and the next
    * captureAllScreens call runs System.gc() once before allocating.
    */
   private static boolean forceGC = false;

   private BufferedImage image;
   private Rectangle bounds;
   private long timeStamp;

   /**
    * Create an empty screen snapshot, which has empty bounds until a
    * snapshot is actually taken.
    */
   public ScreenSnapshot()
   {
      image = null;
      bounds = new Rectangle();
      timeStamp = 0;
   }

   // toString
   //------------------------------------------------------------------------
   /**
    * Return a string representation of this screen snapshot object.
    *
    * @return String that encapsulates all the attributes of this object
    */
   public String toString()
   {
      return getClass().getName() +
             " time=" + timeStamp + " (" + (System.currentTimeMillis() - timeStamp) + " msec ago)" +
             " bounds=" + bounds +
             " image=" + image;
   }

   // isAvailable
   //------------------------------------------------------------------------
   /**
    * This <i>static</i> method informs the caller whether screen snapshot
    * capabilities are available on this machine. If it returns false, then
    * you will not be able to use the screen snapshot service.
    *
    * @return true if screen snapshots are available for use
    */
   public static boolean isAvailable()
   {
      return isOK;
   }

   // hasSnapshot
   //------------------------------------------------------------------------
   /**
    * See if a snapshot has been taken by this object.
    *
    * @return true of a snapshot has been taken
    */
   public boolean hasSnapshot()
   {
      // Both parts must hold: clear() and a failed capture reset the bounds and the image
      // together.
      return !bounds.isEmpty() && image != null;
   }

   // getBounds
   //------------------------------------------------------------------------
   /**
    * Get the bounding rectangle of the snapshot taken. This will be an
    * empty rectangle if the empty constructor has been used and a snapshot
    * has not yet been taken.
    *
    * @return the actual bounds enclosing the snapshot taken
    */
   public Rectangle getBounds()
   {
      // Returns the internal rectangle, not a copy. Changing it changes what hasSnapshot and
      // getImage see.
      return bounds;
   }

   // getSnapTime
   //------------------------------------------------------------------------
   /**
    * Get the time the latest snapshot was taken.
    *
    * @return time in millis (or 0 if no snapshot has been taken)
    */
   public long getSnapTime()
   {
      return timeStamp;
   }

   // clear
   //------------------------------------------------------------------------
   /**
    * Clear out the snapshot, discarding the current image so that a new one may
    * be taken if necessary.
    */
   public void clear()
   {
      // Reset in place, so a rectangle obtained earlier from getBounds also reads as empty.
      bounds.setBounds(0, 0, 0, 0);

      if (image != null)
      {
         // Flushing releases cached image resources before the reference is dropped.
         image.flush();
      }

      image = null;
      timeStamp = 0;
   }

   // takeSnapshot
   //------------------------------------------------------------------------
   /**
    * Take a screen snapshot for the desktop bounds.
    *
    * @return true if the snapshot was taken successfully
    */
   public boolean takeSnapshot()
   {
      return takeSnapshot(GuiUtils.getDesktopBounds());
   }

   // takeSnapshot
   //------------------------------------------------------------------------
   /**
    * Take a screen snapshot for the specified bounds.
    *
    * @param area bounding rectangle for the screen area to take snapshot of
    *
    * @return true if the snapshot was taken successfully
    */
   public boolean takeSnapshot(Rectangle area)
   {
      boolean success = false;

      try
      {
         BufferedImage oldImg = image;

         BufferedImage newImage = null;
         newImage = captureAllScreens(area);
         // A null capture leaves the previous image, bounds and time untouched. Only an exception
         // discards them, through clear().
         if (newImage == null) return false;

         image = newImage;
         bounds.setBounds(area);
         success = true;
         timeStamp = System.currentTimeMillis();
         // The old image is flushed only after the new one is installed, so the object never holds
         // a flushed image.
         if (oldImg != null)
         {
            oldImg.flush();
         }
      }
      catch (Exception ex)
      {
         // An empty or zero-sized area makes the BufferedImage constructor throw, which ends up
         // here and wipes any earlier snapshot.
         clear();
         success = false;
         LogSupport.exception(this, "takeSnapshot", ex, true, "area=" + area);
      }

      return success;
   }

   // getImage
   //------------------------------------------------------------------------
   /**
    * Get the snapshot image taken.
    *
    * @return Img if a snapshot exists, or NULL if it does not (or is empty)
    */
   public Image getImage()
   {
      return (bounds.isEmpty() || image == null ? null : image);
   }

   // getImage
   //------------------------------------------------------------------------
   /**
    * Get a subimage out of the full image. This uses the specified rectangle
    * to determine the subimage to search for. If there is no intersection,
    * then this will return a NULL, but be careful, this should only happen
    * once there is such a snapshot...don't check until you know you have a
    * snapshot bounds...So, if no snapshot formed, still returns NULL (but
    * that's different than no intersection!!!).
    *
    * @param area The bounding rectangle to get the area to
    *
    * @return Img if a snapshot exists, or NULL if it does not (or is empty)
    */
   public Image getImage(Rectangle area)
   {
      Image img = null;
      if (!bounds.isEmpty() && image != null)
      {
         // Area is in the same desktop coordinates as bounds.
         Rectangle clip = bounds.intersection(area);
         if (clip.isEmpty())
         {
            return null;
         }

         // Covering the whole snapshot returns the full image itself rather than a subimage.
         if (clip.equals(bounds))
         {
            return image;
         }

         Point loc = bounds.getLocation();
         // Converts to image-relative coordinates. For example, bounds at (100,50) and area
         // (150,60,20,20) give a clip of (50,10,20,20).
         clip.translate(-loc.x, -loc.y);
         // The subimage shares pixel data with the full image, so flushing or clearing affects it
         // too.
         img = image.getSubimage(clip.x, clip.y, clip.width, clip.height);
      }
      return img;
   }

   // getScaledImage
   //------------------------------------------------------------------------
   /**
    * Get a scaled image out of the full image taken. This uses the specified
    * rectangle to determine the subimage to search for. If there is no
    * intersection, then this will return a NULL, but be careful, this should
    * only happen once there is such a snapshot...don't check until you know
    * you have a snapshot bounds...So, if no snapshot formed, still returns
    * NULL (but that's different than no intersection!!!). This version will
    * scale down the image by averaging uniformly sized blocks of color.
    *
    * @param area The bounding rectangle to get the area to
    * @param width The width of the image to return
    * @param height The height of the image to return
    *
    * @return Img if a snapshot exists, or NULL if it does not (or is empty)
    */
   public Image getScaledImage(Rectangle area, int width, int height)
   {
      return getScaledImage(area, width, height, false);
   }

   // getScaledImage
   //------------------------------------------------------------------------
   /**
    * Get a scaled image out of the full image taken. This uses the specified
    * rectangle to determine the subimage to search for. If there is no
    * intersection, then this will return a NULL, but be careful, this should
    * only happen once there is such a snapshot...don't check until you know
    * you have a snapshot bounds...So, if no snapshot formed, still returns
    * NULL (but that's different than no intersection!!!).
    *
    * @param area The bounding rectangle to get the area to
    * @param width The width of the image to return
    * @param height The height of the image to return
    * @param optimize If true, uses faster scaling algorithm (will not perform
    *                 any averaging over blocks of pixels)
    *
    * @return Img if a snapshot exists, or NULL if it does not (or is empty)
    */
   public Image getScaledImage(Rectangle area, int width, int height, boolean optimize)
   {
      if (!bounds.isEmpty() && image != null)
      {
         Rectangle clip = bounds.intersection(area);
         if (clip.isEmpty()) return null;

         Point loc = bounds.getLocation();
         clip.translate(-loc.x, -loc.y);

         // Non-positive target sizes yield null, which is the same result as no snapshot.
         if (width <= 0 || height <= 0) return null;

         BufferedImage srcImage = image;
         if (srcImage == null) return null;

         int pix = 0;
         int[] pixels = new int[width * height];

         // The scale is source pixels per output pixel. For example, a clip 1000 wide scaled to
         // 250 gives xScale 4.0.
         double xScale = (double) clip.width / (double) width;
         double yScale = (double) clip.height / (double) height;

         for (int y = 0; y < height; y++)
         {
            double yImg  = (double) y * yScale;

            // Row and column starts are rounded to the nearest source pixel.
            int yi = Math.min((int) (yImg + 0.5), clip.height - 1);

            for (int x = 0; x < width; x++)
            {
               double xImg  = (double) x * xScale;
               int xi  = Math.min((int) (xImg + 0.5), clip.width - 1);
               int val = 0;

               if (optimize)
               {
                  // Fast path samples one source pixel per output pixel, with no averaging.
                  val = srcImage.getRGB(clip.x + xi, clip.y + yi);
               }
               else
               {
                  // The block ends at the next output pixel's rounded start. For x=10 at scale
                  // 4.0, xi=40 and xx=44, so 4 columns are averaged.
                  int xx = (int) (((double) (x + 1) * xScale) + 0.5);

                  // Clamp so the block never reads past the clip. For the last column (x=249),
                  // xx=1000 becomes 999, and only 3 columns are averaged.
                  if (xx >= clip.width)
                  {
                     xx = clip.width - 1;
                  }

                  int yy = (int) (((double) (y + 1) * yScale) + 0.5);

                  if (yy >= clip.height)
                  {
                     yy = clip.height - 1;
                  }

                  int xAvg  = xx - xi;
                  int yAvg  = yy - yi;

                  // When enlarging (scale below 1), blocks would be empty, so each output pixel
                  // takes at least one source pixel.
                  if (xAvg < 1)
                  {
                     xAvg = 1;
                  }

                  if (yAvg < 1)
                  {
                     yAvg = 1;
                  }

                  int   count = xAvg * yAvg;
                  int   red   = 0;
                  int   green = 0;
                  int   blue  = 0;

                  for (int iy = 0; iy < yAvg; iy++)
                  {
                     for (int ix = 0; ix < xAvg; ix++)
                     {
                        // Alpha is ignored. Only the 8-bit red, green and blue channels are
                        // summed.
                        int cur = srcImage.getRGB(clip.x + xi + ix, clip.y + yi + iy);
                        red += ((cur >> 16) & 255);
                        green += ((cur >> 8) & 255);
                        blue += ((cur) & 255);
                     }
                  }

                  // Adding count/2 rounds to the nearest value instead of truncating. For example,
                  // 16 samples summing 2040 give (2040+8)/16 = 128.
                  red = ((red + (count / 2)) / count) & 255;
                  green = ((green + (count / 2)) / count) & 255;
                  blue = ((blue + (count / 2)) / count) & 255;
                  val = 0xFF000000 | (red << 16) | (green << 8) | blue;
               }

               pixels[pix++] = val;
            }
         }

         // The result is a new opaque image, independent of the snapshot's pixel data.
         BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
         result.setRGB(0, 0, width, height, pixels, 0, width);

         return result;
      }
      else
      {
         return null;
      }
   }

   // captureAllScreens
   //------------------------------------------------------------------------
   /**
    * Captures all graphics devices on the desktop to allow multi-screen
    * desktop bounds to be properly used.
    *
    * @param area the desktop area bounds to capture (in global coordinates)
    *
    * @return the composited image of the desktop bounds, or NULL if the image
    *         could not be created or the screens could not be composited
    */
   private static synchronized BufferedImage captureAllScreens(Rectangle area)
      throws AWTException
   {
      if (GUIDebug.APP_SNAP.show())
         LogSupport.message(ScreenSnapshot.class, "captureAllScreens", "Capture desktop: " + area);

      if (forceGC)
      {
         forceGC = false;
         LogSupport.message(ScreenSnapshot.class, "captureAllScreens", "Forcing GC...");
         System.gc();
         if (GUIDebug.APP_SNAP.show()) LogSupport.message(ScreenSnapshot.class, "captureAllScreens", "After GC: " + Platform.getMemoryStatus());
      }

      // This robot is used only to pause and wait for pending AWT events, so the screen settles
      // before the per-screen captures.
      Robot robot = new Robot();
      robot.delay(100);
      robot.waitForIdle();

      BufferedImage result = null;
      Graphics2D gc  = null;

      try
      {
         // A full-size image for the area. Parts not covered by any screen stay zero (black).
         result = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
      }
      catch (OutOfMemoryError oome)
      {
         LogSupport.error(ScreenSnapshot.class, "captureAllScreens", "Failed to create " + area.width + "x" + area.height + " snapshot image: " + oome);
         // Collect now and also on the next capture, since this attempt is abandoned.
         System.gc();
         forceGC = true;
         return null;
      }

      try
      {
         gc = result.createGraphics();

         if (!compositeAllScreens(area, gc))
         {
            // On composite failure, the partially drawn image is released and null is returned, so
            // the caller keeps its old snapshot.
            result.flush();
            return null;
         }
      }
      finally
      {
         if (gc != null)
         {
            // Disposed even when compositing throws.
            gc.dispose();
         }
      }

      if (GUIDebug.APP_SNAP.show())
         LogSupport.message(ScreenSnapshot.class, "captureAllScreens", "Memory: " + Platform.getMemoryStatus());
      return result;
   }

   // compositeAllScreens
   //------------------------------------------------------------------------
   /**
    * Composite all the different screen images together to bring up the
    * composite area specified by the desktop bounds.
    *
    * @param  area the desktop area bounds to capture (in global coordinates)
    * @param  gc   AWT graphics context that is used to composite the images
    *              into the desktop bounds that will be returned
    *
    * @return <i>true</i> if the screens were composited, or <i>false</i> if
    *         capturing a screen failed
    */
   private static boolean compositeAllScreens(Rectangle area, Graphics2D gc)
   {
      GraphicsEnvironment ge         = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice      mainScreen = ge.getDefaultScreenDevice();
      GraphicsDevice[]    screens    = ge.getScreenDevices();
      Robot               displayBot = null;

      for (int ix = 0; ix < screens.length; ix++)
      {
         int translateX = 0;
         int translateY = 0;
         // Compared by identity against the device returned as default.
         boolean isMain = (mainScreen == screens[ix]);

         GraphicsConfiguration gConfig = screens[ix].getDefaultConfiguration();
         Rectangle bounds = gConfig.getBounds();
         if (bounds == null)
         {
            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens",
                  "Config has no bounds: " + gConfig);
            }

            // next screen
            continue;
         }

         if (GUIDebug.APP_SNAP.show())
         {
            LogSupport.message(ScreenSnapshot.class, "compositeAllScreens",
               "Default config: " + gConfig + " " + bounds);
         }

         // are we dealing with a display overlap in this virtual space with some other display besides primary?
         if (!isMain && bounds.x == 0 && bounds.y == 0)
         { 
            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Skipping display overlapping in virtual space: "
                  + screens[ix].getIDstring() + " [" + bounds.x + "," + bounds.y + "] " + bounds.width + "x" + bounds.height);
            }

            // next screen
            continue;
         }

         try
         {
            // In the shared virtual space, one robot created on first use captures in global
            // coordinates, so no translation is needed.
            if (IS_VIRTUAL_SPACE && !MAC_BOT_BUG)
            {
               // one robot captures the whole virtual desktop in global coordinates
               if (displayBot == null)
               {
                  displayBot = new Robot();
               }

               translateX = 0;
               translateY = 0;
            }
            else
            {
               // one robot per device, capturing in device coordinates
               if (isMain)
               {
                  // Per-device robots are recreated for every screen and translated by the device
                  // origin.
                  displayBot = new Robot();
               }
               else
               {
                  displayBot = new Robot(screens[ix]);
               }

               translateX = bounds.x;
               translateY = bounds.y;
            }

            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Capturing " +
                  screens[ix].getIDstring() + (screens[ix] == mainScreen ? " (Main)" : "") + " [" +
                  bounds.x + "," + bounds.y + "] " + bounds.width + "x" + bounds.height);
            }

            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Intersecting display with " + area);
            }

            // Screens not touching the requested area are skipped and contribute nothing.
            Rectangle capArea = area.intersection(bounds);
            if (capArea.isEmpty())
            {
               if (GUIDebug.APP_SNAP.show())
               {
                  LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Screen capture area is empty: " + capArea + " / " + area);
               }

               // next screen
               continue;
            }

            // position of this capture within the composited image
            int posX = (capArea.x - area.x);
            // For example, area (0,0,3840,1080) and a screen at (1920,0,1920,1080) give capArea
            // (1920,0,1920,1080), drawn at (1920,0).
            int posY = (capArea.y - area.y);

            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Desktop capture area: " + capArea);
            }

            // On the per-device path, that capArea becomes (0,0,1920,1080) relative to the device.
            // On the shared path it stays global.
            capArea.x -= translateX;
            capArea.y -= translateY;

            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Device capture area: " + capArea);
            }

            BufferedImage screenCap = displayBot.createScreenCapture(capArea);

            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", "Compositing image at " + posX + "," + posY);
            }

            gc.drawImage(screenCap, posX, posY, null);
            screenCap.flush();
         }
         catch (Throwable ex)
         {
            String message = "while capturing display " + screens[ix].getIDstring() +
                             " @ " + bounds.x + "," + bounds.y +
                             " for " + bounds.width + "x" + bounds.height +
                             " in desktop " + area.x + "," + area.y +
                             " " + area.width + "x" + area.height;
            if (ex instanceof OutOfMemoryError)
            {
               // request a GC before the next capture
               LogSupport.message(ScreenSnapshot.class, "compositeAllScreens", ex + ": " + message);
               forceGC = true;
            }
            else
            {
               LogSupport.exception(ScreenSnapshot.class, "compositeAllScreens", ex, true, message);
            }
            return false;
         }
      }

      return true;
   }
}
