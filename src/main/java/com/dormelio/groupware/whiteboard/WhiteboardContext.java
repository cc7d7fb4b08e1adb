package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.acl.ACLManager;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.conference.ChairManager;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.DataExporter;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.MediaCache;
import com.dormelio.groupware.whiteboard.dataModel.ObjectManager;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.TemplateRegistry;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.listeners.SelectionListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;
import com.dormelio.util.TimedExecution;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * The context every part of one whiteboard reads: the data model and the
 * registries beside it, the controller that shows it, the clipboards and
 * the state of the session. Offline there is no channel: the context works
 * on its own and this station is the chair.
 */
public class WhiteboardContext
{
	private static I18n i18n = I18n.create(WhiteboardContext.class);

	private final boolean client;
	private final boolean playback;

	private final ClientIdentification idProcessor = new ClientIdentification(this);
	private final ObjectManager objectManager;
	private final TemplateRegistry templateRegistry;
	private final MediaCache mediaCache;
	private final DataExporter dataExporter;
	private final ACLManager aclManager;
	private final DataModel dataModel;

	private ControllerPaneInterface controller = null;
	private WhiteboardBeanInterface bean = null;
	private Component component = null;
	private Frame frame = null;
	private ClientList clientList = null;

	private Object toolClipboard = new com.dormelio.groupware.whiteboard.tools.AbstractToolModel[0];
	private ScreenModel[] screenClipboard = new ScreenModel[0];
	private Clipboard wbClipboard = null;

	private boolean chair = true;
	private boolean online = false;
	private boolean registryOnline = false;
	private long conferenceUID = 0;
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private String defaultPublicScreenName =
		i18n.getString(StringsProperties.DATAMODEL_DEFAULTCLASSSCREENNAME);
	private String defaultPublicGroupName =
		i18n.getString(StringsProperties.DATAMODEL_DEFAULTCLASSGROUPNAME);


	private boolean accessible = true;
	private boolean seeking = false;
	private boolean autoScaleMasked = false;
	private boolean thumbnailShow = true;
	private boolean scaleButtons = false;
	private boolean followDefault = false;
	private boolean nonLinear = false;
	private TimedExecution timedExecution = null;
	private final ButtonBehaviour buttonBehaviour = new ButtonBehaviour();
	private final GroupManager groupManager = new GroupManager(this);
	private final ChairManager chairManager = new ChairManager(this);
	private WhiteboardDataProcessor dataProcessor = new WhiteboardDataProcessor(this);
	private final EventListenerList listeners = new EventListenerList();

	/** The size of a new whiteboard screen. */
	public static final Dimension DEFAULT_SIZE = ScreenModel.DEFAULT_SIZE;

	/** The whiteboard file that is offered when the user saves one. */
	public File fileToSave = null;

	/** The whiteboard file that is offered when the user loads one. */
	public File fileToLoad = null;


	/**
	 * Creates the context and its model.
	 *
	 * @param client true for a client of a session (the desktop program is
	 * one), false for a recorder or server side
	 * @param playback true when the context replays a recording
	 */
	public WhiteboardContext(boolean client, boolean playback)
	{
		this.client = client;
		this.playback = playback;
		objectManager = new ObjectManager(this);
		templateRegistry = new TemplateRegistry(this);
		mediaCache = new MediaCache(this);
		dataExporter = new DataExporter(this);
		aclManager = new ACLManager(this);
		dataModel = new DataModel(this);
		dataModel.createRoots(defaultPublicGroupName,
			i18n.getString(StringsProperties.DATAMODEL_DEFAULTWORKGROUPNAME));
		// The private root starts with one work screen, the one the controller shows first.
		ActionUtilities.createScreen(new ScreenName(this,
			i18n.getString(StringsProperties.DATAMODEL_DEFAULTWORKSCREENNAME), true),
			this, null, dataModel.getPrivateScreens(), 0, true);
	}

	public boolean isClient()
	{
		return client;
	}

	public boolean isPlayback()
	{
		return playback;
	}

	public ClientIdentification getIDProcessor()
	{
		return idProcessor;
	}

	public ObjectManager getObjectManager()
	{
		return objectManager;
	}

	public TemplateRegistry getTemplateRegistry()
	{
		return templateRegistry;
	}

