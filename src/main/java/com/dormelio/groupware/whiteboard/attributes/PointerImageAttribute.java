package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.platform.Platform;
import com.dormelio.util.image.gif.AnimationFrame;
import com.dormelio.util.image.gif.AnimationInstance;
import com.dormelio.util.image.gif.GifFile;
import com.dormelio.util.image.gif.ImageObject;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/********************************************************************************************************************
 * PointerImageAttribute allows an object to display a pointer image. The images are defined in the i18n resources.
 *******************************************************************************************************************/
public class PointerImageAttribute extends AbstractAttribute implements Cloneable
{
   private String imageName = ""; //$NON-NLS-1$

   private PointerImageData pointerImageData = null;

   /**
    * This holds the name getPointerImage last ran for. Cached data is reused only while it equals
    * imageName.
    */
   private String triedImage = ""; //$NON-NLS-1$

   /**
    * Set only when the loaded image has more than one frame. Animation.canAnimate reads it.
    */
   private boolean animate = false;

   private AnimationInstance animationInstance = null;

   /*******************************************************************************************************************
    * @param context whiteboard context reference
    ******************************************************************************************************************/
   public PointerImageAttribute(WhiteboardContext context)
   {
      super(context, "PointerImageAttribute"); //$NON-NLS-1$
      setOptional(true);
      editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.PointerImageEditorUI"; //$NON-NLS-1$

      // The empty initial value is replaced by the localized default name.
      imageName = i18n.getString(StringsProperties.POINTERIMAGEATTRIBUTE_DEFAULTNAME);
   }

   /*******************************************************************************************************************
    * Constructs a new <code>PointerImageAttribute</code> object from the specified <code>WBElement</code>.
    * 
    * @param context the <code>WhiteboardContext</code> instance
    * @param element the element describing the template's content
    * @param update the progress update
    ******************************************************************************************************************/
   public PointerImageAttribute(WhiteboardContext context, WBElement element, ProgressUpdate update)
   {
      // Nothing is read from the element. The instance holds only the constructor defaults.
      this(context);
   }

   /*******************************************************************************************************************
    * Constructs an instance of <code>PointerImageAttribute</code> from the passed context object.
    * 
    * @param context the context object for initializing the attribute
    * @param istr stream to be read from
    ******************************************************************************************************************/
   public PointerImageAttribute(WhiteboardContext context, DataInputStream istr)
   {
      // Nothing is read from the stream here. The name is applied later through streamToObject.
      this(context);
   }

   /*******************************************************************************************************************
    * Creates and returns a clone of this instance without the cached image data and animation.
    * 
    * @return a clone of this instance
    * @exception CloneNotSupportedException if an internal clone request fails
    ******************************************************************************************************************/
   @Override
   public Object clone() throws CloneNotSupportedException
   {
      PointerImageAttribute attribute = (PointerImageAttribute) super.clone();

      // The clone gets no cached image or animation. Because the cache check needs non-null data,
      // the next getPointerImage on the clone reloads, even though triedImage is copied.
      attribute.pointerImageData = null;
      attribute.animationInstance = null;

      return attribute;
   }

   /*******************************************************************************************************************
    * This method is used to perform any special attribute processing when the attribute is deleted from the parent.
    ******************************************************************************************************************/
   @Override
   public void delete()
   {
      super.delete();
      // Cached image data is flushed only if it was loaded.
      if (pointerImageData != null)
      {
         pointerImageData.flush();
      }
   }

   /*******************************************************************************************************************
    * An indicator that an attribute wants to be merged with when updating.
    * 
    * @return TRUE if the attribute wants to be merged (Default)
    ******************************************************************************************************************/
   @Override
   public boolean usesHeader()
   {
      return true;
   }

   /*******************************************************************************************************************
    * This attribute is never visible.
    * 
    * @return false
    ******************************************************************************************************************/
   @Override
   public boolean isVisible()
   {
      return false;
   }

