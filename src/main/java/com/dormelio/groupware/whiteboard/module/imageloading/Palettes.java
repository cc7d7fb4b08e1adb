package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.Preferences;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The clip-art palettes: palette files (jars) whose folders below the palette package each
 * hold one palette, a Palette.properties (title, order, texts; Palette_xx.properties for
 * other languages) and its images. Files added by the user are remembered in the
 * preferences, as are the palettes the user hid.
 */
public class Palettes
{
    private static final String PROPERTIES_NAME = "Palette";

    private final String packagePath;
    private final boolean editable;
    private final String addedPalettesKey;

    /** Palette file path -> its palettes, in load order. */
    private final Map<String, List<PaletteEntry>> fileEntries = new LinkedHashMap<String, List<PaletteEntry>>();
    /** Paths of the files the user added. */
    private final List<String> addedFiles = new ArrayList<String>();
    /** Package names of the palettes the user hid. */
    private final Set<String> hidden = new HashSet<String>();

    /**
     * @param packageName      the package the palettes' folders are in, e.g.
     *                         "com.dormelio.util.imageLoading.palette"
     * @param urls             PalettesFileListEntry items of files to read, or null
     * @param editable         true if the palettes may be edited
     * @param owner            the window asking, or null
     * @param addedPalettesKey the preference key of the user's palette files
     * @param preferences      preferences to read the hidden palettes from, or null
     */
    public Palettes(String packageName, List urls, boolean editable, Component owner, String addedPalettesKey,
        Preferences preferences)
    {
        this.packagePath = packageName.replace('.', '/');
        this.editable = editable;
        this.addedPalettesKey = addedPalettesKey;
        if (urls != null)
        {
            for (Object o : urls)
            {
                PalettesFileListEntry entry = (PalettesFileListEntry)o;
                loadPaletteFile(new File(entry.getPath()), entry.getURL(), false);
            }
        }
        if (preferences != null && addedPalettesKey != null)
            loadPreferences(addedPalettesKey, preferences);
    }

    /**
     * Reads a palette file.
     * @param file  the palette file
     * @param added true if the user added it
     * @return true if it held at least one palette
     */
    public boolean loadPaletteFile(File file, boolean added)
    {
        return loadPaletteFile(file, file.getPath(), added);
    }

    private synchronized boolean loadPaletteFile(File file, String url, boolean added)
    {
        String path = file.getPath();
        List<PaletteEntry> entries;
        try
        {
            entries = readPaletteFile(file, url);
        }
        catch (IOException ex)
        {
            LogSupport.exception(this, "loadPaletteFile", ex, true);
            return false;
        }
        if (entries.isEmpty())
            return false;
        rememberHidden();
        fileEntries.put(path, entries);
        if (added && !addedFiles.contains(path))
            addedFiles.add(path);
        applyHidden();
        return true;
    }

    private List<PaletteEntry> readPaletteFile(File file, String url) throws IOException
    {
        // folder -> (entry name -> bytes), properties and images apart
        Map<String, Map<String, byte[]>> properties = new TreeMap<String, Map<String, byte[]>>();
        Map<String, Map<String, byte[]>> images = new TreeMap<String, Map<String, byte[]>>();
        ZipFile zip = new ZipFile(file);
        try
        {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                ZipEntry ze = e.nextElement();
                String name = ze.getName();
                if (ze.isDirectory() || !name.startsWith(packagePath + "/"))
                    continue;
                int slash = name.lastIndexOf('/');
                String folder = name.substring(0, slash);
                String leaf = name.substring(slash + 1);
                if (folder.equals(packagePath) || leaf.length() == 0)
                    continue;
                Map<String, Map<String, byte[]>> target =
                    (leaf.startsWith(PROPERTIES_NAME) && leaf.endsWith(".properties")) ? properties : images;
                Map<String, byte[]> files = target.get(folder);
                if (files == null)
                    target.put(folder, files = new LinkedHashMap<String, byte[]>());
                files.put(leaf, read(zip.getInputStream(ze)));
            }
        }
        finally
        {
            zip.close();
        }

