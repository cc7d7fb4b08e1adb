package com.dormelio.util.net;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets parts of the program add handlers for URL protocols of their own,
 * such as "agenda". The one instance is installed as the JVM's URL stream
 * handler factory when it is first asked for; protocols it has no handler
 * for are left to the JVM's own handlers.
 */
public class URLProtocolMgr implements URLStreamHandlerFactory
{
    private static URLProtocolMgr instance;

    private final Map<String, URLStreamHandler> handlers =
        new HashMap<String, URLStreamHandler>();

    private URLProtocolMgr()
    {
    }

    /**
     * Returns the manager, installing it as the URL stream handler factory
     * on first use.
     *
     * @return the manager
     */
    public static synchronized URLProtocolMgr getInstance()
    {
        if (instance == null) {
            URLProtocolMgr mgr = new URLProtocolMgr();
            URL.setURLStreamHandlerFactory(mgr);
            instance = mgr;
        }
        return instance;
    }

    /**
     * Adds the handler for a protocol. URLs of that protocol made from now on
     * use it.
     *
     * @param protocol the protocol name, in any case
     * @param handler the handler
     */
    public void addHandler(String protocol, URLStreamHandler handler)
    {
        synchronized (handlers) {
            handlers.put(protocol.toLowerCase(), handler);
        }
    }

    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        synchronized (handlers) {
            return handlers.get(protocol.toLowerCase());
        }
    }
}
