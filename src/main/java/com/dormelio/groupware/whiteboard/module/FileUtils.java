/*
 * Runs the whiteboard's load and save file dialogs and turns the chosen files into screen trees.
 * getLoadModel builds a chooser that holds a combined filter plus presentation, image, WBP and WBD
 * filters. It restores the last-used filter from preferences, then hands the chosen file to a
 * presentation importer, an image loader or a WBD loader to produce a WhiteboardModel. loadWBD
 * pastes that model's screens into the selected tree paths, and loadWhiteboardFile replaces the
 * screens of given roots from a file. getSaveFile picks the save target and filter, applying
 * extension and overwrite rules, while the create helpers build screen, background and image nodes
 * and register each with the context's object manager.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageFileFilter;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImage;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImport;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationInterface;
import com.dormelio.groupware.whiteboard.module.ui.DisplayUtilities;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;
import com.dormelio.groupware.whiteboard.module.ui.IMGLoadDialog;
import com.dormelio.groupware.whiteboard.module.ui.WBDLoadDialog;
import com.dormelio.groupware.whiteboard.module.ui.WBDSaveDialog;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.io.FileSysUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

public class FileUtils {
    /**
     * Shared localized-string source for every dialog title and message shown by these static
     * methods.
     */
    private static I18n i18n = I18n.create(new Object() {
    });

    public static final int WBD = 1;
    public static final int PPT = 2;
    public static final int IMG = 3;

    /**
     * Result codes of loadWhiteboardFile: LOAD_FAILED when no model was read or an exception
     * occurred, otherwise LOAD_WBP or LOAD_WBD chosen from the file's extension.
     */
    public final static int LOAD_FAILED = 0;
    public final static int LOAD_WBD = 1;
    public final static int LOAD_WBP = 2;

    /**
     * Appended to the module prefix to form the preference key that stores the class name of the
     * filter the user last picked in the load dialog.
     */
    private final static String LAST_FILTER_PREF = ".lastLoadFilter";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FileUtils() {
    }

    /**
     * Returns null when a file is missing or empty, its type is unknown, or the presentation size
     * dialog is cancelled; a cancelled chooser also yields null. The width and height seed the
     * presentation size dialog. On the normal path the chosen file is written to
     * context.fileToLoad, which loadWBD reads right afterwards.
     */
    public static WhiteboardModel getLoadModel(WhiteboardContext context, File defaultFile, boolean queryUser, int width, int height) {
        JFileChooser chooser = null;
        File[] filesToLoad = null;
        WhiteboardModel modelRead = null;
        boolean pptFailure;
        boolean starOfficeFailure;

        final boolean ppt = PresentationImport.isSupported("powerpoint");
        pptFailure = !ppt;
        StarOfficeInformation.instance().validateApp();
        final boolean starOffice = PresentationImport.isSupported("staroffice");
        starOfficeFailure = !starOffice;

        chooser = new CFileChooser(defaultFile);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle(i18n.getString(StringsProperties.FILEUTILS_LOADDIALOGTITLE));
        // Clearing the list and dropping accept-all leaves only the filters added below, with the
        // combined filter registered first at index 0.
        chooser.resetChoosableFileFilters();
        chooser.setAcceptAllFileFilterUsed(false);

        final ReadableFileFilter allFilesFilter = new ReadableFileFilter(i18n.getString(StringsProperties.FILEUTILS_ALLREADABLEFILESFILTER));
        allFilesFilter.addChoosableFileFilter(chooser);

        FileFilter pptFilter = null;
        if (ppt) {
            try {
                PresentationImport.addChoosableFileFilter(chooser, "powerpoint");
                // The presentation import has just appended its filter, so it is recovered as the
                // last entry of the choosable list. If the import throws, pptFilter stays null and
                // the filter never joins the combined filter.
                FileFilter[] filters = chooser.getChoosableFileFilters();
                if (filters.length > 0) {
                    pptFilter = filters[filters.length - 1];
                }
            }
            catch (Exception e) {
                pptFailure = true;
            }
        }

        FileFilter soFilter = null;
        if (starOffice) {
            try {
                PresentationImport.addChoosableFileFilter(chooser, "staroffice");
                FileFilter[] filters = chooser.getChoosableFileFilters();
                if (filters.length > 0) {
                    soFilter = filters[filters.length - 1];
                }
            }
            catch (Exception e) {
                starOfficeFailure = true;
            }
        }

        // The image, WBP and WBD filters are registered after the presentation filters. The
        // index-ordered loops below take the first filter that accepts a file, so a presentation
        // filter wins over these when both accept the same file.
        final ImageFileFilter imgFilter = new ImageFileFilter();
        imgFilter.addChoosableFileFilter(chooser);

        final WhiteboardWBPFileFilter wbpFilter = new WhiteboardWBPFileFilter();
        wbpFilter.addChoosableFileFilter(chooser);

        final WhiteboardWBDFileFilter wbdFilter = new WhiteboardWBDFileFilter();
        wbdFilter.addChoosableFileFilter(chooser);


        // the order in which presentation filters join the combined filter depends on the OS
        switch (Platform.getOS()) {
        // For this OS value StarOffice joins the combined filter before PowerPoint; every other
        // value adds PowerPoint first.
        case 202:
            if (soFilter != null) {
                allFilesFilter.addChoosableFileFilter(soFilter);
            }

            if (pptFilter != null) {
                allFilesFilter.addChoosableFileFilter(pptFilter);
            }
            break;

        default:
            if (pptFilter != null) {
                allFilesFilter.addChoosableFileFilter(pptFilter);
            }

            if (soFilter != null) {
                allFilesFilter.addChoosableFileFilter(soFilter);
            }
            break;
        }

        // Every specific filter is also made a member of the combined filter, so
        // containsFileFilter below recognizes each of them after the dialog closes.
        allFilesFilter.addChoosableFileFilter(imgFilter);
        allFilesFilter.addChoosableFileFilter(wbpFilter);
        allFilesFilter.addChoosableFileFilter(wbdFilter);

        // Snapshot in registration order: index 0 is the combined filter, and the loops that start
        // at 1 consider only specific filters.
        FileFilter[] filters = chooser.getChoosableFileFilters();
        boolean defaultFilterSet = false;

        WhiteboardModule mod = ((WhiteboardBean) context.getBean()).getModule();
        String prefix = mod.getPrefix();
        Preferences prefs = mod.getPreferences();

        // The preference holds a class name, so matching below compares getClass().getName(). When
        // two filters share a class, the first one in the list wins.
        String filter = prefs.getSetting(prefix + LAST_FILTER_PREF);

        if (defaultFile != null && defaultFile.isFile()) {

            // first - see if the file selected by the user
            // matches the filter selected by the user.

            if (filter != null) {
                for (int ix = 0; ix < filters.length; ix++) {
                    if (filters[ix] != null && filter.equals(filters[ix].getClass().getName())) {
                        if (filters[ix].accept(defaultFile)) {
                            chooser.setFileFilter(filters[ix]);
                            defaultFilterSet = true;
                        }
                        // The loop stops at the first class-name match even when that filter
                        // rejects the file, leaving defaultFilterSet false so the extension pass
                        // below runs.
                        break;
                    }
                }
            }

            if (!defaultFilterSet) {
                // second - match files based only on extension

                for (int ix = 1; ix < filters.length; ix++) {
                    // Starting at 1 skips the combined filter, so a specific filter that accepts
                    // the file is preselected.
                    if (filters[ix] != null && filters[ix].accept(defaultFile)) {
                        chooser.setFileFilter(filters[ix]);
                        defaultFilterSet = true;
                        break;
                    }
                }
            }
        }
        else if (filter != null) {

            // third - just match to the filter selected by the user

            for (int ix = 0; ix < filters.length; ix++) {
                if (filters[ix] != null && filter.equals(filters[ix].getClass().getName())) {
                    chooser.setFileFilter(filters[ix]);
                    defaultFilterSet = true;
                    break;
                }
            }
        }

        if (!defaultFilterSet) {
            // Fallback by platform. Platform value 1 prefers PowerPoint, then StarOffice, then
            // images; OS values 202, 250 and 300 prefer StarOffice, then images; everything else
            // uses WBD. For example, on OS 202 with a StarOffice filter that failed to register,
            // soFilter is null and the image filter is chosen.
            final int plat = Platform.getPlatform();
            final int os = Platform.getOS();

            // fourth - fall back on platform specific default

            if (plat == 1) {
                if (ppt && pptFilter != null) {
                    filter = pptFilter.getClass().getName();
                }
                else if (starOffice && soFilter != null) {
                    filter = soFilter.getClass().getName();
                }
                else {
                    filter = imgFilter.getClass().getName();
                }
            }
            else if (os == 202 || os == 250 || os == 300) {
                if (starOffice && soFilter != null) {
                    filter = soFilter.getClass().getName();
                }
                else {
                    filter = imgFilter.getClass().getName();
                }
            }
            else {
                filter = wbdFilter.getClass().getName();
            }

            // Every fallback branch assigns filter, so it is non-null here. This choice only
            // preselects the chooser and is not written back to preferences.
            for (int ix = 0; ix < filters.length; ix++) {
                if (filters[ix] != null && filter.equals(filters[ix].getClass().getName())) {
                    chooser.setFileFilter(filters[ix]);
                    defaultFilterSet = true;
                    break;
                }
            }
        }

        // set file chooser current directory and selected file from the default file

        if (defaultFile != null) {
            // A directory becomes the start location itself; for anything else the dialog opens in
            // the parent directory.
            if (defaultFile.isDirectory()) {
                chooser.setCurrentDirectory(defaultFile);
            }
            else {
                chooser.setCurrentDirectory(new File(defaultFile.getParent()));
            }

            // Only an existing regular file is preselected and scrolled into view.
            if (defaultFile.isFile()) {
                chooser.setSelectedFile(defaultFile);
                chooser.ensureFileIsVisible(defaultFile);
            }
        }
        else {
            chooser.setCurrentDirectory(Platform.getDefaultDir());
        }

        // without asking the user, the preselected file is taken as approved
        int result = JFileChooser.APPROVE_OPTION;
        if (queryUser) {
            result = chooser.showOpenDialog(context.getFrame());
        }
        imgFilter.dispose();

        if (result == JFileChooser.APPROVE_OPTION) {
            FileFilter chosenFilter = chooser.getFileFilter();

            // paranoid check in case user picked a file using
            // the joint homebrew filter and that usage does not
            // respect the #accept() law

            if (!allFilesFilter.containsFileFilter(chosenFilter)) {
                chosenFilter = allFilesFilter;
            }

            // if the user was asked (it was not assumed from the last dialog use) then remember their filter choice

            if (queryUser) {
                prefs.setSetting(prefix + LAST_FILTER_PREF, chosenFilter.getClass().getName());
            }
            else {
                // With no dialog shown, the preselected filter was only a guess, so the type is
                // left to the combined filter and resolved from the file itself below.
                chosenFilter = allFilesFilter;
            }

            // Multi-selection is disabled, so getSelectedFiles can be empty; the single selected
            // file is then wrapped in a one-element array.
            filesToLoad = chooser.getSelectedFiles();
            if ((filesToLoad == null || filesToLoad.length == 0) && chooser.getSelectedFile() != null) {
                filesToLoad = new File[1];
                filesToLoad[0] = chooser.getSelectedFile();
            }

            // From here on defaultFile is the file actually picked. It drives type resolution and
            // is stored in context.fileToLoad at the end.
            defaultFile = filesToLoad[0];

            // If the user picked a filter but the file does not fit it, for instance a typed name
            // with another extension, the type is resolved through the combined filter instead.
            if (!chosenFilter.accept(defaultFile)) {
                chosenFilter = allFilesFilter;
            }

            // Each file must exist and be non-empty. The first failure shows a message and returns
            // null before context.fileToLoad is updated.
            for (int index = 0; index < filesToLoad.length; index++) {
                if (filesToLoad[index] == null || !filesToLoad[index].exists()) {
                    ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_CANTFINDFILE, filesToLoad[index].getPath()), i18n.getString(StringsProperties.FILEUTILS_CANTFINDFILETITLE), JOptionPane.ERROR_MESSAGE);
                    return null;
                }

                if (filesToLoad[index].length() == 0L) {
                    ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_EMPTYFILE, filesToLoad[index].getPath()), i18n.getString(StringsProperties.FILEUTILS_EMPTYFILETITLE), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }

            FileFilter effectiveFilter = chosenFilter;

            // Resolves the combined filter to the first specific filter, in registration order,
            // that accepts the file; if none accepts it, the user is told the file is unknown.
            if (effectiveFilter == allFilesFilter) {
                boolean found = false;
                for (int ix = 1; ix < filters.length; ix++) {
                    if (filters[ix] != null && filters[ix].accept(defaultFile)) {
                        effectiveFilter = filters[ix];
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_UNKNOWNFILE, defaultFile.getPath()), i18n.getString(StringsProperties.FILEUTILS_UNKNOWNFILETITLE), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }

            // Presentation filters implement PresentationInterface and perform the import
            // themselves. The importer is a shutdown listener only for this block, and the finally
            // removes and disposes it on every exit, including the cancel return.
            if (effectiveFilter instanceof PresentationInterface) {
                PresentationInterface pptI = null;

                try {
                    pptI = (PresentationInterface) effectiveFilter;
                    context.addShutdownListener(pptI);

                    // Seeded with the caller's screen width and height; the chosen size feeds both
                    // the import and the model's screen dimension.
                    final SizeDialog sizeDialog = new SizeDialog(context, i18n.getString(StringsProperties.FILEUTILS_SIZEDIALOGTITLE), true, width, height, 2000, 2000);

                    sizeDialog.show();
                    if (sizeDialog.wasCanceled()) {
                        return null;
                    }

                    pptI.importFromFile(filesToLoad[0], context, sizeDialog.getScreenWidth(), sizeDialog.getScreenHeight());
                    // A screen count of zero means the import produced nothing. The importer's
                    // fail reason is shown and modelRead stays null.
                    int screenCount = pptI.screenCount(pptI.getDesiredSlideType());

                    if (screenCount > 0) {
                        boolean withNotes;
                        // With a dialog, the importer's own notes setting decides; when loading
                        // without a dialog, notes are included.
                        if (queryUser) {
                            withNotes = pptI.isNotesIncluded();
                        }
                        else {
                            withNotes = true;
                        }
                        modelRead = importPresentation(context, pptI, new Dimension(sizeDialog.getScreenWidth(), sizeDialog.getScreenHeight()), withNotes);
                    }
                    else {
                        ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_IMPORTPRESENTATIONERROR, pptI.getFailReason()), i18n.getString(StringsProperties.FILEUTILS_IMPORTPRESENTATION), JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch (Exception e) {
                    // Any import failure is reported with the exception message, and null is
                    // returned.
                    e.printStackTrace();
                    ModalDialog.showMessageDialog(context.getFrame(), e.getMessage(), i18n.getString(StringsProperties.FILEUTILS_IMPORTPRESENTATION), JOptionPane.ERROR_MESSAGE);
                }
                finally {
                    context.removeShutdownListener(pptI);

                    pptI.dispose();
                }
            }
            else {
                if (effectiveFilter == null) {
                    ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_WRONGTYPE), defaultFile.getAbsolutePath(), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                else {
                    // The image filter supplies its own file list in place of the chooser
                    // selection, and IMGLoadDialog builds the model from it. Exceptions are only
                    // printed, leaving modelRead null.
                    if (effectiveFilter instanceof ImageFileFilter) {
                        IMGLoadDialog loadImg = null;

                        try {
                            filesToLoad = ((ImageFileFilter) effectiveFilter).getFiles();
                            loadImg = new IMGLoadDialog(context, context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_LOADIMG), filesToLoad, true);
                            loadImg.processFile(true);
                            modelRead = loadImg.getModel();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            if (loadImg != null) {
                                loadImg.dispose();
                            }
                        }
                    }
                    else {
                        // Every other filter, including WBP and WBD, is loaded from the first file
                        // through WBDLoadDialog. Exceptions are printed and leave modelRead null.
                        WBDLoadDialog loadWBD = null;

                        try {
                            loadWBD = new WBDLoadDialog(context, context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_LOADDIALOG), filesToLoad[0], true);
                            loadWBD.processFile(true);
                            modelRead = loadWBD.getModel();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            if (loadWBD != null) {
                                loadWBD.dispose();
                            }
                        }
                    }
                }
            }
        }

        // This is recorded even when modelRead is null. After a cancelled chooser it is the file
        // that was passed in.
        context.fileToLoad = defaultFile;

        return modelRead;
    }

    /**
     * Returns null when the dialog is cancelled, a directory is chosen, overwrite is declined or
     * the existing file is not writable. Otherwise it returns the adjusted file with the chooser's
     * filter.
     */
    public static FileChoice getSaveFile(WhiteboardContext context, File fileToSave, AbstractWBFileFilter[] filterSet) {

        AbstractWBFileFilter chosenFilter = null;
        final JFileChooser chooser = new CFileChooser();

        // reset the filter list

        chooser.setCurrentDirectory(selectSaveDirectory(fileToSave));
        // Only the supplied filters are offered, so the chooser's filter can later be cast to
        // AbstractWBFileFilter.
        chooser.resetChoosableFileFilters();
        chooser.setAcceptAllFileFilterUsed(false);

        // add the supported filter set to the file chooser

        for (int i = 0; i < filterSet.length; i++) {
            chooser.addChoosableFileFilter(filterSet[i]);
        }
        // Preselects the filter matching the current file, else the first WBD or WBP filter; when
        // neither exists the chooser keeps its own default.
        chosenFilter = selectFilter(fileToSave, filterSet);
        if (chosenFilter != null) {
            chooser.setFileFilter(chosenFilter);
        }

        // set the default value of the search dialog to the current, or correct filename

        if (fileToSave != null && fileToSave.isFile()) {
            // The chooser shows the name without a known extension; the chosen filter's suffix is
            // applied after the dialog returns.
            chooser.setSelectedFile(removeKnownExtension(fileToSave, filterSet));
            chooser.ensureFileIsVisible(fileToSave);
        }

        chooser.setDialogTitle(i18n.getString(StringsProperties.FILEUTILS_SAVEDIALOGTITLE));
        if (chooser.showSaveDialog(context.getFrame()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        // user chose a file, so return the appropriate file name adjusted for
        // previous saves and finding a filter match.

        File chosenFile = new File(chooser.getSelectedFile().getAbsolutePath());

        // the user may have entered the name of a directory.
        // so in that case, cancel the save request.

        if (chosenFile == null || chosenFile.isDirectory()) {
            return null;
        }

        // Always take the filter from the chooser.

        chosenFilter = (AbstractWBFileFilter) chooser.getFileFilter();

        // only if it is definitely not a filter match should
        // we treat this as an original name and apply a default.

        if (fileToSave != null && findFilterMatch(fileToSave, filterSet) == null) {
            // When the current file matched no filter, its own extension is offered as the default
            // first; the filter suffix default is applied next.
            chosenFile = FileSysUtils.setExtensionDefault(chosenFile, FileSysUtils.getExtension(fileToSave));
        }
        chosenFile = FileSysUtils.setExtensionDefault(chosenFile, chosenFilter.getSuffix());

        // Overwrite needs both the user's confirmation and write permission; the confirmation is
        // asked first.
        if (chosenFile.exists()) {
            if (confirmFileOverwrite(context, chosenFile) != JOptionPane.YES_OPTION) {
                return null;
            }
            if (!chosenFile.canWrite()) {
                showCanNotOverwriteMsg(context.getFrame(), chosenFile.getName());
                return null;
            }
        }

        return new FileChoice(chosenFile, chosenFilter);
    }


    /**
     * @param frame the component for parenting messages
     * @param fileName the file that the user does not have permission to overwrite
     */
    private static void showCanNotOverwriteMsg(Frame frame, String fileName) {
        ModalDialog.showMessageDialog(frame,
                i18n.getString(StringsProperties.FILEUTILS_CANTSAVEMSG, fileName),
                i18n.getString(StringsProperties.FILEUTILS_CANTSAVETITLE),
                JOptionPane.ERROR_MESSAGE);
    }


    /**
     * @param context provides access to the dialog parent
     * @param chosenFile the file that would be overwritten
     * @return YES or NO user response option
     */
    private static int confirmFileOverwrite(WhiteboardContext context, File chosenFile) {
        return ModalDialog.showConfirmDialog(context.getFrame(),
                i18n.getString(StringsProperties.FILEUTILS_FILEEXISTSMSG, chosenFile.getName()),
                i18n.getString(StringsProperties.FILEUTILS_FILEEXISTSTITLE),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * A null file gives the platform default directory and a directory is used as is. Any other
     * path, even one that does not exist, yields its parent directory.
     */
    private static File selectSaveDirectory(File fileToSave) {
        if (fileToSave == null) {
            return Platform.getDefaultDir();
        }
        else if (fileToSave.isDirectory()) {
            return fileToSave;
        }
        else {
            return new File(fileToSave.getParent());
        }
    }

    /**
     * Save to a file.
     * @param context an active whiteboard context
     * @param fileName the unadjusted filename to use, if any
     * @param saveProcessor the processor that writes the data
     */
    public static void saveThisFile(WhiteboardContext context, String fileName, SaveProcessor saveProcessor) {
        WBDSaveDialog save = new WBDSaveDialog(context, context.getFrame(),
                i18n.getString(StringsProperties.FILEUTILS_SAVEDIALOG),
                fileName, true);
        // The dialog is created for this one save, runs the processor, and is disposed once
        // processFile returns.
        save.processFile(true, saveProcessor);
        save.dispose();
    }

    /**
     * Import a given presentation into a WhiteboardModel.
     * @param context an active whiteboard context
     * @param pptI the model of the designed presentation to import
     * @return a WhiteboardModel fully populated with the children of the imported presentation
     **/
    public static WhiteboardModel importPresentation(WhiteboardContext context, PresentationInterface pptI, Dimension screenSize, boolean includeNotes) throws Exception {
        // Scratch bounding box, reset for each screen before its images are measured.
        final Dimension dim = new Dimension();

        // Caps the area, not each side: 2000 by 2000 gives 4,000,000 and passes, while 2001 by
        // 2000 gives 4,002,000 and throws.
        if ((screenSize.width * screenSize.height) > 4000000) {
            throw new RuntimeException("Requested Presentation Screen Size exceeeds maximum image size of: 4000000");
        }

        final WhiteboardModel whiteboardModel = new WhiteboardModel(context);
        whiteboardModel.setTemplate(context);

        // Screen ids run from 1 for images, notes and alt text, while getSlideTitle is given
        // screenId - 1.
        final int nImportedScreens = pptI.screenCount(pptI.getDesiredSlideType());

        for (int screenId = 1; screenId <= nImportedScreens; screenId++) {
            PresentationImage[] images = pptI.getScreenImages(screenId, pptI.getDesiredSlideType());
            // A slide with null images is skipped entirely, so the model can hold fewer screens
            // than nImportedScreens.
            if (images != null) {
                ScreenModel screen = new ScreenModel(pptI.getSlideTitle(screenId - 1), context);

                if (includeNotes) {
                    screen.setPresentersNotes(pptI.getSlideNotes(screenId), screen.getScreenName());
                }

                final String altText = pptI.getSlideAltText(screenId);
                if (altText != null) {
                    screen.setAltTextText(altText);
                }

                // The screen is registered before its background; the background is created per
                // slide and becomes the screen's only direct child here.
                screen.setScreenSize(screenSize);
                screen.setTemplate(context);
                screen.setOriginator();
                context.getObjectManager().setObjectInMap(screen);

                BackgroundTool background = new BackgroundTool(context);
                background.setTemplate(context);
                background.setOriginator();
                context.getObjectManager().setObjectInMap(background);

                whiteboardModel.add(screen);
                screen.add(background);

                // The extent is the largest x+width and y+height over all images. For example,
                // areas (0,0,800,600) and (100,500,800,200) give 900 by 700.
                dim.width = 0;
                dim.height = 0;

                for (int i = 0; i < images.length; i++) {
                    Rectangle area = images[i].getArea();

                    if ((area.x + area.width) > dim.width) {
                        dim.width = (area.x + area.width);
                    }

                    if ((area.y + area.height) > dim.height) {
                        dim.height = (area.y + area.height);
                    }
                }

                // The measured extent replaces the requested size whenever it differs, whether
                // larger or smaller.
                if (dim.width != screen.getScreenSize().width || dim.height != screen.getScreenSize().height) {
                    screen.setScreenSize(dim);
                }

                for (int i = 0; i < images.length; i++) {
                    if (images[i] != null) {
                        Rectangle area = images[i].getArea();

                        // The image name is passed as both name arguments; each image keeps the
                        // area reported by the importer.
                        ImageToolModel imageTool = new ImageToolModel(context, images[i].getImageData(), images[i].getImageName(), images[i].getImageName(), area);

                        context.getObjectManager().setObjectInMap(imageTool);
                        imageTool.setOriginator();
                        imageTool.setFrameVisible(false);
                        background.add(imageTool);
                    }
                }
            }
        }

        return whiteboardModel;
    }

    /**
     * A null array gives an empty result. Only paths ending in a DisplayNode whose peer is a
     * savable screen are kept, in path order.
     */
    public static ScreenModel[] createScreensFromPaths(TreePath[] paths) {
        if (paths == null) {
            return new ScreenModel[0];
        }

        LinkedList screenList = new LinkedList();
        DisplayNode proxy;
        ScreenModel screen;

        for (int i = 0; i < paths.length; i++) {
            if (paths[i].getLastPathComponent() instanceof DisplayNode) {
                proxy = (DisplayNode) paths[i].getLastPathComponent();
                if (proxy != null) {
                    screen = (ScreenModel) proxy.whiteboardPeer();
                    if (screen != null && screen.canSave()) {
                        screenList.add(screen);
                    }
                }
            }
        }

        // The pre-sized array lets toArray return a ScreenModel[] rather than Object[].
        ScreenModel[] screens = new ScreenModel[screenList.size()];
        screens = (ScreenModel[]) screenList.toArray(screens);

        return screens;
    }

    /**
     * Wraps a single screen built from the images in a new model.
     */
    private static WhiteboardModel createWhiteboardModel(WhiteboardContext context, Image[] images, String[] names, String title) {
        WhiteboardModel whiteboardModel = new WhiteboardModel(context);
        whiteboardModel.setTemplate(context);

        whiteboardModel.add(createScreen(context, images, names, title));

        return whiteboardModel;
    }

    /**
     * The screen takes the background's size when either dimension is larger, and then takes both
     * dimensions from it. For example, a 1024 by 768 screen with a 1200 by 600 background becomes
     * 1200 by 600.
     */
    public static ScreenModel createScreen(WhiteboardContext context, Image[] images, String[] names, String title) {
        ScreenModel screen = new ScreenModel(title, context);
        screen.setTemplate(context);
        screen.setOriginator();
        context.getObjectManager().setObjectInMap(screen);

        BackgroundTool background = createBackground(context, images, names);

        Dimension dim = new Dimension(background.getIntSize().width, background.getIntSize().height);

        if (dim.width > screen.getScreenSize().width || dim.height > screen.getScreenSize().height) {
            screen.setScreenSize(dim);
        }

        screen.add(background);

        return screen;
    }

    /**
     * Null images are skipped. names is read at the same index, so it must be at least as long as
     * images.
     */
    public static BackgroundTool createBackground(WhiteboardContext context, Image[] images, String[] names) {
        final BackgroundTool background = new BackgroundTool(context);
        background.setTemplate(context);
        background.setOriginator();
        context.getObjectManager().setObjectInMap(background);

        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                background.add(createImageTool(context, images[i], names[i]));
            }
        }

        return background;
    }

    /**
     * The area sits at the origin with the image's own size; AWT reports -1 for a dimension that
     * is not yet known. The image is stored as PNG data, and ".png" is appended to the name.
     */
    public static ImageToolModel createImageTool(WhiteboardContext context, Image image, String name) {
        Rectangle area = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));

        ImageToolModel imageTool = new ImageToolModel(context, ImageSupport.encodeAsPNG(image), name + ".png", name + ".png", area);

        context.getObjectManager().setObjectInMap(imageTool);
        imageTool.setOriginator();
        imageTool.setFrameVisible(false);

        return imageTool;
    }

    /**
     * Load in a WBP or WBD file for a set of roots into the current context,
     * replacing the screens of those roots.
     *
     * @param preloadFile the file to load the WBD from
     * @param roots the roots whose screens are replaced
     * @param context the context associated with the given model and roots
     * @return a code indicating the format of the loaded data
     */
    public static int loadWhiteboardFile(File preloadFile, ScreenRoot[] roots, WhiteboardContext context) {
        WBDLoadDialog loadWBD = null;
        WhiteboardModel modelRead = null;
        int sucess = LOAD_FAILED;

        try {
            loadWBD = new WBDLoadDialog(context, context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_LOADDIALOG), preloadFile, true);

            loadWBD.processFile(true);
            modelRead = loadWBD.getModel();
            // Returning here leaves the roots untouched, since deletion happens only after a model
            // is read; the finally still disposes the dialog.
            if (modelRead == null) {
                return sucess;
            }

            // The emptiness check must come after deletion. The public side is checked when it
            // exists, otherwise the private side; a count of zero means the file replaced
            // everything, so the document is marked unchanged afterwards.
            ActionUtilities.deleteScreens(roots, context);

            boolean allRootsReplaced = false;
            if (context.getDataModel().getPublicScreens() == null) {
                if (context.getDataModel().getPrivateScreens() != null) {
                    allRootsReplaced = (context.getDataModel().getPrivateScreens().getScreenCount() == 0);
                }
            }
            else {
                allRootsReplaced = (context.getDataModel().getPublicScreens().getScreenCount() == 0);
            }

            ScreenModel[] screens = new ScreenModel[modelRead.getScreenCount()];
            for (int i = 0; i < screens.length; i++) {
                screens[i] = (ScreenModel) modelRead.getScreenAt(i);
            }

            // The loaded screens are pasted into the given roots with relationship 1.
            ActionUtilities.pasteScreens(roots, context, 1, screens);

            // The extension test ignores case: "Deck.WBP" gives LOAD_WBP, and every other name
            // gives LOAD_WBD.
            sucess = preloadFile.getName().toLowerCase().endsWith(".wbp") ? LOAD_WBP : LOAD_WBD;

            if (allRootsReplaced) {
                ((WhiteboardBean) context.getBean()).setDocumentChanged(false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ModalDialog.showMessageDialog(context.getFrame(), ex.getMessage(), i18n.getString(StringsProperties.FILEUTILS_LOADDIALOG), JOptionPane.ERROR_MESSAGE);
        }
        finally {
            loadWBD.dispose();
        }

        return sucess;
    }

    /**
     * Load in a WBD file for a candidate set of roots into the given context.
     * The user is queried for the file to use if queryUser is set.
     * @param context the context associated with the given model and roots
     * @param queryUser true means query the user for filter and file name
     * @param insertRelationship a constant indicating how the new screens are to be placed
     * @param watchingScreen the ScreenModel which is currently displaying
     * @param pathsToProcess the selected path where insertion is to occur
     */
    public static boolean loadWBD(WhiteboardContext context, File defaultFile, boolean queryUser, int insertRelationship, ScreenModel watchingScreen, TreePath[] pathsToProcess) {
        ScreenModel target = null;
        ScreenModel[] fixedScreens = null;

        // Uses context.fileToLoad rather than the defaultFile argument. watchingScreen supplies
        // the size-dialog defaults and must be non-null here; getLoadModel updates
        // context.fileToLoad, which the next check reads.
        WhiteboardModel model = getLoadModel(context, context.fileToLoad, queryUser, watchingScreen.getScreenSize().width, watchingScreen.getScreenSize().height);

        if (model == null) {
            return false;
        }

        boolean proprietary = context.fileToLoad.getName().toLowerCase().endsWith(".wbp");
        // Checked only when a controller exists. The loaded model is deleted and the overflow is
        // reported.
        if (context.getMediaCache().isCacheFull() && context.getController() != null) {
            long GB = 1024 * 1024 * 1024;
            long MB = 1024 * 1024;
            long KB = 1024;

            long overSize = context.getMediaCache().getCacheSize() - context.getMediaCache().getMaxImageCache();
            long maxSize = (new Long(context.getMediaCache().getMaxImageCache()));
            // The cache limit is shown with the locale's digit grouping.
            String maxSizeString = NumberFormat.getIntegerInstance().format(maxSize);

            String msgKey;
            // Rounds the overflow to the nearest unit. For example, 1,600,000 bytes is at least
            // 1,048,576, giving (1,600,000 + 524,288) / 1,048,576 = 2 MB; under 1024 bytes the raw
            // count uses the plain message key.
            if (overSize >= GB) {
                overSize = (overSize + (GB / 2)) / GB;
                msgKey = "FileUtils.tooBigGB";
            }
            else if (overSize >= MB) {
                overSize = (overSize + (MB / 2)) / MB;
                msgKey = "FileUtils.tooBigMB";
            }
            else if (overSize >= KB) {
                overSize = (overSize + (KB / 2)) / KB;
                msgKey = "FileUtils.tooBigKB";
            }
            else {
                msgKey = "FileUtils.tooBig";
            }

            model.delete();
            model = null;
            ModalDialog.showMessageDialog(context.getFrame(), i18n.getStringLegacy(msgKey, maxSizeString, new Long(overSize)), i18n.getString(StringsProperties.FILEUTILS_TOOBIGTITLE), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Relationship 2 means replace; it is turned into relationship 4 against the pruned paths
        // before pasting.
        boolean replace = (insertRelationship == 2);
        ScreenModel[] screens = new ScreenModel[model.getChildCount()];
        LinkedList pasteTargets = null;

        boolean allRootsReplaced = false;
        // Codecs stay blocked while screens are pasted. codecsBlocked makes the finally unblock
        // only if the early-error branch has not already done so.
        context.getDataExporter().blockCodecs();
        boolean codecsBlocked = true;

        try {
            if (replace) {
                // a replacement is pasted with relationship 4 into the pruned tree

                insertRelationship = 4;
                pathsToProcess = ActionUtilities.pruneRootChildren(pathsToProcess);
            }

            // separate real display roots from empty display roots
            LinkedList emptyRootList = new LinkedList();
            LinkedList nonEmptyRootList = new LinkedList();
            WBNode node;

            // Paths not ending in a DisplayNode are dropped. A ScreenRoot with no real screens
            // goes to the empty list and is later filled by appending; both lists are copied into
            // ScreenModel arrays, so every collected peer must be a ScreenModel.
            for (int i = 0; i < pathsToProcess.length; i++) {
                if (pathsToProcess[i].getLastPathComponent() instanceof DisplayNode) {
                    node = ((DisplayNode) pathsToProcess[i].getLastPathComponent()).whiteboardPeer();
                    if (node instanceof ScreenRoot && node.getRealScreenCount() == 0) {
                        emptyRootList.add(node);
                    }
                    else {
                        nonEmptyRootList.add(node);
                    }
                }
            }

            ScreenModel[] emptyRootScreens = new ScreenModel[emptyRootList.size()];
            emptyRootScreens = (ScreenModel[]) emptyRootList.toArray(emptyRootScreens);
            ScreenModel[] nonEmptyRootScreens = new ScreenModel[nonEmptyRootList.size()];
            nonEmptyRootScreens = (ScreenModel[]) nonEmptyRootList.toArray(nonEmptyRootScreens);

            // if appending after all roots, post-insertion replacements need not be rehomed
            // because the paste will not occur on top of existing roots.

            if (insertRelationship == 8) {
                fixedScreens = nonEmptyRootScreens;
            }
            else {

                if (replace) {
                    // Replacement targets are computed and checked with willReplaceAll before
                    // anything is pasted, while the old screens still exist.
                    fixedScreens = ActionUtilities.removeScreenRoots(nonEmptyRootScreens, replace, context);
                    allRootsReplaced = willReplaceAll(fixedScreens, context);
                }
                else {

                    // otherwise, the post-insertion replacement rules must be applied prior
                    // to pasting its contents to the root.
                    fixedScreens = nonEmptyRootScreens;
                    // fixedScreens is the same array as nonEmptyRootScreens and is changed in
                    // place. A root target becomes its last screen for relationship 1 and its
                    // first screen for relationship 4; other relationships leave it as the root.
                    for (int i = 0; i < fixedScreens.length; i++) {
                        if (fixedScreens[i] instanceof ScreenRoot) {
                            switch (insertRelationship) {
                            case 1:
                                fixedScreens[i] = fixedScreens[i].getLastScreen();
                                break;
                            case 4:
                                fixedScreens[i] = fixedScreens[i].getFirstScreen();
                                break;
                            default:
                            }
                        }
                    }
                }
            }

            // Each loaded screen publishes its presenter notes before it is pasted.
            for (int j = 0; j < model.getChildCount(); j++) {
                screens[j] = (ScreenModel) model.getChildAt(j);
                screens[j].publishPresentersNotes();
            }

            // paste the replaced/appended data and the newly loaded model

            if (watchingScreen != null && watchingScreen.getParent() != null) {
                // Non-empty targets get the chosen relationship, and empty roots are then appended
                // to with relationship 8. The empty roots are filled only when the first paste
                // returned a target list.
                pasteTargets = ActionUtilities.pasteScreens(fixedScreens, context, insertRelationship, screens);
                if (pasteTargets != null) {
                    pasteTargets.addAll(ActionUtilities.pasteScreens(emptyRootScreens, context, 8, screens));
                }
            }
            else {

                // this should never happen really.

                context.getDataExporter().unblockCodecs();
                codecsBlocked = false;

                ModalDialog.showMessageDialog(context.getFrame(), i18n.getString(StringsProperties.FILEUTILS_CANNOTREPLACE, watchingScreen.getScreenName()), i18n.getString(StringsProperties.FILEUTILS_CANNOTREPLACETITLE), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // If the watched screen is among those replaced, the view moves to the pasted screen
            // under the same root. The navigation happens before the old screens are deleted.
            if (replace && fixedScreens != null && fixedScreens.length > 0 && pasteTargets != null && !pasteTargets.isEmpty()) {
                if (watchingScreen != null) {
                    Long uid = watchingScreen.getObjectID();
                    ScreenModel foundUID = ActionUtilities.isUIDInScreens(uid, fixedScreens);

                    if (foundUID != null) {
                        Iterator iter = pasteTargets.iterator();

                        while (iter.hasNext()) {
                            target = (ScreenModel) iter.next();
                            if (watchingScreen.getRoot() == target.getRoot()) {
                                // show the new screen

                                context.getController().gotoUIScreen(target.getObjectID(), false);
                                break;
                            }
                        }
                    }
                }

                DisplayUtilities.deleteScreens(fixedScreens, context);
            }

            ((WhiteboardBean) context.getBean()).setDocumentChanged(!allRootsReplaced);
        }
        finally {
            // Runs on every exit, including the cannot-replace return: codecs are unblocked if
            // still blocked, and the loaded model is deleted after its screens were pasted.
            if (codecsBlocked) {
                context.getDataExporter().unblockCodecs();
            }
            model.delete();
        }

        /**
         * Mark the session as transmitting *proprietary* content if that
         * has been requested
         **/

        if (context.getController() != null && proprietary) {
            // Reached only after a successful load: a .wbp file marks the session's client list as
            // carrying proprietary content, and only when a controller exists.
            context.getClientList().setProperty("whitebordProprietaryContent", true);
        }

        return true;
    }


    /**
     * Return a file with no known filter extension.  If the file matches a known filter,
     * then it is returned with its last extension struck.
     * @param  file the user selected file
     * @return the file, but minus a possible match extension
     */
    public final static File removeKnownExtension(File file, AbstractWBFileFilter[] filterSet) {
        String s;
        int lastDotIndex;

        if (findFilterMatch(file, filterSet) == null) {
            return file;
        }

        /**
         * We have a match to a known filter; only the text after the last dot
         * is removed, and a name starting with its only dot is kept as is.
         **/

        s = file.getName();
        // Only the last extension is struck, so "plan.v2.wbd" becomes "plan.v2". A name with no
        // dot gives -1, which fails the check like a leading dot, and the file is returned
        // unchanged.
        lastDotIndex = s.lastIndexOf('.');
        if ((lastDotIndex - 1) < 0) {
            return file;
        }

        return new File(file.getParent(), s.substring(0, lastDotIndex));
    }

    /**
     * Find the first filter that accepts the given file.
     * @param fileToMatch the file who extension is being checked
     * @return non-null indicates a match and is a filter for the file
     */
    public static AbstractWBFileFilter findFilterMatch(File fileToMatch, AbstractWBFileFilter[] filterSet) {
        // A null file gives null. Otherwise array order decides, and the first accepting filter is
        // returned.
        if (fileToMatch != null) {
            for (int i = 0; i < filterSet.length; i++) {
                if (filterSet[i].accept(fileToMatch)) {
                    return filterSet[i];
                }
            }
        }

        return null;
    }

    /**
     * This call detects if loading this whiteboard is the same as replacing all roots
     * @param screens the set of screens that are being loaded in
     * @param context the runtime context
     */
    private static boolean willReplaceAll(ScreenModel[] screens, WhiteboardContext context) {
        boolean publicScreensAffected = false;
        boolean privateScreensAffected = false;
        int publicRootChildren = 0;
        int privateRootChildren = 0;

        // Counts, per private or public side, how many of the screens are direct children of a
        // root.
        for (int i = 0; i < screens.length; i++) {
            if (screens[i].isPrivate()) {
                privateScreensAffected |= true;
                if (screens[i].getScreenParent() instanceof ScreenRoot)
                    privateRootChildren++;
            }
            else {
                publicScreensAffected |= true;
                if (screens[i].getScreenParent() instanceof ScreenRoot)
                    publicRootChildren++;
            }
        }

        // Starts true only when at least one screen is given, so an empty array yields false. Each
        // affected side with an existing root must have exactly as many screens as its replaced
        // direct children: a public root with 3 screens and 3 replaced children gives true, while
        // 2 gives false.
        boolean allRootsReplaced = publicScreensAffected || privateScreensAffected;

        // Returns true when, for every affected side, that root's screen count equals the
        // number of its direct children being replaced.
        if (publicScreensAffected && (context.getDataModel().getPublicScreens() != null)) {
            allRootsReplaced &= context.getDataModel().getPublicScreens().getScreenCount() == publicRootChildren;
        }

        if (privateScreensAffected && (context.getDataModel().getPrivateScreens() != null)) {
            allRootsReplaced &= context.getDataModel().getPrivateScreens().getScreenCount() == privateRootChildren;
        }

        return allRootsReplaced;
    }

    /**
     * Make a guess of the filter used.  First look to see if the fileToMatch matches
     * one of the filters.  If so, use it.  Otherwise, prefer WBDs or WBPs filter.
     * @param  fileToMatch the user selected file
     * @return a filter used by the selectedFile()
     */
    private static AbstractWBFileFilter selectFilter(File fileToMatch, AbstractWBFileFilter[] filterSet) {
        AbstractWBFileFilter filter;

        if ((filter = findFilterMatch(fileToMatch, filterSet)) != null) {
            return filter;
        }

        // Falls back to the first WBD or WBP filter in array order, or null when the set has
        // neither.
        for (int i = 0; i < filterSet.length; i++) {
            if (filterSet[i] instanceof WhiteboardWBDFileFilter || filterSet[i] instanceof WhiteboardWBPFileFilter) {
                return filterSet[i];
            }
        }

        return null;
    }
}
