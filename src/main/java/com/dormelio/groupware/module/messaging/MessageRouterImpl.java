/*
 * Routes messages from publishers to listeners, keyed by message type. Each public MessageRouter
 * method wraps its work in a Runnable passed to swingRunner.invokeLater, and a private handle
 * method does the work, so changes to the publisher cache, the master listener list and
 * listenerTypeMap all pass through the runner. send is the exception: it counts the message at
 * once and passes delivery to swingRunner.invokeOnEventThread, where
 * listenerTypeMap.fireReceiveMessage reports how many listeners were reached. Publisher metadata
 * is cached when a publisher registers, so listeners that arrive later can be told about earlier
 * publishers and subscribed to their types.
 */
package com.dormelio.groupware.module.messaging;

import com.dormelio.util.SwingRunner;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This is an internal class that is used to pass information out to <CODE>MessageListener</CODE>s which are
 * interested in the original request. Please note that it is for internal use only and will not be part
 * of the public facing API. A listener defines how it wants to receive messages and this class
 * decides how to route to them.
 *
 * @see MessageListener
 */
@Singleton
public class MessageRouterImpl implements MessageRouter
{
    /**
     * Grows by the number of deliveries, not the number of messages: one message reaching three
     * listeners adds 3 here and 1 to messagesReceived.
     */
    private volatile long messagesSent = 0;
    private long messagesReceived = 0;

    private SwingRunner swingRunner;

    private Logger logger;

    /**Caches a list of publisher's metadata to improve performance versus having to ask the actual publisher for it's
     * metadata each time.*/
     private List<MessagePublisherMetadata> publishers;

    /**Map for listeners based on the message type to allow for multiple listeners to be added to
     * a type*/
    private ListenerMap listenerTypeMap;

    /**Collection is used to
     * contain only unique references to listeners*/
    private List<MessageListener> masterListenerList;

    /**
     * Guice supplies the runner and logger; the three collections start empty and only the handle
     * methods add to them.
     */
    @Inject
    public MessageRouterImpl(SwingRunner runner, Logger logger)
    {
        publishers = new LinkedList<MessagePublisherMetadata>();
        listenerTypeMap = new ListenerMap();
        masterListenerList = new ArrayList<MessageListener>();

        this.swingRunner = runner;
        this.logger = logger;
    }

