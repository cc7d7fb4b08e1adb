package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.acl.ACLManager;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.DataExporter;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.MediaCache;
import com.dormelio.groupware.whiteboard.dataModel.ObjectManager;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.TemplateRegistry;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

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

	private final ClientIdentification idProcessor = new ClientIdentification();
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
		this.online = online;
	}

	public boolean isRegistryOnline()
	{
		return registryOnline;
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

	public String getDefaultPublicGroupName()
	{
		return defaultPublicGroupName;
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

	public String toString()
	{
		return "WhiteboardContext(" + (online ? "online" : "offline") +
			", conference=" + conferenceUID + ", chair=" + isChair() + ")\n";
	}
}
