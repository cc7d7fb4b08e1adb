/*
 * Caches device-space raster images of glyphs so small, unsheared text can be drawn by blitting
 * rather than filling outlines. create decides per font whether caching applies; otherwise it
 * hands back the shared DISABLED instance. Each cached image has one fixed size taken from the
 * font's largest glyph bounds. Images are stored by glyph number, either in an array or a hash
 * map. When a cached glyph is requested in a different colour, it is recoloured in place, and the
 * colour in use is tracked through its top-left pixel.
 */
package org.icepdf.core.pobjects.fonts.nfont;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class GlyphCache {

    /**
     * Shared instance from the no-argument constructor, with no transform, buffer or glyph store;
     * create returns it for fonts that fail its test.
     */
    public static final GlyphCache DISABLED = new GlyphCache();
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static final int RGB_MASK = 0xffffff;
    private static final int ALPHA_MASK = 0xff000000;

    /**
     * Fonts whose highest glyph number is below this get a direct array, and larger fonts get a
     * map.
     */
    private static final int MAX_ARRAY_SIZE = 500;

    private BufferedImage[] glyphImages;
    private Map glyphImageMap;
    private AffineTransform transform;
    private double originX = 0;
    private double originY = 0;
    private int width;
    private int height;
    private int[] pixelBuffer;
    private Color color = Color.black;

    private GlyphCache() {
    }

    /**
     * The combined transform maps unit font outlines to device pixels: the caller's transform,
     * then the font's own, then the point size.
     */
    private GlyphCache(NFont font, AffineTransform fontTransform) {
        float size = font.getSize();
        transform = new AffineTransform(fontTransform);
        transform.concatenate(font.getTransform());
        transform.scale(size, size);

        Rectangle2D maxCharBounds = font.getMaxCharBounds();
        originX = Math.floor(maxCharBounds.getX());
        originY = Math.floor(maxCharBounds.getY());
        // One extra pixel is needed because flooring the origin can shift it left by almost a
        // pixel; for x = -1.3 and width 10.2, originX is -2 and width is 12, covering up to 8.9.
        width = (int) Math.ceil(maxCharBounds.getWidth()) + 1;
        height = (int) Math.ceil(maxCharBounds.getHeight()) + 1;
        pixelBuffer = new int[width * height];
        int maxGlyphNum = font.getMaxGlyphNum();
        if (maxGlyphNum < MAX_ARRAY_SIZE) {
            // Sized maxGlyphNum + 1 so the highest glyph number is a valid index.
            glyphImages = new BufferedImage[maxGlyphNum + 1];
            glyphImageMap = null;
        } else {
            glyphImages = null;
            glyphImageMap = new HashMap(100);
        }
    }

    /**
     * Caching applies only without shear and with an effective size of at most 24 on each axis;
     * size 12 with scaleX 2 gives 24 and is cached, while scaleX 2.5 gives 30 and returns
     * DISABLED.
     */
    static GlyphCache create(NFont font, AffineTransform fontTransform) {
        AffineTransform t1 = font.getTransform();
        float size = font.getSize();
        return t1.getShearY() == 0 && t1.getShearX() == 0
                && size * t1.getScaleX() <= 24.0
                && size * t1.getScaleY() <= 24.0
                ? new GlyphCache(font, fontTransform) : DISABLED;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Image getImage(int glyphNum, Shape shape, double scaleX) {
        BufferedImage image =
                glyphImages != null
                        ? glyphImages[glyphNum]
                        : (BufferedImage) glyphImageMap.get(org.icepdf.core.pobjects.fonts.nfont.b.j.a_4(glyphNum));
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            // Shifts by the floored origin so the top-left of the largest glyph bounds lands on
            // pixel (0, 0).
            g2d.translate(-originX, -originY);
            g2d.transform(transform);
            g2d.scale(scaleX, 1);
            g2d.setColor(color);
            g2d.fill(shape);
            g2d.dispose();

            if (image.getRGB(0, 0) == 0) {
                // Record the glyph color in the transparent corner pixel for later comparison.
                image.setRGB(0, 0, color.getRGB() & RGB_MASK);
            }

            if (glyphImages != null) {
                glyphImages[glyphNum] = image;
            } else {
                glyphImageMap.put(org.icepdf.core.pobjects.fonts.nfont.b.j.a_4(glyphNum), image);
            }
        } else {
            // On a hit, the requested RGB is compared with the corner pixel; on a mismatch, each
            // non-zero pixel keeps its alpha and takes the new RGB, so 0x80ff0000 recoloured blue
            // becomes 0x800000ff.
            int rgb = color.getRGB() & RGB_MASK;
            if (rgb != (image.getRGB(0, 0) & RGB_MASK)) {
                // The buffer is reused on every recolour, and its width * height size matches
                // every cached image.
                int[] pixels = pixelBuffer;
                image.getRGB(0, 0, width, height, pixels, 0, width);
                for (int idx = 0, length = pixels.length; idx < length; ++idx) {
                    if (pixels[idx] != 0) {
                        pixels[idx] = (pixels[idx] & ALPHA_MASK) | rgb;
                    }
                }
                image.setRGB(0, 0, width, height, pixels, 0, width);
                if (image.getRGB(0, 0) == 0) {
                    // Record the glyph color in the transparent corner pixel for later comparison.
                    image.setRGB(0, 0, rgb);
                }
            }
        }
        return image;
    }

}
