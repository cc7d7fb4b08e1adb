package com.dormelio.jinx.client;

import com.dormelio.jinx.AttachableClient;
import com.dormelio.jinx.ConferenceName;
import com.dormelio.jinx.ConnectionClass;
import com.dormelio.jinx.JinxConnectionException;
import com.dormelio.jinx.NetworkTransceiver;
import com.dormelio.net.SSLTargetQuery;
import com.dormelio.util.log.LogSupport;
import com.dormelio.util.net.URLString;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TooManyListenersException;

/**
 * The OnlineClient class implements a client that is suitable for a conference
 * member who is connecting to the meeting.
 */
public class OnlineClient extends AttachableClient {
    /**
     * the connection class specified for this client
     */
    private ConnectionClass cls = ConnectionClass.LAN;

    /**
     * the transceiver for use by the client
     */
    private NetworkTransceiver tx = null;

    /**
     * flag to sense that the client is alive and able to do work
     */
    private boolean active = false;

    /**
     * the dialer used for connections
     */
    private Dialer redialer = null;

    /**
     * Set the connection class for this client
     * 
     * @param cls the ConnectionClass object describing the class of connection
     */
    public void setConnectionClass(ConnectionClass cls) {
        /*
         * Have the network transceiver apply the connection speeds...
         */
        if (tx != null) {
            // Before the first connection tx is null, and the class reaches the connection only
            // through the Dialer built in call().
            tx.setConnectionSpeed(cls.getXmitBandwidth(), cls.getRecvBandwidth());
        }

        /*
         * If we are tracking a redialer, update it to use the new class
         * information...
         */
        if (redialer != null) {
            redialer.setConnectionClass(cls);
        }

        // Stored last so the next call() hands it to the new Dialer, and getConnectionClass
        // reports it.
        this.cls = cls;
    }

    /**
     * Retrieve the last connection class set on this client via
     * setConnectionClass.
     * 
     * @return the current ConnectionClass
     */
    public ConnectionClass getConnectionClass() {
        return cls;
    }

    /**
     * Return the time in msec since the last message was received.
     * 
     * @return time since last received message in msec or -1 if not valid
     */
    public long getLastMessageInterval() {
        if (tx == null) {
            // -1 means there is no transceiver: either no connection has been made yet, or
            // hangup() has cleared it.
            return -1;
        } else {
            return tx.getLastMessageInterval();
        }
    }

    // ================================================================
    // Calling Methods...
    // ================================================================
    /**
     * Call the target of the provided as an address with the specified
     * authenticator. This method assumes that the connection class has been set
     * appropriately. This call will block until a connection attempt has
     * succeeded or failed.
     * 
     * @param url URL object representing the address of the target
     * @param auth the ClientAuthenticator to use
     * @throws MalformedURLException if there are problems parsing the URL
     * @throws IOException if there are network problems
     * @throws JinxConnectionException if there are authentication problems
     */
    public void call(URLString url, ClientAuthenticator auth)
                throws MalformedURLException, IOException,
                JinxConnectionException {
        // With -1 for both time-outs the positivity check in the full call() fails, so the Dialer
        // keeps its own time-outs. No callers, listener or target query are passed.
        call(url, null, -1, -1, null, auth, null);
    }

