package com.dormelio.jinx.client;

import com.dormelio.jinx.Client;
import com.dormelio.jinx.VCRFile;
import com.dormelio.util.Debug;
import com.dormelio.util.event.DataProvider;
import com.dormelio.util.event.URLFillErrorListener;
import com.dormelio.util.log.LogSupport;

import java.net.URL;

/**
 * The PlaybackClient class implements a client that is fed with input read
 * from a VCR file. The VCR file may be served locally or from the net.
 *
 */
public class PlaybackClient extends Client
{
    /*
     * The connector that supplies the recorded messages...
     */
    private PlaybackConnector pc;

    /**
     * Flag that indicates the playback is running.
     */
    private boolean active = false;

    /**
     * The name of the annotation that indicates the recording is obfuscated
     */
    private static final String OBFUSCATE_ANNO =
        "com.dormelio.vclass.obfuscateNames";

    private boolean obfuscateNames = false;

    /**
     * Create the object and its playback connector.
     */
    public PlaybackClient()
    {
        // The connector is created once per client. After dispose() it is null, and the control
        // methods below become no-ops or return false or null.
        pc = new PlaybackConnector();
    }

    public void dispose()
    {
        if (pc != null)
        {
            // This undoes the registration made in play(URL, ...) before the connector is
            // disposed.
            Debug.removeExceptionListener(pc);
            pc.dispose();
            pc = null;
        }
    }

    /**
     * Return true if this is a playback client.
     *
     * @return true if playback is being handled
     */
    @Override
    public boolean isPlayback()
    {
        return true;
    }

    /**
     * Used report if names should be obfuscated for privacy when displayed.
     *
     * @return true if name should be obfuscated for privacy
     */
    @Override
    public boolean isObfuscatingNames()
    {
        return obfuscateNames;
    }

    /**
     * Call this method if all nodes (other than our own) should use
     * obfuscated names (to hide their true identities).
     *
     * @see #isObfuscatingNames()
     */
    public void setObfuscatingNames()
    {
        this.obfuscateNames = true;
    }

    /**
     * Set up playback using the specified VCR URL and wire this client into
     * the connector's message feed.
     *
     * @param url the URL of the VCR file
     * @param ufel listener for notification of important VCR errors
     * @exception PlaybackException thrown if there is a problem play the
     * specified VCR file
     */
    public void play(URL url, URLFillErrorListener ufel)
        throws PlaybackException
    {
        /*
         * if playback is active, then we need to ignore this message, for now.
         */
        if (active)
        {
            // A second play(URL, ...) while active is ignored entirely, so the new URL is never
            // loaded.
            return;
        }

        pc.setSource(url, ufel);
        // The superclass connector field is what the message and connection listeners below are
        // registered on.
        this.connector = pc;
        Debug.addExceptionListener(pc);
        setConferenceName(pc.getConferenceName());

        /*
         * reset the obfuscation status based on the annotation
         */
        String obfuscateStr = pc.getAnnotation(OBFUSCATE_ANNO);

        this.obfuscateNames = (obfuscateStr != null);

        /*
         * wire into the message feed so we get all updates...
         */
        try
        {
            // If registration fails, connector is cleared and active stays false, so a later
            // play(URL, ...) is not blocked. The exception listener added above remains
            // registered.
            connector.addMessageListener((byte) 0, this);
        }
        catch (Exception ex)
        {
            LogSupport.exception(this, "play", ex, true);
            connector = null;
            return;
        }

        /*
         * Connect as a connection listener...
         */
        connector.addConnectionListener(this);

        active = true;
    }

    public void play()
    {
        // pc is read once into a local, so a dispose() between the null check and the call cannot
        // cause a NullPointerException. The methods below follow the same pattern.
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.play();
        }
    }

    public void pause()
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.pause();
        }
    }

    public void stop()
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.stop();
        }
    }

    public void reset()
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.reset();
        }
    }

    public void setRate(float rate)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.setRate(rate);
        }
    }

    public void setCompressionEnabled(boolean enabled)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.setCompression(enabled);
        }
    }

    public boolean isCompressionEnabled()
    {
        PlaybackConnector con = this.pc;

        if (con == null)
        {
            return false;
        }
        // Reports false once the client has been disposed.
        return con.isCompressing();
    }

    public DataProvider getRecordingIndexProvider()
    {
        PlaybackConnector con = this.pc;

        if (con == null)
        {
            return null;
        }
        return con.getRecordingIndexProvider();
    }

    public VCRFile.IndexEntry[] getRecordingIndex()
    {
        PlaybackConnector con = this.pc;

        if (con == null)
        {
            return null;
        }
        return con.getRecordingIndex();
    }

    public void addURLFillErrorListener(URLFillErrorListener l)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.addURLFillErrorListener(l);
        }
    }

    public void removeURLFillErrorListener(URLFillErrorListener l)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.removeURLFillErrorListener(l);
        }
    }

    public String getAnnotation(String name)
    {
        PlaybackConnector con = this.pc;

        if (con == null)
        {
            return null;
        }
        return con.getAnnotation(name);
    }

    public void addPlaybackListener(PlaybackListener lst)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.addPlaybackListener(lst);
        }
    }

    public void removePlaybackListener(PlaybackListener lst)
    {
        PlaybackConnector con = this.pc;

        if (con != null)
        {
            con.removePlaybackListener(lst);
        }
    }
}
