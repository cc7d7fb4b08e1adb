package com.dormelio.groupware.imps;

/**
 * A class representing the parameters needed to control the placement of an
 * image within a page.
 */
public class ImageAcceptData implements Cloneable {
    // Insertion mode constants.
    public static final byte INSERT_BEFORE_CURRENT_SCREEN = 0;
	public static final byte INSERT_AFTER_CURRENT_SCREEN = 1;
	public static final byte INSERT_AT_END_OF_SCREENS = 2;
	public static final byte INSERT_AS_SUBTOPIC = 3;
	public static final byte INSERT_REPLACE_SPECIFIED_SCREEN = 4;
	public static final byte INSERT_REPLACE_SPECIFIED_BACKGROUND = 5;
	public static final byte INSERT_ADD_TO_SPECIFIED_BACKGROUND = 6;
	public static final byte INSERT_REPLACE_IMAGE = 7;
	public static final byte INSERT_FOREGROUND_IMAGE = 8;
	public static final byte MAX_INSERTION_MODE = INSERT_FOREGROUND_IMAGE;
	public static final byte DEFAULT_INSERTION_MODE = INSERT_AFTER_CURRENT_SCREEN;

	// Orientation mode constants.
	public static final byte ORIENTATION_CENTER = 0;
	public static final byte ORIENTATION_UPPER_LEFT = 1;
	public static final byte ORIENTATION_UPPER_CENTER = 2;
	public static final byte ORIENTATION_UPPER_RIGHT = 3;
	public static final byte ORIENTATION_CENTER_RIGHT = 4;
	public static final byte ORIENTATION_LOWER_RIGHT = 5;
	public static final byte ORIENTATION_LOWER_CENTER = 6;
	public static final byte ORIENTATION_LOWER_LEFT = 7;
	public static final byte ORIENTATION_CENTER_LEFT = 9;
	public static final byte MAX_ORIENTATION_MODE = ORIENTATION_CENTER_LEFT;

	// Size mode constants.
	public static final byte SIZE_TO_DEFAULT = 0;
	public static final byte SIZE_TO_SPECIFIED = 1;
	public static final byte SIZE_AS_LOW_AS_DEFAULT = 2;
	public static final byte SIZE_AS_HIGH_AS_SPECIFIED = 3;
	public static final byte MAX_SIZE_MODE = SIZE_AS_HIGH_AS_SPECIFIED;

    /**
     * These are result fields filled in by whoever processes the request. clone does not copy
     * them.
     */
    private boolean succeeded;
    private Throwable exception = null;
    /**
     * The ids are nullable Long values, so null means none was given. The mode-only constructors
     * leave all three null and the size at 0x0.
     */
    private Long screenUID, backgroundUID, imageUID;
    private int width, height;
	/**
	 * The modes are stored exactly as given. Neither the constructors nor the setters check them
	 * against the MAX constants.
	 */
	private byte insertionMode;
	private byte orientationMode;
	private byte sizeMode;

	/**
	 * Constructs and image acceptance data structure with the specified
	 * information.
	 *
	 * @param screenUID identifier of the screen upon which activity is
	 * occuring.
	 * @param backgroundUID identifier of the background to be used for this
	 * action.
	 * @param imageUID identifier of the image.
	 * @param width the display width of the image in pixels.
	 * @param height the display height of the image in pixels.
	 * @param insertionMode a constant expressing the manner of insertion to
	 * be performed.
	 * @param orientationMode a constant expressing the position of the image
	 * relative to the usable area of the screen.
	 * @param sizeMode a constant expressing the desired sizing of the
	 * image with respect to the limits of the usable area of the screen.
	 */
    public ImageAcceptData(Long screenUID, Long backgroundUID,
			Long imageUID, int width, int height, byte insertionMode,
			byte orientationMode, byte sizeMode) {
		// Every new instance, including a clone, starts out unsuccessful with no exception.
		succeeded = false;
        this.screenUID = screenUID;
		this.backgroundUID = backgroundUID;
		this.imageUID = imageUID;
		this.width = width;
		this.height = height;
		this.insertionMode = insertionMode;
		this.orientationMode = orientationMode;
		this.sizeMode = sizeMode;
    }

	/**
	 * Constructs an image acceptance data structure with the specified sizing
	 * and insertion parameters.
	 *
	 * @param insertionMode a constant expressing the manner of insertion to
	 * be performed.
	 * @param orientationMode a constant expressing the position of the image
	 * relative to the usable area of the screen.
	 * @param sizeMode a constant expressing the desired sizing of the
	 * image with respect to the limits of the usable area of the screen.
	 */
	public ImageAcceptData(byte insertionMode, byte orientationMode,
			byte sizeMode) {
        // No screen, background or image ids, and a size of 0 by 0 pixels. Only the three modes
        // are set.
        this(null, null, null, 0, 0, insertionMode,
				orientationMode, sizeMode);
    }

	/**
	 * Constructs an image acceptance data structure with default values:
	 * inserted after the current screen, centered, and sized no larger than
	 * the default.
	 */
	public ImageAcceptData() {
        // Equivalent to new ImageAcceptData(1, 0, 2): insert after the current screen, centred,
        // sized no larger than the default.
        this(DEFAULT_INSERTION_MODE, ORIENTATION_CENTER, SIZE_AS_LOW_AS_DEFAULT);
    }

