package com.dormelio.groupware.module.messaging;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * The <CODE>MessageRouter</CODE> interface is the base for either a client or server side router that allows the
 * sending of messages to <CODE>MessageListener</CODE>s that have been registered. This interface also provides
 * method for managing or keeping track of the number of implementing publishers in the system.
 *
 * @see MessageListener
 */
@ImplementedBy(MessageRouterImpl.class)
public interface MessageRouter
{
    /**
     * Adds a listener to the router. The listener must implement the <CODE>MessageListener</CODE>
     * interface.
     * <p/>
     *
     * @param listener the parent listener to be added
     */
    public void registerListener(MessageListener listener);

    /**
     * Adds the <CODE>MessageListener</CODE> to be register for all messages from all publishers. Filtering
     * can be done at the discretion of the implementer.
     * This will add the listener for the message types of the <CODE>MessagePublisher</CODE>s
     * currently in the system.
     *
     * @param listener the listener to be added to the system
     */
    public void addListener(MessageListener listener);

    /**
     * Adds the listener to be added to the system only for the <CODE>MessageType</CODE> listed. The
     * component implementing this method should only accept <CODE>MessageType</CODE>s that it knows about.
     * In a case that a <CODE>MessageType</CODE> that is being registered for is not present in the system,
     * the component should still keep a reference for that message type and as soon as one of the
     * <CODE>MessagePublishers</CODE> publishes it the router should courier the messages to the listener.
     *
     * @param listener the listener to be added to the system
     * @param types      a list of <CODE>MessageType</CODE>'s that the listener wants to be added for
     */
    public void addListener(MessageListener listener, List<MessageType> types);

    /**
     * Removes the listener from the system. This will then stop the delivery of messages to this listener.
     *
     * @param listener the listener to be removed.
     */
    public void removeListener(MessageListener listener);

    /**
     * When the <CODE>removeListener</CODE> method is called, it is up to the implementation to determine
     * what to do with this <CODE>MessageListener</CODE>. If the listener is going to be re-added to listen
     * for a certain <CODE>MessageType</CODE> at the removal of another <CODE>MessageType</CODE>
     * then it is recommended that this method be used otherwise <CODE>removeListener</CODE> should be called.
     * <p/>
     * Once <CODE>removeListener</CODE> has been called, a call to addListener should not reactivate the
     * <CODE>MessageListener</CODE>'s <CODE>MessageType</CODE>'s that match the <CODE>MessageType</CODE>'s
     * in the <CODE>removeListener</CODE>'s call.
     *
     * @param listener the listener to be removed.
     * @param types    the <CODE>MessagePublisher</CODE> types for which this listener
     *                 would like to removed. If this is null or this list is empty
     *                 then this method will default to removing the listener
     */
    public void removeListener(MessageListener listener, List<MessageType> types);

    /**
     * This method removes the <CODE>MessageListener</CODE> from all message types and from the
     * list of registered listeners.
     *
     * @param listener the listener to remove permanently
     */
    public void permanentlyRemoveListener(MessageListener listener);

    /**
     * Sends off a message specified by the <CODE>Message</CODE> parameter.
     * This will only be delivered to listeners that have been previously registered in the system.
     * It is recommended that the implementing method be wrapped for concurrency, threadsafety and
     * message handling consistency.
     *
     * @param msg the message to be sent out to the listening implementers
     */
    public void send(Message msg);

    /**
     * Provide a way to know what <CODE>MessagePublisher</CODE>s are available by returning
     * the metadata that is needed to represent each publisher.
     *
     * @return a list of message publisher metadata
     */
    public List<MessagePublisherMetadata> getPublisherDetails();

    /**
     * Registers a <CODE>MessagePublisher</CODE> with the system. Registered listeners are
     * notified that a new publisher is available.
     *
     * @param publisher the <CODE>MessagePublisher</CODE> that has added itself to the list of clients.
     */
    public void registerPublisher(MessagePublisher publisher);

    /**
     * A publisher may choose to unregister themselves from the system if need be, but may want to
     * first remove as a listener to messages if they are a listener.
     *
     * @param publisher the publisher to remove from the list of publishers
     */
    public void removePublisher(MessagePublisher publisher);
}
