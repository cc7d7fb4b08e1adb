package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolColorList;
import com.dormelio.groupware.whiteboard.attributes.ToolFontList;
import com.dormelio.groupware.whiteboard.attributes.ToolStyleRunList;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ToolActivationListener;
import com.dormelio.util.ExternalDataBean;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Text edited in place in a text pane, the template "TextEditorTool". The
 * text is styled: its fonts and colors are lists of styles, and the runs of
 * the text name them ("ToolFontList" with "ToolFontRuns", "ToolColorList"
 * with "ToolColorRuns"). The box is filled with "FillColor". While the user
 * edits it the tool is active, and its pane is its component.
 */
public class TextEditorToolModel extends TextToolModel implements ToolRenderer
{
	/**
	 * The state of the tool's component that goes with the tool: how far its
	 * text is scrolled.
	 */
	public static class ToolComponent
	{
		private int scrollAdjustment = 0;

		public int getScrollAdjustment()
		{
			return scrollAdjustment;
		}

		public void setScrollAdjustment(int scrollAdjustment)
		{
			this.scrollAdjustment = scrollAdjustment;
		}
	}

	private boolean uiComponentActive = false;
	private boolean ignoreAttrChange = false;
	private int xStart = 0;
	private int xEnd = 0;
	private Object toolData = null;
	private Point mousePoint = null;
	private ToolComponent toolComponent = new ToolComponent();
	private ArrayList<ToolActivationListener> activationListeners =
		new ArrayList<ToolActivationListener>();

	public TextEditorToolModel(WhiteboardContext context)
	{
		super(context, "TextEditorTool");
		setAttribute(new ToolColor(context, "FillColor", new Color(255, 255, 255, 0)));
		setAttribute(new ToolFontList(context));
		setAttribute(new ToolColorList(context));
		setAttribute(new ToolStyleRunList(context, "ToolFontRuns"));
		setAttribute(new ToolStyleRunList(context, "ToolColorRuns"));
	}

	public ToolFontList getToolFontList()
	{
		return (ToolFontList)getAttribute("ToolFontList");
	}

	public ToolColorList getToolColorList()
	{
		return (ToolColorList)getAttribute("ToolColorList");
	}

	public ToolStyleRunList getToolFontRuns()
	{
		return (ToolStyleRunList)getAttribute("ToolFontRuns");
	}

	public ToolStyleRunList getToolColorRuns()
	{
		return (ToolStyleRunList)getAttribute("ToolColorRuns");
	}

	public ToolColor getFillColor()
	{
		return (ToolColor)getAttribute("FillColor");
	}

	// The component

	public String getRendererClassName()
	{
		return "com.dormelio.groupware.whiteboard.module.ui.swingsupport.WBTextPane";
	}

	public void removeRenderer()
	{
		setUIData(null);
		setUIInvalid(true);
	}

	public ToolComponent getToolComponent()
	{
		return toolComponent;
	}

	public boolean isUiComponentActive()
	{
		return uiComponentActive;
	}

	/**
	 * Makes the tool the one the user edits, or ends that, and tells the
	 * listeners.
	 */
	public void setUiComponentActive(boolean active)
	{
		if (uiComponentActive == active)
			return;
		uiComponentActive = active;
		for (ToolActivationListener listener :
			new ArrayList<ToolActivationListener>(activationListeners))
		{
			if (active)
				listener.onActivateTool(this);
			else
				listener.onDeActivateTool(this);
		}
	}

	public void addActivationListener(ToolActivationListener listener)
	{
		if (!activationListeners.contains(listener))
			activationListeners.add(listener);
	}

	public void removeActivationListener(ToolActivationListener listener)
	{
		activationListeners.remove(listener);
	}

	/**
	 * The user's input ends with the editing.
	 */
	public void quiesceTool()
	{
		setUiComponentActive(false);
	}

	/**
	 * @param ignore true while the style lists only follow the text, so their
	 * changes are not told
	 */
	public void setIgnoreAttrChange(boolean ignore)
	{
		ignoreAttrChange = ignore;
	}

	public void attributeChanged(AbstractAttribute attribute)
	{
		if (!ignoreAttrChange)
			super.attributeChanged(attribute);
	}

	/**
	 * Sets the start of the text's selection.
	 */
	public void setXStart(int xStart)
	{
		this.xStart = xStart;
	}


	/**
	 * Sets the end of the text's selection.
	 */
	public void setXEnd(int xEnd)
	{
		this.xEnd = xEnd;
	}


	/**
	 * @return the data the tool was made from, which its component imports,
	 * or null
	 */
	public Object getToolData()
	{
		return toolData;
	}

	/**
	 * @return a copy of where the user clicked to edit the text, in the
	 * text's coordinates; its top left when not known
	 */
	public Point getMousePoint()
	{
		return (mousePoint == null ? new Point(0, 0) : new Point(mousePoint));
	}


	/**
	 * Notes where the user clicked to edit the text.
	 */
	public void setMousePoint(Point mousePoint)
	{
		this.mousePoint = mousePoint;
	}

	public Cursor getCursor()
	{
		return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	}

	/**
	 * Asks for the tool to be drawn again.
	 */
	public void notifyVisibleChange()
	{
		notifyChanged();
	}

	/**
	 * Makes a text box of a text or a text file, whose text its component
	 * imports.
	 */
	public AbstractToolModel toolFactory(ExternalDataBean toolData, ScreenModel screen,
		WBNode container, boolean reciprocal)
	{
		TextEditorToolModel tool = (TextEditorToolModel)super.toolFactory(toolData, screen,
			container, reciprocal);
		if (tool != null)
			tool.toolData = tool.getText();
		return tool;
	}

	public Object clone() throws CloneNotSupportedException
	{
		TextEditorToolModel clone = (TextEditorToolModel)super.clone();
		clone.uiComponentActive = false;
		clone.ignoreAttrChange = false;
		clone.toolData = null;
		clone.mousePoint = null;
		clone.toolComponent = new ToolComponent();
		clone.activationListeners = new ArrayList<ToolActivationListener>();
		return clone;
	}
}
