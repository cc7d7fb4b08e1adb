package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * Text edited in place in a text pane, the template "TextEditorTool". The
 * pane is the tool's component while the tool is on a screen.
 */
public class TextEditorToolModel extends TextToolModel implements ToolRenderer
{
	public TextEditorToolModel(WhiteboardContext context)
	{
		super(context, "TextEditorTool");
	}

	public String getRendererClassName()
	{
		return "com.dormelio.groupware.whiteboard.module.ui.swingsupport.WBTextPane";
	}

	public void removeRenderer()
	{
		setUIData(null);
		setUIInvalid(true);
	}
}