	public MediaCache getMediaCache()
	{
		return mediaCache;
	}

	public DataExporter getDataExporter()
	{
		return dataExporter;
	}

	public ACLManager getACLManager()
	{
		return aclManager;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public ControllerPaneInterface getController()
	{
		return controller;
	}

	public void setController(ControllerPaneInterface controller)
	{
		this.controller = controller;
	}

	public WhiteboardBeanInterface getBean()
	{
		return bean;
	}

	public void setBean(WhiteboardBeanInterface bean)
	{
		this.bean = bean;
	}

	public Component getComponent()
	{
		return component;
	}

	public void setComponent(Component component)
	{
		this.component = component;
	}

	/**
	 * @return the frame set, else the frame holding the component, or null
	 */
	public Frame getFrame()
	{
		if (frame == null && component != null)
		{
			for (Component c = component; c != null; c = c.getParent())
				if (c instanceof Frame)
					return (Frame)c;
		}
		return frame;
	}

	public void setFrame(Frame frame)
	{
		this.frame = frame;
	}

	public ClientList getClientList()
	{
		return clientList;
	}

	public void setClientList(ClientList clientList)
	{
		this.clientList = clientList;
	}

	public Object getToolClipboard()
	{
		return toolClipboard;
	}

	public void setToolClipboard(Object tools)
	{
		toolClipboard = tools;
	}

	public ScreenModel[] getScreenClipboard()
	{
		return screenClipboard;
	}

	public void setScreenClipboard(ScreenModel[] screens)
	{
		screenClipboard = screens;
		for (ScreenClipboardListener l : listeners.getListeners(ScreenClipboardListener.class))
			l.onScreenClipboard(screens);
	}

	/**
	 * @return the whiteboard's own clipboard, or null
	 */
	public Clipboard getWBClipboard()
	{
		return wbClipboard;
	}

	/**
	 * Sets the clipboard that tools and screens cut or copied inside the
	 * whiteboard go to.
	 */
	public void setWBClipboard(Clipboard clipboard)
	{
		wbClipboard = clipboard;
	}

	/**
	 * @return true if this station chairs the session; offline it always
	 * does
	 */
	public boolean isChair()
	{
		return chair || !online;
	}

	public void setChair(boolean chair)
	{
		this.chair = chair;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setClientOnline(boolean online)
	{
		boolean changed = (this.online != online);
		this.online = online;
		if (changed)
			for (OnlineListener l : listeners.getListeners(OnlineListener.class))
				l.onOnline(online);
	}


	public void setRegistryOnline(boolean registryOnline)
	{
		this.registryOnline = registryOnline;
	}

	public long getConferenceUID()
	{
		return conferenceUID;
	}

	public void setConferenceUID(long conferenceUID)
	{
		this.conferenceUID = conferenceUID;
	}

	public double getScaleX()
	{
		return scaleX;
	}

	public void setScaleX(double scaleX)
	{
		this.scaleX = scaleX;
	}

	public double getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(double scaleY)
	{
		this.scaleY = scaleY;
	}

	public String getDefaultPublicScreenName()
	{
		return defaultPublicScreenName;
	}

	public void setDefaultPublicScreenName(String name)
	{
		defaultPublicScreenName = name;
	}


	public void setDefaultPublicGroupName(String name)
	{
		defaultPublicGroupName = name;
	}

	/**
	 * Drops the deleted object from the object map.
	 * @param objectID the id of the deleted object
	 */
	public void fireDeletion(Long objectID)
	{
		if (objectID == null)
			return;
		objectManager.removeObjectFromMap(objectID);
	}

	public GroupManager getGroupManager()
	{
		return groupManager;
	}

	public ChairManager getChairManager()
	{
		return chairManager;
	}

	/**
	 * @return the sender and reader of the session's whiteboard channel
	 */
	public WhiteboardDataProcessor getDataProcessor()
	{
		return dataProcessor;
	}

	public void setDataProcessor(WhiteboardDataProcessor dataProcessor)
	{
		this.dataProcessor = dataProcessor;
	}

	public ButtonBehaviour getButtonBehaviour()
	{
		return buttonBehaviour;
	}

	// Listeners

	private <T extends EventListener> void addListener(Class<T> type, T listener)
	{
		synchronized (listeners)
		{
			listeners.remove(type, listener);
			listeners.add(type, listener);
		}
	}

	public void addCanvasChangeListener(CanvasChangeListener listener)
	{
		addListener(CanvasChangeListener.class, listener);
	}


	public void fireCanvasChangeListeners()
	{
		for (CanvasChangeListener l : listeners.getListeners(CanvasChangeListener.class))
			l.onCanvasChange();
	}

	public void addOnlineListener(OnlineListener listener)
	{
		addListener(OnlineListener.class, listener);
	}

	public void addScreenClipboardListener(ScreenClipboardListener listener)
	{
		addListener(ScreenClipboardListener.class, listener);
	}

	public void addAttributeChangeListener(AttributeChangeListener listener)
	{
		addListener(AttributeChangeListener.class, listener);
	}

	/**
	 * Tells the listeners that an attribute of a tool changed.
	 */
	public void fireAttributeChange(AbstractAttribute attribute)
	{
		for (AttributeChangeListener l : listeners.getListeners(AttributeChangeListener.class))
			l.onAttributeChange(attribute);
	}

	public void addSelectionListener(SelectionListener listener)
	{
		addListener(SelectionListener.class, listener);
	}

	/**
	 * Tells the listeners that a tool was selected or deselected.
	 */
	public void fireSelection(AbstractToolModel tool, boolean selected)
	{
		for (SelectionListener l : listeners.getListeners(SelectionListener.class))
			l.onSelect(tool, selected);
	}

	public void addAccessibleChangeListener(AccessibleChangeListener listener)
	{
		addListener(AccessibleChangeListener.class, listener);
	}

	public void addShutdownListener(ShutdownListener listener)
	{
		addListener(ShutdownListener.class, listener);
	}

	public void removeShutdownListener(ShutdownListener listener)
	{
		listeners.remove(ShutdownListener.class, listener);
	}

	// State of the view

	public boolean isAccessible()
	{
		return accessible;
	}

	public void setAccessible(boolean accessible)
	{
		boolean changed = (this.accessible != accessible);
		this.accessible = accessible;
		if (changed)
			for (AccessibleChangeListener l : listeners.getListeners(AccessibleChangeListener.class))
				l.onAccessibleChange(accessible);
	}

	public boolean isSeeking()
	{
		return seeking;
	}

	public void setSeeking(boolean seeking)
	{
		this.seeking = seeking;
	}

	/**
	 * Turns automatic scaling off (or back on) for a while.
	 * @param mask true to turn it off
	 * @return the previous setting
	 */
	public boolean maskAutoScale(boolean mask)
	{
		boolean old = autoScaleMasked;
		autoScaleMasked = mask;
		return old;
	}



	public void setThumbnailShow(boolean thumbnailShow)
	{
		this.thumbnailShow = thumbnailShow;
		fireCanvasChangeListeners();
	}

	public boolean isScaleButtons()
	{
		return scaleButtons;
	}

	public void setScaleButtons(boolean scaleButtons)
	{
		this.scaleButtons = scaleButtons;
	}


	public void setFollowDefault(boolean followDefault)
	{
		this.followDefault = followDefault;
	}

	public boolean isNonLinear()
	{
		return nonLinear;
	}

	public void setNonLinear(boolean nonLinear)
	{
		this.nonLinear = nonLinear;
	}

	/**
	 * Ends the text composition in progress in the view.
	 */
	public void endComposition()
	{
		if (controller != null)
			controller.endComposition();
	}

	/**
	 * @return the timer that runs the whiteboard's delayed work
	 */
	public synchronized TimedExecution getTimedExecution()
	{
		if (timedExecution == null)
			timedExecution = new TimedExecution();
		return timedExecution;
	}

	/**
	 * Stops the whiteboard's services: the listeners are told and the timer
	 * ends.
	 */
	public void svcStop()
	{
		for (ShutdownListener l : listeners.getListeners(ShutdownListener.class))
		{
			try
			{
				l.onShutdown();
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "svcStop", ex, true);
			}
		}
		synchronized (this)
		{
			if (timedExecution != null)
				timedExecution.shutdown();
			timedExecution = null;
		}
	}

	public String toString()
	{
		return "WhiteboardContext(" + (online ? "online" : "offline") +
			", conference=" + conferenceUID + ", chair=" + isChair() + ")\n";
	}
}
