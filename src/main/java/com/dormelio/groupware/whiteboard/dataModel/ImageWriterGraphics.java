/*
 * Draws a page of visible objects into a BufferedImage. The caller's image is reused only when its
 * size and pixel type already fit the page; otherwise a new one is made. The graphics are shifted
 * so the page origin lands at pixel (0,0) and optionally filled white. Each VisibleObject from the
 * iterator then renders itself with antialiasing and advances the progress counter, and an
 * optional session title is drawn near the bottom edge.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.util.log.LogSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Utility class used to create BufferedImages.
 *
 */
public class ImageWriterGraphics
{

  public static BufferedImage processToolToImage(String sessionTitle,
      Iterator visObjIter, int xOff, int yOff, int pageWidth, int pageHeight,
      boolean background,
      BufferedImage image, ProgressUpdate progress)
  {

    // A size mismatch discards the passed image, so the result always measures pageWidth by
    // pageHeight.
    if (image != null && (image.getWidth() != pageWidth ||
                          image.getHeight() != pageHeight))
      image = null;

    // The pixel type must match too: opaque RGB with a background, ARGB otherwise, so unpainted
    // areas stay transparent.
    if (image != null)
      if (image.getType() != (background ? BufferedImage.TYPE_INT_RGB :
                          BufferedImage.TYPE_INT_ARGB))
        image = null;

    if (image == null)
      image = background ?
        new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB) :
          new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);

    Graphics2D g2 = image.createGraphics();

    g2.setClip(0, 0, pageWidth, pageHeight);
    // With xOff 100 and yOff 50, an object drawn at (100, 50) lands on pixel (0, 0); all later
    // drawing uses this shifted space.
    g2.translate(-xOff, -yOff);

    if (background)
    {
      g2.setColor(Color.white);
      // The rectangle starts at (xOff, yOff) because of the translation, so it covers exactly the
      // image.
      Rectangle fillRect = new Rectangle(xOff, yOff, pageWidth, pageHeight);
      g2.fill(fillRect);
    }

    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

    while (visObjIter.hasNext())
    {
      Object variable = visObjIter.next();
      VisibleObject o = null;
      if (variable instanceof VisibleObject)
        o = (VisibleObject) variable;
      else
        continue;
      // A failing render is logged and the loop moves on; progress still advances for that object.
      try
      {
        o.render(g2);
      }
      catch (Exception e)
      {
        LogSupport.exception(ImageWriterGraphics.class, "processToolToImage", e,true);
      }

      if (progress != null)
        progress.setValue(progress.getValue() + 1);
    }
    g2.setColor(Color.black);
    g2.setStroke(new BasicStroke(1.0f));

    // turn off anti aliasing
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    // The title is drawn without antialiasing, in the still-translated coordinates, with its
    // baseline one font ascent above the bottom edge of the image.
    if (sessionTitle!=null && sessionTitle.length()>0 )
    {

      // Set up the stroke
      g2.setColor(Color.black);
      g2.setStroke(new BasicStroke(1.0f));
      FontRenderContext frc = g2.getFontRenderContext();

      // Calculate the location/size for the text to go on the template.
      Font findFont = new Font("Dialog", Font.BOLD, 20);
      LineMetrics metrics = findFont.getLineMetrics(sessionTitle, frc);
      float offset = metrics.getAscent();
      // draw the text
      g2.setColor(Color.blue);
      TextLayout tl = new TextLayout(sessionTitle, findFont, frc);
      // With yOff 50 and pageHeight 600, the baseline sits at 650 minus the ascent, which is image
      // row 600 minus the ascent, one pixel in from the left.
      tl.draw(g2, xOff + 1, yOff + pageHeight - offset);
    }
    g2.dispose();
    return image;
  }

}
