package com.dormelio.converters;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Miscellaneous utilities.
 *
 */
public class Utilities
{
    /**
     * The size limit for a *.wbd file, in bytes.
     */
    private static final int WBD_FILE_SIZE_LIMIT = 5000000;

    /** Blank component, needed for MediaTracker. */
    private static final Component sComponent = new Component()
    {        
    };

    /** Media tracker for waiting on images. */
    private static final MediaTracker sTracker = new MediaTracker(sComponent);

    /** ID for tracked images. */
    private static int sID = 0;

    /**
     * Get a URL to a file.
     *
     * @param context the context for class resource loader
     * @param spec URL spec
     *
     * @return URL
     */
    public static URL getFileURL(Object context, String spec)
    {
        try {
            // Absolute URLs are used as given; anything else is looked up as a class-path
            // resource, relative to the context's class when there is one, and that lookup may
            // return null.
            return new URL(spec);
        } catch (MalformedURLException mue) {
            return (context != null) ? context.getClass().getResource(spec)
                                     : ClassLoader.getSystemResource(spec);
        }
    }

    /**
     * Get the contents of a  text file in a URL.  Returns an empty string if no
     * stream could be opened.
     *
     * @param url HTTP url to the file
     *
     * @return String with the contents of the file, or an empty string if no
     *         stream could be opened.
     */
    public static String getURLContents(URL url)
    {
        InputStream in = getURLStream(url);

        if (in != null) {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] cbuf = new byte[4096];
            int bytesRead = 0;

            // Read buffer
            try {
                do {
                    // Reads until read returns -1 at end of stream; the bytes are decoded with the
                    // platform default charset once all are read.
                    bytesRead = in.read(cbuf);

                    if (bytesRead > 0) {
                        sb.write(cbuf, 0, bytesRead);
                    }
                } while (bytesRead > 0);
            } catch (IOException ioe) {
                // A read failure returns this fixed text, not the part already read.
                return "Cannot find text";
            } finally {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Nothing more to do once reading is over.
                }
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * Get a URL to a source stream.
     *
     * @param url the URL
     *
     * @return InputStream for the data
     */
    public static InputStream getURLStream(URL url)
    {
        InputStream is = null;

        // Only http and file URLs are opened; any other protocol is just logged.
        if (url.getProtocol().equalsIgnoreCase("http")) {
            try {
                is = url.openStream();
            } catch (IOException ioe) {
                System.err.println("WizardFrame.getURLStream: " + ioe.getMessage());

                return null;
            }
        } else if (url.getProtocol().equalsIgnoreCase("file")) {
            // url.getFile() is used as a file path as is, so escapes such as %20 are not decoded.
            try {
                is = new FileInputStream(url.getFile());
            } catch (FileNotFoundException ex) {
                System.err.println("WizardFrame.getURLStream: " + ex.getMessage());
                System.err.println("file: " + ex.getMessage() + " for specification: " +
                    url);
            }
        } else {
            System.err.println("Unknown protocol: " + url.getProtocol());
        }

        return (is != null) ? new BufferedInputStream(is) : null;
    }

    /**
     * Given a raw image, wait for it to be ready. If the image doesn't load or is
     * an error image, return false.
     *
     * @param rawImage Image to check
     *
     * @return true if no erros detected in fetching the image.
     */
    public static boolean waitForImage(Image rawImage)
    {
        int theID;

        // IDs are handed out under a lock so concurrent callers never share one and each waits
        // only on its own image.
        synchronized (sComponent) {
            theID = sID++;
        }

        sTracker.addImage(rawImage, theID);

        try {
            // Returns once loading has finished, whether it succeeded or failed, which is why the
            // error state is checked next.
            sTracker.waitForID(theID);

            if (sTracker.isErrorID(theID)) {
                return false;
            }
        } catch (Exception ie) {
            return false;
        } finally {
            // Removing the image keeps the shared tracker from accumulating every image ever
            // checked.
            sTracker.removeImage(rawImage, theID);
        }

        return true;
    }

    /**
     * Copy an image to a new BufferedImage of type ARGB.
     *
     * @param image Image
     *
     * @return BufferedImage copy
     */
    public static BufferedImage makeBufferedImage(Image image)
    {
        return makeBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Copy an image to a new BufferedImage.
     *
     * @param image Image
     * @param type BufferedImage type
     *
     * @return BufferedImage copy
     */
    public static BufferedImage makeBufferedImage(Image image, int type)
    {
        // getWidth(null) and getHeight(null) are -1 until the size is known, and BufferedImage
        // rejects that, so the image must be fully loaded first, for example with waitForImage.
        BufferedImage image2 = new BufferedImage(image.getWidth(null),
                image.getHeight(null), type);

        Graphics2D g = image2.createGraphics();
        g.drawImage(image, null, null);
        g.dispose();

        return image2;
    }

    /**
     * Logs the available contents of the input stream with an identifying tag.
     *
     * @param is the input stream to log.
     * @param tag the tag to identify the stream.
     */
    public static void showStream(InputStream is, String tag)
    {
        StringBuffer str = new StringBuffer();

        try {
            // available() counts only bytes readable without blocking, so this never waits for
            // more output.
            if (is != null && is.available() > 0) {
                int bytesRead;

                do {
                    // Once nothing is pending the buffer has length 0, read returns 0 and the loop
                    // ends.
                    byte[] buf = new byte[is.available()];
                    bytesRead = is.read(buf);

                    if (bytesRead > 0) {
                        String s = new String(buf, 0, bytesRead);
                        str.append(s);
                    }
                } while (bytesRead > 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (str.length() > 0) {
            // Logged as the tag line, the text, then a line holding two backslashes.
            BulkConverter.log(0,
                tag + "\n" + str + "\n\\\\");
        }
    }

    /**
     * Escapes XML special characters and non-ASCII characters.
     *
     * @param inString a StringBuffer containing any character at all.
     *
     * @return String with any non-XML safe ("special") characters mapped to the
     *         escaped named codes used internally by XML.
     */
    public static String stringToXML(StringBuffer inString)
    {
        return stringToXML(inString.toString());
    }

    /**
     * Escapes XML special characters and non-ASCII characters.
     *
     * @param inString a String containing any character at all.
     *
     * @return String with any non-XML safe ("special") characters mapped to the
     *         escaped named codes used internally by XML.
     */
    public static String stringToXML(String inString)
    {
        // Starts 10% above the input length to leave room for escapes.
        final StringBuffer outString = new StringBuffer((int) (1.1 * inString.length()));

        for (int i = 0; i < inString.length(); i++) {
            char c = inString.charAt(i);
            int  x;

            switch (c) {
                case '&':
                    outString.append("&amp;");

                    break;

                case '>':
                    outString.append("&gt;");

                    break;

                case '<':
                    outString.append("&lt;");

                    break;

                case '"':
                    outString.append("&quot;");

                    break;

                // Both quote characters are escaped, so the result fits inside attributes quoted
                // either way.
                case '\'':
                    outString.append("&apos;");

                    break;

                default:

                    // Other ASCII passes through; anything from 128 up becomes a decimal
                    // reference, e.g. 'é' (233) becomes "&#233;".
                    if (c < 128) {
                        outString.append(c);
                    } else {
                        x = inString.codePointAt(i);
                        i += Character.charCount(x) - 1;
                        outString.append("&#");
                        outString.append(Integer.toString(x) + ';');
                    }

                    break;
            }
        }

        return outString.substring(0);
    }
}
