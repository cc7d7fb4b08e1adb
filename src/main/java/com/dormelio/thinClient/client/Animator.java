package com.dormelio.thinClient.client;

/**
 * Thread that animates a value between a minimum and a maximum.
 */
class Animator extends Thread {
	/** Move up to max when true, down to min when false */
	private volatile boolean moveUp = false;

	/** When waiting, the animator will stop animating */
	private boolean waiting = false;

	/** Processor for callback */
	private AnimatorProcessor processor;

	/** Maximum value to animate to */
	private int max;

	/** Minimum value to animate to */
	private int min;

	/** Current value of the animator from processor callback */
	private int value;

	/** Amount to change animation for up cycle */
	private int deltaUp;

	/** Amount to change animation for down cycle */
	private int deltaDown;

	/** Delay in ms between ticks */
	private long delayUp;

	/** Delay in ms between ticks */
	private long delayDown;

	/** When false, application is quitting */
	private boolean running = true;

	/** Range of the animator */
	private int range;

	/**
	 * Construct an animator for time-based animation between min and max values. 
	 * Call the processor with the current value if its value has changed. Delta 
	 * gives the amount of change to make between ticks and the delays give the
	 * time in milliseconds between ticks for up and down cycles.
	 * 
	 * @param processor
	 *                processor to call with new values
	 * @param max
	 *                maximum value of the animator
	 * @param min
	 *                minimum value of the animator
	 * @param value
	 *                current value at start of animation
	 * @param deltaUp
	 *                amount to change animation each tick on up cycle
	 * @param deltaDown
	 *                amount to change animation each tick on down cycle
	 * @param rateUp
	 *                delay in ms between ticks on up cycle
	 * @param rateDown
	 *                delay in ms between ticks on down cycle
	 */
	public Animator(AnimatorProcessor processor, int max, int min, int value, 
            int deltaUp, int deltaDown, long rateUp, long rateDown) {
		super("Animator");
		// As a daemon thread, the animator does not keep the JVM alive.
		setDaemon(true);
		
		this.processor = processor;
		
		this.max = max;
		this.min = min;
		this.value = value;
		this.deltaUp = deltaUp;
		this.deltaDown = deltaDown;

		this.delayUp = rateUp;
		this.delayDown = rateDown;
		
		range = max - min;
	}

	/**
	 * Animate the value up.
	 */
	public void moveUp() {
		// If the thread is mid-animation, the loop sees the new direction on its next check; a
		// notify is needed only when it is waiting.
		moveUp = true;
		synchronized (this) {
			if (waiting == true) {
				waiting = false;
				this.notify();
			}
		}
	}

	/**
	 * Animate the value down.
	 */
	public void moveDown() {
		moveUp = false;
		synchronized (this) {
			if (waiting == true) {
				waiting = false;
				this.notify();
			}
		}
	}

	/**
	 * Dispose of the thread.
	 */
	public void dispose() {
		synchronized (this) {
			running = false;
			if (waiting == true) {
				waiting = false;
				this.notify();
			}
		}
	}

	/**
	 * Run the animation thread.
	 */
	public void run() {
		while (running) {
			try {
				// Values are not clamped, so they can pass the bound by up to one delta. With max
				// 100, value 95 and deltaUp 10, the processor receives 105 and the loop stops.
				while ((moveUp && value < max) || (!moveUp && value > min)) {
					int newValue = moveUp ? value + deltaUp : value - deltaDown;

					// The value advances only when a processor is set and the step changes it.
					// Otherwise the loop keeps sleeping without reaching the bound.
					if( processor != null && value != newValue ) {
						value = newValue;
						processor.animatorProcessor(this, value, max, min);
					}
					
					Thread.currentThread().sleep(moveUp ? delayUp : delayDown);
				}
				synchronized (this) {
					// waiting is set under the same lock that moveUp, moveDown and dispose check,
					// so they notify only a thread that is parked here.
					if (running && !((moveUp && value < max) || (!moveUp && value > min))) {
						waiting = true;
						this.wait();
					}
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				// After an interrupt the value jumps straight to the bound for the current
				// direction without a processor call.
				if (moveUp) value = max;
				else value=min;
			}
		}
	}
}