   /*******************************************************************************************************************
    * Used to advise that a new attribute has been chosen to be added or replace an existing attribute or the currently
    * edited attribute. Merge the information from the new attribute.
    * 
    * @param newAttribute the new attribute that was chosen.
    ******************************************************************************************************************/
   @Override
   public void merge(AbstractAttribute newAttribute)
   {
      if (newAttribute instanceof PointerImageAttribute)
      {
         // The originator and name changes are made while attribute notifications are suppressed.
         // Passing true to the clear call ends the suppression.
         setAttributeNotificationSuppression();
         PointerImageAttribute newPointerImage = (PointerImageAttribute) newAttribute;
         setOriginator(newAttribute.getOriginator());
         // This goes through the notifying setter, so the image is loaded before the change is
         // announced.
         setPointerImageName(newPointerImage.getImageName());
         clearAttributeNotificationSuppression(true);
      }
   }

   /*******************************************************************************************************************
    * Allow query of image name for a pointer image in whiteboard.
    * 
    * @return String The name of the image to use.
    ******************************************************************************************************************/
   public String getImageName()
   {
      return imageName;
   }

   /*******************************************************************************************************************
    * Sets the name of the pointer image and notifies of the change.
    ******************************************************************************************************************/
   public void setPointerImageName(String name)
   {
      setPointerImageName(name, true);
   }

   /*******************************************************************************************************************
    * Determine if current image found by name is still valid, or if we need to fetch.
    * 
    * @return PointerImageData currently set.
    ******************************************************************************************************************/
   public PointerImageData getPointerImage()
   {
      // Without a controller nothing is loaded. triedImage still takes the current name, and the
      // existing data, possibly null, is returned.
      if (context.getController() != null)
      {
         // A cache hit needs both loaded data and an unchanged name.
         if (pointerImageData != null && imageName.equals(triedImage))
         {
            return pointerImageData;
         }
         pointerImageData = getPointerImage(imageName);
         if (pointerImageData == null || pointerImageData.getImage() == null)
         {
            animate = false;
         }
         else
         {
            // Only multi-frame images animate. Static images such as a plain arrow keep a fixed
            // frame.
            animate = pointerImageData.getImage().getFrameCount() > 1;
            // A new Animation is created on every reload, replacing the previous one.
            animationInstance = new Animation(pointerImageData.getImage());
         }
      }
      triedImage = imageName;
      return pointerImageData;
   }

   /*******************************************************************************************************************
    * Get the image to display.
    ******************************************************************************************************************/
   public Image getImage()
   {
      // Call this only after getPointerImage has loaded data under a controller. Both fields start
      // null.
      return animationInstance.getAnimationFrame(pointerImageData.getImage()).getImage();
   }

   /*******************************************************************************************************************
    * Advise that a pointer image has been rendered.
    ******************************************************************************************************************/
   public void imageRendered()
   {
      // This does nothing for static images or before any image has loaded.
      if (animationInstance != null && animate)
      {
         animationInstance.imageRendered(pointerImageData.getImage());
      }
   }

   /*******************************************************************************************************************
    * Get a string tokenizer representation of the images we support for pointers. This is for the editor controls.
    * 
    * @return StringTokenizer tokenized pointer image names.
    ******************************************************************************************************************/
   public static StringTokenizer getPointerNames()
   {
      // The resource holds a comma-separated list. Each token is a name accepted by
      // getPointerImage.
      StringTokenizer tokens = new StringTokenizer(i18n.getString(StringsProperties.POINTERIMAGEATTRIBUTE_IMAGENAMES),
            ","); //$NON-NLS-1$
      return tokens;
   }

