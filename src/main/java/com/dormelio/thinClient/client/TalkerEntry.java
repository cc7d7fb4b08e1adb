package com.dormelio.thinClient.client;

import com.dormelio.thinClient.client.sound.AudioUtils;
import com.dormelio.thinClient.client.sound.ECELPCodec;

import java.util.LinkedList;

/**
 * A class to manage the FIFO audio buffer for a single talker.  Incoming data is Codec encoded
 * to save memory, then individual packets are decoded as needed.
 */
class TalkerEntry {
	/**
	 * Denotes that this talker has no audio data yet.
	 */
	public static final long NO_DATA = 922337203685477L;
	/**
	 * The talker identifier (participant address).
	 */
	private Short talkerAddress;
	/**
	 * The time that the floor was granted (transmission approximation).
	 */
	private long time;
	/**
	 * The current sample number to be heard.
	 */
	protected long sampleNumber;
	/**
	 * The container for multiple ECELP packets.
	 */
	private LinkedList packetQueue = new LinkedList();
	/**
	 * Flag indicating floor current holder state.
	 */
	private boolean hasFloor = false;
	/**
	 * The audio codec used to decode this talker's packets.
	 */
	public ECELPCodec codec = null;
	/**
	 * Flag to prevent repeated decoder allocation retries.
	 */
	private boolean triedCodec = false;
	/**
	 * Current talker AGC setting.
	 */
	private double talkerAGC = 1.0;
	/**
	 * Audio sample rate used by this talker.
	 */
	private int codecRate;
	/**
	 * Audio sample block size used by this talker.
	 */
	private int sampleBlocking;
	/**
	 * Speaker sample rate the decoded audio is resampled to.
	 */
	private int spkrRate;
	/**
	 * Maximum talker AGC value.
	 */
	private double maxTalkerGain;
	/**
	 * Amount the AGC is raised toward the maximum value after each block.
	 */
	private double decayIncrement;
	/**
	 * Maximum overal sample value seen during PCM extraction / AGC correction.
	 */
	private double sampleMax = 0.0;

	/**
	 * PCM sample being played with the current talker.
	 */
	private short[] pcmSamples = null;
	/**
	 * Index to the next sample in {@link #pcmSamples}.
	 */
	private int sampleIndex = 0;
	/**
	 * Container class for decoded PCM and ECELP samples.
	 */
	class QueuedPacket {
		/**
		 * The samples in the current queued audio packet.
		 */
		private short[] pcmData = null;
		/**
		 * Coded audio packet data containing the samples in {@link #pcmData}.
		 */
		private byte[] ecelp;
		/**
		 * Sample number used by {@link TalkerEntry}s to track when this sample should be played.
		 */
		private long nextSampleNumber;

		/**
		 * Stores codec audio till decoded.
		 */
		public QueuedPacket(long time, byte[] ecelp, int pcmSampleRate) {
			// The coded bytes are kept until first use; decoding is deferred to save memory.
			this.ecelp = ecelp;
			// The play position is fixed at construction from the stamp and the given rate.
			this.nextSampleNumber = AudioUtils.sampleNumber(time, pcmSampleRate);
		}

		/**
		 * Decode into PCM audio on demand
		 */
		public short[] getPCMSamples() {
			// Decodes once; the coded bytes are then dropped so only PCM is held. If decoding
			// yields null the packet stays unusable and every later call throws.
			if (pcmData == null) {
				pcmData = decodeData(ecelp);
				ecelp = null;
				if (pcmData == null) {
					throw new RuntimeException("No PCM or ECELP data in QueuedPacket");
				}
			}
			return pcmData;
		}

		/**
		 * Decode on demand to calculate sample length
		 */
		public long getSampleCount() {
			// Counting samples forces a decode too, sharing the cached PCM with getPCMSamples.
			if (pcmData == null) {
				pcmData = decodeData(ecelp);
				ecelp = null;
				if (pcmData == null) {
					throw new RuntimeException("No PCM or ECELP data in QueuedPacket");
				}
			}
			return pcmData.length;
		}
	}

