package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.util.I18n;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Writes the screens of a whiteboard to a file. The export action hands it the selected
 * paths, the depth and the file; WBDSaveDialog runs {@link #saveProcessor} on its saver
 * thread and calls {@link #endOperation} when the user cancels.
 */
public abstract class SaveProcessor
{
    protected static I18n i18n = I18n.create(new Object(){});

    protected WhiteboardContext context;
    protected File fileToSave = null;
    protected ScreenModel[] screensToProcess = new ScreenModel[0];
    protected int depth = Integer.MAX_VALUE;
    protected boolean fileSaveError = false;

    public SaveProcessor(WhiteboardContext context)
    {
        this.context = context;
    }

    /**
     * Writes the screens to the file.
     * @param progress the progress display
     */
    public abstract void saveProcessor(ProgressUpdate progress);

    /**
     * Stops a save in progress.
     */
    public abstract void endOperation();

    /**
     * @param paths the selected screen paths; the screens they end in are the ones written
     */
    public void setPathsToProcess(TreePath[] paths)
    {
        screensToProcess = ActionUtilities.nodesToScreens(FileUtils.createScreensFromPaths(paths));
        if (screensToProcess == null)
            screensToProcess = new ScreenModel[0];
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public void setFileToSave(File fileToSave)
    {
        this.fileToSave = fileToSave;
    }

    public File getFileToSave()
    {
        return fileToSave;
    }

    public boolean getFileSaveError()
    {
        return fileSaveError;
    }

    /**
     * Lists the screens to draw, each page one screen: the given screens (a root stands
     * only for its children) and their sub-screens down to the depth.
     * @param screens the selected screens
     * @param depth how many levels of sub-screens are included
     * @return the screens in order
     */
    public static List<ScreenModel> flattenScreens(ScreenModel[] screens, int depth)
    {
        List<ScreenModel> list = new ArrayList<ScreenModel>();
        for (int i = 0; screens != null && i < screens.length; i++)
        {
            if (screens[i] == null)
                continue;
            if (screens[i] instanceof ScreenRoot)
                addChildren(list, screens[i], depth);
            else
            {
                list.add(screens[i]);
                addChildren(list, screens[i], depth - 1);
            }
        }
        return list;
    }

    private static void addChildren(List<ScreenModel> list, ScreenModel screen, int depth)
    {
        if (depth < 0)
            return;
        for (int i = 0; i < screen.getScreenCount(); i++)
        {
            if (screen.getScreenAt(i) instanceof ScreenModel)
            {
                ScreenModel child = (ScreenModel)screen.getScreenAt(i);
                list.add(child);
                addChildren(list, child, depth - 1);
            }
        }
    }
}