   /*******************************************************************************************************************
    * Get an image data instance by image name.
    * 
    * @param imageName is name of image to get
    * @return PointerImageData image,image array and hotSpot x,y for image name passed
    ******************************************************************************************************************/
   public static PointerImageData getPointerImage(String imageName)
   {
      // For a name N, the keys used are "PointerImageAttribute.N",
      // "PointerImageAttribute.AnimatedNButton", "PointerImageAttribute.NButton" and
      // "PointerImageAttribute.NHotSpot".
      PointerImageData data = null;
      ImageObject pointerImageObject = null;
      ImageObject buttonImageObject = null;
      ImageIcon buttonImage = null;

      try
      {
         pointerImageObject = getImageObject("PointerImageAttribute." + imageName); //$NON-NLS-1$
      }
      catch (Exception ex)
      {
         System.out.println();
         LogSupport.exception(i18n, "Constructor: Cannot find image for: PointerImageAttribute." + imageName, ex, //$NON-NLS-1$
               false); // $NON-NLS-1$
      }

      try
      {
         buttonImageObject = getImageObject("PointerImageAttribute.Animated" + imageName + "Button"); //$NON-NLS-1$
      }
      catch (Exception ex)
      {
         // If loading the animated button throws, the pointer image stands in for it.
         buttonImageObject = pointerImageObject;
         LogSupport.exception(i18n, "Constructor: Cannot find image for: PointerImageAttribute.Animated" + imageName, //$NON-NLS-1$
               ex, false); // $NON-NLS-1$
      }

      try
      {
         buttonImage = i18n.getIcon("PointerImageAttribute." + imageName + "Button"); //$NON-NLS-1$ 

      }
      catch (Exception ex)
      {
         // A missing button icon leaves buttonImage null, and the data is still built.
         buttonImage = null;
         LogSupport.exception(i18n, "Constructor: Cannot find image for: PointerImageAttribute." + imageName, ex, false); //$NON-NLS-1$ 
      }

      try
      {
         // The hotspot must be "x,y" with plain integers. For "3,5", x is 3 and y is 5. After
         // nextToken(",") the comma stays the delimiter, so any spaces make parseInt fail.
         String hotspotString = i18n.getStringLegacy("PointerImageAttribute." + imageName + "HotSpot"); //$NON-NLS-1$ 
         StringTokenizer tokenizer = new StringTokenizer(hotspotString);
         int x = Integer.parseInt(tokenizer.nextToken(",")); //$NON-NLS-1$ 
         int y = Integer.parseInt(tokenizer.nextToken());
         // Data is built only when the hotspot parses. Any failure returns null, even if the
         // images loaded.
         data = new PointerImageData(pointerImageObject, buttonImage, buttonImageObject, x, y);
      }
      catch (Exception hotspotEx)
      {
         System.out.println("Cannot find hotSpot for: PointerImageAttribute." + imageName + "HotSpot"); //$NON-NLS-1$ 
         hotspotEx.printStackTrace();
      }

      return data;
   }

   /*******************************************************************************************************************
    * Gets the <code>ImageObject</code> from the specified resource name.
    * 
    * @param imageName image in i18n file
    * @return loaded image
    ******************************************************************************************************************/
   private static ImageObject getImageObject(String imageName)
   {
      ImageObject imageObject = null;
      try
      {
         byte[] imageData = i18n.getBytes(imageName);
         String imageFile = i18n.getStringLegacy(imageName);

         // The MIME type is taken from the file name in the resource string. GIFs go through
         // GifFile to keep their frames, while other formats load as a single image.
         if (Platform.getMimeType(imageFile).equals("image/gif")) //$NON-NLS-1$
         {
            try
            {
               imageObject = new ImageObject(new GifFile(imageData, imageName), imageName);
            }
            catch (InterruptedException ie)
            {
               // An interrupted GIF decode yields a null image object.
               imageObject = null;
            }
         }
         else
         {
            imageObject = new ImageObject(new ImageIcon(imageData).getImage(), imageName);
         }
      }
      catch (Exception ioe)
      {
         // Any failure is logged and null is returned, so callers get null rather than an
         // exception.
         LogSupport.exception(null, "getImageObject: " + imageName, ioe, true); //$NON-NLS-1$
      }
      return imageObject;
   }

   /********************************************************************************************************************
    * @param pointerImageName name to set
    * @param notify TRUE to notify controller
    *******************************************************************************************************************/
   private void setPointerImageName(String pointerImageName, boolean notify)
   {
      // An empty name falls back to the localized default.
      if ("".equals(pointerImageName)) //$NON-NLS-1$
      {
         imageName = i18n.getString(StringsProperties.POINTERIMAGEATTRIBUTE_DEFAULTNAME);
      }
      else
      {
         imageName = pointerImageName;
      }
      // Have to get the image so that it will be fetched FIRST
      getPointerImage(); // before the notification
      setAttributeChanged();
      // When notify is true, visible-change and attribute-change notices are both sent, in that
      // order.
      if (notify)
      {
         notifyVisibleChange();
      }
      if (notify)
      {
         notifyAttributeChange();
      }
      else
      {
         // When notify is false, the changed flag is cleared again, so no change stays pending.
         clearAttributeChanged();
      }
   }

