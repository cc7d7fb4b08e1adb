package com.dormelio.groupware.module.messaging;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * The <CODE>MessagePublisherMetadata</CODE> class is a simple model mainly used in the
 * <CODE>MessagePublisher</CODE> implementations. This model represents the information that a client would
 * want to know about a publisher before any in-depth communication can take place, such as its unique name
 * and other meta data
 */
public class MessagePublisherMetadata
{
    private String moduleName;
    private String moduleDisplayName;

    private String displayName;
    private String uniqueName;

    private Icon publisherIcon;
    private List<MessageType> msgTypes;

    private static final String NULL_NAME = "Publisher must contain a unique name (non-null or empty)";
    private static final String NULL_TYPES = "msgTypes can not be null or empty";

    /**
     * Sets the implementation of the publisher's unique name. This is particularly important as this is one of the
     * only fields that is mandatory to set prior to publication.
     *
     * @param uniqueName the unique name of the publisher
     */
    public void setPublisherUniqueName(String uniqueName)
    {
        // Only null and the exact empty string are rejected; a name of spaces is accepted and
        // stored as given.
        if (uniqueName == null || uniqueName.equals("")) {
            throw new IllegalArgumentException(NULL_NAME);
        }
        this.uniqueName = uniqueName;
    }

    /**
     * Set the Display name of the message publisher to be used mainly to be displayed to a client.
     * <p/>
     * This is not a mandatory field and in a case where no value has been set a call to
     * <CODE>getPublisherDisplayName()</CODE> will return the value of <CODE>getPublisherUniqueName()</CODE>
     *
     * @param displayName the display name of the message publisher
     */
    public void setPublisherDisplayName(String displayName)
    {
        // No checks here: null or "" means the display name is unset, and getPublisherDisplayName
        // then falls back to the unique name.
        this.displayName = displayName;
    }

    /**
     * Sets the publisher's icon to be displayed by user interface elements.
     *
     * @param icon a standard java swing icon
     */
    public void setPublisherIcon(Icon icon)
    {
        publisherIcon = icon;
    }

    /**
     * Sets the unique ID of the module that this publisher belongs to.
     *
     * @param modName the name of the module that contains this publisher
     */
    public void setModuleName(String modName)
    {
        this.moduleName = modName;
    }

    /**
     * Sets the display name of the module that owns this publisher.
     *
     * @param modDisplayName the display name of the module that this publisher originated in
     */
    public void setModuleDisplayName(String modDisplayName)
    {
        this.moduleDisplayName = modDisplayName;
    }

    /**
     * Sets the implementation's message type that this publisher supports. This field is required.
     *
     * @param msgTypes a list of message types this publisher supports
     */
    public void setPublisherSupportedMessageTypes(List<MessageType> msgTypes)
    {
        //check to make sure our list is not null or empty
        // also check to make sure it doesn't contain all nulls

        if (msgTypes == null || msgTypes.size() == 0) {
            throw new IllegalArgumentException(NULL_TYPES);
        }
        // The stored list is a new list with the nulls dropped, so later changes to the caller's
        // list do not affect this metadata. For example, [a, null, b] is stored as [a, b].
        this.msgTypes = cleanMessageTypes(msgTypes);
    }

    /**
     * Returns a new list containing only non null elements else will throw an
     * <CODE>IllegalArgumentException</CODE> if all the elements are null
     *
     * @param types the list of <CODE>MessageType</CODE> that may contain some null references
     * @return a new list of <CODE>MessageType</CODE> containing only non null object references
     */
    private List<MessageType> cleanMessageTypes(List<MessageType> types)
    {
        // A new list is built rather than removing nulls in place, so the caller's list is never
        // modified.
        List<MessageType> replyTypes = new ArrayList<MessageType>();

        for (MessageType type : types) {
            if (type != null) {
                replyTypes.add(type);
            }
        }

        // This catches a list made only of nulls, such as [null, null]. It passed the size check
        // in the setter but has no usable type left.
        if (replyTypes.size() == 0) {
            throw new IllegalArgumentException(NULL_TYPES);
        }
        return replyTypes;
    }

    /**
     * Returns the unique name of this publisher, or null if it has not been set.
     *
     * @return the unique name of the implementing component
     */
    public String getPublisherUniqueName()
    {
        return uniqueName;
    }

    /**
     * Returns the display name of the message publisher.
     * <p/>
     * This value is not required to be set in order for this to be a valid publisher,
     * but if it isn't set (or is empty) before a call is made to this method, then the return value
     * of <CODE>getPublisherUniqueName()</CODE> will be returned.
     *
     * @return the display name of this message publisher
     */
    public String getPublisherDisplayName()
    {
        // An empty display name counts as unset here. The fallback is the unique name, which is
        // still null if setPublisherUniqueName was never called.
        if (displayName == null || displayName.equals("")) {
            return uniqueName;
        }
        else {
            return displayName;
        }
    }

    /**
     * Returns the <CODE>Icon</CODE> for this publisher
     *
     * @return returns the icon that this publisher used to display itself in the UI
     */
    public Icon getPublisherIcon()
    {
        return publisherIcon;
    }

    /**
     * Returns the unique ID of the module that owns the publishing implementation
     *
     * @return the unique name of the module that owns this publisher
     */
    public String getModuleName()
    {
        return moduleName;
    }

    /**
     * Returns the display name of the module that this implementation sits in
     *
     * @return the module display name
     */
    public String getModuleDisplayName()
    {
        return moduleDisplayName;
    }

    /**
     * Returns a copy of the list of <CODE>MessageType</CODE>'s that this publisher is ready and willing to handle.
     *
     * @return returns a list that contains at least one possible <CODE>MessageType</CODE> that this implementation supports
     */
    public List<MessageType> getMessageTypes()
    {
        // Returns a copy so callers cannot change the stored types. Before
        // setPublisherSupportedMessageTypes succeeds, msgTypes is null and this constructor throws
        // NullPointerException.
        return new ArrayList<MessageType>(msgTypes);
    }
}