    /**
     * Call the target URL of the provided as an address with the specified
     * authenticator. This method assumes that the connection class has been set
     * appropriately. This call will block until a connection attempt has
     * succeeded or failed.
     * <P>
     * This method relies on a CallStatusListener provided by the caller to give
     * feedback on the connection progress. Other parameters allow a list of
     * known good callers as well as the optional setting of time-out values.
     * The time-outs are only used if bestTimeout is positive and anyTimeout is
     * greater than bestTimeout.
     * 
     * @param url URL object representing the address of the target
     * @param callers list of caller objects to try connecting to, or null
     * @param bestTimeout time-out in msec for first try
     * @param anyTimeout time-out in msec for subsequent tries
     * @param listener listener to provide call status feedback to the
     *            application
     * @param auth the ClientAuthenticator to use
     * @param query the SSL target query to use
     * @return the Caller object that succeeded in connecting
     * @throws MalformedURLException if there are problems parsing the URL
     * @throws IOException if there are network problems
     * @throws JinxConnectionException if there are authentication problems
     */
    public Caller call(URLString url, Caller[] callers, long bestTimeout,
                long anyTimeout, CallStatusListener listener,
                ClientAuthenticator auth, SSLTargetQuery query)
                throws MalformedURLException, IOException,
                JinxConnectionException {
        Dialer dialer = new Dialer();
        // The conference name comes from the URL's name part and is set before connecting, so it
        // stays set even if the connection fails.
        ConferenceName cName = new ConferenceName(url.getName());

        setConferenceName(cName);
        dialer.setURL(url);
        dialer.setAuthenticator(auth);
        dialer.setConnectionClass(cls);
        dialer.setTargetQuery(query);

        /*
         * if we have a CallStatusListener, add it...
         */
        if (listener != null) {
            try {
                // If the listener is refused, it is only logged and the call proceeds without
                // feedback to that listener.
                dialer.addCallStatusListener(listener);
            } catch (TooManyListenersException ex) {
                LogSupport.exception(this, "call", ex, true);
            }
        }

        /*
         * if the time-outs were provided and they are valid, use them...
         */
        if ((bestTimeout > 0) && (anyTimeout > bestTimeout)) {
            // For example, 5000 and 15000 are applied, but 5000 and 5000, or 0 and 15000, are
            // ignored.
            dialer.setTimeouts(bestTimeout, anyTimeout);
        }

        /*
         * From here on out, a failure should throw an exception, so the rest of
         * this is in a try-finally block to make sure the listener (if any) is
         * always removed.
         */
        try {
            /*
             * try to connect - the following call will throw an exception to
             * our caller if there are problems...
             */
            connect(dialer, callers);
            // Only reached when connect() returns normally, so a failed call leaves the previous
            // redialer and canRedial() unchanged.
            redialer = dialer;
        } finally {
            if (listener != null) {
                // The listener is detached on success and on failure, so the Dialer kept as
                // redialer does not go on holding it.
                dialer.removeCallStatusListener(listener);
            }
        }

        /*
         * success - return the successful caller to the caller :-)
         */
        return dialer.getCaller();
    }

    /**
     * Method to report if the tracked state of this object should allow a
     * reconnection using the last successful dialer. This method returns true
     * if there is tracked reconnectable state available and false if not.
     * 
     * @see OnlineClient#redial
     * @return redial possible
     */
    public boolean canRedial() {
        return redialer != null;
    }

    /**
     * Perform a reconnection using the existing tracked state.
     * 
     * @param listener the caller state listener to give status updates to
     * @param callers list of caller objects to try connecting to
     * @throws IOException if there are network problems
     * @throws JinxConnectionException if the connection cannot be established
     * @see OnlineClient#canRedial
     */
    public void redial(CallStatusListener listener, Caller[] callers)
                throws MalformedURLException, IOException,
                JinxConnectionException {
        if (redialer == null) {
            // hangup() does not clear redialer, so once any call has succeeded this check passes
            // even after a hangup.
            throw new JinxConnectionException(
                        "No previous connection to reconnect.");
        }

        /*
         * if we have a CallStatusListener, add it...
         */
        if (listener != null) {
            try {
                redialer.addCallStatusListener(listener);
            } catch (TooManyListenersException ex) {
                LogSupport.exception(this, "call", ex, true);
            }
        }

        /*
         * Attempt a reconnection, and fail if there are problems, but
         * guaranteeing that the listener is detached no matter what...
         */
        try {
            // The stored Dialer is reused with the URL, authenticator, time-outs and query from
            // the last successful call, plus any class set since then.
            connect(redialer, callers);
        } finally {
            if (listener != null) {
                redialer.removeCallStatusListener(listener);
            }
        }
    }

    /**
     * Connect using the provided Dialer object, then finish setting up the
     * client with the result.
     * 
     * @param dialer source of connection
     * @throws IOException if there are network problems
     * @throws JinxConnectionException if the connection cannot be established
     */
    private void connect(Dialer dialer, Caller[] callers) throws IOException,
                JinxConnectionException {
        /*
         * Initiate a connection using the provided information...
         */
        tx = dialer.connect(callers);
        // The transceiver is attached before it is enabled, and active is set only after every
        // step returns. An exception from attach or enable leaves tx assigned but active
        // unchanged.
        attach(tx);
        tx.enable();
        active = true;
    }

    /**
     * Release the network transceiver, if one is created, and detach from the
     * message stream.
     */
    @Override
    public void hangup() {
        // Superclass cleanup runs first. redialer is kept so redial() remains possible after
        // hanging up.
        super.hangup();
        active = false;
        tx = null;
    }
}
