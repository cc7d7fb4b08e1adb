package com.dormelio.groupware.module.messaging;

/**
 * A <CODE>MessageType</CODE> represents a type of message that can be sent through a <CODE>MessagePublisher</CODE> to
 * a <CODE>MessageListener</CODE>.
 *
 * @see MessagePublisher
 * @see MessageListener
 */
public class MessageType
{
    /** The <CODE>NOTIFICATION_VOLUME</CODE> setting is used to notify the user of a critical message */
    public static final int NOTIFICATION_VOLUME = 11;
    /** The <CODE>MAX_VOLUME</CODE> setting is used for important information that the user would like to know */
    public static final int MAX_VOLUME = 10;
    /** The <CODE>NORMAL</CODE> setting is used for messages that the user would care about most of the time */
    public static final int NORMAL = 5;
    /** The <CODE>MIN_VOLUME</CODE> setting is the lowest allowed volume */
    public static final int MIN_VOLUME = 1;

    /**
     * Same value as NORMAL (5); the constructors use NORMAL directly.
     */
    public static final int DEFAULT_VOLUME = NORMAL;

    private static final String NULL_NAME = "Unique name can not be null or empty";

    /**
     * equals and hashCode come from Object, so two instances with the same uniqueName are still
     * different keys in a collection.
     */
    private String uniqueName;
    private String displayName;
    private int volume;

    /**
     * Create the default instance of the <CODE>MessageType</CODE>
     */
    public MessageType()
    {
        // The unique name is left null, so getUniqueName throws until setUniqueName is called, and
        // getDisplayName returns null.
        this.volume = NORMAL;
    }

    /**
     * Creates an instance of <CODE>MessageType</CODE> with supplied values of unique id, display name
     * and volume.
     * <p/>
     * The unique ID can not be null or empty as it is the sole ID that will be used to identify each message type
     * and needs to be unique in the system
     *
     * @param uniqueName the unique name of the type, this field can not be null or empty
     * @param displayName    the human readable non-unique string display of this <CODE>MessageType</CODE>
     * @param volume     the volume level, kept within <CODE>MIN_VOLUME</CODE> and <CODE>NOTIFICATION_VOLUME</CODE>
     */
    public MessageType(String uniqueName, String displayName, int volume)
    {
        // The unique name is validated first, so a null or empty name makes the constructor throw
        // before any other field is set.
        setUniqueName(uniqueName);
        setDisplayName(displayName);
        // An out-of-range volume is clamped, not rejected.
        setVolume(volume);
    }

    /**
     * Creates an instance of <CODE>MessageType</CODE> with supplied values of unique id, display name
     * and assumes <CODE>volume</CODE> as <CODE>NORMAL</CODE>.
     * <p/>
     * The unique ID can not be null or empty as it is the sole ID that will be used to identify each message type
     * and needs to be unique in the system
     *
     * @param uniqueName the unique name of the type, this field can not be null or empty
     * @param displayName    the human readable non-unique string display of this <CODE>MessageType</CODE>
     */
    public MessageType(String uniqueName, String displayName)
    {
        this(uniqueName, displayName, MessageType.NORMAL);
    }


    public String toString()
    {
        return "MessageType: [id=" + uniqueName + ",name=" + displayName + ",volume=" + volume + "]";
    }

    /**
     * Sets the uniqueID that is used to uniquely identify this <CODE>MessageType</CODE>. This field
     * is mandatory.
     *
     * @param name the unique name
     */
    public void setUniqueName(String name)
    {
        // Only null and "" are rejected; a name of spaces is accepted as a unique name.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException(NULL_NAME);
        }
        this.uniqueName = name;
    }

    /**
     * Sets the display name of the <CODE>MessageType</CODE>. This field is not required; if it
     * hasn't been set the unique name is used as the display name.
     *
     * @param name the display name of this type
     */
    public void setDisplayName(String name)
    {
        this.displayName = name;
    }

    /**
     * Applies a scaling factor to how the importance of a message of this type should be. This
     * applies to the <CODE>MessagePublisher</CODE> Implementer to see how they should consume this
     * type and how the client should handle this message.
     * Values below <CODE>MessageType.MIN_VOLUME</CODE> or above
     * <CODE>MessageType.NOTIFICATION_VOLUME</CODE> are clamped to that range.
     *
     * @param level a scaling factor of this <CODE>MessageType</CODE>
     */
    public void setVolume(int level)
    {
        setVolumeWithinBounds(level);
    }

    /**
     * Returns the unique identification string for this <CODE>MessageType</CODE>. The <CODE>uniqueID</CODE>
     * will be returned after it's been set or if the value has not been set prior to a call on this method
     * will result in an <CODE>IllegalStateException</CODE>
     *
     * @return the unique ID
     */
    public String getUniqueName()
    {
        // This is reachable only through the no-arg constructor, since every other path goes
        // through setUniqueName.
        if (uniqueName == null) {
            throw new IllegalStateException("Unique name has not been set");
        }
        return uniqueName;
    }

    /**
     * Returns a non-unique string that is a human representation of this message type. This value
     * will return the value that has been set or if no value has been set, the display name defaults to
     * the unique name.
     *
     * @return the display name or the unique name if value has not been set.
     */
    public String getDisplayName()
    {
       // Only null falls back to the unique name. An empty display name is returned as is, unlike
       // in MessagePublisherMetadata, which treats "" as unset.
       return displayName == null ? uniqueName : displayName;
    }

    /**
     * Returns the volume level set for this <CODE>MessageType</CODE>
     */
    public int getVolume()
    {
        return volume;
    }

    /**
     * Keeps the volume between MIN_VOLUME and NOTIFICATION_VOLUME inclusive (1..11). For example,
     * -3 becomes 1, 12 becomes 11, and 7 stays 7.
     */
    private void setVolumeWithinBounds(int level)
    {
        if (level < MessageType.MIN_VOLUME) {
            this.volume = MIN_VOLUME;
        }
        else if (level > NOTIFICATION_VOLUME) {
            this.volume = NOTIFICATION_VOLUME;
        }
        else {
            this.volume = level;
        }
    }
}
