package com.dormelio.jinx.client;

import com.dormelio.jinx.ConferenceName;
import com.dormelio.jinx.Connector;
import com.dormelio.jinx.DebugFlags;
import com.dormelio.jinx.MessageEvent;
import com.dormelio.jinx.TransmitStatusEvent;
import com.dormelio.jinx.VCRBufferEvent;
import com.dormelio.jinx.VCRBufferListener;
import com.dormelio.jinx.VCREntry;
import com.dormelio.jinx.VCRException;
import com.dormelio.jinx.VCRFile;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.MTPriorityQueue;
import com.dormelio.util.PriorityScheduler;
import com.dormelio.util.QueuedProcessor;
import com.dormelio.util.QueuedProcessorAdapter;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.event.DataProvider;
import com.dormelio.util.event.URLFillErrorListener;
import com.dormelio.util.log.LogSupport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * A software recorder implementation.<br>
 * This connector extends the Connector class to produce a "conference" that
 * is based on an input VCR stream (i.e. a "recording" that has been made by one
 * of the clients). The Connector class is extended simply to make this
 * playback object look like a number of other clients and servers.<br>
 * <p>
 * This connector is itself an implementation example of how to directly use
 * the VCRFile stream interface. An MTPriorityQueue is used for the queue
 * mechanism.
 */
