package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.MediaData;
import com.dormelio.groupware.whiteboard.dataModel.MediaEvent;
import com.dormelio.groupware.whiteboard.dataModel.MediaID;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.MediaListener;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.xml.DeferredImageContent;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.platform.Platform;
import com.dormelio.util.StringUtils;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.image.gif.AnimationFrame;
import com.dormelio.util.image.gif.AnimationInstance;
import com.dormelio.util.image.gif.GifFile;
import com.dormelio.util.image.gif.ImageObject;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.jdom.Attribute;

/**
 * The WBImage object defines an image attribute.
 *
 */
public class WBImage extends AbstractAttribute
    implements Cloneable, MediaListener
{
    private MediaData mediaData = null;

    private String imageFilename = null;

    private String imageFileMimeType = null;

    private Dimension imageSize = null;

    private AnimationInstance animationInstance = null;

    /** The most recent error message set during image load. */
    private String errorMessage = null;

    /**
     * Constructs an empty image.
     *
     * @param   context
     */
    public WBImage(final WhiteboardContext context)
    {
        super(context, "Image"); //$NON-NLS-1$
        eraseImage();
    }

    /**
     * Constructs an image from an image file.
     *
     * @param    context
     * @param    imageFile  image file
     */
    public WBImage(WhiteboardContext context, File imageFile)
    {
        this(context);
        loadImage(imageFile);
    }

    /**
     * Constructs an image from an image file.
     *
     * @param    context
     * @param    imageFilename  image file
     */
    public WBImage(WhiteboardContext context, String imageFilename)
    {
        this(context);
        loadImage(imageFilename);
    }

    /**
     * Constructs an image from an uncompressed image in memory.
     *
     * @param    context
     * @param    bytes          image in memory
     * @param    name           image file name
     * @param    displayName    name for UI and AWT
     */
    public WBImage(WhiteboardContext context, byte[] bytes, String name, String displayName)
    {
        this(context);
        loadImage(bytes, name, displayName);
    }

    /**
     * Constructs an image from an XML element in memory.
     *
     * @param    context
     * @param    element    image XML element
     * @param    progress   callback
     */
    public WBImage(final WhiteboardContext context, WBElement element, ProgressUpdate progress)
    {
        this(context);
        // throw the element away, since we don't have any internal data
    }

    /**
     * Constructs an empty image.
     *
     * @param    context
     * @param    istr    input stream
     */
    public WBImage(final WhiteboardContext context, DataInputStream istr)
    {
        this(context);
        // throw the element away, since we don't have any internal data
    }

    @Override
    protected void finalize() throws Throwable
    {
        // We want to remove media
        // whenever the image is collected by gc.
        try
        {
            // Remove any outstanding media references.
            if (mediaData != null)
            {
                // The cache reference and listener are released even if delete was never called.
                removeMedia();
            }
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Clone an image object.
     *
     * @return a clone of this image
     *
     * @exception CloneNotSupportedException image can't be cloned
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Do generic cloning.
        final WBImage newImage = new WBImage(context);

        // Do specific cloning.
        newImage.imageSize = imageSize;
        newImage.imageFilename = imageFilename;
        newImage.imageFileMimeType = imageFileMimeType;
        // The animation is not shared. The clone builds its own on its first getImageObject call.
        newImage.animationInstance = null;
        newImage.displayName = displayName;

        // Share the underlying media, if available.
        if (mediaData != null)
        {
            // The clone takes its own cache reference and listener on the shared media, so each
            // attribute is counted separately.
            newImage.hookMediaData(mediaData);
        }

        return newImage;
    }

    @Override
    public void removeFromConference()
    {
        // only erase it if it's actually going
        // to be deleted from the model, and not just replaced.
        if (mediaData != null && getParent().isConferenceNode())
        {
            context.getDataExporter().removeMedia(mediaData);
        }
    }

    @Override
    public void delete()
    {
        removeMedia();
        imageFileMimeType = null;
        imageSize = null;
        super.delete();
    }

    // Methods to set the Image buffer

    /**
     * Loads an image from an image file.
     *
     * @param    imageFile    image file
     *
     * @return true if image was loaded, false if there was a failure
     */
    public boolean loadImage(File imageFile)
    {
        // The buffer is filled only after the file passes the image-type check.
        byte[] imageFileBuffer = null;

        // This assumes the caller has already set an image tool that can handle this
        // media instance.
        removeMedia();

        setImageFilename(imageFile.getPath());
        displayName = imageFile.getName();
        // setImageFilename has just set a type from the name. This replaces it with the type
        // detected from the file itself, and getImageObject decodes with that type.
        setMimeType(imageFile.getName(), Platform.getMimeType(imageFile));

        BufferedInputStream in = null;
        ImageObject imageObject = null;
        // The error is cleared at the start of each file load. loadImage(byte[], ...) never
        // touches it.
        errorMessage = null;

        try
        {
            // Make sure it is an image type file
            if (!ImageMimeUtilities.isCommonImageFile(imageFile))
            {
                // Can't approve of this file.
                imageFileBuffer = null;
                // Files that are not common images are rejected before any reading is done.
                return false;
            }

            in = new BufferedInputStream(new FileInputStream(imageFile));

            // available() is taken as the whole file length, and that many bytes are read.
            final int length = in.available();
            imageFileBuffer = new byte[length];
            new DataInputStream(in).readFully(imageFileBuffer);

            imageObject = getImageObject(imageFileBuffer, imageFile.getPath());

            if (imageObject == null)
            {
                // Bad image - won't load.
                imageFileMimeType = null;
                return false;
            }

            // When the content-based type differs from the type implied by the name, the matching
            // suffix is appended. setImageFilename and loadImage(byte[], ...) work out the type
            // from the name alone, so the name has to carry the real image type wherever it is
            // sent or saved.
            if (!imageFileMimeType.equals(Platform.getMimeType(imageFilename)))
            {
                imageFilename += "." + Platform.getSuffix(imageFileMimeType);
            }
        }
        catch(final FileNotFoundException fe)
        {
            errorMessage = fe.getMessage();
            imageFileMimeType = null;
            return false;
        }
        catch (final ImageTooBigException itb)
        {
            imageObject = null;
            imageFileMimeType = null;
            errorMessage = itb.getMessage();
            return false;
        }
        catch(final IOException ie)
        {
            errorMessage = ie.getMessage();
            LogSupport.exception(this, "loadImage", ie, true);
            imageFileMimeType = null;
            return false;
        }
        catch(final RuntimeException r)
        {
            r.printStackTrace();
            imageObject = null;
            imageFileMimeType = null;
            errorMessage = r.getMessage();
            return false;
        }
        catch(final Throwable t)
        {
            imageFileMimeType = null;
            errorMessage = t.getMessage();
            LogSupport.error(this, "loadImage", t.getMessage()); //$NON-NLS-1$

            return false;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final Exception ignored)
                {
                }

                in = null;
            }
        }

        // Media is created only after decoding has succeeded and the stream is closed.
        makeMediaData(imageFileBuffer);
        // The decoded instance is cached, so the first getImageObject call does not decode again.
        mediaData.setMediaInstance(imageObject);

        imageObject = null;
        return true;
    }

    /**
     * A method to the most recent loading error message.
     * @return  the error message string.
     */
    public String getErrorMessage()
    {
        // This holds the message from the last loadImage(File) call. It is null if that call
        // succeeded.
        return errorMessage;
    }

    /**
     * Loads an image from an image file.
     *
     * @param    imageFilename  image file
     *
     * @return true if image was loaded, false if there was a failure
     */
    public boolean loadImage(String imageFilename)
    {
        final File fin = new File(imageFilename);
        return loadImage(fin);
    }

    /**
     * Loads an image from an uncompressed image in memory.
     *
     * @param    bytes          image in memory
     * @param    name           image file name
     * @param    displayName    optional name for visual use
     *
     * @return true if image was loaded, false if there was a failure
     */
    public boolean loadImage(final byte[] bytes, final String name,
                             final String displayName)
    {
        // The old media is released even when the new bytes are rejected.
        removeMedia();

        setImageFilename(name);
        this.displayName = displayName;

        // Assume nothing will work...
        if (bytes != null && name != null)
        {
            try
            {
                final String mime = Platform.getMimeType(name);
                // The type is judged from the name alone. The bytes are not decoded until
                // getImageObject is called.
                if (!ImageMimeUtilities.isCommonImageType(mime))
                {
                    return false;
                }
            }
            catch (final Throwable t)
            {
                LogSupport.error(this, "loadImage", t.getMessage()); //$NON-NLS-1$
                return false;
            }

            makeMediaData(bytes);
            return true;
        }

        return false;
    }

    /**
     * Returns whether anything has been loaded into the internal image buffer.
     *
     * @return  true if an image has been loaded
     */
    public boolean hasImage()
    {
        // A zero-length buffer counts as no image. elementToObject loads a byte[0] placeholder
        // while the real bytes are still in transit, so such an attribute reports false here until
        // onMedia supplies the data.
        return mediaData != null ? mediaData.getMediaID().getLength() > 0 : false;
    }

    /**
     * Returns whether an image (or something!) actually exists.
     *
     * @return  a boolean value <code>true<code> if it exists, <code>false</code> otherwise
     */
    public boolean imageExists()
    {
        // This checks only the mime type, not the bytes. Every failure path in loadImage(File) and
        // the oversize branch of getSize clear the type, so this turns false after a failed or
        // rejected load even if bytes were once present.
        return (imageFileMimeType != null);
    }

    /**
     * Returns the image as an ImageObject.
     * May return null if the image bytes could not be constructed into
     * an image (if the bytes are corrupted).
     *
     * @return the image object
     */
    public ImageObject getImageObject()
    {
        if (mediaData == null)
        {
            return null;
        }

        ImageObject imageObject = null;
        SoftReference imageRef = null;

        // Perform the following synchronized operations
        // so we don't throw away media from a listener while
        // we are checking it out of the cache.
        // Make the synchronized block as short as possible
        // while enforcing atomic operation.
        // A sync on the cache will cause deadlock.
        synchronized (mediaData)
        {
            // Get the cached value.
            imageRef = mediaData.getMediaInstance();

            // If cached value is null and we have an image,
            // the instance is not available in the cache.
            // So we get it from the bytes.
            if ((imageRef == null || imageRef.get() == null) &&
                hasImage())
            {
                // Asked to instantiate image
                if (getImageBytes() != null)
                {
                    try
                    {
                        // Create the instance.
                        imageObject = getImageObject(getImageBytes(), getImageFilename());

                        // Put it in the cache.
                        mediaData.setMediaInstance(imageObject);
                    }
                    catch (final RuntimeException re)
                    {
                        // The bytes could not be made into an image.
                        return null;
                    }
                }
            }
            else
            {
                // Get the image object from the "soft reference".
                if (imageRef != null)
                {
                    imageObject = (ImageObject)imageRef.get();
                }
                else
                {
                    imageObject = null;
                }
            }
        }

        if (animationInstance == null)
        {
            // An animation is built at most once per attribute. It needs a decoded image with more
            // than one frame and a live image tool as parent.
            if (imageObject != null && canAnimate() && imageObject.getFrameCount() > 1)
            {
                animationInstance = new Animation(imageObject);
            }
        }

        // Every successful lookup, cached or freshly decoded, is recorded with the media cache.
        context.getMediaCache().noteMediaReference(mediaData);

        return imageObject;
    }

    /////////////////////////
    // ATTRIBUTE ACCESSORS //
    /////////////////////////

    /**
     * Returns the name of the ImageObject.
     *
     * @return a name
     */
    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the filename of the ImageObject.
     *
     * @return a name
     */
    public String getImageFilename()
    {
        return imageFilename;
    }

    /**
     * Sets the image filename.
     *
     * @param name  name of image (filename)
     */
    public void setImageFilename(final String name)
    {
        // Any name that does not map to a common image type, null included, gets a generic binary
        // type.
        String mimeType = Platform.getMimeType(name);
        if (!ImageMimeUtilities.isCommonImageType(mimeType))
        {
            // Best we can do at this point. sometimes the file name is null.
            // Often the mime type of the media is a better indicator.
            mimeType = "application/x-octet-stream";
        }

        setMimeType(name, mimeType);
    }

    /**
     * Returns the image buffer.
     *
     * @return  the data buffer with the uncompressed image in it
     */
    public byte[] getImageBytes()
    {
        return (mediaData != null ? mediaData.getMedia() : null);
    }

    /**
     * Sets the image buffer.
     *
     * @param    bytes     the uncompressed image
     * @param    imageFilename    the iname of the created file
     */
    public void setImageBytes(final byte[] bytes, String imageFilename)
    {
        removeMedia();
        makeMediaData(bytes);
        notifyVisibleChange();
        setImageFilename(imageFilename);
    }

    /**
     * Erases a loaded image.  Sets all fields (media, name, mime type,
     * imageSize) to null.
     */
    public void eraseImage()
    {
        removeMedia();
        imageFilename = null;
        imageFileMimeType = null;
        imageSize = null;
    }

    /**
     * Returns the image size.
     *
     * @return a size
     */
    public Dimension getSize()
    {
        if (imageSize == null)
        {
            if( context.getController() != null )
            {
                // Get the image synchronously.
                ImageObject imageObject = null;
                final byte[] bytes = getImageBytes();

                try
                {
                    imageObject = getImageObject();
                }
                catch (final RuntimeException re)
                {
                }

                // The image may be too large to load into memory -- we are nailing images
                // at 4 Mpel now...
                if (imageObject != null && (imageObject.getHeight() * imageObject.getWidth() <= 4000000))
                {
                    imageSize = new Dimension(imageObject.getWidth(), imageObject.getHeight());
                }
                else if (imageObject == null && mediaData != null && (bytes == null || bytes.length == 0))
                {
                    // The bytes have not arrived yet. The media is kept, and onMedia sizes it later.
                    imageSize = new Dimension(0, 0);
                }
                else
                {
                    // Get rid of ridiculously-sized images while we're at it.
                    eraseImage();

                    // Prevent repeated getSize calls by assigning imageSize.
                    imageSize = new Dimension(0, 0);
                    // eraseImage set imageSize back to null. The 0 x 0 size assigned just above is
                    // what stops getSize from trying to load again.
                    imageFileMimeType = null;
                }
            }
            else
            {
                // Without a controller the image is never decoded. The 0 x 0 size is cached and
                // stays until imageSize is reset.
                imageSize = new Dimension(0, 0);
            }
        }

        return imageSize;
    }

    /**
     * Ensures a size is populated for this image, faulting in the image
     * properties if necessary.  If the image was not in the local cache when
     * this method is called, it will be removed once the size has been
     * determined.
     */
    private void realizeUncachedSize()
    {
         // Tease out the image properties; will fault in the image if necessary.
         getSize();

         // If there is no-one else referencing this image, get rid of it.
         if (mediaData != null &&
             context.getMediaCache().getRefCount(mediaData.getMediaID()) <= 1)
         {
             // A reference count of one or less means only this attribute holds the media. The
             // decoded instance is dropped to free memory, and the bytes stay in the MediaData.
             mediaData.setMediaInstance(null);
         }
    }

    //////////////////
    // STREAM I/O   //
    //////////////////

    /**
     * Converts the stream into an object.
     *
     * @param    istr    input stream containing object
     *
     * @throws Exception if the stream is invalid
     */
    @Override
    public RegisteredTemplate streamToObject(final WBInputStream istr)
        throws Exception
    {
        super.streamToObject(istr);

        // The field order is boolean, UTF name, short width, short height, MediaID. It must match
        // objectToStream and streamToString exactly.
        final boolean hasImage = WBUtils.readBoolean(istr, "WBImage hasimage"); //$NON-NLS-1$

        if (hasImage == false)
        {
            // With no image, a new empty WBImage is returned. Otherwise this object is filled in
            // place and null is returned.
            return new WBImage(context);
        }
        else
        {
            //set the image filename
            setImageFilename(WBUtils.readUTF(istr, "WBImage name")); //$NON-NLS-1$

            //Set the image size
            final int width = WBUtils.readShort(istr, "WBImage width"); //$NON-NLS-1$
            final int height = WBUtils.readShort(istr, "WBImage height"); //$NON-NLS-1$

            // A zero width or height on the stream means the sender had no size. imageSize stays
            // null so getSize works it out later.
            if (width == 0 || height == 0)
            {
                imageSize = null;
            }
            else
            {
                imageSize = new Dimension(width, height);
            }

            // Create and hook a media item
            hookMediaData(new MediaData(context , MediaID.streamToObject(istr)));

            // See if we already have this event.
            // Note the "contains" check explicitly because the entry could be
            // mapped to null while we wait for it to be purged from the cache by gc.
            if (context.getMediaCache().contains(mediaData.getMediaID()))
            {
                // If the cache already holds this ID, its MediaData replaces the one just built,
                // so every attribute shares a single instance.
                mediaData = context.getMediaCache().getMediaItem(mediaData.getMediaID()).getMediaData();
                useMedia();
            }

            context.getDataExporter().incrementMediaReceived(mediaData,
                istr.getOriginatorId());

            return null;
        }
    }

    /**
     * Returns a readable string.
     *
     * @param    istr    input stream
     *
     * @return a string
     */
    @Override
    public String streamToString(final WBInputStream istr)
    {
        try
        {
            final boolean hasImage = istr.readBoolean();

            if (hasImage == false)
            {
                return getName() + ": no image"; //$NON-NLS-1$
            }
            else
            {
                final String name = istr.readUTF();
                final int width   = WBUtils.readShort(istr, "WBImage width"); //$NON-NLS-1$
                final int height  = WBUtils.readShort(istr, "WBImage height"); //$NON-NLS-1$
                final MediaID mediaID = MediaID.streamToObject(istr);

                return getName() + ": name=" + name + ", " + "width=" + width + ", " + "height=" + height + mediaID; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        catch (final Exception e)
        {
            return getName() + " Exception: " + e.getMessage(); //$NON-NLS-1$
        }
    }

    /**
     * Converts the object into the output stream.
     *
     * @param    ostr    output stream
     *
     * @throws Exception if the stream is bad
     */
    @Override
    public void objectToStream(final WBOutputStream ostr)
        throws Exception
    {
        super.objectToStream(ostr);

        // Only write out the filename if the image exists.
        // Otherwise we could be in a null filename state
        // which will result in NullPointerExceptions elsewhere.
        if (hasImage() && imageFilename != null)
        {
            // Sizing first may decode the image and erase it when it is oversize.
            getSize();
        }
        final boolean b = hasImage() && imageFilename != null;
        // The reader uses this flag to decide whether the name, size and ID follow. No filename is
        // ever written when it is null.
        ostr.writeBoolean(b);
        if (b)
        {
            // Stream out the filename & size if we have a filename.
            ostr.writeUTF(imageFilename);

            // Write the image size
            if (getSize() != null)
            {
                // getSize may decode the image to find its dimensions.
                ostr.writeShort(getSize().width);
                ostr.writeShort(getSize().height);
            }
            else
            {
                ostr.writeShort(0);
                ostr.writeShort(0);
            }

            // We should only stream out the ID. If the user does not receive
            // the data, it is owned by an objects uid.

            mediaData.getMediaID().objectToStream(ostr);
        }
    }

    /////////////////
    // WB DATA I/O //
    /////////////////

    /**
     * Converts an XML whiteboard file element into a whiteboard object.
     * @param element the XML element containing the object.
     * @param update the __ProgressUpdate__ object to repoert progress to.
     * @return the image object.
     */
    public RegisteredTemplate elementToObject(WBElement element,
                                              ProgressUpdate update)
    {
        long imageCRC = 0;
        Attribute crcAttribute = null;
        String imageName = null;
        int imageLength = 0;

        // Get the filename first.
        imageSize = null;
        try
        {
            imageName = element.getAttributeValue("name");
            imageLength = element.getAttribute("size").getIntValue();
            crcAttribute = element.getAttribute("CRC");

            if (crcAttribute != null)
            {
                imageCRC = crcAttribute.getLongValue();
            }
        }
        catch (final Exception ex)
        {
            LogSupport.exception(this, "elementToObject", ex, false, "parsing name and size");
            // If name or size is missing or malformed, an empty image is returned. Only imageSize
            // has been cleared on this object.
            return new WBImage(context);
        }

        // Parse the size if the attribute is here.
        try
        {
            final int width = element.getAttribute("w").getIntValue();
            final int height = element.getAttribute("h").getIntValue();
            // The "w" and "h" attributes are optional. If either is missing, imageSize stays null
            // and the size is found after loading.
            imageSize = new Dimension(width, height);
        }
        catch (final Exception exa)
        {
            // Don't worry now.
        }

        // See if we can get the data from the media cache.
        byte[] bytes;
        // A CRC means the bytes were saved in the media cache, keyed by length and CRC. It pairs
        // with the isMediaSaveable branch of objectToElement.
        if (crcAttribute != null)
        {
            final MediaItem mi = context.getMediaCache().getMediaItem(new
                MediaID(imageLength, imageCRC));

            if ((mi != null) &&
                (mi.getMediaData() != null))
            {
                // We found it so get it.
                bytes = mi.getMediaData().getMedia();
            }
            else
            {
                // Not there so set it empty and a listener will get
                // added that will get called later when we can get it from media.
                bytes = new byte[0];
            }
        }
        else
        {
            // There is no CRC so it must have been exported not in deferred mode.
            // We need to get the image data from the element text.
            bytes = StringUtils.bytesFromHex(element.getText());

            // Remove the element from the old parent to ease GC.
            element.getParent().removeContent(element);
        }

        // The stored file name also serves as the display name.
        loadImage(bytes, imageName, imageName);
        if (imageSize == null)
        {
            // The size is found only when the XML did not give it. The decoded instance is dropped
            // again if nothing else uses the media.
            realizeUncachedSize();
        }

        return null;
    }

    /**
     * Converts the object into the XML whiteboard element.
     * @param parent the parent element to add this object to.
     * @param update the update operator if progress and abort are important.
     * @return the new XMl element.
     */
    public WBElement objectToElement(WBElement parent, ProgressUpdate update)
    {
        final WBElement imElement = new WBElement(getName());

        if (getImageBytes() != null)
        {
            imElement.setAttribute(new Attribute("name", getImageFilename()));
            imElement.setAttribute(new Attribute("size", Integer.toString(getImageBytes().length)));
            // getSize may decode the image to find its dimensions.
            imElement.setAttribute(new Attribute("w", Integer.toString(getSize().width)));
            imElement.setAttribute(new Attribute("h", Integer.toString(getSize().height)));

            // Saveable media is written as a CRC reference only. Otherwise the bytes go inline as
            // element content.
            if (context.getMediaCache().isMediaSaveable(mediaData.getMediaID()))
            {
                // It is already in media, so just add the CRC.
                imElement.setAttribute(new Attribute("CRC",
                                 Long.toString(mediaData.getMediaID().getCRC())));
            }
            else
            {
                // Need to export the data into the element.
                imElement.addContent(new DeferredImageContent(getImageBytes()));
            }
        }
        else
        {
            // These placeholder attributes carry no CRC, so reading them back takes the
            // element-text path of elementToObject.
            imElement.setAttribute(new Attribute("name", "dummy.png")); //$NON-NLS-1$
            imElement.setAttribute(new Attribute("size", "0"));
            imElement.setAttribute(new Attribute("w", "0"));
            imElement.setAttribute(new Attribute("h", "0"));
        }

        parent.addContent(imElement);
        return null;
    }

    ///////////////////////////
    // CONCURRENCY SUPPORT   //
    ///////////////////////////

    /**
     * Merges an attribute into the current conference state.
     *
     * @param newAttribute attribute to merge into conference state.
     */
    @Override
    public void merge(final AbstractAttribute newAttribute)
    {
        if (newAttribute instanceof WBImage)
        {
            // loadImage marks the attribute changed, so notifications are suppressed while it runs
            // and the suppression is cleared afterward.
            setAttributeNotificationSuppression();

            final WBImage newImage = (WBImage)newAttribute;

            // Only an incoming image with bytes replaces this one. Otherwise the current image is
            // kept.
            if ((newImage.hasImage()) && (newImage.getImageBytes() != null))
            {
                loadImage(newImage.getImageBytes(), newImage.imageFilename, newImage.getDisplayName());
            }

            clearAttributeNotificationSuppression(true);
        }
    }

    /**
     * @param mimeType mime type
     */
    private void setMimeType(String filename, String mimeType)
    {
        // A null type is logged with a stack trace but still stored, which makes imageExists
        // return false.
        if (mimeType == null)
        {
            LogSupport.error(this, "setMimeType", "Set mime type null"); //$NON-NLS-1$
            Thread.dumpStack();
        }

        setAttributeChanged();
        this.imageFilename = filename;
        this.imageFileMimeType = mimeType;
    }

    ///////////////////
    //
    // Debugging
    //
    ///////////////////

    @Override
    public String toString()
    {
        // A value of -1 means there is no media.
        long value = -1;
        int length = -1;

        if (mediaData != null)
        {
            value = mediaData.getMediaID().getCRC();
            length = mediaData.getMediaID().getLength();
        }

        return super.toString() +
            "[nm=" + imageFilename + ",buf.len=" + length + ",crc=" + value + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Build an image for this attribute.
     * @param imageFileBuffer the bytes in memory.
     * @param name the name of the image.
     * @return the new image object
     */
    private ImageObject getImageObject(byte[] imageFileBuffer, String name)
    {
        if (imageFileMimeType == null)
        {
            // This is beyond us
            LogSupport.error(this, "getImageIcon", "Null mime type"); //$NON-NLS-1$
            Thread.dumpStack();
        }

        return getImageObject(imageFileBuffer, imageFileMimeType, name);
    }

    /**
     * Build an image for this attribute.
     * @param imageFileBuffer the bytes in memory.
     * @param mimeType the image mime type.
     * @param name the name of the image.
     * @return the new image object
     */
    private ImageObject getImageObject(byte[] imageFileBuffer, String mimeType,
        String name)
    {
        ImageObject imageObject = null;

        // GIFs are checked against the cache limit before decoding. The cost is frames x height x
        // width; for example, 10 frames of 500 x 400 give 2,000,000.
        if (mimeType.equals("image/gif"))
        {
            // Do a GIF image
            GifFile gifFile = new GifFile(imageFileBuffer, name);

            try
            {
                if (context.getMediaCache().
                    instanceTooBig(gifFile.getImageCount() * gifFile.getHeight() *
                    gifFile.getWidth()))
                {
                    // This requires too much memory to handle.
                    // Kill the part we have made and we can't have it.
                    if (mediaData != null)
                    {
                       // The bytes are dropped from the media so the oversized data is not kept.
                       mediaData.setMedia(null);
                    }
                    gifFile.dispose();
                    gifFile = null;
                    throw new ImageTooBigException(
                        i18n.getString(StringsProperties.WBIMAGE_CACHELIMIT , name));
                }

                // Create the buffer in the cache.
                imageObject = new ImageObject(gifFile, name);
            }
            catch (final InterruptedException ie)
            {
                // Something stopped this.
                imageObject = null;
            }
        }
        else
        {
            // All other image has to be converted by the ImageSupport class
            Image localImage = null;
            try
            {
                localImage = ImageSupport.loadImage(mimeType, imageFileBuffer);
                // An ImageObject is made only when the image finishes loading. Otherwise
                // imageObject stays null and the oversize exception below follows.
                if(ImageSupport.waitForImage(localImage))
                {
                    imageObject = new ImageObject(localImage, name);
                }
                if (imageObject == null)
                {
                    // This requires too much memory to handle.
                    // Kill the part we have made and we can't have it.
                    throw new ImageTooBigException("Image is too big.");
                }
            }
            catch (ImageSupport.OversizeImageException oix)
            {
                // delete() drops this attribute's media, mime type and size before the error goes
                // on to the caller.
                delete();
                throw new ImageTooBigException(oix.getMessage());
            }
            catch (Exception ex)
            {
                LogSupport.message(this, "getImageObject", "image load failed: " + ex);
                // Any other failure also deletes the media, and null is returned.
                delete();
            }
        }

        return imageObject;
    }

    /**
     * Callback to say that the media was replaced or removed.
     * This does not say what it replaced it with. No onMedia will arrive
     * if the value is null.
     * @param mediaData the old media data.
     */
    private void mediaRemoved(MediaData mediaData)
    {
        // The comparison is by identity. Removal events for any other MediaData are ignored.
        if ((this.mediaData != null) &&
            (this.mediaData == mediaData))
        {
            // We were listening to the remove but it is gone now.
            context.getMediaCache().removeMediaListener(this);
            this.mediaData = null;
        }
    }

    /**
     * Removes the pointer to the media.
     * Instructs the cache to remove the media from the cache if it is
     * not used anywhere.
     */
    private void removeMedia()
    {
        if (mediaData != null)
        {
            // The screen's object ID goes with the removal, so the cache drops the reference held
            // for that screen. It stays null when there is no parent screen.
            Long screenUID = null;
            if (getMediaScreen() != null)
            {
                screenUID = getMediaScreen().getObjectID();
            }

            // Remove the listener first.
            context.getMediaCache().removeMediaListener(this, mediaData);

            // Get rid of the reference to the data in the cache.
            // The cache removes it immediately iff no one else is referencing it.
            mediaData.remove(screenUID);

            // Get rid of our reference to the data.
            mediaData = null;
        }
    }

    /**
     * Sends the media item to the specified addressee if the data is present.
     * @param addressee the target for the media.
     *
     * @see com.dormelio.groupware.whiteboard.attributes.AbstractAttribute#addMediaRequest(java.lang.Short)
     */
    @Override
    public void addMediaRequest(Short addressee)
    {
        // Media is sent only when its bytes are present locally.
        if ((mediaData != null) &&
            (mediaData.getMedia() != null))
        {
            context.getDataExporter().addMedia(addressee, getParent().getOriginator(),
                getParent().findScreenParent(), mediaData);
        }
    }

    /**
     * Sets the media data object from the byte number.
     * @param imageFileBuffer the image bytes to be hooked up.
     */
    private void makeMediaData(byte[] imageFileBuffer)
    {
        // The cache builds the MediaData, and this attribute then takes a reference and registers
        // as its listener.
        hookMediaData(context.getMediaCache().newMediaData(imageFileBuffer));
    }

    /**
     * Sets the media data object from the specified instance.
     * @param mediaData the media data to use.
     */
    private void hookMediaData(MediaData mediaData)
    {
        Long screenUID = null;

        // Any previous media is released first, so its listener and cache reference do not build
        // up.
        removeMedia();

        this.mediaData = mediaData;

        // The screen ID stays null until the attribute has a parent with a screen.
        if ((getParent() != null) &&
            (getParent().getScreenParent() != null))
        {
            screenUID = getParent().getScreenParent().getObjectID();
        }

        // Add the media data, set it as a reference and listen in
        // for events on the media from others and removes.
        context.getMediaCache().add(this.mediaData, screenUID);
        context.getMediaCache().addMediaListener(this, this.mediaData);
    }

    /**
     * We have the media, so do what we need to do.
     */
    private void useMedia()
    {
        if (getImageBytes() != null)
        {
            // Marking the tool's UI invalid makes it rebuild with the new bytes.
            if (getParent() instanceof AbstractToolModel)
            {
            ((AbstractToolModel)getParent()).setUIInvalid(true);
            }
            notifyVisibleChange();
        }
    }

    /**
     * Processes an image media event.
     * @param mediaEvent the event that has arrived.
     * @return  true if we are to remove from the cache, else false
     *
     * @see com.dormelio.groupware.whiteboard.dataModel.MediaListener#onMedia(com.dormelio.groupware.whiteboard.dataModel.MediaEvent)
     */
    public boolean onMedia(MediaEvent mediaEvent)
    {
        boolean removeListener = false;

        // Media added: we need to add it to the conference.
        if (mediaEvent.getEventType() == 1)
        {
            // This is worked out before mediaData is replaced. The media is passed to the
            // conference only if this attribute had no bytes before the event.
            boolean addToConference = (mediaData == null) ||
                (mediaData.getMedia() == null);

            // Use the new media.
            mediaData = mediaEvent.getMediaItem().getMediaData();

            // If we hadn't figured out our bounds yet, get this attribute to
            // fault in the image size now and calculate those bounds.
            try
            {
                if (context.getController() != null &&
                    (imageSize == null || imageSize.width == 0 || imageSize.height == 0))
                {
                    // Once the size is known, the tool's bounds are changed to the image's natural
                    // size. This assumes the parent is an ImageToolModel.
                    imageSize = null;
                    realizeUncachedSize();

                    // Gotta alter the tool's geometry too.  Cross fingers.
                    if (imageSize.width != 0 && imageSize.height != 0)
                    {
                        Rectangle originalBounds =
                            ((ImageToolModel)getParent()).getBounds();

                        originalBounds.width = imageSize.width;
                        originalBounds.height = imageSize.height;
                        ((ImageToolModel)getParent()).setBounds(originalBounds);
                    }
                }

                if ((addToConference) &&
                    (mediaData != null) &&
                    (mediaData.getMedia() != null) &&
                    (getParent() != null))
                {
                    context.getDataExporter().addMedia(ScreenModel.BROADCAST_ADDRESS ,
                        mediaEvent.getOriginator(), getParent().findScreenParent(),
                        mediaData);

                    context.getDataExporter().mediaReceived(mediaData,
                        mediaEvent.getOriginator());
                }

                useMedia();
                removeListener = false;
            }
            catch (final Exception ex)
            {
                LogSupport.exception(this, "onMedia", ex, true); //$NON-NLS-1$
            }
        }
        // Media removed.
        else if (mediaEvent.getEventType() == 2)
        {
            mediaRemoved(mediaEvent.getMediaItem().getMediaData());
            // Only the removal event returns true.
            removeListener = true;
        }

        return removeListener;
    }

    /**
     * Method to return the media screen (somethimes null).
     * @return the media screen.
     */
    public ScreenModel getMediaScreen()
    {
        return (getParent() == null ? null : getParent().getScreenParent());
    }

    /**
     * Method to return the media data (sometimes null).
     * @return the media data.
     */
    public MediaData getMediaData()
    {
        return mediaData;
    }

    /**
     * Returns the current image as an Image instance. This does not assume that
     * an image tool actually exists for this image.
     *
     * @return the image.
     */
    public Image getImage()
    {
        if (animationInstance != null)
        {
            // An animated image shows its current frame. Otherwise the image object's frame is
            // used.
            return animationInstance.getAnimationFrame(getImageObject()).getImage();
        }
        else
        {
            return getImageObject().getAnimationFrame().getImage();
        }
    }

    private boolean canAnimate()
    {
        // A non-null parent is cast to ImageToolModel, so this must only be called when the parent
        // is an image tool.
        ImageToolModel imageTool = (ImageToolModel)getParent();
        return hasImage() && imageTool != null && !imageTool.isDeleted();
    }

    /**
     * Should be called when the image is actually rendered.
     */
    public void imageRendered()
    {
        if (animationInstance != null && canAnimate())
        {
            animationInstance.imageRendered(getImageObject());
        }
    }

    class Animation extends AnimationInstance
    {

        /**
         * Constructor.
         *
         * @param image the image object.
         */
        Animation(ImageObject image)
        {
            super(image);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean canAnimate()
        {
            return WBImage.this.canAnimate();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void animate(int xOffset, int yOffset, int width, int height)
        {
            ImageToolModel imageTool = (ImageToolModel)WBImage.this.getParent();
            if (imageTool == null || !imageTool.isDeleted())
            {
                context.getController().repaint(imageTool);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected AnimationFrame getFrame()
        {
            // Frames come from the outer attribute's instance, so getImageObject re-decodes the
            // image when the collector has dropped it.
            return animationInstance.getAnimationFrame(WBImage.this.getImageObject());
        }
    }

}
