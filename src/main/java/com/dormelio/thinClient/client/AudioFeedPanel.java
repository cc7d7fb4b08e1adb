package com.dormelio.thinClient.client;

import com.dormelio.thinClient.client.sound.AudioUtils;
import com.dormelio.thinClient.client.sound.JavaSoundAudioSupport;
import com.dormelio.util.ShortList;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Feed panel supporting Audio data.
 */
public class AudioFeedPanel extends AbstractFeedPanel
{
	
	/**
	 * Codec rate in samples per second. One 240 ms block is 8000 * 240 / 1000 = 1920 samples.
	 */
	static final int CodecSampRate = 8000;
	
	private static final int SpkrQueueWarnSecs = 60;
	
	// initial size of warning queue for feed data convert.
	private static final int SpkrQueueLimInc = 480000;
	
	/**
	 * The mixer never sleeps longer than 60000 ms. Waits of 16 ms or less are skipped, and the
	 * next period runs at once.
	 */
	private static final long SCHEDULE_MAX_SPAN = 60000;
	private static final long SCHEDULE_MIN_SPAN = 16;
	
	// 240 milliseconds of samples at the codec rate
	private static final int SampleBlocking = CodecSampRate * 240 / 1000;
	private static final int SampleDelay = 100;        //milliseconds
	
	private static final double MaxAGCGain = 2.0;
	private static final double MaxAGCMixGain = 1.0;
	private static final double DecayTime = 8.0;                // seconds
	private static final double DecayIncrement = 0.06;
	/**
	 * Mixed samples are clamped to this magnitude. It is below 32767, so the cast to short in
	 * mixTalkers always stays in range.
	 */
	private static final double MaxPeak = 31128.649999999998;
	
	/** Holder for the single {@link JavaSoundAudioSupport} object */
	public static JavaSoundAudioSupport audioSupport = null;
	
	private long baseClockTime = 0L;
	/**
	 * The mix gain starts at 1.0 and rises by DecayIncrement per period up to MaxAGCGain. From 1.0
	 * to 2.0 takes 17 periods of 240 ms, about 4 seconds.
	 */
	private double mixAGC = MaxAGCMixGain;
	private MixerThread mixerThread = null;
	private long periodLength;
	private long sampleClock;
	/**
	 * This value marks "nothing scheduled" throughout the class, and sample numbers at or above it
	 * are ignored.
	 */
	private long scheduledSampleNumber = 922337203685477L;
	private int spkrQueueAmt = 0;
	private int spkrQueueLim = SpkrQueueLimInc;
	private int spkrSampRate;
	private volatile boolean spkrStarted = false;
	private boolean speakerEmpty = true;
	private HashMap talkerMap = new HashMap();
	
	/**
	 * Creates a new AudioFeedPanel panel.
	 *
	 * @param feedName             the feed name
	 * @param feedType             the feed type
	 * @param feedIndex            the feed index
	 * @param serverCommunications the server communications object
	 * @param panelMode            the panel mode
	 * @param feedData             the feed data owning this panel
	 * @param host                 the host component
	 */
	public AudioFeedPanel(String feedName, byte feedType, short feedIndex, ServerCommunications serverCommunications, byte panelMode, FeedData feedData, JComponent host)
	{
		super(feedName, feedType, feedIndex, serverCommunications, panelMode, feedData, host);
		setLayout(new BorderLayout());
		openSupport();
	}
	
	/**
	 * Flush and close the speaker if it is open.
	 */
	private void closeSpkr()
	{
		// Flushing before closing discards queued audio rather than playing it out.
		if (spkrStarted && audioSupport != null)
		{
			audioSupport.flushSpkr();
			audioSupport.closeSpkr();
			spkrStarted = false;
		}
	}
	
	/**
	 * Close the speaker, terminate the audio support object and dispose all talkers.
	 */
	public void dispose()
	{
		// Locks are taken in the order this, then talkerMap, the same order as setFeedAudio. The
		// mixer thread takes only talkerMap.
		synchronized (this)
		{
			if (audioSupport != null)
			{
				closeSpkr();
				audioSupport.terminate();
			}
			synchronized (talkerMap)
			{
				Iterator iter = talkerMap.values().iterator();
				while (iter.hasNext())
				{
					((TalkerEntry) iter.next()).dispose();
					// Each talker is disposed and then removed, so the map is empty afterwards.
					iter.remove();
				}
			}
		}
		super.dispose();
	}
	
