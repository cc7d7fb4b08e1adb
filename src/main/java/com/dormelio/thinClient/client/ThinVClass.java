/*
 * Runs a thin client, as an applet or a standalone window, that reads a host:port, shows feed
 * panels on a desktop pane, and keeps a socket connection to that server. init parses the address,
 * builds the desktop and the PreferencesMenu, creates a ServerCommunications object, and schedules
 * the button flasher. start runs connectSocket on a daemon thread, which retries until a socket
 * opens and then hands it to the communications thread. stop and endRun tear everything down and,
 * while autoConnect is set, create a fresh communications object. Its disconnect listener calls
 * stop and then start, which gives the reconnect loop. The desktop pane can move between the
 * applet and a full-screen external frame.
 */
package com.dormelio.thinClient.client;

import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Main class. Runs as an applet, or standalone through main(), which
 * calls init() and start().
 */
public class ThinVClass extends JApplet
{
    // debugging
    public static final boolean DEBUG = false;

    // product title
    private static final String TITLE = "Dormelio Live! Web";

    // default client application sizes
    public static final int DEFAULT_HEIGHT = 240;
    public static final int DEFAULT_WIDTH = 320;

    /**
     * Caps the attempts in connectSocket. Each failed attempt sleeps one second, so 5000 tries
     * give up after roughly 5000 seconds (about 83 minutes) with no further status.
     */
    private static final int CONNECTION_TRY_LIMIT = 5000;

    public static final byte[] AUTO_SUBSCRIBE = {1, 2, 3, 4, 5};

    // fields
    private boolean isStandalone = false;

    /**
     * This default stays only if the parameter string has no tokens; init overwrites it with the
     * first token.
     */
    private String host = "localhost";

    /**
     * Kept when the parameter has no port token or an unparsable one. A "host" parameter without a
     * colon still connects on 80, because getParams adds ":8081" only to typed input.
     */
    private int port = 80;

    /**
     * Replaced on every endRun through setupServerComm, and left null while autoConnect is false.
     * The connect thread and postBandwidthDialog read it.
     */
    private ServerCommunications serverCommunicationsThread = null;

    /**
     * Static and set in jbInit. start, stop, endRun, the flasher task and the window listeners all
     * dereference it, so they depend on init having run first.
     */
    static PreferencesMenu preferencesMenu;

    /**
     * Holds desktopPane while the desktop is not shown in the external frame.
     */
    private JPanel embeddedAppletPane = new JPanel(new BorderLayout());

    private JPanel northButtons = new JPanel();

    private JPanel southButtons = new JPanel();

    private JPanel buttonLayer = new JPanel(new BorderLayout());

    private JButton preferencesButton;

    /**
     * Uses a null layout (set in jbInit), so every embedded panel needs an explicit size and
     * location.
     */
    private JDesktopPane desktopPane = new JDesktopPane();

    /**
     * Line speed in bits per second. Only postBandwidthDialog changes it and sends it.
     */
    private int bandwidth = 56000;

    // runtime fields
    private Thread connectThread = null;

    // desktop resize listeners of embedded panels
    private Map resizeListeners = new HashMap();

    /**
     * Its own background thread runs the flasher; destroy cancels it.
     */
    private Timer buttonFlasherTimer = new Timer();

    /**
     * Scheduled in init every 500 ms after a 500 ms delay. It runs on the Timer thread, not the
     * Swing event thread.
     */
    private TimerTask buttonTimerTask = new TimerTask() {
                public void run()
                {
                    preferencesMenu.runButtonFlasher();
                }
            };

    // whether the desktop is currently shown in the external frame
    private boolean currentFraming = false;

    // whether to reconnect after a disconnect
    private boolean autoConnect = true;

    // external frame if used
    private JFrame externalFrame = null;

    /**
     * Content of the external frame; it receives desktopPane when useFrame(true) moves it there.
     */
    private JPanel embeddedFramePane = new JPanel(new BorderLayout());

    // if scrollerevent occurs, repaint
    private ScrollerListener scrollerListener =
            new ScrollerListener() {
        // A null scroller repaints the whole applet pane; a non-null one repaints only the area of
        // its bounds.
        public void scrollerChanged(JScrollPane scroller)
        {
            if (embeddedAppletPane != null) {
                if (scroller == null)
                    embeddedAppletPane.repaint();
                else if (scroller instanceof JComponent)
                    embeddedAppletPane.repaint(scroller.getBounds());
            }
        }
    };