        List<PaletteEntry> entries = new ArrayList<PaletteEntry>();
        Set<String> folders = new java.util.TreeSet<String>(properties.keySet());
        folders.addAll(images.keySet());
        for (String folder : folders)
        {
            PaletteEntry entry = new PaletteEntry(folder.replace('/', '.'));
            entry.setEditable(editable);
            Map<String, byte[]> props = properties.get(folder);
            if (props != null)
            {
                for (Map.Entry<String, byte[]> p : props.entrySet())
                {
                    Properties pr = new Properties();
                    pr.load(new java.io.ByteArrayInputStream(p.getValue()));
                    String leaf = p.getKey();
                    String suffix = leaf.substring(PROPERTIES_NAME.length(), leaf.length() - ".properties".length());
                    if (suffix.length() == 0)
                        entry.addBaseProperties(pr);
                    else
                    {
                        String[] parts = suffix.substring(1).split("_");
                        entry.addProperties(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]), pr);
                    }
                }
            }
            Map<String, byte[]> imgs = images.get(folder);
            if (imgs != null)
            {
                for (Map.Entry<String, byte[]> i : imgs.entrySet())
                {
                    AddResult result = entry.addImage(new ImageData(i.getValue(), i.getKey(), file.getPath(), url, null));
                    if (result.isStop() && !result.isAdded())
                        break;
                }
            }
            if (!entry.isEmpty())
                entries.add(entry);
        }
        return entries;
    }

    private static byte[] read(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @return the paths of the palette files read
     */
    public synchronized ArrayList getFileArrayList()
    {
        return new ArrayList<String>(fileEntries.keySet());
    }

    /**
     * Forgets the palettes of a file.
     */
    public synchronized void removeFile(String path)
    {
        fileEntries.remove(path);
        addedFiles.remove(path);
    }

    /**
     * Takes over the palettes of another set; a file read by both keeps the other's palettes.
     * @param owner the window asking
     * @param other the palettes to take
     */
    public synchronized void mergePalette(Component owner, Palettes other)
    {
        rememberHidden();
        synchronized (other)
        {
            for (Map.Entry<String, List<PaletteEntry>> e : other.fileEntries.entrySet())
                fileEntries.put(e.getKey(), e.getValue());
            for (String path : other.addedFiles)
                if (!addedFiles.contains(path))
                    addedFiles.add(path);
        }
        applyHidden();
    }

    /**
     * @return the palettes (PaletteEntry) of all files, in load order
     */
    public synchronized Iterator paletteEntryIterator()
    {
        List<PaletteEntry> all = new ArrayList<PaletteEntry>();
        for (List<PaletteEntry> entries : fileEntries.values())
            all.addAll(entries);
        return all.iterator();
    }

    private void rememberHidden()
    {
        for (List<PaletteEntry> entries : fileEntries.values())
            for (PaletteEntry entry : entries)
            {
                if (entry.isVisible())
                    hidden.remove(entry.getPackageName());
                else
                    hidden.add(entry.getPackageName());
            }
    }

    private void applyHidden()
    {
        for (List<PaletteEntry> entries : fileEntries.values())
            for (PaletteEntry entry : entries)
                entry.setVisible(!hidden.contains(entry.getPackageName()));
    }

    /**
     * Reads which palettes the user hid (key + ".hidden", a comma separated list of
     * package names).
     */
    public synchronized void loadPreferences(String key, Preferences preferences)
    {
        hidden.clear();
        String value = preferences.getSetting(key + ".hidden", "");
        for (StringTokenizer t = new StringTokenizer(value == null ? "" : value, ","); t.hasMoreTokens();)
            hidden.add(t.nextToken());
        applyHidden();
    }

    /**
     * Writes the user's palette files (key, joined by the path separator) and the hidden
     * palettes (key + ".hidden").
     */
    public synchronized void savePreferences(String key, Preferences preferences)
    {
        if (key == null)
            return;
        StringBuilder files = new StringBuilder();
        for (String path : addedFiles)
        {
            if (files.length() > 0)
                files.append(File.pathSeparator);
            files.append(path);
        }
        preferences.setSetting(key, files.toString());
        StringBuilder hiddenNames = new StringBuilder();
        for (List<PaletteEntry> entries : fileEntries.values())
            for (PaletteEntry entry : entries)
                if (!entry.isVisible())
                {
                    if (hiddenNames.length() > 0)
                        hiddenNames.append(',');
                    hiddenNames.append(entry.getPackageName());
                }
        preferences.setSetting(key + ".hidden", hiddenNames.toString());
    }
}