   /*******************************************************************************************************************
    * Take the stream and apply it to the instance.
    * 
    * @param istr- stream to apply
    * @return <code>RegisteredTemplate</code> the template for the kind of object (if any) represented by the target
    *         stream
    * @throws Exception Any exception at all.
    ******************************************************************************************************************/
   @Override
   public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
   {
      super.streamToObject(istr);
      // The name follows the superclass fields, mirroring the order in objectToStream. Applying it
      // reloads the image and notifies.
      String screenName = WBUtils.readUTF(istr, "PointerImageAttribute"); //$NON-NLS-1$
      setPointerImageName(screenName);
      return null;
   }

   /*******************************************************************************************************************
    * Write the state of the instance to the target stream.
    * 
    * @param ostr- stream to apply
    * @throws Exception- any exception at all
    ******************************************************************************************************************/
   @Override
   public void objectToStream(WBOutputStream ostr) throws Exception
   {
      super.objectToStream(ostr);
      // The image name must stay after the superclass data, because streamToObject reads it in
      // that order.
      ostr.writeUTF(imageName);
   }

   /*******************************************************************************************************************
    * Convience method to display a stream contents.
    * 
    * @param istr- stream to display.
    * @return String The rendered string value.
    ******************************************************************************************************************/
   @Override
   public String streamToString(WBInputStream istr)
   {
      try
      {
         // This reads one UTF string from the current position. Unlike streamToObject, no
         // superclass fields are read first.
         return getName() + WBUtils.readUTF(istr, "PointerImageAttribute"); //$NON-NLS-1$
      }
      catch (IOException ioe)
      {
         return getName() + " IOException: " + ioe.getMessage(); //$NON-NLS-1$
      }
   }

   /********************************************************************************************************************
    * Element conversion is not supported by this attribute.
    * 
    * @param element the <code>WBElement</code> to convert
    * @param progress Use an instance of the <code>ProgressUpdate</code> class to determine the conversion progress and
    *           determine if an interrupt was requested by the user.
    * @return always null
    * @exception Exception never thrown here
    *******************************************************************************************************************/
   public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
   {
      return null;
   }

   /*******************************************************************************************************************
    * Convert this attribute instance into a <code>WBElement</code>. This method is optional and unsupported.
    * 
    * @param parent the intended container for the new element
    * @param progress base accumulated progress representation
    * @return always null
    ******************************************************************************************************************/
   public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
   {
      return null;
   }

   /********************************************************************************************************************
    * Returns a string representation of the <code>PointerImageAttribute</code>. For debugging purposes
    * 
    * @return a string representation of the <code>PointerImageAttribute</code>
    *******************************************************************************************************************/
   @Override
   public String toString()
   {
      return super.toString() + ": " + this.getImageName(); //$NON-NLS-1$
   }

   /**
    * Inner animation instance class that can take care of not having pointer moving
    * when the pointer is static (i.e. Default arrow)
    */
   class Animation extends AnimationInstance
   {
      Animation(ImageObject imageObject)
      {
         super(imageObject);
      }

      /** Will disable an animation if the image is not an animation */
      @Override
      protected boolean canAnimate()
      {
         // This reads the outer animate flag, so single-frame pointers never animate.
         return animate;
      }

      /** Perform animation. */
      @Override
      protected void animate(int x, int y, int width, int height)
      {
         PointerToolModel pointerTool = (PointerToolModel) getParent();
         // A deleted tool is not repainted. A null parent still leads to a repaint call with null.
         if (pointerTool == null || !pointerTool.isDeleted())
         {
            context.getController().repaint(pointerTool);
         }
      }

      /** Frame getter */
      @Override
      protected AnimationFrame getFrame()
      {
         // The frame comes from the outer fields, so it follows whatever image is currently
         // cached.
         return animationInstance.getAnimationFrame(pointerImageData.getImage());
      }
   }
}
