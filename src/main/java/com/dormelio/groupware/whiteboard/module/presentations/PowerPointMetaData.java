package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.util.log.LogSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The slide data a PowerPoint export writes into its folder, in the file
 * {@link #FILE_NAME}: one line for each item, fields separated by tabs, "\n" and "\t" in a
 * text escaped as \n and \t:
 * <pre>
 * slide  NUMBER  FLAG  TITLE
 * note   NUMBER  LINE
 * alt    NUMBER  TEXT
 * </pre>
 * The slide count is the highest slide number; -1 means no file, -2 an unreadable one.
 */
public class PowerPointMetaData
{
    public static final String FILE_NAME = "metadata.txt";

    /**
     * A slide's flag (the kind of slide the export reported) and title.
     */
    public static class MetaDataEntry
    {
        private final int flag;
        private final String title;

        public MetaDataEntry(int flag, String title)
        {
            this.flag = flag;
            this.title = title;
        }

        public int getFlag()
        {
            return flag;
        }

        public String getTitle()
        {
            return title;
        }
    }

    private int slideCount = 0;
    private final Map<Integer, MetaDataEntry> metaDataMap = new TreeMap<Integer, MetaDataEntry>();
    private final Map<Integer, List<String>> notesDataMap = new TreeMap<Integer, List<String>>();
    private final Map<Integer, String> altTextMap = new TreeMap<Integer, String>();

    /**
     * Reads the metadata file of an export folder.
     */
    public void extractMetaData(String directory)
    {
        File file = new File(directory, FILE_NAME);
        if (!file.isFile())
        {
            slideCount = -1;
            return;
        }
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try
            {
                for (String line; (line = in.readLine()) != null;)
                {
                    String[] f = line.split("\t", -1);
                    if (f.length < 3)
                        continue;
                    Integer slide = Integer.valueOf(f[1].trim());
                    if (f[0].equals("slide") && f.length >= 4)
                    {
                        metaDataMap.put(slide, new MetaDataEntry(Integer.parseInt(f[2].trim()), unescape(f[3])));
                        slideCount = Math.max(slideCount, slide.intValue());
                    }
                    else if (f[0].equals("note"))
                    {
                        List<String> notes = notesDataMap.get(slide);
                        if (notes == null)
                            notesDataMap.put(slide, notes = new ArrayList<String>());
                        notes.add(unescape(f[2]));
                    }
                    else if (f[0].equals("alt"))
                        altTextMap.put(slide, unescape(f[2]));
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            LogSupport.exception(this, "extractMetaData", ex, true);
            slideCount = -2;
        }
        catch (NumberFormatException ex)
        {
            LogSupport.exception(this, "extractMetaData", ex, true);
            slideCount = -2;
        }
    }

    private static String unescape(String s)
    {
        return s.replace("\\t", "\t").replace("\\n", "\n");
    }

    public int getSlideCount()
    {
        return slideCount;
    }

    public Map<Integer, MetaDataEntry> getMetaDataMap()
    {
        return metaDataMap;
    }

    public Map<Integer, List<String>> getNotesDataMap()
    {
        return notesDataMap;
    }

    public Map<Integer, String> getAltTextMap()
    {
        return altTextMap;
    }
}