	/**
	 * Provides a shallow copy of the members of this ImageAcceptData instance
	 * as a new instance. The exception and success state are not included.
	 *
	 * @return a new instance representing a shallow copy of the data in this
	 * instance.
	 */
	public Object clone() {
		// Built through the constructor rather than super.clone(), so it never throws
		// CloneNotSupportedException and always resets the success flag and exception. The Long
		// ids are shared, which is harmless because Long is immutable.
		return new ImageAcceptData(screenUID, backgroundUID, imageUID, width,
				height, insertionMode, orientationMode, sizeMode);
	}

	/**
	 * Returns whether or not the action and data represented by this
	 * ImageAcceptData structure were processed successfully.
	 *
	 * @return true if the processing of this structure's data and action was
	 * handled to completion. False otherwise.
	 */
    public boolean success() {
        return succeeded;
    }

	/**
	 * Sets whether or not the action and data represented by this
	 * ImageAcceptData structure were processed successfully.
	 *
	 * @param success true if the processing of this structure's data and action
	 * was handled to completion. False otherwise.
	 */
    public void setSuccess(boolean success) {
        succeeded = success;
    }

	/**
	 * Returns the {@link Throwable} encountered during execution of the
	 * requested actions represented by this ImageAcceptData structure.
	 *
	 * @return the {@link Throwable} encountered during the execution of the
	 * requested actions, or null if none was set.
	 */
    public Throwable getException() {
        return exception;
    }

	/**
	 * Sets the {@link Throwable} encountered during execution of the
	 * requested actions represented by this ImageAcceptData structure.
	 *
	 * @param t the {@link Throwable} encountered during execution of the
	 * requested actions.
	 */
    public void setException(Throwable t) {
        this.exception = t;
    }

	/**
	 * Releases the exception held by this image acceptance information.
	 */
    public void dispose() {
        // Only the exception is released. The success flag, ids, size and modes keep their values.
        this.exception = null;
    }

	/**
	 * Returns the desired width of the image in pixels.
	 *
	 * @return the width of the image in pixels.
	 */
    public int getWidth() {
        return width;
    }

	/**
	 * Returns the desired height of the image in pixels.
	 *
	 * @return the height of the image in pixels.
	 */
	public int getHeight() {
        return height;
    }

	/**
	 * Returns the identifier of the screen onto which the image is to be
	 * added.
	 *
	 * @return the identifier of the target screen.
	 */
    public Long getScreenId() {
        return screenUID;
    }

	/**
	 * Returns the unique identifier of the background used in conjunction
	 * with this action.
	 *
	 * @return the identifier of the background used for this image.
	 */
	public Long getBackgroundId() {
		return backgroundUID;
	}

	/**
	 * Returns the unique identifier of the image to be used as the source for
	 * this ImageAcceptData.
	 *
	 * @return the identifier of the image.
	 */
	public Long getImageId() {
		return imageUID;
	}

	/**
	 * Returns a constant describing the insertion mode, which
	 * controls where the image is placed in relation to the other pages.
	 *
	 * @return a constant expressing the desired insertion mode.
	 */
	public byte getInsertionMode() {
		return insertionMode;
	}

	/**
	 * Returns a constant describing the position of the image
	 * relative to the usable area of the screen.
	 *
	 * @return a constant expressing the orientation mode.
	 */
	public byte getOrientationMode() {
		return orientationMode;
	}

	/**
	 * Returns a constant describing the sizing of the desired image
	 * relative to the usable area of the screen.
	 *
	 * @return a constant expressing the sizing mode.
	 */
	public byte getSizeMode() {
		return sizeMode;
	}

	/**
	 * Sets the desired width of the image in pixels.
	 *
	 * @param width the desired width of the image in pixels.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Sets the desired height of the image in pixels.
	 *
	 * @param height the desired height of the image in pixels.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Sets the identifier of the screen onto which the image is to be added.
	 *
	 * @param screenId the identifier of the target screen.
	 */
	public void setScreenId(Long screenId) {
        screenUID = screenId;
    }

	/**
	 * Sets the identifier of the background associated with this image.
	 *
	 * @param backgroundId the identifier of the target background.
	 */
	public void setBackgroundId(Long backgroundId) {
		backgroundUID = backgroundId;
	}

	/**
	 * Sets the identifier of the image to be used for this
	 * ImageAcceptData.
	 *
	 * @param imageId the unique identifier of the image to be used.
	 */
	public void setImageId(Long imageId) {
		this.imageUID = imageId;
	}

	/**
	 * Sets a constant describing the insertion mode, which controls
	 * where the image is placed in relation to the other pages.
	 *
	 * @param insertionMode a constant expressing the desired
	 * insertion mode.
	 */
	public void setInsertionMode(byte insertionMode) {
		this.insertionMode = insertionMode;
	}

	/**
	 * Sets a constant describing the position of the image
	 * relative to the usable area of the screen.
	 *
	 * @param orientationMode a constant expressing the desired
	 * orientation mode.
	 */
	public void setOrientationMode(byte orientationMode) {
		this.orientationMode = orientationMode;
	}

	/**
	 * Sets a constant describing the sizing of the desired image
	 * relative to the usable area of the screen.
	 *
	 * @param sizeMode a constant expressing the desired sizing mode.
	 */
	public void setSizeMode(byte sizeMode) {
		this.sizeMode = sizeMode;
	}
}
