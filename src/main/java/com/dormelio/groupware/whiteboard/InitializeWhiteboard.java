/*
 * Fills the context's TemplateRegistry with one template instance for each built-in kind of
 * whiteboard object. These are the document model, screens and screen roots, the drawing tools,
 * the tool attributes, and the screen navigation and synchronization objects, ending with a named
 * registration event. Every template is built with the same context passed in. The class holds no
 * state and cannot be instantiated, so the static method is its only entry point.
 */
package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.attributes.PresentersNote;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolColorList;
import com.dormelio.groupware.whiteboard.attributes.ToolFontList;
import com.dormelio.groupware.whiteboard.attributes.ToolRectangle;
import com.dormelio.groupware.whiteboard.attributes.ToolStyleRunList;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.attributes.ToolText;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.ClientSendsScreenSynch;
import com.dormelio.groupware.whiteboard.conference.SendFollowInstructor;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.TemplateRegistrationEvent;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.TemplateRegistry;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.LineToolModel;
import com.dormelio.groupware.whiteboard.tools.PenToolModel;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextEditorToolModel;
import com.dormelio.groupware.whiteboard.tools.TextToolModel;

import java.awt.Color;

/**
 * Registers the objects every whiteboard knows: the document and its
 * screens, the tools of the tool slip and their attributes.
 */
public class InitializeWhiteboard
{
	/**
	 * The private constructor keeps the class from being instantiated; it is used only through its
	 * static method.
	 */
	private InitializeWhiteboard()
	{
	}

	/**
	 * Takes the registry from the context and registers a fresh instance per template, in the
	 * order written.
	 */
	public static void registerIntrinsicObjects(WhiteboardContext context)
	{
		TemplateRegistry registry = context.getTemplateRegistry();

		// Registers the templates of the document structure first: the whiteboard model, a screen
		// and a screen root.
		registry.registerTemplate(new WhiteboardModel(context));
		registry.registerTemplate(new ScreenModel(context));
		registry.registerTemplate(new ScreenRoot(context));

		registry.registerTemplate(new PenToolModel(context));
		// The highlighter is a second template built from PenToolModel, made by its static factory
		// rather than the constructor.
		registry.registerTemplate(PenToolModel.createHighlighter(context));
		registry.registerTemplate(new TextToolModel(context));
		registry.registerTemplate(new TextEditorToolModel(context));
		// EllipseToolModel and RectangleToolModel are each registered twice, once with false and
		// once with true. This gives two variants of each shape tool; what the flag selects is
		// decided inside those classes.
		registry.registerTemplate(new EllipseToolModel(context, false));
		registry.registerTemplate(new EllipseToolModel(context, true));
		registry.registerTemplate(new RectangleToolModel(context, false));
		registry.registerTemplate(new RectangleToolModel(context, true));
		registry.registerTemplate(new LineToolModel(context));
		registry.registerTemplate(new PointerToolModel(context));
		registry.registerTemplate(new ImageToolModel(context));
		registry.registerTemplate(new GroupToolModel(context));
		registry.registerTemplate(new BackgroundTool(context));

		// ToolColor is registered three times, told apart by name: "Color" and "BorderColor" start
		// black, while "FillColor" starts white.
		registry.registerTemplate(new ToolColor(context, "Color", Color.black));
		registry.registerTemplate(new ToolColor(context, "BorderColor", Color.black));
		registry.registerTemplate(new ToolColor(context, "FillColor", Color.white));
		registry.registerTemplate(new ToolStroke(context));
		registry.registerTemplate(new ToolRectangle(context));
		registry.registerTemplate(new ToolFontList(context));
		registry.registerTemplate(new ToolColorList(context));
		// ToolStyleRunList is likewise registered twice, under the names "ToolFontRuns" and
		// "ToolColorRuns".
		registry.registerTemplate(new ToolStyleRunList(context, "ToolFontRuns"));
		registry.registerTemplate(new ToolStyleRunList(context, "ToolColorRuns"));
		registry.registerTemplate(new ToolText(context));
		registry.registerTemplate(new WBImage(context));
		registry.registerTemplate(new PresentersNote(context));

		registry.registerTemplate(new GoToScreen(context));
		registry.registerTemplate(new SendFollowInstructor(context));
		registry.registerTemplate(new ClientSendsScreenSynch(context));
		// Unlike the other templates, the registration event is named through setName before it is
		// registered.
		TemplateRegistrationEvent registrations = new TemplateRegistrationEvent(context);
		registrations.setName("_TemplateRegistrationEvent");
		registry.registerTemplate(registrations);
	}
}