	/**
	 * Schedule the &quot;mixer&quot; thread to run should the
	 * new talker's data schedule it to be run sooner than it was.
	 *
	 * @param talkerSampleNumber
	 */
	private void scheduleMixer(long talkerSampleNumber)
	{
		// Talkers with no pending data carry the sentinel and never start or wake the mixer.
		if (talkerSampleNumber >= 922337203685477L)
		{
			return;
		}
		// Starting or restarting the thread needs no notify, as it computes its own first wait.
		if (mixerThread == null || !mixerThread.running || !mixerThread.isAlive())
		{
			mixerThread = new MixerThread("Audio Mixer");
			mixerThread.start();
		}
		else
		{
			mixerThread.schedule(talkerSampleNumber);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public AbstractButton getFeedButton()
	{
		return super.getFeedButton();
	}
	
	/**
	 * Collect the audio buffered by the sound support and the speaker queue
	 * and return it in milliseconds.
	 *
	 * @return number in milliseconds of audio data buffered.
	 */
	public int getSpeakerBacklogMillis()
	{
		synchronized (this)
		{
			// Note: this resolves the number of bytes queued to the resolution
			// of the installed sound, which may not be the same as the user
			// is receiving.
			long bufferLength = audioSupport.getSpkrBuffered();
			// Speaker buffer and codec queue are converted separately at their own rates. For
			// example, 4410 buffered samples at 44100 Hz give 100 ms, and 800 queued samples at
			// 8000 Hz give 100 ms, for a total of 200 ms.
			long bufferedMillis = (1000 * bufferLength) / spkrSampRate + (1000 * spkrQueueAmt) / CodecSampRate;
			
			return (int) bufferedMillis;
		}
	}
	
	/**
	 * Start communication with the sound support hardware.
	 */
	private void openSpkr()
	{
		if (!spkrStarted && audioSupport != null)
		{
			// The speaker may open at a rate other than 8000. The returned rate drives
			// periodLength and the mix buffer size.
			setSpkrSampRate(audioSupport.openSpkr(CodecSampRate));
			spkrStarted = true;
		}
	}
	
	/**
	 * Create the audio support object and open the speaker.
	 * There is only one of these.  It is kept in a class static member.
	 */
	private void openSupport()
	{
		try
		{
			audioSupport = new JavaSoundAudioSupport();
			audioSupport.initialize();
			openSpkr();
		}
		catch (Throwable t)
		{
			// With no audio support, openSpkr and closeSpkr do nothing.
			audioSupport = null;
			// Hide and push the _real_ audio feed button.
			AbstractButton button = super.getFeedButton();
			button.setVisible(false);
			button.doClick();
		}
	}
	
	/**
	 * Queue the audio packet for its talker and schedule the mixer so that the
	 * packet is delivered in time.
	 */
	public void setFeedAudio(long time, short talkerAddress, byte audioPacket[])
	{
		synchronized (this)
		{
			Short talker = ShortList.get(talkerAddress);
			
			synchronized (talkerMap)
			{
				TalkerEntry entry = (TalkerEntry) talkerMap.get(talker);
				// An unknown talker gets an entry through setFeedAudioFloor. The talkerMap lock is
				// re-entrant, so the nested lock does not block.
				if (entry == null)
				{
					// Unknown talker, we need to create an entry and sieze
					// the floor for them without having received floor
					// data from the server.
					setFeedAudioFloor(time, talkerAddress, true);
					entry = (TalkerEntry) talkerMap.get(talker);
				}
				
				// The 240 ms added to the timestamp is the same span as one SampleBlocking period.
				entry.addLast(time + 240L, audioPacket, spkrSampRate);
				
				// The first packet fixes the offset between stream time and wall clock, and it
				// also fixes the starting mix position.
				if (baseClockTime == 0L)
				{
					baseClockTime = System.currentTimeMillis() - time;
					sampleClock = entry.sampleNumber;
				}
				scheduleMixer(entry.sampleNumber);
			}
		}
	}
	
	/**
	 * Create and enter into the map a new TalkerEntry object for the talker,
	 * or mark an existing talker as having lost the floor.
	 */
	public void setFeedAudioFloor(long time, short talkerAddress, boolean grant)
	{
		Short talker = ShortList.get(talkerAddress);
		
		synchronized (talkerMap)
		{
			TalkerEntry entry = (TalkerEntry) talkerMap.get(talker);
			
			if (entry == null)
			{
				// An entry is created even when grant is false. Only an existing talker can be
				// marked as having lost the floor.
				entry = new TalkerEntry(talker, time, CodecSampRate, SampleBlocking, spkrSampRate, MaxAGCGain, DecayTime);
				talkerMap.put(talker, entry);
			}
			else if (!grant)
			{
				entry.floorLost(true);
			}
		}
		
		// Whichever arrives first, floor data or audio, fixes the clock offset. This check runs
		// outside the talkerMap lock.
		if (baseClockTime == 0.)
		{
			baseClockTime = System.currentTimeMillis() - time;
		}
	}
	
	/**
	 * Record data for the sample rate
	 *
	 * @param spkrSampRate the speaker sample rate.
	 */
	private void setSpkrSampRate(int spkrSampRate)
	{
		this.spkrSampRate = spkrSampRate;
		// This gives speaker samples per period. For example, 1920 * 44100 / 8000 = 10584, or 1920
		// at 8000 Hz.
		periodLength = SampleBlocking * spkrSampRate / CodecSampRate;
	}
	
	/**
	 * Open or close the speaker according to the subscription state.
	 */
	public void setSubscribed(boolean subscribed)
	{
		if (subscribed)
		{
			openSpkr();
		}
		else
		{
			closeSpkr();
		}
	}
	
	
	/**
	 * A daemon thread that mixes one period at a time and sleeps until the next one is due. It
	 * exits when no talkers remain.
	 */
	class MixerThread extends Thread
	{
		private boolean canNotify = true;
		private boolean running = false;
		private long scheduledSample = 922337203685477L;
		private boolean waiting = false;
		
		public MixerThread(String name)
		{
			super(name);
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY);
		}
		
		public boolean isWaiting()
		{
			synchronized (this)
			{
				return waiting;
			}
		}
		
		public void run()
		{
			while (running)
			{
				long soonestClock = 922337203685477L;
				long lastPeriodSample;
				int talkingCount;
				TalkerEntry talkData[];
				
				synchronized (talkerMap)
				{
					Iterator iter = talkerMap.values().iterator();
					while (iter.hasNext())
					{
						TalkerEntry entry = (TalkerEntry) iter.next();
						if (entry.sampleNumber < soonestClock)
						{
							soonestClock = entry.sampleNumber;
						}
					}
					
					// The sentinel means the clock was reset, so mixing restarts at the soonest
					// talker.
					if (sampleClock == 922337203685477L)
					{
						sampleClock = soonestClock;
					}
					
					lastPeriodSample = sampleClock + periodLength;
					talkingCount = 0;
					
					// If there are no more talkers, end the mixer completely
					// for now, we'll see someone later.
					if (talkerMap.size() == 0)
					{
						// Resetting the clock lets the next run start at whichever talker comes
						// first.
						sampleClock = 922337203685477L;
						running = false;
						return;
					}
					
					talkData = new TalkerEntry[talkerMap.size()];
					iter = talkerMap.values().iterator();
					while (iter.hasNext())
					{
						TalkerEntry entry = (TalkerEntry) iter.next();
						
						if (entry.sampleNumber < soonestClock)
						{
							soonestClock = entry.sampleNumber;
						}
						
						// Talkers due before the period ends are mixed now. Entries with future
						// data or the floor are kept. Only those with neither are removed.
						if (entry.sampleNumber < lastPeriodSample)
						{
							talkData[talkingCount++] = entry;
						}
						else if (entry.sampleNumber < 922337203685477L || entry.hasFloor())
						{
							// this guy has data coming in the future, or
							// still holds the floor.  Keep them around for awhile longer...
						}
						else
						{
							// this guy is totally done.  Let'em fall on the floor...
							iter.remove();
						}
					}
				}
				
				if (talkingCount > 0)
				{
					mixTalkers(lastPeriodSample, talkingCount, talkData);
					// After a mix the thread paces itself, so schedule() must not wake it early.
					canNotify = false;
				}
				else
				{
					// nobody is due yet; move the clock to the soonest talker.
					sampleClock = soonestClock;
					canNotify = true;
					// The sentinel here means no talker has pending data.
					if (sampleClock >= 922337203685477L)
					{
						// no one is talking to send sound.
						// Stop the sound if it is playing.
						audioSupport.flushSpkr();
					}
				}
				
				scheduledSample = sampleClock;
				
				// The sample number is converted to milliseconds and shifted by the first packet's
				// offset to get a wall-clock deadline.
				long sampleTime = AudioUtils.sampleTime(sampleClock, spkrSampRate);
				long time = sampleTime + baseClockTime;
				long now = System.currentTimeMillis();
				
				long waitTime = Math.min(time - now, SCHEDULE_MAX_SPAN);
				if (waitTime < 0)
					System.out.println("Negative wait");
				
				// A zero or negative wait loops straight into the next period so mixing catches
				// up.
				synchronized (this)
				{
					// Wait till next notify
					// Only wait if we cannot expect to be notify'ed.
					if (waitTime > SCHEDULE_MIN_SPAN)
					{
						// An interrupt ends the thread.
						try
						{
							waiting = true;
							wait(waitTime);
							waiting = false;
						}
						catch (InterruptedException ex)
						{
							// eat interrupts
							return;
						}
					}
				}
			}
		}
		
		/**
		 * Mix one period of samples from the talking talkers and write it to the speaker.
		 * Gain control is applied to the sum of the incoming signals; clipping is only
		 * done on the final value.
		 *
		 * @param lastPeriodSample
		 * @param talkingCount
		 * @param talkData
		 * @return number of samples written.
		 */
		private long mixTalkers(long lastPeriodSample, int talkingCount, TalkerEntry talkData[])
		{
			double sum;
			double peakSum = 0.0;
			int spkrSampleCount = 0;
			// The buffer holds one period at the speaker rate, which equals periodLength.
			short spkrSamples[] = new short[spkrSampRate * SampleBlocking / CodecSampRate];
			int spkrSampleIndex = 0;
			
			while (sampleClock < lastPeriodSample)
			{
				sum = 0.0;
				for (int talkerIndex = 0; talkerIndex < talkingCount; talkerIndex++)
				{
					TalkerEntry entry = talkData[talkerIndex];
					// A talker whose data starts later in the period adds silence until then.
					if (entry.sampleNumber <= sampleClock)
					{
						sum += mixAGC * entry.getNextSample();
					}
				}
				
				// deliver the complete sum of all the talkers.
				// the gain is only lowered here; it rises again after the period.
				double absSum = Math.abs(sum);
				// The gain is rescaled so the pre-gain sum would land exactly on MaxPeak. For
				// example, at gain 2.0 a sum of 40000 gives 31128.65 / 20000 ≈ 1.556. Earlier
				// samples in the period keep the old gain.
				if (absSum > MaxPeak)
				{
					mixAGC = MaxPeak / (absSum / mixAGC);
					// cause clipping
					if (sum > 0.0)
					{
						sum = AudioFeedPanel.MaxPeak;
					}
					else
					{
						sum = -AudioFeedPanel.MaxPeak;
					}
				}
				if (peakSum < absSum)
				{
					peakSum = absSum;
				}
				spkrSamples[spkrSampleIndex++] = (short) sum;
				sampleClock++;
			}
			
			// The mix has been made, write it to the speaker.
			try
			{
				// On a write failure the period's samples are lost, but the clock has already
				// advanced past them.
				audioSupport.writeSpkr(spkrSamples, 0, spkrSampleIndex);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			
			// The gain rises only if the whole period stayed below the clamp level.
			if (peakSum < MaxPeak)
			{
				// not topped off.  Raise the gain.
				mixAGC += DecayIncrement;
				if (mixAGC > MaxAGCGain)
				{
					mixAGC = MaxAGCGain;
				}
			}
			
			return spkrSampleIndex;
		}
		
		/**
		 * Wake the mixer if the sample number is due before the one it is waiting for.
		 *
		 * @param sampleNumber
		 */
		public void schedule(long sampleNumber)
		{
			synchronized (this)
			{
				// The mixer is woken only while it is waiting, after an idle pass, and for a
				// sample earlier than the one it is waiting for.
				if (canNotify && waiting && sampleNumber < scheduledSample)
				{
					// The first time this is run waiting is not true, and it has
					// not posted it's wait time.
					notify();
				}
			}
		}
		
		/**
		 * The running flag is set before the thread starts, so run() does not exit on its first
		 * check.
		 */
		public void start()
		{
			running = true;
			super.start();
		}
	}
}
