/*
 * Filters a file chooser to directories and common image files. Once attached through
 * addChoosableFileFilter, it also turns on multiple selection, puts a scaled preview label in the
 * chooser's accessory and listens for selection changes. Every selection event refreshes the
 * cached file list, but only single-file changes redraw the preview. While the filter is attached,
 * getFiles re-reads the chooser; after that it returns the last list, so dispose can detach the
 * listeners and accessory while the chosen files stay available.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.I18n;
import com.dormelio.util.image.ImageMimeUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for the image files the whiteboard reads. Added to a chooser it also shows
 * a preview of the chosen image and lets several files be chosen; it collects the files
 * chosen, which {@link #getFiles} gives also after {@link #dispose}.
 */
public class ImageFileFilter extends FileFilter implements PropertyChangeListener
{
    private static I18n i18n = I18n.create(new Object(){});

    private JFileChooser chooser = null;
    private JLabel preview = null;
    private int previewWidth = 120;
    private int previewHeight = 120;
    private File[] files = new File[0];

    public boolean accept(File f)
    {
        // Directories pass so the user can still browse into folders.
        return f.isDirectory() || ImageMimeUtilities.isCommonImageFile(f);
    }

    public String getDescription()
    {
        return i18n.getString(StringsProperties.IMAGEFILEFILTER_DESCRIPTION);
    }

    /**
     * Adds the filter, a preview and multiple selection to the chooser.
     */
    public void addChoosableFileFilter(JFileChooser chooser)
    {
        addChoosableFileFilter(chooser, previewWidth, previewHeight);
    }

    public void addChoosableFileFilter(JFileChooser chooser, int width, int height)
    {
        // The chooser is kept so that collect and dispose can reach it later.
        this.chooser = chooser;
        previewWidth = width;
        previewHeight = height;
        chooser.addChoosableFileFilter(this);
        chooser.setMultiSelectionEnabled(true);
        preview = new JLabel();
        preview.setHorizontalAlignment(JLabel.CENTER);
        preview.setPreferredSize(new Dimension(width, height));
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(preview, BorderLayout.CENTER);
        chooser.setAccessory(holder);
        // The single-file property drives the preview, and the multi-file property keeps the
        // collected list current.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY, this);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        // The list is refreshed before the property check, so multi-file events still update it
        // even though they never touch the preview.
        collect();
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
            return;
        File f = (File)e.getNewValue();
        if (preview == null)
            return;
        // A missing file, a directory or a rejected file clears the preview rather than leaving
        // the previous image.
        if (f == null || !f.isFile() || !accept(f))
        {
            preview.setIcon(null);
            return;
        }
        ImageIcon icon = new ImageIcon(f.getPath());
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        // A file that fails to decode reports a non-positive size and gets no preview.
        if (w <= 0 || h <= 0)
        {
            preview.setIcon(null);
            return;
        }
        // The image is fitted inside the preview box but never enlarged: a 480x240 image in a
        // 120x120 box gives min(1, 0.25, 0.5) = 0.25, so it shows at 120x60.
        double scale = Math.min(1.0, Math.min((double)previewWidth / w, (double)previewHeight / h));
        preview.setIcon(new ImageIcon(icon.getImage().getScaledInstance(Math.max(1, (int)(w * scale)),
            Math.max(1, (int)(h * scale)), Image.SCALE_FAST)));
    }

    private void collect()
    {
        if (chooser == null)
            return;
        File[] chosen = chooser.getSelectedFiles();
        // If the selected-files array is null or empty but a single file is selected, that file
        // alone forms the list.
        if ((chosen == null || chosen.length == 0) && chooser.getSelectedFile() != null)
            chosen = new File[] {chooser.getSelectedFile()};
        // Null becomes an empty array, so getFiles never returns null.
        files = chosen == null ? new File[0] : chosen;
    }

    /**
     * @return the files last chosen in the chooser this filter was added to
     */
    public File[] getFiles()
    {
        collect();
        return files;
    }

    /**
     * Takes the preview and listener off the chooser.
     */
    public void dispose()
    {
        if (chooser != null)
        {
            // The files are collected once more before detaching, so getFiles still gives the
            // final selection afterwards.
            collect();
            chooser.removePropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
            chooser.removePropertyChangeListener(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY, this);
            chooser.setAccessory(null);
            chooser = null;
        }
        preview = null;
    }
}
