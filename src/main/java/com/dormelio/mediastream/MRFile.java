package com.dormelio.mediastream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A session recording (.mrf). The file starts with a header: the magic bytes "MRF1", the
 * recording name (UTF), the start time (long, ms since the epoch) and the forced output width
 * and height (int, 0 for the feeds' own size). Records follow, each a type byte, the length of
 * its data (int) and the data (see the MRF record classes).
 * <p>
 * The file is created, and the header written, when the MRFile is made; close ends it.
 */
public class MRFile
{
    public static final byte[] MAGIC = {'M', 'R', 'F', '1'};

    private File file;
    private Header header;
    private DataOutputStream out;
    private ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
    private DataOutputStream recordOut = new DataOutputStream(recordBytes);

    public MRFile(File file, String recordingName, long time, int width, int height)
        throws IOException
    {
        this.file = file;
        this.header = new Header(recordingName, time, width, height);
        out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        out.write(MAGIC);
        out.writeUTF(recordingName);
        out.writeLong(time);
        out.writeInt(width);
        out.writeInt(height);
    }

    public String getPath()
    {
        return file.getPath();
    }

    public Header getHeader()
    {
        return header;
    }

    /**
     * @return the stream the records are written to (null once closed)
     */
    public DataOutputStream getOutputStream()
    {
        return out;
    }

    public synchronized void writePacket(MRFRecord record) throws IOException
    {
        if (out == null)
        {
            throw new IOException("Recording closed: " + file);
        }
        recordBytes.reset();
        record.writeData(recordOut);
        recordOut.flush();
        out.writeByte(record.getType());
        out.writeInt(recordBytes.size());
        recordBytes.writeTo(out);
    }

    /**
     * Flushes and closes the file; later calls do nothing.
     */
    public synchronized void close()
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException("Could not finish recording: " + file, e);
            }
            finally
            {
                out = null;
            }
        }
    }

    /**
     * The recording's header.
     */
    public static class Header
    {
        private String recordingName;
        private long time;
        private int width;
        private int height;

        Header(String recordingName, long time, int width, int height)
        {
            this.recordingName = recordingName;
            this.time = time;
            this.width = width;
            this.height = height;
        }

        public String getRecordingName()
        {
            return recordingName;
        }

        public long getTime()
        {
            return time;
        }
    }
}
