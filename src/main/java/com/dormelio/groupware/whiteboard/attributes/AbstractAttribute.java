package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.I18n;

import javax.swing.Icon;

/**
 * An attribute of a whiteboard node, such as a color, a stroke, a text or
 * an image. Its parent is the node it belongs to; a node has one attribute
 * of each name. A change is marked first and told to the parent when it is
 * notified; while notifications are suppressed it stays marked, and it is
 * told when the suppression is cleared.
 */
public abstract class AbstractAttribute extends WBNode implements Cloneable
{
	protected static I18n i18n = I18n.create(AbstractAttribute.class);

	/** The name shown for the attribute. */
	protected String displayName = null;

	/** The class name of the attribute's editor, or null. */
	protected String editorUIName = null;
	/** The editor made from editorUIName, kept once made. */
	private transient AttributeEditorInterface editorUI = null;

	/** The key of the tab the attribute's editor is shown in, or null. */
	protected StringsProperties tabNameKey = null;
	/** True if the attribute is also edited in a quick editor. */
	protected boolean quickAttribute = false;

	private boolean optional = false;
	private boolean suppressed = false;
	private boolean attributeChanged = false;

	public AbstractAttribute(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	public String getDisplayName()
	{
		return (displayName != null ? displayName : getName());
	}


	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	/**
	 * @return the class name of the attribute's editor, or null
	 */
	public String getEditorUIName()
	{
		return editorUIName;
	}

	/**
	 * @return the key of the tab of the attribute's editor: attributes with
	 * the same editor share a tab. Null when the attribute has no editor.
	 */
	public String getPanelKey()
	{
		return editorUIName;
	}

	/**
	 * @return the title of the tab of the attribute's editor
	 */
	public String getTabName()
	{
		return (tabNameKey != null ? i18n.getString(tabNameKey) : getDisplayName());
	}

	public String getTabToolTip()
	{
		return getTabName();
	}

	public Icon getTabIcon()
	{
		return null;
	}

	/**
	 * @return true if the attribute is shown in the properties panel
	 */
	public boolean needsEditor()
	{
		return editorUIName != null;
	}

	/**
	 * @return true if the attribute is also edited in a quick editor
	 */
	public boolean isQuickAttribute()
	{
		return quickAttribute;
	}

	/**
	 * @return true if the editor is shown only while the tool is active
	 */
	public boolean isDisplayEditorOnActivation()
	{
		return false;
	}

	/**
	 * @return the attribute's editor, made from its class name with the
	 * attribute's context (a constructor taking the context, or a plain
	 * constructor and setContext); the properties panel asks it for a new
	 * editor of its kind. Null if the attribute has none or the class is
	 * missing.
	 */
	public AttributeEditorInterface getEditorUI()
	{
		if (editorUIName == null)
			return null;
		if (editorUI == null || !editorUI.getClass().getName().equals(editorUIName))
		{
			try
			{
				Class editorClass = Class.forName(editorUIName);
				try
				{
					editorUI = (AttributeEditorInterface)editorClass.getConstructor(WhiteboardContext.class).newInstance(context);
				}
				catch (NoSuchMethodException ex)
				{
					editorUI = (AttributeEditorInterface)editorClass.getConstructor().newInstance();
					try
					{
						editorClass.getMethod("setContext", WhiteboardContext.class).invoke(editorUI, context);
					}
					catch (NoSuchMethodException noContext)
					{
					}
				}
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		return editorUI;
	}

	/**
	 * @return true if the attribute's data goes with the header of its
	 * parent's updates
	 */
	public boolean usesHeader()
	{
		return false;
	}

	/**
	 * @return true if the attribute changes how its parent looks
	 */
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Merges the data of a new attribute of the same name into this one.
	 */
	public void merge(AbstractAttribute newAttribute)
	{
	}

	/**
	 * Called when the attribute leaves the conference.
	 */
	public void removeFromConference()
	{
	}

	/**
	 * Asks the attribute to send its media to an addressee.
	 */
	public void addMediaRequest(Short addressee)
	{
	}

	public void setAttributeNotificationSuppression()
	{
		suppressed = true;
	}

	/**
	 * Ends the suppression of notifications.
	 * @param notify true to tell a change that is marked
	 */
	public void clearAttributeNotificationSuppression(boolean notify)
	{
		suppressed = false;
		if (notify && attributeChanged)
			notifyAttributeChange();
	}

	/**
	 * Marks the attribute as changed.
	 */
	public void setAttributeChanged()
	{
		attributeChanged = true;
	}


	/**
	 * Drops the mark of a change without telling it.
	 */
	public void clearAttributeChanged()
	{
		attributeChanged = false;
	}

	/**
	 * Tells the parent of the marked change, unless notifications are
	 * suppressed.
	 */
	public void notifyAttributeChange()
	{
		if (suppressed)
			return;
		attributeChanged = false;
		if (getParent() != null)
			getParent().attributeChanged(this);
	}

	/**
	 * Asks the controller to draw the parent again.
	 */
	public void notifyVisibleChange()
	{
		if (getParent() != null && context.getController() != null)
			context.getController().repaint(getParent());
	}

	/**
	 * An attribute's element holds the attribute's data only.
	 */
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
		throws Exception
	{
		WBElement element = new WBElement(getName());
		writeElementAttributes(element);
		parent.addContent(element);
		return element;
	}

	protected void writeElementAttributes(WBElement element)
	{
	}

	public String toString()
	{
		return getName();
	}
}