	/**
	 * Creates a new talker entry for an incoming talker.
	 *
	 * @param talkerAddress the participant address for the purpose of identifying the talker
	 * @param time          the time that the talker received the floor for the purpose of
	 *                      approximating a start time for the talker
	 * @param codecRate     the codec sample rate
	 * @param blocking      the codec sample block size
	 * @param spkrRate      the speaker sample rate
	 * @param maxGain       maximum talker AGC setting
	 * @param decayTime     rate of recovery to maximum AGC
	 */
	public TalkerEntry(Short talkerAddress, long time, int codecRate, int blocking, int spkrRate,
		double maxGain, double decayTime) {
		this.talkerAddress = talkerAddress;
		this.time = time;
		// addLast keeps the smaller sample number, so the first queued packet's stamp replaces
		// this sentinel as long as it is below NO_DATA.
		this.sampleNumber = NO_DATA;
		this.codecRate = codecRate;
		this.sampleBlocking = blocking;
		this.spkrRate = spkrRate;
		this.maxTalkerGain = maxGain;
		// Spreads recovery over the blocks in decayTime. decayTime * codecRate is a double first,
		// so the division by blocking does not truncate. Example: maxGain 4.0, decayTime 2.0,
		// codecRate 8000, blocking 160 gives 100 blocks and an increment of 0.04 per block.
		this.decayIncrement = maxGain / (decayTime * codecRate / blocking);
	}

	/**
	 * Decide on a dropping scheme, and possibly resample. People on slow computers tend to get
	 * very long message latency.  We deal by increasing the replay rate when large backlogs are
	 * detected.
	 *
	 * @return a set of decoded and resampled PCM audio data.
	 */
	private short[] acquireSamples() {
		//
		// The detection scheme is simple -- when the amount of audio in
		// the queue exceeds 1 second, a level of dropping is determined
		// from the queue length.  This method does not yet preserve pitch.
		//
		int backlogMillis;
		synchronized (this) {
			// Integer milliseconds of queued audio. Example: 60 packets * 160 * 1000 / 8000 = 1200
			// ms, giving drop rate 1.
			backlogMillis = packetQueue.size() * sampleBlocking * 1000 / codecRate;
		}
		int dropRate = 0;
		if (backlogMillis > 1000) {
			if (backlogMillis > 3000) {
				dropRate = 8;
			} else if (backlogMillis > 2500) {
				dropRate = 6;
			} else if (backlogMillis > 2000) {
				dropRate = 4;
			} else if (backlogMillis > 1500) {
				dropRate = 2;
			} else {
				dropRate = 1;
			}
		}

		int useRate = spkrRate;
		if (dropRate > 0) {
			double dBuff = (100.0 - dropRate) / 100.0;
			// Drop rate is a percentage cut of the output rate. Example: spkrRate 8000 with rate 8
			// gives 7360, so fewer samples are produced and the backlog drains faster at a higher
			// pitch.
			useRate = (int) (dBuff * spkrRate);
		}

		// The queue must not be empty here, or LinkedList throws; getNextSample calls this only
		// when it has run out of samples.
		QueuedPacket entry;
		synchronized (this) {
			entry = (QueuedPacket) packetQueue.removeFirst();
		}
		// The talker clock only moves forward to the packet being played.
		if (entry.nextSampleNumber > sampleNumber) {
			//
			// Use the packet being played as the clock for this talker.
			//
			sampleNumber = entry.nextSampleNumber;
		}

		// The AGC below writes into this decoded array in place.
		short[] starData = entry.getPCMSamples();
		// Apply the talker AGC, lowering it when a sample would clip.
		double iMax = 0.0;
		boolean changedGain = false;
		for (int i = 0; i < starData.length; i++) {
			double sample = talkerAGC * starData[i];
			if (sample < 0.0) {
				if (iMax < -sample) {
					iMax = -sample;
				}
			} else if (iMax < sample) {
				iMax = sample;
			}

			// Adjust the gain...
			if (iMax > Short.MAX_VALUE) {
				// Lowers the gain so the peak lands exactly on Short.MAX_VALUE. Example: gain 2.0
				// and raw sample 20000 give 40000, so the gain becomes 32767 / 20000 = 1.638.
				// Samples already processed in this block keep the old gain.
				talkerAGC = Short.MAX_VALUE / (iMax / talkerAGC);
				if (sample < 0.0) {
					sample = -Short.MAX_VALUE;
				} else {
					sample = Short.MAX_VALUE;
				}
				iMax = Short.MAX_VALUE;
				changedGain = true;
			}
			//
			// The double to short conversion should be ok since AGC check is above...
			//
			starData[i] = (short) sample;
		}

		if (iMax > sampleMax) {
			sampleMax = iMax;
		}

		short[] talkerData = starData;
		// Resampling is skipped only when the output rate is exactly 8000; any drop rate changes
		// it.
		if (8000 != useRate) {
			// Rounds up so no input is lost. Example: 160 samples at 7360 from 8000 gives 147.2,
			// so 148.
			int outLength = (int) Math.ceil(starData.length * useRate / (double) codecRate);
			talkerData = new short[outLength];

			AudioUtils.resample(starData, 0, starData.length, codecRate,
				talkerData, 0, useRate);
		}

		// Gain recovers only after a block that did not clip, and never beyond maxTalkerGain.
		if (!changedGain) {
			//
			// Let the AGC recover toward the maximum gain.
			//
			talkerAGC += decayIncrement;
			if (talkerAGC > maxTalkerGain) {
				talkerAGC = maxTalkerGain;
			}
		}

		return talkerData;
	}

