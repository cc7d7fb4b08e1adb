package com.dormelio.jinx.client;

import com.dormelio.jinx.DebugFlags;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointSecurity;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The DirectCaller class implements an asynchronous Jinx/JinxS
 * <CODE>Caller</CODE>, used by {@link OnlineClient} and other clients that
 * intend to connect directly to a JinxServer.
 * <P>
 * This caller does not do any redirection. If the target JinxServer for this
 * caller has been moved, the connection will fail.
 */
public class DirectCaller extends Caller implements Runnable {
    /**
     * String specifying the connection method to specify in the target
     * description.
     */
    protected String method = i18n.getString(StringsProperties.DIRECTCALLER_METHOD);

    /**
     * the call() thread
     */
    private Thread thread;

    /**
     * Start the call. This method is called by the abstract superclass and
     * creates an asynchronous thread for the call.
     */
    @Override
    protected void startCall() {
        // Each call gets its own worker thread running run(), so the result is delivered through
        // finish() rather than returned from startCall().
        thread = new WorkerThread(this, "Caller");
        thread.start();
    }

    /**
     * Initiate the call. In order to allow for asynchronous activity this
     * method is called by a worker thread instantiated in startCall().
     */
    public void run() {
        Endpoint ep = null;
        String why = null;

        try {
            // The host name is resolved here only to compare against the endpoint below. If
            // resolution fails, the IOException reaches the catch with ep still null, so nothing
            // is closed.
            InetAddress addr = InetAddress.getByName(host);

            // The connection uses the URL's host and port, while the redirect check compares
            // against the host and port fields.
            ep = EndpointCaller.direct(url.getHost(), url.getPort());
            if (DebugFlags.CALLER.show()) {
                LogSupport.message(this, "run", "call to " + getTarget() +
                            " connected...");
            }

            /*
             * verify that we didn't get redirected...
             */
            if (!(ep.getInetAddress().equals(addr) && (ep.getPort() == port))) {
                /*
                 * if we were redirected, simulate a connection failure...
                 */
                why = i18n.getString(
                            StringsProperties.CALLER_REDIRECTED,
                            ep.getInetAddress().toString(),
                            Integer.toString(ep.getPort()));
                // On a redirect the endpoint is closed and nulled, so finish(ep, why) reports a
                // failure carrying the redirect reason.
                ep.close();
                ep = null;
            } else {
                /*
                 * Nope. Encapsulate endpoint in SSL layer, if needed, and say
                 * hello to the target
                 */
                if (url.getProtocol().equals("ssljinx")) {
                    // ep now refers to the wrapped endpoint. If wrapping or verifyDestination
                    // throws, the catch force-closes whichever endpoint ep holds at that moment.
                    ep = EndpointSecurity.secureClient(ep, url.getHost(),
                                url.getPort());
                    /*
                     * Confirm that the target we connected to is the one we
                     * requested by comparing the DNS name of the target to
                     * what is in its certificate.
                     */
                    EndpointSecurity.verifyDestination(ep, url.getHost(),
                                this.targetQuery);
                }
                sayHello(ep);
            }
        } catch (IOException ex) {
            if (ep != null) {
                ep.closeForce();
            }
            ep = null;
            finish(ex);
            return;
        }

        // Reached either on success (ep set, why null) or on redirect (ep null, why set).
        finish(ep, why);
    }

    /**
     * Return a String describing the connection target for this object.
     * 
     * @return target description
     */
    @Override
    public String getTarget() {
        // No host means no target has been set, and the untranslated "none" is returned.
        if (host == null) {
            return "none";
        } else {
            Integer iPort = new Integer(port);
            return i18n.getString(StringsProperties.DIRECTCALLER_TARGET, method,
                        host, iPort);
        }
    }

    /**
     * Return a String description of this object suitable for use in logs.
     * 
     * @return description of object
     */
    @Override
    public String toString() {
        String desc;

        // The caller's lock is held so that isDone, getEndpoint and getReason are read as one
        // consistent state.
        synchronized (getLock()) {
            if (isDone()) {
                if (getEndpoint() != null) {
                    desc = i18n.getString(StringsProperties.DIRECTCALLER_SUCCESSDESC,
                                getTarget());
                } else {
                    desc = i18n.getString(StringsProperties.DIRECTCALLER_FAILEDDESC,
                                getTarget(), getReason());
                }
            } else {
                desc = i18n.getString(StringsProperties.DIRECTCALLER_WORKINGDESC,
                            getTarget());
            }
        }

        return desc;
    }
}
