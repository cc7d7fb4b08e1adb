package com.dormelio.util.image.jimi;

import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.ImageProviderAPI;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.image.PngEncoder;
import com.dormelio.util.io.IOUtilities;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * <p>A wrapper for providing Jimi support to the image support
 * framework.  This only works if a copy of jimi.jar is in the classpath.</p>
 */
public class JimiImageProvider implements ImageProviderAPI
{
    private static final String[] INPUT_TYPES = {
        "image/apf",
        "image/bmp",
        "image/cur",
        "image/gif",
        "image/ico",
        "image/jpeg",
        "image/pcx",
        "image/png",
        "image/psd",
        "image/targa",
        "image/tiff",
    };

    private static final String[] OUTPUT_TYPES = {
        "image/jpeg",
        "image/png",
        "image/gif",
        "image/tiff",
    };

    /**
     * <p>The maximum number of pixels allowed when decoding an image.  The
     * default is unlimited.</p>
     */
    private int _maxPixels = Integer.MAX_VALUE;

    /**
     * Default constructor that checks that JIMI decoders are available.
     */
    public JimiImageProvider()
    {
        // Construction fails with a RuntimeException when Jimi reports no decoder types, so an
        // instance only exists when at least one decoder is present.
        String[] decoders = Jimi.getDecoderTypes();

        if ((decoders == null) || (decoders.length < 1)) {
            throw new RuntimeException("No JIMI decoders");
        }
    }

    /**
     * <p>Retrieves the input <i>MIME</i> types supported by this provider.</p>
     *
     * @return the input <i>MIME</i> types supported by this provider.
     */
    public String[] getInputTypes()
    {
        // The array is cloned so callers cannot alter the shared static list.
        return INPUT_TYPES.clone();
    }

    /**
     * <p>Retrieves the output <i>MIME</i> types supported by this provider.</p>
     *
     * @return the output <i>MIME</i> types supported by this provider.
     */
    public String[] getOutputTypes()
    {
        // The array is cloned so callers cannot alter the shared static list.
        return OUTPUT_TYPES.clone();
    }