    // current session name
    private String sessionName = "";

    // constructor
    public ThinVClass()
    {
    }

    /**
     * Read host and port from the parameters, build the UI and start the
     * button flasher.
     */
    public void init()
    {
        // Example: "example:8081" gives host "example" and port 8081. StringTokenizer skips empty
        // tokens, so ":8081" makes "8081" the host and leaves the port unchanged.
        try {
            String params = getParams();

            String host;
            StringTokenizer hostTokens = new StringTokenizer(params, ":");

            if (hostTokens.hasMoreTokens()) {
                host = hostTokens.nextToken();
                this.host = host;
            }

            if (hostTokens.hasMoreTokens()) {
                String port = hostTokens.nextToken();

                // A bad port only shows a status message; the previous port is kept and startup
                // goes on.
                try {
                    this.port = Integer.parseInt(port);
                } catch (Exception e) {
                    setStatus("Invalid port number: " + port);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jbInit must come before the flasher is scheduled (next line) because the task calls into
        // the PreferencesMenu that jbInit creates.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // periodic button flasher
        buttonFlasherTimer.schedule(buttonTimerTask, 500, 500);
    }

    /**
     * Does nothing while a connect thread already exists. endRun clears that reference, so start
     * works again after stop.
     */
    public void start()
    {
        // Must be true before setupServerComm. After stopping(), the field is null, and this is
        // what lets a new communications object be created.
        autoConnect = true;

        if (connectThread == null) {
            if (serverCommunicationsThread == null)
                setupServerComm();

            connectThread =
                    new Thread(
                    new Runnable() {
                public void run()
                {
                    connectSocket();
                }
            });
            // Daemon, so a thread still retrying does not keep the JVM alive.
            connectThread.setDaemon(true);
            connectThread.start();
            autoConnect = true;
            preferencesMenu.enableConnectMenuItems(true);
        }
    }

    /**
     * Stop without reconnecting.
     */
    public void stopping()
    {
        // Cleared before stop, so endRun creates no new communications object and the disconnect
        // listener does not restart.
        autoConnect = false;
        stop();
    }

    /**
     * Tears down the connection, then resets the title and disables the connect menu items. Unless
     * stopping() cleared autoConnect first, endRun leaves a fresh communications object ready for
     * start.
     */
    public void stop()
    {
        setStatus("stopping");
        endRun();

        // An empty name makes sessionTitle return the bare product title.
        setSessionName(0, "");
        preferencesMenu.enableConnectMenuItems(false);
    }

    /**
     * Unlike stop, this also cancels the flasher timer; it leaves the menu items untouched.
     */
    public void destroy()
    {
        setStatus("destroying");
        endRun();
        buttonFlasherTimer.cancel();
    }

    /**
     * Get a parameter value
     * @param key Key
     * @param def default value
     * @return the value, or def if not set
     */
    public String getParameter(String key, String def)
    {
        // Standalone mode reads JVM system properties, which main can set from its two arguments.
        // An applet reads its applet parameters and falls back to def when one is missing.
        return isStandalone ?
                System.getProperty(key, def) :
                (getParameter(key) != null ? getParameter(key) : def);
    }

    public String getAppletInfo()
    {
        return "Applet Information";
    }

    /**
     * Get parameter info
     * @return information
     */
    public String[][] getParameterInfo()
    {
        String[][] pinfo =
        {
            {"host", "String", "Host for the connection"},
            {"browser", "String", "true to come up in the browser window"}
        };
        return pinfo;
    }

    private void jbInit() throws Exception
    {
        // Order matters: the desktop goes into the applet pane, then PreferencesMenu is built
        // around it, and only then can setupServerComm pass that menu to ServerCommunications.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(embeddedAppletPane, BorderLayout.CENTER);
        embeddedAppletPane.add(desktopPane, BorderLayout.CENTER);
        desktopPane.setLayout(null);
        preferencesMenu = new PreferencesMenu(this, desktopPane);
        setupServerComm();
    }

    /**
     * Add a component to layered pane and add listener for resizes
     * @param panel
     */
    public void embedPanel(
            final AbstractFeedPanel panel,
            byte layer,
            boolean fullScreen)
    {
        // A full-screen panel covers the desktop and follows its size. Any other panel is a small
        // translucent window that only shrinks to fit.
        desktopPane.add(panel, null);

        if (fullScreen) {
            // resize to full screen of desktop pane
            panel.setSize(desktopPane.getSize());

            // resize upon size change of desktop
            addResizeListener(panel,
                    new ComponentAdapter() {
                public void componentResized(ComponentEvent e)
                {
                    panel.setSize(desktopPane.getSize());
                    desktopPane.validate();
                    panel.validate();
                }
            });
        } else {
            // Example: with an applet width of 320, the 150 by 200 panel sits at x = (320 - 150) /
            // 2 = 85, with its top two pixels below the feed icon's height. It centres on the
            // applet's width, not the desktop's.
            panel.setAlpha(25);
            panel.setSize(150, 200);
            panel.setLocation(
                    (getSize().width - panel.getSize().width) / 2,
                    panel
                    .getFeedData()
                    .getIcon()
                    .getIconHeight() + 2);

            // shrink upon size change of desktop
            addResizeListener(panel,
                    new ComponentAdapter() {
                public void componentResized(ComponentEvent e)
                {
                    // Only clamps to the desktop. The panel never grows back after the desktop
                    // gets bigger again.
                    if (panel.getSize().width
                            > desktopPane.getSize().width) {
                        panel.setSize(
                                desktopPane.getSize().width,
                                panel.getSize().height);
                    }
                    if (panel.getSize().height
                            > desktopPane.getSize().height) {
                        panel.setSize(
                                panel.getSize().width,
                                desktopPane.getSize().height);
                    }
                }
            });
        }

        panel.setFullScreen(fullScreen);

        // let applet know of major scroller events when they occur
        panel.addScrollerListener(scrollerListener);

        // Swing's DEFAULT_LAYER is 0, so layer 3 puts the panel on layer 3, above panels with
        // lower layers. Negative bytes put it below the default layer.
        desktopPane.setLayer(panel, JLayeredPane.DEFAULT_LAYER.intValue() + layer);

        desktopPane.validate();
    }

    /**
     * End the connection and exit.
     */
    public void exit(int code)
    {
        // endRun runs first so the feeds and the connection are closed before the JVM exits.
        endRun();
        System.exit(code);
    }

    /**
     * Remove menu item and embedded pane in main desktop.
     * @param panel
     */
    public void unembedPanel(AbstractFeedPanel panel)
    {
        // Undoes embedPanel. The resize listener is taken from the map because its anonymous
        // adapter cannot be found any other way; an unknown panel yields null and nothing more is
        // removed.
        preferencesMenu.unregisterEmbeddedPanel(panel);
        desktopPane.remove(panel);
        panel.removeScrollerListener(scrollerListener);
        ComponentListener listener = (ComponentListener)resizeListeners.remove(panel);
        if (listener != null)
            desktopPane.removeComponentListener(listener);
    }

    private void addResizeListener(AbstractFeedPanel panel, ComponentListener listener)
    {
        // Keyed by panel so unembedPanel can detach the matching desktop listener.
        resizeListeners.put(panel, listener);
        desktopPane.addComponentListener(listener);
    }

    /**
     * Order: drop the feeds, end the current communications object, replace it (null when
     * autoConnect is false), then interrupt and forget the connect thread so start can launch a
     * new one.
     */
    private void endRun()
    {
        preferencesMenu.removeAllFeeds();

        if (serverCommunicationsThread != null)
            serverCommunicationsThread.endRun();

        setupServerComm();

        if (connectThread != null) {
            // Wakes connectSocket from its one-second sleep, or makes its next loop check return.
            connectThread.interrupt();
        }
        connectThread = null;
    }

    /**
     * Set status with an established session.
     * @param time Lifetime
     * @param sessionName Title of the session
     */
    public void setSessionName(long time, String sessionName)
    {
        // Stores the name first so sessionTitle, used for both the frame title and the status,
        // sees it.
        this.sessionName = sessionName;

        if (externalFrame != null)
            externalFrame.setTitle(sessionTitle());

        setStatus(sessionTitle());
    }

    /**
     * Get session title for console.
     * @return the title
     */
    private String sessionTitle()
    {
        // A null or empty name gives just TITLE; otherwise TITLE, " - " and the name.
        return ((sessionName == null || sessionName.length() == 0) ?
                TITLE :
                (TITLE + " - " + sessionName));
    }

    /**
     * Set the server communications thread and set options on the disconnect
     * handler
     */
    private void setupServerComm()
    {
        // Any Throwable is only printed, which can leave the field null; connectSocket then
        // returns at once.
        try {
            // end any previous communications thread
            if (serverCommunicationsThread != null) {
                serverCommunicationsThread.endRun();
                serverCommunicationsThread = null;
            }

            if (autoConnect) {
                // return new connection to server
                serverCommunicationsThread = new ServerCommunications(
                            preferencesMenu);
                // This listener gives the reconnect cycle. stop replaces this object and clears
                // connectThread, then start launches a new connect attempt, unless stopping() has
                // cleared autoConnect.
                serverCommunicationsThread
                        .addDisconnectListener(new DisconnectListener() {
                            // restart applet on server disconnect
                            public void onDisconnect(Socket socket)
                            {
                                stop();

                                if (autoConnect)
                                    start();
                            }
                        });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Try to connect to the host, retrying once a second.
     */
    private void connectSocket()
    {
        // Takes a local copy so the null check and startRun apply to one object even if endRun
        // swaps the field meanwhile.
        ServerCommunications comm = serverCommunicationsThread;
        if (comm == null)
            return;
        // Marks the object as running; the loop ends once endRun stops it.
        comm.startRun();

        setStatus("Looking for host: " + host + " : " + port);

        Socket socket;
        for (int i = 1; i <= CONNECTION_TRY_LIMIT; ++i) {
            // The exit checks for stop and destroy, which end the object or interrupt this thread.
            if (!comm.isRunning()
                    || Thread.currentThread().isInterrupted())
                return;

            try {
                // Blocks until connected or an IOException; only IOException leads to a retry.
                socket = new Socket(host, port);

                try {
                    // The object gets the socket, the menu registers it as the receiver, and then
                    // it starts. A failure in any of these closes the socket and gives up with no
                    // retry.
                    serverCommunicationsThread.setSocket(socket);
                    preferencesMenu.setReceiveThread(serverCommunicationsThread);

                    serverCommunicationsThread.start();
                    setStatus("Connected to: " + host + " : " + port);
                    return;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    try {
                        socket.close();
                    } catch (IOException ce) {
                    }
                    setStatus("Cannot create server communications thread: " + ee
                                            .getMessage());
                    return;
                }
            } catch (IOException e) {
                // Reports the attempt number, so the first failure shows "retry: 1".
                setStatus(
                        "Connecting to: " + host + " : " + port + ", retry: " + i);

                try {
                    // Catching the interrupt clears the thread's interrupt flag, so stop is called
                    // here directly.
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException ie) {
                    setStatus("Interrupted");
                    stop();
                }

                // Gives up once the current communications object is gone or no longer running.
                if (serverCommunicationsThread == null
                        || !serverCommunicationsThread.isRunning()) {
                    stop();
                    return;
                }
            }
        }
    }

    /**
     * Repaint the external frame pane.
     */
    public void repaintFrame()
    {
        embeddedFramePane.repaint();
    }

    /**
     * Status message.
     */
    private void setStatus(String status)
    {
        // Standalone mode prints the status; an applet shows it in the browser status bar.
        if (isStandalone)
            System.out.println(status);
        else
            showStatus(status);
    }

    /**
     * Ask for the line speed and send the new value to the server.
     */
    public void postBandwidthDialog()
    {
        // Uses the default locale's number format, so 56000 shows as "56,000" in an English
        // locale, and the same format parses the reply.
        Format fmt = DecimalFormat.getInstance();
        String formatedSpeed = fmt
                        .format(new Integer(bandwidth));

        String s =
                JOptionPane
                .showInputDialog(
                        this,
                        "Current Line Speed: " + formatedSpeed,
                        "Line Speed (bits per second)",
                        JOptionPane.PLAIN_MESSAGE);

        // Send control message
        if ((s != null) && (s.length() > 0)) {
            try {
                // Parses a leading number: "1,544,000" gives 1544000, and "128k" gives 128. Text
                // with no leading number leaves bandwidth unchanged. Cancel or an empty reply does
                // nothing.
                bandwidth = ((Number)fmt.parseObject(s.trim())).intValue();
            } catch (ParseException e) {
                setStatus("Invalid line speed: " + s);
                return;
            }

            // The new value is kept even when there is no communications object to send it to.
            if (serverCommunicationsThread != null) {
                serverCommunicationsThread.writePacket(
                        AttendeeIOPacketUtils.encodeBandwidthSetting(bandwidth));
            }
        }
    }

    /**
     * Move the desktop pane between the applet and an external frame.
     * @param useFrame true to show the desktop in the external frame
     */
    public void useFrame(boolean useFrame)
    {
        // A request for the mode already in use does nothing; currentFraming records the mode
        // after each switch.
        if (useFrame != currentFraming) {
            if (useFrame) {
                // use frame
                if (externalFrame == null) {
                    // Created once, then only hidden and shown again. It is sized to the whole
                    // screen. Closing the window goes through preferencesMenu.useFrame(false),
                    // because the default close action does nothing.
                    externalFrame = new JFrame(sessionTitle());

                    externalFrame
                            .setSize(Toolkit.getDefaultToolkit().getScreenSize());

                    externalFrame
                            .getContentPane()
                            .setLayout(new BorderLayout());
                    externalFrame
                            .getContentPane()
                            .add(embeddedFramePane, BorderLayout.CENTER);
                    externalFrame
                            .addWindowListener(
                                    new WindowAdapter() {
                                public void windowClosing(WindowEvent e)
                                {
                                    preferencesMenu.useFrame(false);
                                }
                            });
                    externalFrame
                            .setDefaultCloseOperation(
                                    JFrame.DO_NOTHING_ON_CLOSE);
                }

                // desktopPane changes parent here, so the applet pane is repainted to clear what
                // it left behind.
                embeddedAppletPane.remove(desktopPane);
                embeddedFramePane.add(desktopPane, BorderLayout.CENTER);
                externalFrame.setVisible(true);
                externalFrame.validate();
                embeddedAppletPane.repaint();
            } else {
                // use applet
                externalFrame.setVisible(false);
                // Moves the desktop back and revalidates the applet so its layout includes the
                // desktop again.
                embeddedFramePane.remove(desktopPane);
                embeddedAppletPane.add(desktopPane, BorderLayout.CENTER);
                embeddedAppletPane.validate();
                validate();
                repaint();
            }
            currentFraming = useFrame;
        }
    }

    /**
     * Get host:port from the parameters, or ask the user for it.
     * @return host:port
     */
    private String getParams()
    {
        // Only the "host" parameter is read. If it is empty, the user is asked; cancelling exits
        // the process with code 1, and typed input without a colon gets ":8081", so "myhost"
        // becomes "myhost:8081".
        String params = getParameter("host", "");

        if ((params.length() == 0)) {
            params =
                    (String)JOptionPane
                    .showInputDialog(
                            this,
                            "Input host:port: ",
                            "Host Connection",
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            null,
                            "192.168.1.210:8081");

            if (params == null) {
                System.exit(1);
            }

            if (params.indexOf(':') < 0)
            {
                params += ":8081";
            }
        }

        return params;
    }

    //Main method
    public static void main(String[] args)
    {

        // isStandalone must be set before init so getParameter reads system properties and
        // setStatus prints to the console.
        applet = new ThinVClass();
        applet.isStandalone = true;

        if (args.length == 2) {
            // Exactly two arguments set one property, for example "host" and "h:9000".
            System.setProperty(args[0], args[1]);
        }

        JFrame frame = new JFrame();
        frame.setTitle("Applet Frame");
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        // start already launches the connect thread before the frame is sized and shown.
        applet.init();
        applet.start();
        frame.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 320 by 240 frame; on a 1920 by 1080 screen it lands at (800, 420).
        frame.setLocation((d.width - frame.getSize().width) / 2,
                          (d.height - frame.getSize().height) / 2);
        frame.setVisible(true);
        // Dispose-on-close fires windowClosed, which calls exit(0) so the connection ends before
        // the JVM stops.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(
                new WindowAdapter() {
            public void windowClosed(WindowEvent e)
            {
                applet.exit(0);
            }
        });
    }

    /**
     * Static so main's anonymous window listener can reach the instance.
     */
    static ThinVClass applet;
}
