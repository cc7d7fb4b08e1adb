package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.ButtonBehaviour;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.PointerImageAttribute;
import com.dormelio.groupware.whiteboard.module.ui.menu.QuickEditorInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.platform.Platform;
import com.dormelio.util.image.gif.AnimationFrame;
import com.dormelio.util.image.gif.AnimationInstance;
import com.dormelio.util.image.gif.ImageObject;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class QuickPointerPanel extends AbstractToolEditorUI implements QuickEditorInterface
{
	// This class displays a row of buttons that represent pointer images.
	// The selected button represents the current image.  The images are
	// displayed with an animation loop while the mouse hovers over the button.
	// When the image is selected, other images are overridden (shown as
	// deselected)

	/////////////////////////////////
	//
	//        CONSTANTS
	//
	/////////////////////////////////
	private static final Dimension BUTTON_SIZE = new Dimension(32, 32);
	private static final double ROWS = 1;

	/////////////////////////////////
	//
	//        FIELDS
	//
	/////////////////////////////////

	private JPanel buttonPanel = new JPanel();
	private Action buttonAction = new AbstractAction()   // One action for all
	{
		public void actionPerformed(ActionEvent e)
		{
			// Set before dispatch so that applyChanges writes the chosen image even when the event
			// is filtered out.
			haveChanges = true;
			buttonAction(e);
		}
	};
	/**
	 * Belongs to the button group but is never added to the panel, so selecting it shows "no
	 * choice". It has no action, so it never sets haveChanges.
	 */
	private ImageButton noPointerButton = null;
	private ImageButton selectedButton = null;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private HashMap buttonsByName = new HashMap(); // Map of button by name
	/**
	 * Maps each attribute name to the number of attributes registered under it. Its size is the
	 * number of distinct sources.
	 */
	private HashMap pointerSources = new HashMap();
	private LinkedList attributes = new LinkedList();
	private boolean enabled = false;
	private boolean evaluating = false;
	private boolean haveChanges = false;
	private WhiteboardContext context;

	/////////////////////////////////
	//
	//        CONSTRUCTORS
	//
	/////////////////////////////////
	public QuickPointerPanel(WhiteboardContext context)
	{
		this.context = context;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			// If initialisation fails, the error is logged and the panel may be left partly built.
			LogSupport.exception(this, "constructor", ex, true);
		}
	}

	// Initialize the panel
	void jbInit() throws Exception
	{
		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.setLayout(new GridBagLayout());
		makeButtons();
	}

	/////////////////////////////////
	//
	//        AbstractAttributeEditor METHODS (Abstract)
	//
	/////////////////////////////////
	public AttributeEditorInterface newInstance()
	{
		QuickPointerPanel ui = new QuickPointerPanel(context);
		ui.setContext(context);
		return ui;
	}


	/////////////////////////////////
	//
	//        PRIVATE METHODS
	//
	/////////////////////////////////
	// Make the buttons for the quick pointer selector
	private void makeButtons()
	{

		// Make the "None" button
		noPointerButton = new ImageButton(null, null);
		context.getButtonBehaviour().setButtonBehaviour(noPointerButton, ButtonBehaviour.normalBorder, false);

		// Make a button for each possible pointer choice
		StringTokenizer tokens = PointerImageAttribute.getPointerNames();
		while (tokens.hasMoreTokens())
		{
			String pointerName = tokens.nextToken();
			ImageButton button = new ImageButton(buttonAction, pointerName);
			buttonPanel.add(button);
			buttonGroup.add(button);
			context.getButtonBehaviour().setButtonBehaviour(button, ButtonBehaviour.normalBorder, false);

			buttonsByName.put(pointerName, button);
		}

		// Add the "None" button to the group
		buttonGroup.add(noPointerButton);

		enableButtons(false);
	}

	private void enableButtons(boolean enable)  // Enable/disable all buttons
	{
		for (Enumeration enumeration = buttonGroup.getElements(); enumeration.hasMoreElements();)
		{
			AbstractButton button = (AbstractButton)enumeration.nextElement();
			// Only buttons whose state differs are changed.
			if (button.isEnabled() != enable)
			{
				button.setEnabled(enable);
			}
		}
	}

	// The button's action was pressed
	private void buttonAction(ActionEvent e)
	{
		// The borders of every button are refreshed after any click.
		ButtonBehaviour.showBehaviours(buttonGroup);

		selectedButton = (ImageButton)e.getSource();
		if (selectedButton.isSelected() && !evaluating)
		{
			fireTabPropertiesChange(this);
		}
	}

	/////////////////////////////////
	//
	//        QuickEditorInterface METHODS
	//
	/////////////////////////////////

	// Add a quick attribute to the panel
	public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel)
	{
		if (attribute.isQuickAttribute() && attribute instanceof PointerImageAttribute)
		{
			String attributeGroup = attribute.getName();
			// Several attributes can share a name; the name counts as one source until its last
			// attribute is removed.
			RefCount refCount = (RefCount)pointerSources.get(attributeGroup);
			if (refCount == null)
			{
				refCount = new RefCount();
				pointerSources.put(attributeGroup, refCount);
			}
			refCount.addRef();
			attributes.add(attribute);
			validateQuickVisibility();
			evaluateAttributes();
		}
	}

	// Remove a quick attribute from the panel
	public void removeQuickAttribute(AbstractAttribute attribute)
	{
		if (attribute.isQuickAttribute() && attribute instanceof PointerImageAttribute)
		{
			String attributeGroup = attribute.getName();
			RefCount refCount = (RefCount)pointerSources.get(attributeGroup);
			if (refCount == null)
			{
				// An attribute whose name was never added is ignored.
				return;
			}
			refCount.removeRef();
			if (refCount.isEmpty())
			{
				pointerSources.remove(attributeGroup);
			}
			attributes.remove(attribute);
			evaluateAttributes();
		}
	}

	// Check if the panel should be visible. Only show the panel if one
	// pointer source is currently selected. Otherwise there is no one
	// currently selected property to edit.
	public void validateQuickVisibility()
	{
		// The buttons are enabled and the panel shown only when exactly one pointer source name is
		// registered; with none, or with two or more sources, there is no single property to edit.
		enabled = pointerSources.size() == 1;
		enableButtons(enabled);
		setVisible(enabled);
	}

	/**
	 * Set the context for this editor
	 */
	public void setContext(WhiteboardContext context)
	{
		this.context = context;
	}

	// Add the specified quick pointer attribute to the tab.  Form base
	// class does not allow a panel as a parameter.
	public void addAttribute(AbstractAttribute attribute)
	{
		addQuickAttribute(attribute, null);
	}

	// Remove the specified quick pointer attribute from the tab.  From
	// base class does not allow a panel as a parameter.
	public boolean removeAttribute(AbstractAttribute attribute)
	{
		removeQuickAttribute(attribute);
		// Returns true once no pointer source remains.
		return pointerSources.size() == 0;
	}

	// Apply the changes to the attributes
	public void applyChanges()
	{
		// When the None state is showing, or nothing has been clicked since the last apply, the
		// attributes are left unchanged. A mixed selection therefore keeps its differing images.
		if (noPointerButton.isSelected() || !haveChanges)
		{
			return;
		}
		haveChanges = false;
		for (Iterator iter = attributes.iterator(); iter.hasNext();)
		{
			PointerImageAttribute attribute = (PointerImageAttribute)iter.next();
			// This is the field set by the last click, not the local of the same name in
			// evaluateAttributes.
			String pointerName = selectedButton.getButtonName();
			attribute.setPointerImageName(pointerName);
		}
		fireEvaluate(this);
	}

	// Evaluate a set of attributes
	public void evaluateAttributes()
	{
		AbstractButton button = null;
		AbstractButton selectedButton = null;

		// While this is set, a button action does not fire a property change, so syncing the
		// selection to the attributes is not reported as a user edit.
		evaluating = true;
		int buttonCount = 0;

		validateQuickVisibility();

		if (enabled)
		{
			// Counts distinct images among the attributes and stops at the second. For example,
			// "arrow" and "arrow" give a count of 1, while "arrow" then "hand" give 2. A name with
			// no button maps to null and is not counted while nothing has been found yet.
			for (Iterator iter = attributes.iterator(); iter.hasNext();)
			{
				PointerImageAttribute attribute = (PointerImageAttribute)iter.next();
				button = (AbstractButton)buttonsByName.get(attribute.getImageName());
				if (button != selectedButton)
				{
					buttonCount++;
					selectedButton = button;
					if (buttonCount > 1)
					{
						break;
					}
				}
			}
		}

		// Decide the selection state
		if (buttonCount == 1 && selectedButton != null)
		{
			if (!buttonGroup.isSelected(selectedButton.getModel()))
			{
				buttonGroup.setSelected(selectedButton.getModel(), true);
			}
		}
		else
		{
			if (!buttonGroup.isSelected(noPointerButton.getModel()))
			{
				buttonGroup.setSelected(noPointerButton.getModel(), true);
			}
		}
		ButtonBehaviour.showBehaviours(buttonGroup);
		// This must be cleared on every path, or later user clicks would never fire.
		evaluating = false;
	}

	// This panel is always valid since it always sets the attributes
	public boolean isApplyValid()
	{
		return true;
	}

	// Internal name for this panel
	public String getTabName()
	{
		return "QuickPointer";
	}

	// Display name for this panel
	public String getDisplayName()
	{
		return "QuickPointer";
	}

	/**
	 * Toggle button that shows a pointer image, animated while the mouse
	 * hovers over it.
	 */
	class ImageButton extends JToggleButton
	{
		// Fields
		private ImageObject imageObject = null;
		private String pointerName;
		private int x = 0;
		private int y = 0;
		private int width = 0;
		private int height = 0;
		private AnimationInstance animationInstance = null;
		private ImageIcon buttonImage = null;
		private boolean waiting = false;
		private int frameIndex = 0;
		private long animationTime;
		private boolean canAnimate = false;
		private boolean hovering = false;
		private MouseAdapter hoverListener = new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				// The repaint switches between the static and the animated image.
				hovering = true;
				frameIndex = 0;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				hovering = false;
				repaint();
			}
		};


		/**
		 * Create a button for the named pointer image; a null name makes
		 * a button without an image.
		 */
		public ImageButton(Action buttonAction, String pointerName)
		{
			addActionListener(buttonAction);
			this.pointerName = pointerName;
			addMouseListener(hoverListener);
			if (pointerName != null)
			{
				imageObject = PointerImageAttribute.getPointerImage(pointerName).getAnimatedButtonImageObject();
				if (imageObject != null)
				{
					this.setPreferredSize(new Dimension(width, height));
					// The image is clipped to the 32x32 button and centred. For example, a 24x20
					// image gives x=4 and y=6.
					width = Math.min(BUTTON_SIZE.width - 0, imageObject.getWidth());
					height = Math.min(BUTTON_SIZE.height - 0, imageObject.getHeight());
					x = (BUTTON_SIZE.width - width) / 2;
					y = (BUTTON_SIZE.height - height) / 2;
					// Only images with more than one frame are animated.
					if (imageObject.getFrameCount() > 1)
					{
						canAnimate = true;
					}

					animationInstance = new Animation(imageObject);
				}
				buttonImage = PointerImageAttribute.getPointerImage(pointerName).getButtonImage();
			}
			setSelectedIcon(null);
			setIcon(null);
			setDisabledIcon(null);
			setPreferredSize(BUTTON_SIZE);
			setMinimumSize(BUTTON_SIZE);

			setFocusable(false);

			if (Platform.getLAF() == 502)
			{
				putClientProperty("JButton.buttonType", "toolbar");
			}

			frameIndex = 0;
		}

		/**
		 * Paint the button including image
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			if (animationInstance != null)
			{
				if (isSelected())
				{
					g.setColor(Color.black);
				}

				// While hovering, the current animation frame is drawn and reported as rendered so
				// the animation can advance. Otherwise the static button image is drawn.
				if (canAnimate && hovering)   // Only animate if hovering
				{
					Image img = animationInstance.getAnimationFrame(imageObject).getImage();
					g.drawImage(img, x, y, width, height, null);
					animationInstance.imageRendered(imageObject);
				}
				else
				{
					g.drawImage(buttonImage.getImage(), x, y, width, height, null);
				}
			}
		}

		/**
		 * Flush the image resources
		 */
		public void flush()
		{
			imageObject.flush();
		}

		/**
		 * Get the name of the pointer image for this button
		 *
		 * @return  the name of the pointer for this button
		 */
		public String getButtonName()
		{
			return pointerName;
		}

		class Animation extends AnimationInstance
		{
			Animation(ImageObject imageObject)
			{
				super(imageObject);
			}

			protected boolean canAnimate()
			{
				// The animation runs only for a multi-frame image while the mouse is over the
				// button.
				return ImageButton.this.canAnimate && ImageButton.this.hovering;
			}

			protected void animate(int xOffset, int yOffset, int width, int height)
			{
				// Each frame change repaints the whole button, and paint picks the frame.
				ImageButton.this.repaint();
			}

			protected AnimationFrame getFrame()
			{
				return ImageButton.this.animationInstance.getAnimationFrame(ImageButton.this.imageObject);
			}
		}

	}

}
