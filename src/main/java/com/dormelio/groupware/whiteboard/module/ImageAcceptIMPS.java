package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.imps.ImageAcceptAPI;
import com.dormelio.groupware.imps.ImageAcceptAccessibleListener;
import com.dormelio.groupware.imps.ImageAcceptData;
import com.dormelio.groupware.whiteboard.AccessibleChangeListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.ScreenGotoListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.SwingUtilities;

/**
 * <p>Title: ImageAcceptIMPS</p>
 * <p>Description: This is the Whiteboard image acceptance IMParticipant</p>
 *
 */

public class ImageAcceptIMPS implements AccessibleChangeListener,
    ImageAcceptAPI, ScreenGotoListener
{
    /**
     * A static initializer has no this, so an anonymous instance is passed to I18n.create.
     */
    private static final I18n i18n = I18n.create(new Object(){});

    private WhiteboardContext context;
    private boolean addedListener = false;
    private HashSet publishListeners = new HashSet();

    public ImageAcceptIMPS(WhiteboardContext context)
    {
        super();
        this.context = context;
        context.addAccessibleChangeListener(this);
    }

    ////  ImageAcceptAPI methods  ///////////////////////////////////////////////

    /** @return The provider name of this ImageAccept module */
    public String getProvider()
    {
        return i18n.getString(StringsProperties.IMAGEACCEPTIMPS_NAME);
    }

    /** @return The tier of this ImageAccept module */
    public byte getTier()
    {
        return 32;
    }

    /** @return true if this module is currently able to accept images */
    public boolean isAccessible(int insertionMode)
    {
        // The goto listener is added on the first call after the controller exists, since it can
        // be null at construction; the flag limits this to one registration.
        if (addedListener == false && context.getController() != null)
        {
            ControllerPane pane = (ControllerPane)context.getController();
            pane.getCanvas().addScreenGotoListener(this);
            addedListener = true;
        }

        try
        {
            boolean isAccessible = context.isAccessible();

            // Mode 8 can make its own screen, so it skips the current screen's canCreate check.
            if (insertionMode != 8)
                isAccessible &= context.getController().getScreen().canCreate();

            return isAccessible;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Places an image painted from the given component onto the whiteboard.
     * @param component The Component from which to extract the image to be accepted
     * @param payloadName The name used to label the image.
     * @param acceptData Describes how the image should be placed.  If null is
     *        passed, default placement settings are used.
     * @return The accept data.  In the case of an error, its exception value
     *            will be set.  Otherwise, its success value will be set to true.
     */
    public ImageAcceptData setImage(Component component, String payloadName,
                               ImageAcceptData acceptData)
    {
        ImageAcceptData data = null;
        try
        {
            // A zero-sized component makes the BufferedImage constructor throw, which is returned
            // as the exception below.
            int w = component.getSize().width;
            int h = component.getSize().height;
            BufferedImage img = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
            Graphics g =  img.createGraphics();
            component.paint(g);
            g.dispose();

            data = setImage(img,payloadName,acceptData);
            img.flush();
        }
        catch (Throwable t)
        {
            // data is null only when painting failed, since the inner setImage reports its errors
            // instead of throwing.
            if (data == null)
                data = new ImageAcceptData();

            data.setException(t);
        }

        return data;
    }

    /**
     * Places the given image onto the whiteboard.
     * @param image The image to be accepted
     * @param payloadName The name used to label the image.
     * @param acceptData Describes how the image should be placed.  If null is
     *        passed, default placement settings are used.
     * @return The accept data.  In the case of an error, its exception value
     *            will be set.  Otherwise, its success value will be set to true.
     */
    public ImageAcceptData setImage(Image image, String payloadName,
                               ImageAcceptData acceptData)
    {
        ImageAcceptData tempData;

        try
        {
            // Codecs stay blocked for the whole placement; the finally block unblocks them on
            // success and failure alike.
            context.getDataExporter().blockCodecs();
            tempData = setImageLocal(image,payloadName,acceptData);
        }
        catch (Throwable t)
        {
            // When the caller gave placement data, that same object carries the exception back.
            if (acceptData == null)
                tempData = new ImageAcceptData();
            else
                tempData = acceptData;

            tempData.setException(t);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();
        }

        return tempData;
    }

    /**
     * Places the given image onto the whiteboard.
     * @param image The image to be accepted
     * @param payloadName The name used to label the image.
     * @param acceptData Describes how the image should be placed.  If null is
     *        passed, default placement settings are used.
     * @return The accept data, with its success value set to true.
     * @throws Exception if the image cannot be placed
     */
    private ImageAcceptData setImageLocal(Image image, String payloadName,
                               ImageAcceptData acceptData)
                                  throws Exception
    {
        ScreenModel screen = null;
        BackgroundTool background = null;
        ImageToolModel imageTool = null;
        int insertionMode;

        if (acceptData == null)
            acceptData = new ImageAcceptData((byte)1, (byte)0, (byte)2);
        else
        {
            if (acceptData.getScreenId() != null)
                screen = (ScreenModel)context.getObjectManager().getObjectFromMap(
                    acceptData.getScreenId());

            if (acceptData.getBackgroundId() != null)
                background = (BackgroundTool)context.getObjectManager().getObjectFromMap(
                    acceptData.getBackgroundId());

            if (acceptData.getImageId() != null)
                imageTool = (ImageToolModel)context.getObjectManager().getObjectFromMap(
                    acceptData.getImageId());
        }

        if (isAccessible(acceptData.getInsertionMode())==false)
            throw new Exception(i18n.getString(
                StringsProperties.IMAGEACCEPTIMPS_NOTACCESSIBLE));

        // A width or height of zero or less means use the image's own size.
        if (acceptData.getWidth()<=0)
            acceptData.setWidth(image.getWidth(null));

        if (acceptData.getHeight()<=0)
            acceptData.setHeight(image.getHeight(null));

        insertionMode = acceptData.getInsertionMode();

        // Sizes under 50 are raised to 50 and switch to size mode 0, bounding by the screen.
        if (acceptData.getWidth() < 50)
        {
            acceptData.setWidth(50);
            acceptData.setSizeMode((byte)0);
        }

        if (acceptData.getHeight() < 50)
        {
            acceptData.setHeight(50);
            acceptData.setSizeMode((byte)0);
        }

        Dimension screenSize = new Dimension(context.getController().getScreen().getScreenSize());

        // A screen under 50 in either direction is taken as 651 wide or 551 high.
        if (screenSize.width < 50)
            screenSize.width  = 651;

        if (screenSize.height < 50)
            screenSize.height = 551;

        double maxX = 4200.0;
        double maxY = 4200.0;
        double minX = 50.0;
        double minY = 50.0;

        // Size mode sets the scaling bounds: 0 bounds by the screen, 1 by the requested size, 2
        // keeps the 4200 cap, 3 caps at the requested size but never above 4200. Requested sizes
        // are floored at 50.
        switch (acceptData.getSizeMode())
        {
            case 0:
                maxX = screenSize.width;
                maxY = screenSize.height;
                minX = maxX;
                minY = maxY;
                break;
            case 1:
                maxX = Math.max(acceptData.getWidth(), 50);
                maxY = Math.max(acceptData.getHeight(), 50);
                minX = maxX;
                minY = maxY;
                break;
            case 2:
                minX = Math.max(acceptData.getWidth(), 50);
                minY = Math.max(acceptData.getHeight(), 50);
                break;
            case 3:
                maxX = Math.min(4200, Math.max(acceptData.getWidth(), 50));
                maxY = Math.min(4200, Math.max(acceptData.getHeight(), 50));
                break;
            default:
                throw new Exception(i18n.getString(
                    StringsProperties.IMAGEACCEPTIMPS_INVALIDSIZEMODE));
        }

        double imageWidth  = (double)image.getWidth(null);
        double imageHeight = (double)image.getHeight(null);

        double scaleX = maxX/imageWidth;
        double scaleY = maxY/imageHeight;

        // The smaller ratio keeps the aspect ratio inside both bounds. Example: a 1000x500 image
        // on a 651x551 screen in mode 0 gives scaleX 0.651, scaleY 1.102, scale 0.651 and a cache
        // size of 651x325.
        double scale = Math.min(scaleX,scaleY);

        int cacheWidth  = (int)(imageWidth*scale);
        int cacheHeight = (int)(imageHeight*scale);
        // Space is requested as the placed area: the scaled size, 651*325 = 211575 in that example,
        // or the image's own size when it is not scaled down below. A negative result is the
        // shortfall, reported as a positive number.
        int spaceRemaining = context.getMediaCache().spaceRemaining(
            (int)(Math.min(imageWidth, cacheWidth)*Math.min(imageHeight, cacheHeight)));

        if (spaceRemaining<0) //check to ensure we have enough space in the cache
            throw new Exception(i18n.getString(
                StringsProperties.IMAGEACCEPTIMPS_CACHEFULLEXCEPTION,
                new Double(-spaceRemaining)));

        // Only an image exceeding a bound is scaled, so a smaller image is never enlarged even
        // when scale is above 1. imageWidth and imageHeight keep the unscaled size.
        if ((imageWidth > maxX) || (imageHeight > maxY))
            image = image.getScaledInstance(cacheWidth,cacheHeight,
                Image.SCALE_SMOOTH);

        // fall back to another mode when the targets of the requested mode are missing
        switch (insertionMode)
        {
            // Replacing a screen needs the target screen; without it a new screen is made as in
            // mode 1.
            case 4:
                if (screen == null)
                    insertionMode = 1;
                break;
            case 5:
            case 6:
                // Both background modes need the target background; without it a new screen is
                // made as in mode 1.
                if (background == null)
                    insertionMode = 1;
                break;
            // Mode 7 makes sure a screen exists, and without an image tool to replace it falls
            // back to mode 8.
            case 7:
                if (screen == null)
                    screen = ActionUtilities.newScreen(context, 1, 1, false);

                if ((image == null) || (imageTool == null))
                    insertionMode = 8;
                break;
        }

        switch (insertionMode)
        {
            // Modes 0 to 3 build a new screen around a new background; the image tool is the last
            // tool of that background.
            case 0:
                screen = createScreen(image,payloadName,4,acceptData);
                background = ActionUtilities.getFirstBackground(screen);
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 1:
                screen = createScreen(image, payloadName, 1, acceptData);
                background = ActionUtilities.getFirstBackground(screen);
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 2:
                screen = createScreen(image, payloadName, 2, acceptData);
                background = ActionUtilities.getFirstBackground(screen);
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 3:
                screen = createScreen(image, payloadName, 8, acceptData);
                background = ActionUtilities.getFirstBackground(screen);
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 4:
                // The new screen takes the old screen's slot in its parent.
                ScreenModel newScreen = createScreen(image,payloadName);
                replaceScreen(screen,newScreen);
                screen = newScreen;
                background = ActionUtilities.getFirstBackground(screen);
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 5:
                BackgroundTool newBG = FileUtils.createBackground(context,
                                                      new Image[] { image }, new String[] {payloadName});
                replaceTool(background,newBG);
                background = newBG;
                screen = background.getScreenParent();
                imageTool = (ImageToolModel)background.getToolAt(background.getToolCount() - 1);
                break;
            case 6:
                imageTool = FileUtils.createImageTool(context, image, payloadName);
                background.add(imageTool);
                screen = background.getScreenParent();
                break;
            case 7:
                ImageToolModel newImageTool = FileUtils.createImageTool(context, image, payloadName);
                // The screen is read from the old tool before replaceTool deletes it.
                screen = imageTool.getScreenParent();
                replaceTool(imageTool, newImageTool);
                imageTool = newImageTool;
                background = ActionUtilities.getFirstBackground(screen);
                break;
            case 8:
                 imageTool = FileUtils.createImageTool(context, image, payloadName);
                 screen = context.getController().getScreen();
                 screen = validateScreen(screen, image, payloadName, acceptData);
                 // The tool is inserted at index getForegroundToolCount(), then the screen is
                 // re-read from the tool's parent.
                 screen.insert(imageTool, screen.getForegroundToolCount());
                 screen = imageTool.getScreenParent();
                 background = ActionUtilities.getFirstBackground(screen);
                 break;
            default:
                throw new Exception(i18n.getString(
                    StringsProperties.IMAGEACCEPTIMPS_INVALIDINSERTIONMODE));
        }

        screenSize = new Dimension(screen.getScreenSize());

        // Positioning is skipped only when the image exactly matches the screen size.
        if ((image.getWidth(null) != screenSize.width) ||
            (image.getHeight(null) != screenSize.height))
        {
            int x, y;

            switch (acceptData.getOrientationMode())
            {
            case 0:
                // The placed size is the scaled size when the image was scaled down, else the
                // original size.
                x = (screenSize.width - (int)Math.min(imageWidth, cacheWidth)) / 2;
                y = (screenSize.height - (int)Math.min(imageHeight, cacheHeight)) / 2;
                break;
            case 1:
                x = 0;
                y = 0;
                break;
            case 2:
                x = (screenSize.width - (int)imageWidth) / 2;
                y = 0;
                break;
            case 3:
                x = screenSize.width - (int)imageWidth;
                y = 0;
                break;
            case 4:
                x = screenSize.width - (int)imageWidth;
                y = (screenSize.height - (int)imageHeight) / 2;
                break;
            case 5:
                x = screenSize.width - (int)imageWidth;
                y = screenSize.height - (int)imageHeight;
                break;
            case 6:
                x = (screenSize.width - (int)imageWidth) / 2;
                y = screenSize.height - (int)imageHeight;
                break;
            case 7:
                x = 0;
                y = screenSize.height - (int)imageHeight;
                break;
            case 9:
                x = 0;
                y = (screenSize.height - (int)imageHeight) / 2;
                break;
            default:
                throw new Exception(i18n.getString(
                    StringsProperties.IMAGEACCEPTIMPS_INVALIDORIENTATIONMODE));
            }

            imageTool.setLocation(x, y);
        }

        acceptData.setImageId(imageTool.getObjectID());

        if (background != null)
            acceptData.setBackgroundId(background.getObjectID());

        acceptData.setScreenId(screen.getObjectID());

        // The reported size is the tool's own size, which can differ from the requested one.
        acceptData.setWidth(imageTool.getSize().getIntSize().width);
        acceptData.setHeight(imageTool.getSize().getIntSize().height);

        acceptData.setSuccess(true);

        // The UI moves only when the image landed on a screen other than the current one.
        if (screen != context.getController().getScreen())
            deferredGoTo(screen);

        return acceptData;
    }

    private void deferredGoTo(final ScreenModel screen)
    {
        // Runs on the event thread after this call returns; the controller is checked again at
        // that time.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (context.getController() != null)
                    context.getController().gotoUIScreen(screen.getObjectID(),
                    false);
            }
        });
    }

    /**
     * The index is taken before deletion so the new tool fills the same slot.
     */
    private void replaceTool(AbstractToolModel oldTool,AbstractToolModel newTool)
    {
        WBNode parentNode = oldTool.getParent();
        int index = parentNode.getIndex(oldTool);
        ActionUtilities.deleteTool(oldTool, context);
        parentNode.insert(newTool,index);
    }

    /**
     * The index is taken before deletion so the new screen fills the same slot.
     */
    private void replaceScreen(ScreenModel oldScreen,ScreenModel newScreen)
    {
        WBNode parentNode = oldScreen.getParent();
        int index = parentNode.getIndex(oldScreen);
        ActionUtilities.deleteScreen(oldScreen, context);
        parentNode.insert(newScreen,index);
    }

    /**
     * Make sure we have a screen to put image elements on.
     *
     * @param currentScreen - possibly null screen of the active page
     */
    private ScreenModel validateScreen(ScreenModel currentScreen,
        Image image,String payloadName,
        ImageAcceptData acceptData)
            throws Exception
    {
        // A non-root screen is used as is; otherwise a new screen is made, and added to the root
        // when the current screen is the root.
        if (currentScreen != null && !(currentScreen instanceof ScreenRoot))
            return currentScreen;

        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);

        ScreenModel screen = ActionUtilities.newScreen(context, 1, 1, false);

        if (screen != null)
        {
            screen.setScreenNameFromUi(payloadName);

            // resize the screen according to the user preference for
            // sizing images added to the board.  If the image size is
            // used as the screen dimensions then the image can be simply
            // "layed" on the screen without the need to resize it and set
            // the image location.

            Dimension dim = new Dimension(imageWidth,imageHeight);

            // Modes 1, 2 and 3 size the screen to the image; other modes keep the new screen's
            // default size.
            switch (acceptData.getSizeMode())
            {
            case 1:
                screen.setScreenSize(dim);
                break;
            case 2:
            case 3:
                dim.setSize(imageWidth,imageHeight);
                screen.setScreenSize(dim);
                break;
            default:
                break;
            }
        }

        if (screen == null)
            throw new Exception(i18n.getString(StringsProperties.IMAGEACCEPTIMPS_CANNOTCREATESCREEN));

        if (currentScreen instanceof ScreenRoot)
            currentScreen.add(screen);

        return screen;
    }

    private ScreenModel createScreen(Image image,String payloadName,int insertionMode,
                                ImageAcceptData acceptData)
        throws Exception
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        BackgroundTool background = FileUtils.createBackground(context,
            new Image[] { image }, new String[] {payloadName});
        ImageToolModel imageTool = (ImageToolModel)background.getToolAt(
            background.getToolCount() - 1);
        ScreenModel screen = ActionUtilities.newScreen(context, 1, 1, false);

        if (background != null && screen != null)
        {
            screen.setScreenNameFromUi(payloadName);

            // resize the screen according to the user preference for
            // sizing images added to the board.  If the image size is
            // used as the screen dimensions then the image can be simply
            // "layed" on the screen without the need to resize it and set
            // the image location.

            Dimension dim = new Dimension(background.getIntSize().width,
                                          background.getIntSize().height);

            // Mode 1 uses the background's size, modes 2 and 3 the image's; other modes keep the
            // default size.
            switch (acceptData.getSizeMode())
            {
                case 1:
                    screen.setScreenSize(dim);
                    break;
                case 2:
                case 3:
                    dim.setSize(imageWidth,imageHeight);
                    screen.setScreenSize(dim);
                    break;
                default:
                    break;
            }

            screen.add(background);
        }

        if (screen == null)
            throw new Exception(i18n.getString(
                StringsProperties.IMAGEACCEPTIMPS_CANNOTCREATESCREEN));

        return screen;
    }

    private ScreenModel createScreen(Image image,String payloadName)
    {
        image.getWidth(null);
        image.getHeight(null);

        BackgroundTool background = FileUtils.createBackground(context,
            new Image[] { image }, new String[] {payloadName});
        ImageToolModel imageTool = (ImageToolModel)background.getToolAt(
            background.getToolCount() - 1);
        ScreenModel screen = new ScreenModel(payloadName,context);

        if (background != null && screen != null)
        {
            Dimension dim = new Dimension(background.getIntSize().width,
                                          background.getIntSize().height);

            // The screen only grows to fit the background, never shrinks.
            if ((dim.width > screen.getScreenSize().width) ||
                (dim.height > screen.getScreenSize().height))
                screen.setScreenSize(dim);

            screen.add(background);
        }

        return screen;
    }

    /** Adds an ImageAcceptListener to be notified when the ImageAcceptAPI accessible state changes */
    public void addAccessibleListener(ImageAcceptAccessibleListener l)
    {
        synchronized(publishListeners)
        {
            publishListeners.add(l);
        }
    }

    /** Removes an ImageAcceptListener from being notified when the ImageAcceptAPI accessible state changes */
    public void removeAccessibleListener(ImageAcceptAccessibleListener l)
    {
        synchronized(publishListeners)
        {
            publishListeners.remove(l);
        }
    }

    private void fireAccessibleListeners()
    {
        Object[] listeners;

        // Listeners are copied under the lock and called outside it, so a callback can add or
        // remove listeners without disturbing the loop.
        synchronized(publishListeners)
        {
            listeners = publishListeners.toArray();
        }

        for (int i=0; i<listeners.length; i++)
        {
            try
            {
                ((ImageAcceptAccessibleListener)listeners[i]).onAccessChange();
            }
            catch (Exception e)
            {
                // a failing listener must not stop the others
            }
        }
    }

    /** AccessibleChangeListener */

    /** Called when the accessible state changes for the underlying component */
    public void onAccessibleChange(boolean accessible)
    {
        fireAccessibleListeners();
    }

    /** ScreenGotoListener */

    public void onScreenGoto(ScreenModel oldScreen, ScreenModel newScreen)
    {
        fireAccessibleListeners();
    }
}