    @Override
    public void registerPublisher(final MessagePublisher publisher)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleAddPublisher(publisher);
            }
        });
    }

    @Override
    public void removePublisher(final MessagePublisher publisher)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleRemovePublisher(publisher);
            }
        });
    }

    @Override
    public void registerListener(final MessageListener listener)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleRegisterListener(listener);
            }
        });
    }

    /**
     * The Runnable captures the types list by reference, so it is read when the Runnable runs, not
     * when addListener is called.
     */
    @Override
    public void addListener(final MessageListener listener, final List<MessageType> types)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleAddListener(listener, types);
            }
        });
    }

    @Override
    public void addListener(final MessageListener listener)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleAddListener(listener);
            }
        });
    }

    @Override
    public void removeListener(final MessageListener listener)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleRemoveListenerFromAllTypes(listener);
            }
        });
    }

    @Override
    public void removeListener(final MessageListener listener, final List<MessageType> types)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handleRemoveListenerFromType(listener, types);
            }
        });
    }

    @Override
    public void permanentlyRemoveListener(final MessageListener listener)
    {
        swingRunner.invokeLater(new Runnable()
        {
            public void run()
            {
                handlePermanentlyRemoveListener(listener);
            }
        });
    }

    /**
     * Null messages are dropped here and are never counted as received.
     */
    @Override
    public void send(final Message msg)
    {
        if (msg != null) {
            handleSendMessage(msg);
        }
    }

    /**
     * Copies the cache so callers cannot change it, though the metadata objects themselves are
     * shared.
     */
    @Override
    public List<MessagePublisherMetadata> getPublisherDetails()
    {
        return new ArrayList<MessagePublisherMetadata>(publishers);
    }

    /**
     * Puts the listener in the master list without any type subscription, then replays every
     * cached publisher so a late listener still learns of earlier ones. An exception from a
     * listener here is not caught and ends the replay.
     */
    private void handleRegisterListener(MessageListener listener)
    {
        if (listener != null) {
            addListenerToMaster(listener);

            for (MessagePublisherMetadata publisherInfo : publishers) {
                listener.newPublisherAvailable(publisherInfo);
            }
        }
    }

    /**
     * Subscribes to the types of publishers cached at this moment only, one addListener call per
     * publisher: publishers declaring {a,b} and {c} give two calls. Publishers registered later
     * only trigger newPublisherAvailable.
     */
    private void handleAddListener(MessageListener listener)
    {
        if (listener != null) {
            addListenerToMaster(listener);

            for (MessagePublisherMetadata publisherInfo : publishers) {
                listenerTypeMap.addListener(listener, publisherInfo.getMessageTypes());
            }
        }
    }

    private void handleAddListener(MessageListener listener, List<MessageType> types)
    {
        if (listener != null) {
            addListenerToMaster(listener);
            listenerTypeMap.addListener(listener, types);
        }
    }

    /**
     * Leaves the listener in masterListenerList, so it is still told about new publishers;
     * handlePermanentlyRemoveListener clears both.
     */
    private void handleRemoveListenerFromAllTypes(MessageListener listener)
    {
        listenerTypeMap.removeListener(listener);
    }

    private void handleRemoveListenerFromType(MessageListener listener, List<MessageType> types)
    {
        listenerTypeMap.removeListenerFromType(listener, types);
    }

    private void handlePermanentlyRemoveListener(MessageListener listener)
    {
        if (listener == null) return;

        listenerTypeMap.removeListener(listener);
        masterListenerList.remove(listener);
    }

    /**
     * messagesReceived rises before delivery, while messagesSent rises only once the delivery
     * Runnable has run, so the sent count can lag behind.
     */
    private void handleSendMessage(final Message msg)
    {
        if (msg == null) return;
        messagesReceived++;

        Runnable r = new Runnable()
        {
            public void run()
            {
                int count = listenerTypeMap.fireReceiveMessage(msg);
                messagesSent = messagesSent + count;
            }
        };
        swingRunner.invokeOnEventThread(r);
    }

    /**
     * The metadata is fetched once and cached, so later changes a publisher makes to a different
     * metadata object are not seen here.
     */
    private void handleAddPublisher(MessagePublisher publisher)
    {
        if (publisher == null) return;

        MessagePublisherMetadata publisherInfo = publisher.getMessagePublisherMetadata();
        publishers.add(publisherInfo);

        for (MessageListener listener : masterListenerList) {
            // Each listener is guarded on its own so one failing listener is logged and the rest
            // are still notified.
            try {
                listener.newPublisherAvailable(publisherInfo);
            }
            catch (Throwable t) {
                logger.exception(this, "handleAddPublisher", t, true);
            }
        }
    }

    private void handleRemovePublisher(MessagePublisher publisher)
    {
        if (publisher == null) return;

        MessagePublisherMetadata publisherInfo = publisher.getMessagePublisherMetadata();
        // MessagePublisherMetadata does not override equals, so this removes the entry only if
        // getMessagePublisherMetadata returns the same instance it returned at registration.
        publishers.remove(publisherInfo);

        // Unsubscribes every listener from each type this publisher declares; the listeners stay
        // in the master list.
        for (MessageType msgType : publisherInfo.getMessageTypes()) {
            List<MessageListener> listeners = listenerTypeMap.getListenersForType(msgType);

            for (MessageListener listener : listeners) {
                // A one-element list removes just this type, leaving the listener's other
                // subscriptions in place.
                listenerTypeMap.removeListenerFromType(listener, Arrays.asList(msgType));
            }
        }
    }

    /**
     * Keeps the master list free of duplicates by equals, so registering a listener twice gives
     * one entry and one newPublisherAvailable call per new publisher.
     */
    private void addListenerToMaster(MessageListener listener)
    {
        if (listener == null) return;

        if (!masterListenerList.contains(listener)) {
            masterListenerList.add(listener);
        }
    }

    /**
     * Builds a readable summary of both counters, each publisher's display name, which falls back
     * to its unique name, and each listener's class name.
     */
    public String toString()
    {
        String reply = "";

        reply += "messages sent[" + messagesSent + "]\n";
        reply += "messages received[" + messagesReceived + "]\n";

         reply += "registered publishers[" + publishers.size() + "]\n";
         for (MessagePublisherMetadata metadata : publishers) {
             reply += "   -[" + metadata.getPublisherDisplayName() + "]\n";
         }

        reply += "registered listeners[" + masterListenerList.size() + "]\n";
        for (MessageListener listener : masterListenerList) {
            reply += "   -[" + listener.getClass().getName() + "]\n";
        }
        return reply;

    }

    /**
     * The int size widens to long.
     */
    protected long getListenerCount()
    {
        return masterListenerList.size();
    }

    protected long getPublisherCount()
    {
        return publishers.size();
    }

    protected long getMessageSentCount()
    {
        return messagesSent;
    }

    protected long getMessageReceivedCount()
    {
        return messagesReceived;
    }
}
