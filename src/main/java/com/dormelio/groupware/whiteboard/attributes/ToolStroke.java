/*
 * Wraps one BasicStroke that setStroke and merge replace whole, and writes it as three attributes,
 * WIDTH, CAP and JOIN. elementToObject builds a new stroke from them, falling back field by field
 * on the current stroke's values. Only those three values travel, so a stroke read back has
 * BasicStroke's default miter limit and no dash.
 */
package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.BasicStroke;

import org.jdom.Attribute;

/**
 * The stroke of a tool's lines: WIDTH, CAP and JOIN as BasicStroke has them.
 */
public class ToolStroke extends AbstractAttribute
{
	private BasicStroke stroke;

	public ToolStroke(WhiteboardContext context)
	{
		// Width 1 with a square cap and bevel join; written, this gives WIDTH="1.0" CAP="2"
		// JOIN="2".
		this(context, new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
	}

	public ToolStroke(WhiteboardContext context, BasicStroke stroke)
	{
		super(context, "ToolStroke");
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolStrokeEditorUI";
		tabNameKey = StringsProperties.TOOLSTROKE_TABNAME;
		quickAttribute = true;
		this.stroke = stroke;
	}

	public BasicStroke getStroke()
	{
		return stroke;
	}

	public void setStroke(BasicStroke stroke)
	{
		this.stroke = stroke;
		setAttributeChanged();
		notifyVisibleChange();
		notifyAttributeChange();
	}

	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof ToolStroke)
			setStroke(((ToolStroke)newAttribute).getStroke());
	}

	protected void writeElementAttributes(WBElement element)
	{
		element.setAttribute(new Attribute("WIDTH", Float.toString(stroke.getLineWidth())));
		element.setAttribute(new Attribute("CAP", Integer.toString(stroke.getEndCap())));
		element.setAttribute(new Attribute("JOIN", Integer.toString(stroke.getLineJoin())));
	}

	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		// Starts from the current width so a missing or unparsable WIDTH keeps it; CAP and JOIN
		// likewise pass the current values as getIntAttribute's fallback.
		float width = stroke.getLineWidth();
		try
		{
			String value = element.getAttributeValue("WIDTH");
			if (value != null)
				width = Float.parseFloat(value.trim());
		}
		catch (NumberFormatException ex)
		{
			// keeps the template's width
		}
		int cap = element.getIntAttribute("CAP", stroke.getEndCap());
		int join = element.getIntAttribute("JOIN", stroke.getLineJoin());
		stroke = new BasicStroke(width, cap, join);
		return null;
	}

	public String toString()
	{
		return getName() + "[" + stroke.getLineWidth() + "]";
	}
}
