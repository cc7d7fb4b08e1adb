package com.dormelio.groupware.whiteboard.module.presentations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * A slide image file of a PowerPoint export: its length, and its bytes read when needed.
 * One entry can serve several slides (a shared background); it counts its users and is
 * deleted with its file when the last one lets it go.
 */
public class FileEntry
{
    final File file;
    final String mimeType;
    final long fileLength;
    private byte[] data = null;
    private int refs = 1;

    /**
     * Makes the entries of the slide images.
     */
    public static class Factory
    {
        /**
         * @return the entry of slide slideIndex's image, prefix + number + extension in the
         *         folder (empty when there is no such file)
         */
        FileEntry make(int slideIndex, String containingDirectory, String prefix, String mimeType,
            PowerPointImport.PowerPointLoadDialog progress)
        {
            String extension = mimeType.equals("image/png") ? ".png" : ".jpg";
            return new FileEntry(new File(containingDirectory, prefix + slideIndex + extension), mimeType);
        }
    }

    FileEntry(File file, String mimeType)
    {
        this.file = file;
        this.mimeType = mimeType;
        this.fileLength = file.isFile() ? file.length() : 0;
    }

    public boolean isEmpty()
    {
        return fileLength == 0;
    }

    public boolean isDataRead()
    {
        return data != null;
    }

    /**
     * @return the file's bytes, read on first use
     */
    public synchronized byte[] getData()
    {
        if (data == null && !isEmpty())
        {
            try
            {
                data = Files.readAllBytes(file.toPath());
            }
            catch (IOException e)
            {
                data = null;
            }
        }
        return data;
    }

    /**
     * @return the checksum of the bytes, to tell identical images apart from different ones
     *         of the same length
     */
    public Long getEncodingChecksum()
    {
        CRC32 crc = new CRC32();
        byte[] bytes = getData();
        if (bytes != null)
            crc.update(bytes);
        return Long.valueOf(crc.getValue());
    }

    /**
     * Drops the bytes read; they are read again when needed.
     */
    public synchronized void forgetData()
    {
        data = null;
    }

    public synchronized void addRef()
    {
        refs++;
    }

    /**
     * Lets the entry go; the last user deletes the file.
     */
    public synchronized void dispose()
    {
        if (--refs <= 0)
        {
            data = null;
            file.delete();
        }
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public File getFile()
    {
        return file;
    }
}
