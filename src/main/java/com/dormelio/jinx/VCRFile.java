package com.dormelio.jinx;

import com.dormelio.util.event.DataProvider;
import com.dormelio.util.event.URLFillErrorListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A recording of a conference. The file starts with the magic "JVCR" and the format version
 * (an int); then come entries, each a marker byte and its body:
 * <ul>
 * <li>{@link VCREntry#VCR_MESSAGE}: time (long, milliseconds since the recording started), then
 *   the message as {@link MessageEvent#writeTo} writes it;
 * <li>{@link VCREntry#VCR_DISCONNECT}: time;
 * <li>{@link VCREntry#VCR_INDEX_MARK}: time, label (UTF);
 * <li>{@link VCREntry#VCR_ANNOTATION}: name (UTF), value (UTF).
 * </ul>
 * A recording is opened 'r' from a URL (loaded whole, with {@link VCRBufferEvent}s as it loads)
 * or 'w' to a file URL.
 */
public class VCRFile
{
	private static final int MAGIC = 0x4A564352; // "JVCR"
	private static final int VERSION = 1;

	private final URL url;
	private final List<VCRBufferListener> bufferListeners =
		new CopyOnWriteArrayList<VCRBufferListener>();
	private final List<URLFillErrorListener> errorListeners =
		new CopyOnWriteArrayList<URLFillErrorListener>();

	private char mode = 0;
	private byte[] data = null;
	private int pos = 0;
	private int lastEntryStart = 0;
	private long msgIndex = 0;
	private final Map<String, String> annotations = new HashMap<String, String>();
	private final List<IndexEntry> index = new ArrayList<IndexEntry>();
	private final StringBuilder history = new StringBuilder();
	private Throwable readerError = null;
	private DataOutputStream out = null;

	/**
	 * A named point in a recording.
	 */
	public static class IndexEntry
	{
		private final long time;
		private final String label;

		public IndexEntry(long time, String label)
		{
			this.time = time;
			this.label = label;
		}

		public long getTime()
		{
			return time;
		}

		public String getLabel()
		{
			return label;
		}

		public String toString()
		{
			return label + " @" + time + "ms";
		}
	}

	/**
	 * Hands the index of a recording to a view of it.
	 */
	public class IndexProvider implements DataProvider
	{
		public IndexEntry[] getIndex()
		{
			return getRecordingIndex();
		}
	}

	/**
	 * @param url where the recording is, or goes (a file URL to write)
	 */
	public VCRFile(URL url)
	{
		this.url = url;
	}

	/**
	 * Returns the format version this class reads and writes.
	 *
	 * @return the version
	 */
	public static int getExpectedVersion()
	{
		return VERSION;
	}

	public void addVCRBufferListener(VCRBufferListener l)
	{
		if (l != null && !bufferListeners.contains(l))
		{
			bufferListeners.add(l);
		}
	}

	public void removeVCRBufferListener(VCRBufferListener l)
	{
		bufferListeners.remove(l);
	}

	public void addURLFillErrorListener(URLFillErrorListener l)
	{
		if (l != null && !errorListeners.contains(l))
		{
			errorListeners.add(l);
		}
	}

	public void removeURLFillErrorListener(URLFillErrorListener l)
	{
		errorListeners.remove(l);
	}

	/**
	 * Opens the recording.
	 *
	 * @param m 'r' to read it, 'w' to write a new one
	 * @throws IOException if it cannot be read or written
	 * @throws VCRException if it is not a recording of this version
	 */
	public synchronized void open(char m) throws IOException, VCRException
	{
		if (m == 'w')
		{
			File f;

			try
			{
				f = new File(url.toURI());
			}
			catch (URISyntaxException | IllegalArgumentException ex)
			{
				throw new IOException("Recordings are written to files only: " + url);
			}

			out = new DataOutputStream(new FileOutputStream(f));
			out.writeInt(MAGIC);
			out.writeInt(VERSION);
			mode = 'w';
			return;
		}

		load();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		if (data.length < 8 || in.readInt() != MAGIC)
		{
			throw new VCRException("Not a recording: " + url);
		}

		int version = in.readInt();

		if (version != VERSION)
		{
			throw new VCRException("Recording version " + version + ", expected " + VERSION);
		}

		long total = scan();
		long count = msgIndex;
		mode = 'r';
		reset();

		fireBufferStatus(data.length, data.length, total, total, count);
	}

	private void load() throws IOException
	{
		InputStream in;

		try
		{
			in = url.openStream();
		}
		catch (IOException iox)
		{
			readerError = iox;
			throw iox;
		}

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[65536];
		int n;

		try
		{
			while ((n = in.read(chunk)) > 0)
			{
				buf.write(chunk, 0, n);
				history.append("read ").append(n).append(" bytes\n");
			}
		}
		catch (IOException iox)
		{
			readerError = iox;
			throw iox;
		}
		finally
		{
			in.close();
		}

		data = buf.toByteArray();
	}

	/**
	 * Reads the annotations and the index of the whole recording, and counts its messages.
	 *
	 * @return the time of the last entry
	 */
	private long scan() throws IOException
	{
		long last = 0;
		index.clear();
		pos = 8;
		msgIndex = 0;

		try
		{
			while (pos < data.length)
			{
				VCREntry e = readEntry();
				last = Math.max(last, e.getTime());

				if (e.getMarker() == VCREntry.VCR_INDEX_MARK)
				{
					index.add(e.getIndexEntry());
				}
			}
		}
		catch (EOFException eof)
		{
			throw new IOException("Recording is truncated at offset " + lastEntryStart);
		}

		return last;
	}

	private VCREntry readEntry() throws IOException
	{
		lastEntryStart = pos;
		ByteArrayInputStream bin = new ByteArrayInputStream(data, pos, data.length - pos);
		DataInputStream in = new DataInputStream(bin);
		byte marker = in.readByte();
		VCREntry e;

		switch (marker)
		{
			case VCREntry.VCR_MESSAGE:
			{
				long time = in.readLong();
				MessageEvent msg = MessageEvent.readFrom(this, in);
				e = new VCREntry(time, ++msgIndex, lastEntryStart,
					data.length - pos - bin.available(), msg);
				break;
			}

			case VCREntry.VCR_DISCONNECT:
			{
				long time = in.readLong();
				e = new VCREntry(time, msgIndex, lastEntryStart, 9, marker);
				break;
			}

			case VCREntry.VCR_INDEX_MARK:
			{
				long time = in.readLong();
				IndexEntry ie = new IndexEntry(time, in.readUTF());
				e = new VCREntry(time, msgIndex, lastEntryStart,
					data.length - pos - bin.available(), ie);
				break;
			}

			case VCREntry.VCR_ANNOTATION:
			{
				String name = in.readUTF();
				annotations.put(name, in.readUTF());
				e = new VCREntry(lastEntryStart, data.length - pos - bin.available());
				break;
			}

			default:
				throw new IOException("Unknown entry marker " + marker + " at offset " + pos);
		}

		pos = data.length - bin.available();
		return e;
	}

	/**
	 * Returns whether the recording is open.
	 *
	 * @return true once opened, until closed
	 */
	public synchronized boolean isOpen()
	{
		return mode != 0;
	}

	/**
	 * Moves reading back to the first entry.
	 */
	public synchronized void reset()
	{
		pos = 8;
		msgIndex = 0;
		history.append("reset\n");
	}

	/**
	 * Reads the next message, disconnect or index entry; annotations are skipped.
	 *
	 * @return the entry
	 * @throws EOFException at the end of the recording
	 * @throws IOException if the recording is not open for reading or is damaged
	 */
	public synchronized VCREntry read() throws IOException
	{
		if (mode != 'r')
		{
			throw new IOException("Recording not open for reading.");
		}

		while (pos < data.length)
		{
			VCREntry e;

			try
			{
				e = readEntry();
			}
			catch (IOException iox)
			{
				readerError = iox;
				throw iox;
			}

			if (e.getMarker() != VCREntry.VCR_ANNOTATION)
			{
				return e;
			}
		}

		throw new EOFException();
	}

	/**
	 * Writes an annotation.
	 *
	 * @param name its name
	 * @param value its value
	 */
	public synchronized void writeAnnotation(String name, String value) throws IOException
	{
		checkWrite();
		out.writeByte(VCREntry.VCR_ANNOTATION);
		out.writeUTF(name);
		out.writeUTF(value);
		annotations.put(name, value);
	}

	/**
	 * Writes a message.
	 *
	 * @param time the time since the recording started, in milliseconds
	 * @param msg the message
	 */
	public synchronized void write(long time, MessageEvent msg) throws IOException
	{
		checkWrite();
		out.writeByte(VCREntry.VCR_MESSAGE);
		out.writeLong(time);
		msg.writeTo(out);
	}

	/**
	 * Writes a disconnect marker.
	 *
	 * @param time the time since the recording started, in milliseconds
	 */
	public synchronized void writeDisconnect(long time) throws IOException
	{
		checkWrite();
		out.writeByte(VCREntry.VCR_DISCONNECT);
		out.writeLong(time);
	}

	/**
	 * Writes an index mark.
	 *
	 * @param time the time since the recording started, in milliseconds
	 * @param label the mark's label
	 */
	public synchronized void writeIndexMark(long time, String label) throws IOException
	{
		checkWrite();
		out.writeByte(VCREntry.VCR_INDEX_MARK);
		out.writeLong(time);
		out.writeUTF(label);
		index.add(new IndexEntry(time, label));
	}

	private void checkWrite() throws IOException
	{
		if (mode != 'w')
		{
			throw new IOException("Recording not open for writing.");
		}
	}

	/**
	 * Closes the recording; a written one is flushed to its file.
	 */
	public synchronized void close()
	{
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException iox)
			{
				readerError = iox;
			}

			out = null;
		}

		mode = 0;
	}

	public synchronized String getAnnotation(String name)
	{
		return annotations.get(name);
	}

	public synchronized IndexEntry[] getRecordingIndex()
	{
		return index.toArray(new IndexEntry[index.size()]);
	}

	public DataProvider getRecordingIndexProvider()
	{
		return new IndexProvider();
	}

	/**
	 * Returns what the reader did, for error reports.
	 *
	 * @return the history, one step a line
	 */
	public synchronized String getReaderHistory()
	{
		return history.toString();
	}

	/**
	 * Returns where the reader is, for error reports.
	 *
	 * @return the status
	 */
	public synchronized String getReaderStatus()
	{
		if (data == null)
		{
			return "";
		}

		return url + ": " + data.length + " bytes, at offset " + pos + ", message " + msgIndex;
	}

	/**
	 * Dumps bytes of the file in hex.
	 *
	 * @param off the offset
	 * @param len the number of bytes
	 * @return the dump, or null if nothing is loaded
	 */
	public synchronized String dumpFileData(int off, int len)
	{
		if (data == null || off >= data.length)
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int end = Math.min(data.length, off + len);

		for (int i = off; i < end; i++)
		{
			if ((i - off) % 16 == 0)
			{
				sb.append(String.format("%s%08x:", i > off ? "\n" : "", i));
			}

			sb.append(String.format(" %02x", data[i] & 0xFF));
		}

		return sb.toString();
	}

	/**
	 * Dumps the bytes around the entry last read.
	 *
	 * @param before how many bytes before the entry
	 * @param len the number of bytes
	 * @return the dump, or null if nothing is loaded
	 */
	public synchronized String dumpReadRegion(int before, int len)
	{
		return dumpFileData(Math.max(0, lastEntryStart - before), len);
	}

	public synchronized Throwable getReaderError()
	{
		return readerError;
	}

	private void fireBufferStatus(long current, long total, long currentTime, long totalTime,
		long lastIdx)
	{
		VCRBufferEvent e = new VCRBufferEvent(this, current, total, currentTime, totalTime,
			lastIdx);

		for (VCRBufferListener l : bufferListeners)
		{
			l.bufferStatus(e);
		}
	}

	public String toString()
	{
		return "VCRFile[" + url + "]";
	}
}