    /**
     * <p>Test to see if the specified input <i>MIME</i> type is supported.</p>
     *
     * @param mime the input <i>MIME</i> type to test.
     * @return <code>true</code> if the specified input <i>MIME</i> type is
     * supported, <code>false</code> if it is not.
     */
    public boolean isSupportedInputType(String mime)
    {
        // A null type is unsupported rather than an error.
        if (mime == null) {
            return false;
        }

        mime = ImageMimeUtilities.getRawImageMimeType(mime);

        for (String t : INPUT_TYPES) {
            // Both sides are reduced by getRawImageMimeType and compared ignoring case, so
            // parameters or capitals in the caller's type do not prevent a match.
            if (mime.equalsIgnoreCase(ImageMimeUtilities.getRawImageMimeType(
                                      t))) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Test to see if the specified output <i>MIME</i> type is supported.</p>
     *
     * @param mime the output <i>MIME</i> type to test.
     * @return <code>true</code> if the specified output <i>MIME</i> type is
     * supported, <code>false</code> if it is not.
     */
    public boolean isSupportedOutputType(String mime)
    {
        // A null type is unsupported rather than an error.
        if (mime == null) {
            return false;
        }

        mime = ImageMimeUtilities.getRawImageMimeType(mime);

        for (String t : OUTPUT_TYPES) {
            // The same normalisation as isSupportedInputType applies here. storeImage itself
            // compares the raw string, though.
            if (mime.equalsIgnoreCase(ImageMimeUtilities.getRawImageMimeType(
                                      t))) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Sets the maximum number of pixels which decoders should be allowed to
     * process when loading images.  If an attempt is made to decode a larger
     * image an {@link ImageSupport.OversizeImageException} should occur during
     * {@link #loadImage(byte[],String)} or one of its variants.</p>
     *
     * @param   pixels  the maximum number of pixels to allow for decoded
     *          images.
     */
    public void setMaxPixels(int pixels)
    {
        _maxPixels = pixels;
        // The limit is set on the Jimi class itself, so it applies to every Jimi decode in this
        // JVM, not just this instance. The field copy is only used to report the limit in
        // OversizeImageException.
        Jimi.setMaxPixels(_maxPixels);
    }

    /**
     * <p>Load a image of the specified <i>MIME</i> type from the supplied
     * raw data.</p>
     *
     * @param imageData the raw image data (encoded in the specified
     * <code>mime</code> type) to load.
     * @param mime the <i>MIME</i> type of the image data to be loaded.
     * @return the newly loaded <code>Image</code>.
     * @throws IOException if an I/O error occurs during the load attempt.
     */
    public Image loadImage(byte[] imageData, String mime)
        throws IOException
    {
        ByteArrayInputStream inStrm = new ByteArrayInputStream(imageData);
        Image image = null;

        try {
            image = Jimi.getImage(inStrm, mime);
        } catch (RuntimeException rtx) {
            // A RuntimeException whose message starts with "Image at: (" is taken as the
            // pixel-limit rejection and reported as OversizeImageException with this provider's
            // limit. Any other runtime failure is rethrown unchanged.
            if (rtx.getMessage() != null
                && rtx.getMessage().startsWith("Image at: (")) {
                throw new ImageSupport.OversizeImageException(_maxPixels);

            } else {
                throw rtx;
            }
        }

        // A false result from waitForImage becomes a RuntimeException naming the MIME type, so a
        // returned image has always passed waitForImage.
        if (!ImageSupport.waitForImage(image)) {
            throw new RuntimeException("Image failed to load: " + mime);
        }

        return image;
    }

    /**
     * <p>Load an image located at the specified <code>URL</code>.</p>
     *
     * @param url the <code>URL</code> of the resource to load.
     * @return the newly loaded <code>Image</code>.
     * @throws IOException if an I/O error occurs during the load attempt.
     */
    public Image loadImage(URL url)
        throws IOException
    {
        Image image = null;

        try {
            image = Jimi.getImage(url);
        } catch (RuntimeException rtx) {
            // Same oversize mapping as the byte-array loader. The limit reported is this
            // instance's field, not whatever Jimi currently holds.
            if (rtx.getMessage() != null
                && rtx.getMessage().startsWith("Image at: (")) {
                throw new ImageSupport.OversizeImageException(_maxPixels);

            } else {
                throw rtx;
            }
        }

        if (!ImageSupport.waitForImage(image)) {
            throw new RuntimeException("Image failed to load: " + url);
        }

        return image;
    }

    /**
     * <p>Load an image from the specified file.  This file must be a legal
     * image file in one of the input formats supported by this image provider.</p>
     *
     * @param f the image file to attempt to load.
     * @return the newly loaded <code>Image</code>.
     * @throws IOException if an I/O error occurs during the load attempt.
     */
    public Image loadImage(File f)
        throws IOException
    {
        Image image = null;

        // Load by plain file path rather than by URL.
        try {
            image = Jimi.getImage(f.getPath());
        } catch (RuntimeException rtx) {
            // Same oversize mapping as the other loaders.
            if (rtx.getMessage() != null
                && rtx.getMessage().startsWith("Image at: (")) {
                throw new ImageSupport.OversizeImageException(_maxPixels);

            } else {
                throw rtx;
            }
        }

        if (!ImageSupport.waitForImage(image)) {
            throw new RuntimeException("Image failed to load: " + f.getName());
        }

        return image;
    }

    /**
     * <p>Stores the supplied image using the specified <i>MIME</i>
     * output type, at the indicated quality level, to the supplied
     * output stream.</p>
     *
     * @param img the <code>Image</code> to write to the output
     * stream.
     * @param outStrm the output stream to write the image to.
     * @param mime the output <i>MIME</i> type to use.
     * @param quality the quality (1-100, JPEG) or compression level (1-9, PNG)
     * to use when applying any compression to the output data.
     * @return <code>true</code> once the image has been written to the
     * output stream.
     * @throws IOException if there is an I/O error during the store operation.
     */
    public boolean storeImage(Image img, OutputStream outStrm, String mime,
                              int quality)
        throws IOException
    {
        // Only the string "image/png" (case aside) uses the built-in PNG encoder. Any other
        // spelling, including one with parameters, goes to the Jimi writer.
        if ("image/png".equalsIgnoreCase(mime)) {
            return storePNGImage(img, outStrm, quality);
        }

        return storeJIMIImage(img, outStrm, mime, quality);
    }

    /**
     * <p>Encode the supplied image using the built in PNG encoder.</p>
     *
     * @param renderedImage the image to encode.
     * @param compression the compression level to use when encoding.
     * @return the encoded PNG image data.
     */
    private byte[] encodePNGImage(Image renderedImage, int compression)
    {
        PngEncoder encoder = new PngEncoder(renderedImage, true, 0,
                                            compression);

        return encoder.pngEncode(true);
    }

    /**
     * <p>Stores the supplied image to the output stream using the PNG
     * encoding.  The compression is clamped to the range 1-9.</p>
     *
     * @param img the <code>Image</code> to write to the output stream.
     * @param outStrm the output stream to write the image to.
     * @param compression the compression level (1-9) to use.
     * @return <code>true</code> once the image has been written to the
     * output stream.
     * @throws IOException if there is an I/O error during the store operation.
     */
    private boolean storePNGImage(Image img, OutputStream outStrm,
                                  int compression)
        throws IOException
    {
        // Clamp to 1-9, e.g. 0 becomes 1 and 12 becomes 9, so out-of-range levels never reach the
        // encoder.
        if (compression > 9) {
            compression = 9;
        }

        if (compression < 1) {
            compression = 1;
        }

        // The whole PNG is encoded into memory before anything is copied, so an encoding failure
        // leaves outStrm untouched.
        byte[] data = encodePNGImage(img, compression);
        ByteArrayInputStream inStrm = new ByteArrayInputStream(data);

        IOUtilities.copyStream(inStrm, outStrm);

        return true;
    }

    /**
     * <p>Stores the supplied image to the output stream using a JIMI
     * writer for the given <i>MIME</i> type.</p>
     *
     * @param renderedImage  the <code>Image</code> to write to the output stream.
     * @param outStrm the output stream to write the image to.
     * @param mime the output <i>MIME</i> type to use.
     * @param quality the quality level (1-100) to apply to JPEG output; it is
     * ignored for other <code>mime</code> types.
     * @return <code>true</code> once the image has been written to the
     * output stream.
     */
    private boolean storeJIMIImage(Image renderedImage, OutputStream outStrm,
                                   String mime, int quality)
    {
        try {
            JimiWriter jw = Jimi.createJimiWriter(mime, outStrm);

            // Only JPEG output takes a quality setting here.
            if ("image/jpeg".equalsIgnoreCase(mime)) {
                // Clamp to 1-100, e.g. 0 becomes 1 and 150 becomes 100. Other MIME types ignore
                // quality.
                if (quality > 100) {
                    quality = 100;
                }

                if (quality < 1) {
                    quality = 1;
                }

                JPGOptions jopts = new JPGOptions();
                jopts.setQuality(quality);
                jw.setOptions(jopts);
            }

            jw.setSource(renderedImage);
            jw.putImage(outStrm);
        } catch (JimiException jx) {
            // JimiException is wrapped in an unchecked exception naming the MIME type, so this
            // method declares no checked exception.
            throw new RuntimeException("JIMI failed to store image: " + mime,
                                       jx);
        }

        return true;
    }
}
