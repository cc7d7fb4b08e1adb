package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.dataModel.DDimension;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.I18n;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.Icon;

import org.jdom.Attribute;

/**
 * A tool drawn on a screen. Its bounds are in screen coordinates, also
 * inside a group; its element carries them as rect="x,y,width,height".
 * Its line color is the attribute "Color" and its stroke "ToolStroke".
 */
public abstract class AbstractToolModel extends WBNode implements VisibleObject, Cloneable
{
	protected static I18n i18n = I18n.create(AbstractToolModel.class);

	protected Rectangle2D.Double bounds = new Rectangle2D.Double();
	private int zOrder = -1;
	private boolean selected = false;
	private boolean uiInvalid = true;
	private Object uiData = null;
	private boolean complete = false;

	public AbstractToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		setAsTool(true);
	}

	// Geometry

	public Rectangle getBounds()
	{
		Rectangle2D b = getDoubleBounds();
		return new Rectangle((int)Math.floor(b.getX()), (int)Math.floor(b.getY()),
			(int)Math.ceil(b.getWidth()), (int)Math.ceil(b.getHeight()));
	}

	/**
	 * @return the area the tool covers when drawn: its bounds grown by its
	 * stroke
	 */
	public Rectangle getVBounds()
	{
		Rectangle b = getBounds();
		int grow = (int)Math.ceil(getStroke().getLineWidth() / 2.0) + 1;
		b.grow(grow, grow);
		return b;
	}

	/**
	 * Draws the tool into a view's graphics as into any graphics.
	 */
	public void render(Graphics2D g2, Graphics unmodifiedG)
	{
		render(g2);
	}

	public Rectangle2D getDoubleBounds()
	{
		return (Rectangle2D)bounds.clone();
	}

	public void setBounds(Rectangle bounds)
	{
		this.bounds = new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
		notifyChanged();
	}

	/**
	 * @return the size of the tool's bounds
	 */
	public DDimension getSize()
	{
		Rectangle2D b = getDoubleBounds();
		return new DDimension(b.getWidth(), b.getHeight());
	}

	/**
	 * @return the size of the tool's bounds in whole pixels
	 */
	public Dimension getIntSize()
	{
		return getSize().getIntSize();
	}

	public DPoint getLocation()
	{
		Rectangle2D b = getDoubleBounds();
		return new DPoint(b.getX(), b.getY());
	}

	public void setLocation(double x, double y)
	{
		Rectangle2D b = getDoubleBounds();
		moveTool(x - b.getX(), y - b.getY());
	}

	/**
	 * Moves the tool by an offset.
	 */
	public void moveTool(double dx, double dy)
	{
		bounds.x += dx;
		bounds.y += dy;
		notifyChanged();
	}

	public DPoint getCentroid()
	{
		Rectangle2D b = getDoubleBounds();
		return new DPoint(b.getCenterX(), b.getCenterY());
	}

	/**
	 * Sets the index the tool takes when it is next added to a parent; -1
	 * puts it on top.
	 */
	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	// State

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelectable()
	{
		return true;
	}

	/**
	 * @return true if the tool is part of a screen's background
	 */
	public boolean isInBackground()
	{
		for (WBNode node = this; node != null; node = node.getParent())
			if (node instanceof BackgroundTool)
				return true;
		return false;
	}

	public boolean isUIInvalid()
	{
		return uiInvalid;
	}

	public void setUIInvalid(boolean uiInvalid)
	{
		this.uiInvalid = uiInvalid;
	}

	public Object getUIData()
	{
		return uiData;
	}

	public void setUIData(Object uiData)
	{
		this.uiData = uiData;
	}

	// Creation

	/**
	 * Makes a new tool of this template's kind, with copies of its
	 * attributes, registered and added to the container (to the screen when
	 * the container holds no tools), for the user to shape.
	 *
	 * @param screen the screen the tool is made on
	 * @param container the node the tool goes into
	 * @param e the event that asked for the tool
	 * @param reciprocal true for the template's reciprocal action
	 * @return the new tool
	 */
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container,
		EventObject e, boolean reciprocal)
	{
		AbstractToolModel tool;
		try
		{
			tool = (AbstractToolModel)clone();
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
		tool.setOriginator();
		context.getObjectManager().setObjectInMap(tool);
		WBNode target = (container != null && container.getTools() != null ? container : screen);
		target.add(tool);
		return tool;
	}

	/**
	 * Makes a new tool of this template's kind from data handed in, such as
	 * a file dropped or pasted; the tool is not added anywhere. Tools that
	 * take no data give null.
	 *
	 * @param toolData the data
	 * @param screen the screen the tool is for
	 * @param container the node the tool is for
	 * @param reciprocal true for the template's reciprocal action
	 * @return the new tool, or null
	 */
	public AbstractToolModel toolFactory(ExternalDataBean toolData, ScreenModel screen,
		WBNode container, boolean reciprocal)
	{
		return null;
	}

	/**
	 * @return true if the tool is made when its button is pressed and then
	 * drawn by the user
	 */
	public boolean doesToolNeedInking()
	{
		return true;
	}

	/**
	 * @return true if the tool has a second button that undoes its action
	 */
	public boolean hasReciprocalAction()
	{
		return false;
	}

	/**
	 * @return true if starting this tool clears the selection
	 */
	public boolean unselectOnCreation()
	{
		return true;
	}

	/**
	 * @return true if erasing the tool while it is made ends its making
	 */
	public boolean deselectOnDelete()
	{
		return true;
	}

	/**
	 * @return true once the tool has been drawn enough to be kept
	 */
	public boolean isInitialized()
	{
		return bounds.width > 0 || bounds.height > 0;
	}

	/**
	 * Ends input that is in progress in the tool.
	 */
	public void quiesceTool()
	{
	}

	/**
	 * Called when the user has finished making the tool.
	 */
	public void toolComplete()
	{
		complete = true;
		notifyChanged();
	}

	public boolean isComplete()
	{
		return complete;
	}

	// Display

	/**
	 * Makes the tool's node in its screen's tool tree (the tool navigator's),
	 * under its group's node or the tree's root, and the nodes of the tools
	 * it groups. Without a tool tree nothing is made.
	 */
	public void createPeer()
	{
		ScreenModel screen = getScreenParent();
		if (screen == null || screen.getToolTreeModel() == null || getParent() == null)
			return;
		DisplayModel model = screen.getToolTreeModel();
		DisplayNode parentPeer = (getParent() instanceof ScreenModel ? model.getDisplayRoot() :
			getParent().getDisplayPeer());
		if (parentPeer == null)
			return;
		DisplayNode peer = new DisplayNode(this, isContainer());
		int index = getIndex();
		if (index < 0 || index > parentPeer.getChildCount())
			index = parentPeer.getChildCount();
		setDisplayPeer(peer);
		model.insertNodeInto(peer, parentPeer, index);
		for (Iterator iter = iterateTools(); iter.hasNext(); )
		{
			Object tool = iter.next();
			if (tool instanceof AbstractToolModel)
				((AbstractToolModel)tool).createPeer();
		}
	}

	// Presentation

	/**
	 * @return the text of the key of this tool's template, or null if the
	 * resources have none
	 */
	protected String templateString(String suffix)
	{
		try
		{
			return i18n.getString(getName() + suffix);
		}
		catch (MissingResourceException ex)
		{
			return null;
		}
	}

	/**
	 * @return the icon of the tool's button
	 */
	public Icon getIcon()
	{
		return (templateString(".icon") == null ? null : i18n.getIcon(getName() + ".icon"));
	}

	/**
	 * @return the tool's name for the user
	 */
	public String getDisplayName()
	{
		String name = templateString(".displayName");
		return (name != null ? name : getName());
	}

	/**
	 * @return the tip of the tool's button
	 */
	public String getToolTip()
	{
		String tip = templateString(".toolTip");
		return (tip != null ? tip : getDisplayName());
	}

	/**
	 * @return the attributes edited only while the tool is being made
	 */
	public List<AbstractAttribute> getActiveAttributes()
	{
		return new ArrayList<AbstractAttribute>();
	}

	// Attributes

	public Color getColor()
	{
		AbstractAttribute color = getAttribute("Color");
		return (color instanceof ToolColor ? ((ToolColor)color).getColor() : Color.black);
	}

	public void setColor(Color color)
	{
		AbstractAttribute attribute = getAttribute("Color");
		if (attribute instanceof ToolColor)
			((ToolColor)attribute).setColor(color);
		else
			setAttribute(new ToolColor(context, "Color", color));
	}

	public BasicStroke getStroke()
	{
		AbstractAttribute stroke = getAttribute("ToolStroke");
		return (stroke instanceof ToolStroke ? ((ToolStroke)stroke).getStroke() : new BasicStroke(1.0f));
	}

	public void setStroke(BasicStroke stroke)
	{
		AbstractAttribute attribute = getAttribute("ToolStroke");
		if (attribute instanceof ToolStroke)
			((ToolStroke)attribute).setStroke(stroke);
		else
			setAttribute(new ToolStroke(context, stroke));
	}

	public void attributeChanged(AbstractAttribute attribute)
	{
		notifyChanged();
		context.fireAttributeChange(attribute);
	}

	/**
	 * Asks the controller to draw the tool again.
	 */
	protected void notifyChanged()
	{
		setUIInvalid(true);
		if (context.getController() != null)
			context.getController().repaint(this);
		if (getScreenParent() != null)
			getScreenParent().fireScreenChange(this);
	}

	/**
	 * Sets the graphics' color and stroke to the tool's.
	 */
	protected void applyStyle(Graphics2D g2)
	{
		g2.setColor(getColor());
		g2.setStroke(getStroke());
	}

	public void delete()
	{
		if (getScreenParent() != null)
			getScreenParent().deSelectTool(this);
		super.delete();
	}

	public Object clone() throws CloneNotSupportedException
	{
		AbstractToolModel clone = (AbstractToolModel)super.clone();
		clone.bounds = (Rectangle2D.Double)bounds.clone();
		clone.zOrder = -1;
		clone.selected = false;
		clone.uiInvalid = true;
		clone.uiData = null;
		clone.complete = false;
		return clone;
	}

	// Document conversion

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		Rectangle2D b = getDoubleBounds();
		element.setAttribute(new Attribute("rect", format(b.getX()) + "," + format(b.getY()) +
			"," + format(b.getWidth()) + "," + format(b.getHeight())));
	}

	protected void readElementAttributes(WBElement element)
	{
		double[] rect = element.getNumbersAttribute("rect");
		if (rect != null && rect.length >= 4)
			bounds = new Rectangle2D.Double(rect[0], rect[1], rect[2], rect[3]);
	}

	/**
	 * @return the number as it is written in a document: without a fraction
	 * when it has none
	 */
	protected static String format(double value)
	{
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return Long.toString((long)value);
		return Double.toString(value);
	}

	public String toString()
	{
		Rectangle2D b = getDoubleBounds();
		return super.toString() + "[" + format(b.getX()) + "," + format(b.getY()) + "," +
			format(b.getWidth()) + "," + format(b.getHeight()) + "]";
	}
}