public class PlaybackConnector extends Connector implements
		PriorityScheduler, VCRBufferListener, Debug.ExceptionListener
{
	// The object to use for synchronization
	private Object syncLock = new Object();

	/**
	 * Timing constants are in milliseconds. A gap longer than COMPRESS_THRESHOLD is cut down to it
	 * when compressing or when not playing at normal rate. BUFFER_MILLIS and BUFFER_MSGS are the
	 * first lead the loader must reach before buffering ends. MIN_MILLIS and MIN_MSGS are the lead
	 * below which buffering starts.
	 */
	public static final long COMPRESS_THRESHOLD = 2000;
	public static final long BUFFER_MILLIS = 15000;
	public static final long BUFFER_MSGS = 100;

	public static final long MIN_MILLIS = 1500;
	public static final long MIN_MSGS = 10;

	/**
	 * Lateness in milliseconds tolerated before the time base is moved. Also the wait returned
	 * while buffering or paused.
	 */
	private static final long MAX_BACKLOG = 100;

	private static final Runnable NO_OPERATION =  new Runnable()
	{
		public void run()
		{
			// Do nothing on purpose.
		}
	};

	/**
	 * Compared by identity in getProcessDelay, so only this instance bypasses scheduling.
	 */
	private static final VCREntry RESET_ENTRY = new VCREntry(0,0,0,0,(byte)0);

	I18n i18n = I18n.create(this);

	/// The URL of the VCR file for this playback
	private URL url = null;

	/// The playback execution queue
	private MTPriorityQueue queue = null;
	/// The VCRFile stream reader
	private VCRFile vcr = null;

	/// The current playback time base
	private volatile long timeBase = 0;
	/// The pause state of the playback
	private volatile boolean paused = false;
	/// The local time this playback was paused.
	private volatile long suspendTime = 0;
	/// Indicator to reset the time base after buffering or pause
	private volatile boolean resetTimeBase = false;

	/// The playback rate scale factor.
	private float rateScale = 1.0f;
	/// The linear rate scale indicator.
	private volatile boolean linear = false;

	/// The connection status of the recorder.
	private boolean connected = false;
	/// The time on the local machines clock that we reported ourselves connected
	private long connectedTime = -1;
	/// The group ID of this connection
	private short group = 0;

	// Buffering control.
	private long bufferMillis = BUFFER_MILLIS;
	/**
	 * Doubled in queueNext each time the matching lead runs short, so repeated stalls wait for
	 * longer leads. Restored by setSource.
	 */
	private long bufferMsgs = BUFFER_MSGS;

	/// The playback length (or -1 if not known)
	private long totalTime = -1;
	/// The last time loaded in the VCR file
	private long lastTime = -1;
	/// The last index loaded in the VCR file
	private long lastIdx = -1;

	/**
	 * Targets that the loaded time and the loaded index must both pass before bufferStatus ends
	 * buffering. They are -1 when not buffering.
	 */
	private long bufferTime = -1;
	private long bufferIdx = -1;

	/// The current message time
	private long msgTime = -1;

	/// The status of the VCR file loading.
	private volatile boolean complete = false;
	private volatile boolean buffering = false;
	private volatile boolean doRewind = false;

	/// Indicates that we have been asked to compress periods of blankness
	private volatile boolean compressing = true;

	/**
	 * Replaced, never modified in place, so firePlaybackStatus can iterate its snapshot while
	 * listeners are added or removed.
	 */
	private ArrayList listeners = new ArrayList();

	/**
	 * Defines the URL that this playback connection points to.
	 * @param source - the URL to point the connection to
	 * @param ufel - the URL fill error listener to report failures to
	 * @throws PlaybackException if the URL parameter is bad
	 */
	public void setSource(URL source, URLFillErrorListener ufel) throws PlaybackException
	{
		url = source;

		if(vcr != null)
		{
			vcr.close();
		}
		vcr = new VCRFile(url);
		vcr.addVCRBufferListener(this);
		vcr.addURLFillErrorListener(ufel);
		lastTime = -1;
		lastIdx = 0;
		bufferMillis = BUFFER_MILLIS;
		bufferMsgs = BUFFER_MSGS;
		bufferTime = -1;
		bufferIdx = -1;
		msgTime = -1;
		complete = false;

		// On the Swing event thread an open failure is only logged and the method returns
		// normally. On any other thread it is thrown.
		try
		{
			vcr.open('r');
		}
		catch (IOException iox)
		{
			String msg = iox.getLocalizedMessage();
			PlaybackException px;
			
			// Some exceptions do not have decent error messages
			if(msg == null || msg.trim().length() == 0)
			{
				px = new PlaybackException(url, 
					i18n.getString(StringsProperties.PLAYBACKCONNECTOR_CANNOTOPEN), iox);
			}
			else
			{
				px = new PlaybackException(url, 
					i18n.getString(StringsProperties.PLAYBACKCONNECTOR_CANNOTOPENWITHMSG, msg), iox);
			}

			LogSupport.message(this, "setSource", 
				"Aborting playback: " + Debug.getStackTrace(px));

			// If playing on an event thread, we will have silently stopped playback.
			// If playing on any other thread we will throw an exception.
			if(!SwingUtilities.isEventDispatchThread())
			{
				throw px;
			}
		}
		catch(VCRException vcr)
		{
			throw new PlaybackException(url, 
				i18n.getString(StringsProperties.PLAYBACKCONNECTOR_BADVERSON, VCRFile.getExpectedVersion()), vcr);
		}
	}

	/**
	 * Determines the conference name associated with the recording
	 * @return the conference name (null if not defined)
	 */
	public ConferenceName getConferenceName()
	{
		if(vcr == null)
		{
			return null;
		}

		String nm = vcr.getAnnotation(" conferenceName ");
		if(nm == null)
		{
			return null;
		}
		return new ConferenceName(nm);
	}

	/**
	 * Determines the buffer state of the playback
	 * @return true indicates that the playback is waiting on more data
	 */
	public boolean isBuffering()
	{
		return buffering;
	}

	/**
	 * Determines the pause state of the track.
	 * @return true if the track is paused
	 */
	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Enables or disables time compression of the playback.
	 * @param comp the compression state
	 */
	public void setCompression(boolean comp)
	{
		compressing = comp;
	}
	/**
	 * Determines the time compression state of the playback.
	 * @return true indicates time compression is enabled
	 */
	public boolean isCompressing()
	{
		return compressing;
	}

	/**
	 * Defines the rate scaling factor to be applied to the playback.
	 * @param rate is the rate scale to apply
	 */
	public void setRate(float rate)
	{
		Debug.lockEnter(this, "setRate", null, this);
		synchronized(this)
		{
			rateScale = rate;
			// Only exactly 1.0 counts as linear. Any other rate turns on gap compression and delay
			// scaling in getProcessDelay.
			linear = rateScale == 1.0f;
		}
		Debug.lockLeave(this, "setRate", null, this);
	}
	/**
	 * Determines the rate scale factor for the playback.
	 * @return the scaling factor (1.0 == normal speed)
	 */
	public float getRate()
	{
		return rateScale;
	}

	/**
	 * Provide access to the playback index data provider
	 * @return the index DataProvider instance
	 */
	public DataProvider getRecordingIndexProvider()
	{
		if(vcr == null)
		{
			return null;
		}

		return vcr.getRecordingIndexProvider();
	}

	/**
	 * Provides access to the recording index data.
	 * @return the recording index
	 */
	public VCRFile.IndexEntry[] getRecordingIndex()
	{
		if(vcr == null)
		{
			return null;
		}

		return vcr.getRecordingIndex();
	}

	/**
	 * Add a URL fill error listener to this reader.
	 * @param l is the listener to be added
	 */
	public void addURLFillErrorListener(URLFillErrorListener l)
	{
		if(vcr == null)
		{
			return;
		}
		vcr.addURLFillErrorListener(l);
	}

	/**
	 * Remove a URL fill error listener from this reader.
	 * @param l is the listener to be removed
	 */
	public void removeURLFillErrorListener(URLFillErrorListener l)
	{
		if(vcr == null)
		{
			return;
		}
		vcr.removeURLFillErrorListener(l);
	}

	/**
	 * Obtain the annotation of the given type in the current file.
	 * @param name is the name of the annotation to retrieve
	 * @return the annotation of the given name
	 */
	public String getAnnotation(String name)
	{
		if(vcr == null)
		{
			return null;
		}

		return vcr.getAnnotation(name);
	}

	/**
	 * Starts this playback track reading from its URL and queuing the first entry.
	 * @exception IllegalStateException is thrown if no source has been defined
	 */
	public void play()
	{
		if(vcr == null)
		{
			throw new IllegalStateException("Play with no source defined.");
		}

		// Resuming from pause keeps the queue and only resyncs the time base. A fresh start builds
		// a new queue and seeds it. Calling play while already playing does nothing.
		if(paused)
		{
			paused = false;
			resetTimeBase = true;
		}
		else if(!isEnabled())
		{
			QueuedProcessor proc = new QueuedProcessorAdapter()
			{
				public void process(Object o, Object context)
				{ PlaybackConnector.this.doProcess(o); }
			};

			queue = new MTPriorityQueue("Playback queue", proc, this);
			resetTimeBase = true;

			msgTime = 0;
			// Playback starts by sending the initial seed indicator entry.
			queue.process(new VCREntry(0,0,0,0,(byte)-1));
		}
	}
	/**
	 * Stops this playback connector (if it was playing), releasing all media
	 * playback tracks and closing the connection(s).
	 * <p>
	 * This method will wait up to 2 seconds for the thread to drain
	 */
	public void stop()
	{
		MTPriorityQueue q = queue;
		if(q != null)
		{
			// Cleared before the queue is stopped, so isEnabled turns false and queueNext drops
			// any entry it produces afterwards.
			queue = null;
			q.clearAndInterrupt();
			q.stop(false, 2000);

			disconnect();

			fireConnectionStatusChanged((short) 1, " recorder",
				(byte) 4, (byte) 2,
				(byte) 0, null);

			msgTime = 0;
			paused = false;
			suspendTime = 0;
			resetTimeBase = true;
			firePlaybackStatus();
		}
	}

	/**
	 * Pauses the running playback.
	 */
	public void pause()
	{
		// Just set the state indicator so the queue processing will hold
		// back further message events.
		paused = true;
		suspendTime = Platform.currentTimeMillis();
	}

	/**
	 * Reset the current playback to the beginning.
	 */
	public void reset()
	{
		// Reset the playback by clearing the queue and handling the command
		// in the playback thread.
		MTPriorityQueue q = queue;
		if(q == null)
		{
			play();
		}
		else
		{
			// Set before clearing so doProcess stops delivering, and the rewind itself runs on the
			// playback thread.
			doRewind = true;
			q.clear();
			q.process(RESET_ENTRY);
		}
	}

	/**
	 * This method creates a new session time base in milliseconds and calls
	 * the connection listener with a connected indicator.
	 * @param timestamp  
	 */
	private void connect(long timestamp)
	{
		if(!connected)
		{
			fireConnectionStatusChanged((short) 1, " recorder",
				(byte) 1, (byte) 3,
				(byte) 0, null);
			fireConnectionStatusChanged((short) 1, " recorder",
				(byte) 2, (byte) 1,
				(byte) 0, null);
			connected = true;

			// Establish the connected time in *local* time clock references.
			connectedTime = timeBase + timestamp;
		}
	}

	/**
	 * This method terminates a session time base and calls the connection
	 * listener with a disconnected indicator.
	 */
	public void disconnect()
	{
		if(connected)
		{
			fireConnectionStatusChanged((short) 1, " recorder",
				(byte) 3, (byte) 2,
				(byte) 0, null);
			connected = false;
			connectedTime = -1;
		}
	}

	/**
	 * The playback connection address is 1 while connected.
	 * @return 1, or -32767 when not connected
	 */
	public short getAddress()
	{
		if(!connected)
		{
			return -32767;
		}
		return 1;
	}

	/**
	 * Retrieves the group ID of this connection.
	 * @return the group ID
	 */
	public short getGroupID()
	{
		return group;
	}

	/**
	 * Defines the group ID of this connection.
	 * @param grp The new group ID of the connection
	 */
	public void setGroupID(short grp)
	{
		group = grp;
	}

	/**
	 * Returns the name of this recorder as displayed by the client.
	 */
	public String getName()
	{
		return " recorder";
	}

	/**
	 * Indicates whether this Connector is enabled for communication.
	 *
	 * @return true if the playback queue exists
	 */
	public boolean isEnabled()
	{
		return queue != null;
	}

	/**
	 * Reports the time that this connection has been alive.
	 *
	 * @return the number of milliseconds that the connection has been active
	 */
	public long getConnectedMillis()
	{
		// While paused or buffering the value stays frozen at suspendTime.
		if(connectedTime <= 0)
		{
			return 0;
		}
		else if(suspendTime > 0)
		{
			return suspendTime - connectedTime;
		}
		return Platform.currentTimeMillis() - connectedTime;
	}

	/**
	 * Broadcasts messages sent to us in our session.
	 *
	 * @param msg the message received from the server
	 */
	public void onMessage(MessageEvent msg)
	{
		// Right now, we do not propagate incoming messages.
	}

	/**
	 * Broadcasts transmit status information for the current session.
	 * Transmit status only reports when retransmissions complete, not
	 * when they start.
	 * @param e the transmit status event
	 */
	public void onTransmitStatus(TransmitStatusEvent e)
	{
		// For playback we report that retransmission is always complete.
		e.setTransmitComplete();
		fireOnTranmitStatus(e);
	}

	public void addPlaybackListener(PlaybackListener l)
	{
		// Implement a copy on write approach to maintaining the listeners list
        ArrayList newListeners = (ArrayList) listeners.clone();
		if(!newListeners.contains(l))
		{
			newListeners.add(l);
            listeners = newListeners;
			firePlaybackStatus();
		}
	}

	public void removePlaybackListener(PlaybackListener l)
	{
		// Implement a copy on write approach to maintaining the listeners list
		ArrayList newListeners = (ArrayList) listeners.clone();
		newListeners.remove(l);
        listeners = newListeners;
	}

	protected void firePlaybackStatus()
	{
		firePlaybackStatus(false);
	}

	/**
	 * Fires an event to indicate that something related to the playback status
	 * has changed.
	 *
	 * @param reset the reset flag - true indicates that playback is restarting.
	 */
	protected void firePlaybackStatus(boolean reset)
	{
		PlaybackEvent e = new PlaybackEvent(this, totalTime, lastTime, msgTime, reset);

		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			PlaybackListener l = (PlaybackListener) i.next();
			try
			{
				l.playbackStatus(e);
			}
			catch(Exception ex)
			{
				LogSupport.exception(this, "firePlaybackStatus", ex, true);
			}
		}
	}

	/**
	 * Returns how long the entry waits; timeBase plus the entry time is the local instant it is
	 * due. Example: a resync at now 10000 for an entry at 4000 gives timeBase 6000. A next entry
	 * at 9000 seen at now 10500 has delay 4500. Compression trims that to 2000 and moves timeBase
	 * to 3500, and at rate 2.0 it becomes 1000 with timeBase 2500. connectedTime shifts by the
	 * same amounts.
	 */
	public long getProcessDelay(int priority, Object obj, long now)
	{
		VCREntry ve = (VCREntry) obj;

		// Do not bother monkeying with a reset request.
		if(ve == RESET_ENTRY)
		{
			return 0;
		}

		// Resync locally for buffering and job restart
		if(resetTimeBase)
		{
			// Keeps connectedTime at the same offset from the new time base so elapsed connection
			// time survives the resync.
			long connectDelta = connectedTime - timeBase;
			timeBase = now - ve.getTime();

			if(connectedTime >= 0)
			{
				connectedTime = timeBase + connectDelta;
			}

			resetTimeBase = false;
			suspendTime = 0;
		}
		else if(buffering || paused)
		{
			// Still buffering or paused - will do nothing
			return MAX_BACKLOG;
		}

		long delay = timeBase + ve.getTime() - now;

		// Handle anomalous late processing
		if(delay < (-MAX_BACKLOG))
		{
			// We must be buffering...
			timeBase = now - ve.getTime();
			delay = 0;
		}

		// Handle compression cases
		if((compressing || !linear) && delay > COMPRESS_THRESHOLD)
		{
			timeBase -= (delay - COMPRESS_THRESHOLD);
			connectedTime -= (delay - COMPRESS_THRESHOLD);
			delay = COMPRESS_THRESHOLD;
		}

		// Handle rate scaling
		if(!linear && delay > 0)
		{
			long delta = delay;
			delay /= getRate();
			delta -= delay;

			timeBase -= delta;
			connectedTime -= delta;
		}

		return delay;
	}

	public void processingNotify(Object obj)
	{
		// We see this at the start of processing and ignore it.
	}

	/**
	 * This method processes the queued message received from the VCR file reader.
	 * Unless a rewind is in progress, the message is passed to the
	 * client as a message.
	 * @param data - VCREntry containing the message to deliver and the buffer time
	 */
	private void doProcess(Object data)
	{
		// Runs on the queue thread. Each processed entry reads and queues the next one, so entries
		// are fed one at a time.
		VCREntry ve = (VCREntry)data;

		byte marker = ve.getMarker();

		// Playback is complete when we see a message with a negative time
		if(ve.getTime() < 0)
		{
			msgTime = totalTime;
			firePlaybackStatus();

			stop();
			return;
		}

		// Forward message delivery as long as no rewind in progress.
		if(!doRewind)
		{
			msgTime = ve.getTime();

			switch(marker)
			{
				// Pre message indicator
				case -1:
					try
					{
						if(vcr != null)
						{
							vcr.reset();
						}
						firePlaybackStatus(true);
					}
					catch(Throwable t)
					{
						LogSupport.exception(this, "doProcess", t, true, "Resetting VCR file: " + vcr);
					}
					break;
				
				// Standard message
				case 0:
					if(!connected)
					{
						connect(msgTime);
					}

					MessageEvent msg = ve.getMessage();
					if(DebugFlags.PLAYBACK.show())
					{
						LogSupport.message(this, "doProcess", "message - " + msg);
					}

					if(msg != null)
					{
						fireOnMessage(msg);
					}
					break;

				// Disconnect session
				case 1:
					if(DebugFlags.PLAYBACK.show())
					{
						LogSupport.message(this, "doProcess", "Disconnect");
					}
					// Resync on the next entry so the gap after a recorded disconnect is not
					// waited out.
					resetTimeBase = true;
					disconnect();
					break;
			}

			firePlaybackStatus();
		}

		// Queue for the next entry
		boolean reset = doRewind;
		queueNext(reset);

		// Finish any playback reset
		if(reset)
		{
			// Waits until a no-op has passed through SwingRunnerSupport, so work already handed to
			// the Swing thread is done before the disconnect and the reset event.
			try
			{
				SwingRunnerSupport.invokeAndWait(NO_OPERATION);
			}
			catch (InterruptedException intx)
			{
				Thread.currentThread().interrupt();
			}

			disconnect();
			doRewind = false;
			firePlaybackStatus(true);
		}
	}

	/**
	 * Receives new buffer state information from the playback reader stream
	 * interface.
	 * @param e is the buffer staus event
	 */
	public void bufferStatus(VCRBufferEvent e)
	{
		totalTime = e.getTotalTime();

		// Once the whole file is loaded, buffering is never needed again.
		if(e.getCurrentLength() == e.getTotalLength())
		{
			buffering = false;
			complete = true;
			bufferTime = -1;
			bufferIdx = -1;
		}

		// Buffering ends only when both the time target and the message-count target set in
		// queueNext are passed.
		if(buffering && e.getCurrentTime() > bufferTime && e.getLastMessageIndex()>bufferIdx)
		{
			bufferTime = -1;
			bufferIdx = -1;
			buffering = false;
			resetTimeBase = true;
		}

		lastTime = e.getCurrentTime();
		lastIdx = e.getLastMessageIndex();
		firePlaybackStatus();
	}

	private void queueNext(boolean rewind)
	{
		// After dispose or a failed open, nothing is read or queued.
		if(vcr == null || !vcr.isOpen())
		{
			return;
		}

		VCREntry entry;
		try
		{
			// Reset the VCR file if appropriate
			if(rewind)
			{
				vcr.reset();
			}

			long t0 = Platform.currentTimeMillis() - timeBase;

			// Obtain the next entry; the read may block here
			entry = vcr.read();

			long t1 = Platform.currentTimeMillis() - timeBase;

			// Start buffering when too little data is available ahead of this entry
			if(!buffering && !complete && (lastIdx-entry.getIndex()<MIN_MSGS || lastTime-entry.getTime()<MIN_MILLIS))
			{
				buffering = true;
				suspendTime = Platform.currentTimeMillis();
				bufferTime = entry.getTime() + bufferMillis;
				bufferIdx = entry.getIndex() + bufferMsgs;

				if (lastIdx-entry.getIndex()<MIN_MSGS)
				{
					bufferMsgs <<= 1;
				}

				if (lastTime-entry.getTime()<MIN_MILLIS)
				{
					bufferMillis <<= 1;
				}
			}
			else if(entry.getTime() > t0 && entry.getTime() < t1)
			{
				resetTimeBase = true;
			}
			else if(!buffering && suspendTime > 0)
			{
				resetTimeBase = true;
			}
		}
		catch(Throwable t)
		{
			// End of file and interrupts are normal ways to end and are not logged.
			if( !(t instanceof EOFException) &&
				!(t instanceof InterruptedException) &&
				!(t instanceof InterruptedIOException))
			{
				LogSupport.exception(this, "queueNext", t, true, "Reading " + vcr);
			}

			// This indicates the end of the playback file.
			entry = new VCREntry(-1, -1, -1, -1,(MessageEvent)null);
		}

		// Null once stop has run; the entry is then dropped.
		MTPriorityQueue execQueue = queue;
		if(execQueue != null)
		{
			// If this is a reset request, forget any pending messages.
			if(rewind)
			{
				execQueue.clear();
			}

			// Queue it (or post as the new playback completed message)
			execQueue.process(entry);
		}
	}

	/**
	 * Offers current VCR status information in the exception report.
	 * @param ev is the exception data that we must augment with VCR status
	 */
	public void exceptionReported(Debug.ExceptionEvent ev)
	{
		// Adds reader state to an exception report. Each field is added only when the reader has
		// something for it.
		if(vcr == null)
		{
			return;
		}

		String history = vcr.getReaderHistory();
		if(history.length() > 0)
		{
			ev.getExtraProperties().put("vcrhistory", history);
		}

		String status = vcr.getReaderStatus();
		if(status.length() > 0)
		{
			ev.getExtraProperties().put("vcrfile", status);
		}

		String dump = vcr.dumpFileData(0, 64);
		if(dump != null)
		{
			ev.getExtraProperties().put("vcrheader", dump);
		}

		dump = vcr.dumpReadRegion(16, 1024);
		if(dump != null)
		{
			ev.getExtraProperties().put("vcrdump", dump);
		}

		Throwable ioErr = vcr.getReaderError();
		if(ioErr != null)
		{
			ev.getExtraProperties().put("vcrDownloadTrace", Debug.getStackTrace(ioErr));
		}
	}

	/**
	 * Cleans up all the resources held by this stream.
	 */
	public void dispose()
	{
		// Afterwards the accessors return null and queueNext does nothing.
		if(vcr != null)
		{
			vcr.close();
			vcr = null;
		}
	}
}