	/**
	 * Adds a set of new audio samples to the talker queue. Adds a QueuedPacket to the packetQueue
	 * and sets the talker's sampleNumber to the time stamp of the new samples if they are older.
	 *
	 * @param time          the time of sample creation (approximation).
	 * @param audioPacket   the coded audio samples
	 * @param pcmSampleRate the speaker (final ) sample rate for the purpose of updating
	 *                      {@link #sampleNumber}
	 * @return <code>true</code> if the queue was empty before adding
	 */
	public boolean addLast(long time, byte[] audioPacket, int pcmSampleRate) {
		// Without a codec the packet is dropped and false returned.
		if (!hasCodec()) {
			return false;
		}

		QueuedPacket vEntry = new QueuedPacket(time, audioPacket, pcmSampleRate);
		boolean pNoUnderrun = true;

		synchronized (this) {
			// Reports whether the queue was empty just before this add.
			pNoUnderrun = packetQueue.isEmpty();
			packetQueue.addLast(vEntry);
			if (packetQueue.isEmpty() || sampleNumber > vEntry.nextSampleNumber) {
				sampleNumber = vEntry.nextSampleNumber;
			}
		}
		return pNoUnderrun;
	}

	/**
	 * Drops all queued packets and resets the decoder.
	 */
	public void clear() {
		// Only the queue is guarded by this lock; the decoder reset happens outside it.
		synchronized (this) {
			packetQueue.clear();
			sampleNumber = NO_DATA;
		}
		if (codec != null) {
			codec.resetDecoder();
		}
	}

	/**
	 * One-off codec call.
	 *
	 * @return the entire decompressed sample
	 */
	private short[] decodeData(byte[] ecelp) {
		if (!hasCodec()) {
			ecelp = null;
			return null;
		}

		if (ecelp != null) {
			short[] pcmData = codec.decode(ecelp);
			ecelp = null;  // Let GC deal with old bytes
			return pcmData;
		} else {
			//
			// No coded data to decode.
			//
			return null;
		}
	}

	/**
	 * This method is called from above when it decides the talker is done.  Since this class
	 * abstracts the Codec Encode/Decode objects, it will be the responsibility of this method to
	 * close these streams.
	 */
	public void dispose() {
		// Safe to call twice. Because triedCodec stays set, hasCodec will not allocate again, so
		// later addLast calls drop their packets.
		if (codec != null) {
			codec.closeDecoder();
			codec.closeEncoder();
			codec = null;
		}
	}

	/**
	 * Set the talker floor state.
	 *
	 * @param pLost <code>true</code> indicates that the floor has been lost
	 */
	public void floorLost(boolean pLost) {
		hasFloor = !pLost;
	}

	/**
	 * Indicates the time at which the talker received the floor.
	 *
	 * @return the time at which the talker received the floor
	 */
	public long getGrantTime() {
		return time;
	}

	/**
	 * Extracts the next sample to be heard.
	 *
	 * @return the playback value of the next converted (from ECELP) sample
	 */
	public short getNextSample() {
		// Returns silence when nothing is queued or in progress.
		if (sampleNumber >= NO_DATA && packetQueue.size() == 0 && pcmSamples == null) {
			// Totally nothing left to do.
			return 0;
		}

		// A new block resets sampleNumber from its packet inside acquireSamples instead of
		// incrementing.
		if (pcmSamples == null || sampleIndex >= pcmSamples.length) {
			pcmSamples = acquireSamples();
			sampleIndex = 0;
		} else {
			// Advance the playback position.
			sampleNumber += 1;
		}

		short sample = pcmSamples[sampleIndex++];
		// Once the block is used up the array is released; with an empty queue the sentinel makes
		// the next call return silence.
		if (sampleIndex >= pcmSamples.length) {
			pcmSamples = null;
			if (packetQueue.size() == 0) {
				sampleNumber = NO_DATA;
			}
		}
		return sample;
	}

	/**
	 * Gets the number of queued coded packets.
	 *
	 * @return the number of ECELP coded packets in this entry
	 */
	public int getSampleCountQueued() {
		synchronized (this) {
			return packetQueue.size();
		}
	}

	/**
	 * Gets the maximum sample value seen during PCM extraction.
	 *
	 * @return the maximum sample value seen
	 */
	public double getSampleMax() {
		return sampleMax;
	}

	/**
	 * Gets the audio adress associated with this entry.
	 *
	 * @return the audio adress associated with this entry
	 */
	public Short getTalkerAddress() {
		return talkerAddress;
	}

	/**
	 * Returns the current talker AGC setting.
	 *
	 * @return the current talker AGC setting
	 */
	public double getTalkerAGC() {
		return talkerAGC;
	}

	/**
	 * Counts AudioSpeaker backlog in milliseconds.
	 *
	 * @return the amount of unplayed audio on this recording in milliseconds
	 */
	public int getTalkerBacklogMillis(int blocking) {
		synchronized (this) {
			long backlog = 1000 * packetQueue.size() / blocking;
			return (int) backlog;
		}
	}

	/**
	 * Returns a state indicating whether this talker has a codec allocated.  This method will
	 * allocate the codec if necessary.
	 *
	 * @return <code>true</code> if this talker's codec is available
	 */
	private boolean hasCodec() {
		// Allocation is attempted at most once per entry.
		if (codec == null && !triedCodec) {
			triedCodec = true;
			codec = new ECELPCodec();
			codec.openDecoder();
		}
		return codec != null;
	}

	/**
	 * Returns whether or not this talker has the floor.
	 *
	 * @return <code>true</code> if this talker has the floor
	 */
	public boolean hasFloor() {
		return hasFloor;
	}

	/**
	 * Retreives a block of coded data.
	 *
	 * @return the block in queue
	 */
	public QueuedPacket removeFirst() {
		// Returns null instead of throwing when the queue is empty.
		synchronized (this) {
			try {
				return (QueuedPacket) packetQueue.removeFirst();
			} catch (Exception e) {
				return null;
			}
		}
	}
}
