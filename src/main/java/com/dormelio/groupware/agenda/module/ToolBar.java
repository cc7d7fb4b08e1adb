/*
 * Builds a non-floating Swing tool bar of agenda commands, where each button or menu entry only
 * forwards its click to a matching method on the bean. Three update methods then keep the buttons
 * current. Visibility depends on the current view plus the online, chair and protected flags.
 * Enabled state depends on the targeted agendas and items. The selected state and tool tips of the
 * two toggle buttons depend on the single targeted agenda. Property changes, client events,
 * library events and per-agenda events each rerun only the updates whose inputs they can change.
 * Every update writes to every button field, so all buttons must exist before the first update
 * runs.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.gui.component.AccessibleToolBar;
import com.dormelio.gui.component.CMenuButton;
import com.dormelio.gui.component.CToolBarButton;
import com.dormelio.gui.component.RollOverBehavior;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;
import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A tool bar containing shortcut buttons for operations in the agenda module.
 *
 * The set of commands available at any given time is based on the selected
 * interface "view" context as set by the {@link #setView} method.  ToolBar
 * listens to agenda library and client events so the toolbar will update its
 * state when significant events occur to keep enabled button list accurate to
 * the operational state of the SharedAgendas module.<p>
 *
 */
class ToolBar extends AccessibleToolBar
	implements PropertyChangeListener, AgendaListener, AgendaLibraryListener,
			   ClientListener
{
	/** Library view constant (see {@link #setView}). */
	public final static int VIEW_LIBRARY = 1;
	/** Editor view constant (see {@link #setView}). */
	public final static int VIEW_EDITOR = 2;
	/** Controller view constant (see {@link #setView}). */
	public final static int VIEW_CONTROLLER = 3;

	/**
	 * Supplies all selection and session state read by the update methods (targeted agendas and
	 * items, online, chair, protected, isMe), and receives every command the buttons issue.
	 */
	private AgendaBean bean;
	private AgendaLibrary library;
	private I18n i18n;

	/**
	 * Starts as the library view and changes only through setView; it decides the border and which
	 * switch branch updateButtonsVisible takes.
	 */
	private int view = VIEW_LIBRARY;
	/**
	 * Holds the look-and-feel border as it was before this class changed anything, so updateBorder
	 * can restore it or wrap it again on each call without stacking borders.
	 */
	private Border normalBorder;

	private CToolBarButton viewerButton;
	private CToolBarButton toolBarButton;
	private JSeparator manageToolsSeparator;
	private CToolBarButton newAgendaButton;
	private CToolBarButton openAgendaButton;
	private CToolBarButton saveAgendaButton;
	private CToolBarButton printAgendaButton;
	private CToolBarButton deleteAgendaButton;
	private CToolBarButton renameAgendaButton;
	private CToolBarButton closeAgendaButton;
	private JSeparator editToolsSeparator;
	private CToolBarButton addFileButton;
	private CToolBarButton addTopicButton;
	private ToolBarMenuButton addActionButton;
	private CToolBarButton addTextButton;
	private CToolBarButton removeItemButton;
	private CToolBarButton saveFileButton;
	private JSeparator moveToolsSeparator;
	private CToolBarButton moveItemUpButton;
	private CToolBarButton moveItemDownButton;
	private CToolBarButton moveItemLeftButton;
	private CToolBarButton moveItemRightButton;
	private JSeparator actionToolsSeparator;
	private CToolBarButton viewAgendaButton;
	private CToolBarButton editAgendaButton;
	private CToolBarButton activeAgendaButton;
	private CToolBarButton previousItemButton;
	private CToolBarButton nextItemButton;

	/**
	 * Creates a new ToolBar object.
	 *
	 * @param bean the SharedAgendas module main UI object.
	 * @param library the SharedAgendas agenda library.
	 * @param i18n the i18n implementation.
	 */
	public ToolBar(AgendaBean bean, AgendaLibrary library, I18n i18n)
	{
		// Keeps the tool bar docked; it cannot be dragged out into its own window.
		setFloatable(false);

		this.bean = bean;
		this.library = library;
		this.i18n = i18n;

		// attach listeners for agenda tracking state changes
		bean.getClientList().addPropertyChangeListener("agenda.protected", this);
		// Client add and remove events are acted on only when they concern the local client (see
		// onAddClient and onRemoveClient).
		bean.getClientList().addClientListener(this);
		// Library events cover activation, addition and removal of agendas; agendaAdded also
		// subscribes this tool bar to each newly added agenda for editor and transfer events.
		library.addAgendaLibraryListener(this);
		// These three bean property names, plus "agenda.protected" from the client list, are the
		// only names propertyChange reacts to; any other name is ignored.
		bean.addPropertyChangeListener("targetedAgendas", this);
		bean.addPropertyChangeListener("targetedItems", this);
		bean.addPropertyChangeListener("moderator", this);

		// Captured before the first updateBorder call so that it holds the unmodified border.
		normalBorder = getBorder();

		// Shown only in the controller view; the click asks the bean for the editor view, and this
		// tool bar's own view changes only when setView is called on it.
		viewerButton = new CToolBarButton(i18n.getIcon("AgendaToolBar.viewerViewIcon"));
		viewerButton.setToolTipText(i18n.getString(StringsProperties.AGENDATOOLBAR_VIEWERVIEWTIP));
		viewerButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.setView(VIEW_EDITOR);
				}
			});
		add(viewerButton);

		// Shown only in the editor view when online and chair; the click asks the bean for the
		// controller view.
		toolBarButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.toolBarViewIcon"));
		toolBarButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_TOOLBARVIEWTIP));
		toolBarButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.setView(VIEW_CONTROLLER);
				}
			});
		add(toolBarButton);

		// A null size makes the separator use the look and feel's default separator size.
		manageToolsSeparator = new JToolBar.Separator(null);
		add(manageToolsSeparator);

		// Visible in every view only while offline, and updateButtonsEnabled never disables it.
		newAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.newAgendaIcon"));
		newAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_NEWAGENDATIP));
		newAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doNewAgenda();
				}
			});
		add(newAgendaButton);

		openAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.openAgendaIcon"));
		openAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_OPENAGENDATIP));
		openAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doOpenAgenda();
				}
			});
		add(openAgendaButton);

		saveAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.saveAgendaIcon"));
		saveAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_SAVEAGENDATIP));
		saveAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doSaveAgenda(false);
				}
			});
		add(saveAgendaButton);

		printAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.printAgendaIcon"));
		printAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_PRINTAGENDATIP));
		printAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doPrintAgenda();
				}
			});
		add(printAgendaButton);

		// Enabled for one or more targeted agendas, unlike save, print, rename and close, which
		// need exactly one.
		deleteAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.deleteAgendaIcon"));
		deleteAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_DELETEAGENDATIP));
		deleteAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doDeleteAgenda();
				}
			});
		add(deleteAgendaButton);

		// Disabled while the single targeted agenda reports a transfer in progress (the uploading
		// flag).
		renameAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.renameAgendaIcon"));
		renameAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_RENAMEAGENDATIP));
		renameAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doRenameAgenda();
				}
			});
		add(renameAgendaButton);

		closeAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.closeAgendaIcon"));
		closeAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_CLOSEAGENDATIP));
		closeAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doCloseAgenda(true);
				}
			});
		add(closeAgendaButton);

		editToolsSeparator = new JToolBar.Separator(null);
		add(editToolsSeparator);

		// This button and the topic, action and text buttons share one rule: enabled for exactly
		// one targeted agenda, and only when offline or when the current user is that agenda's
		// editor.
		addFileButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.addFileIcon"));
		addFileButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_ADDFILETIP));
		addFileButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doAddFile();
				}
			});
		add(addFileButton);

		addTopicButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.addTopicIcon"));
		addTopicButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_ADDTOPICTIP));
		addTopicButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doAddTopic();
				}
			});
		add(addTopicButton);

		// A menu button rather than a plain button; the popup holds a submenu per action group, a
		// compound-action entry and a palette entry.
		addActionButton = new ToolBarMenuButton(
			i18n.getIcon("AgendaToolBar.addActionIcon"));
		addActionButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_ADDACTIONTIP));

		// The menu is built once here, so it reflects only the groups and actions that Actions
		// returns at construction time.
		ActionGroup[] grps = Actions.getGroups();
		for (int i = 0; i < grps.length; i++) {
			ActionGroup grp = grps[i];
			JMenu m = new JMenu(grp.getDisplayName());
			m.setIcon(grp.getIcon());
			addActionButton.add(m);

			ActionInfo[] acts = grp.getActions();
			for (int j = 0; j < acts.length; j++) {
				ActionInfo act = acts[j];
				// Each item carries its own ActionInfo and adds that action when clicked (see
				// AddActionMenuItem).
				m.add(new AddActionMenuItem(act));
			}
		}

		// Separates the per-group submenus from the compound-action entry.
		addActionButton.addSeparator();
		JMenuItem mi = new JMenuItem(
			i18n.getString(StringsProperties.AGENDATOOLBAR_COMPOUNDACTIONITEM),
			i18n.getIcon("AgendaBean.compoundActionIcon"));
		mi.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Passing null instead of an action's command interface is what sets this
					// entry apart from the per-action items, which pass getCommandInterface().
					ToolBar.this.bean.doAddAction((Class)null);
				}
			});
		addActionButton.add(mi);

		// This entry opens the action palette instead of adding an action directly.
		addActionButton.addSeparator();
		mi = new JMenuItem(
			i18n.getString(StringsProperties.AGENDATOOLBAR_OPENACTIONPALETTEITEM));
		mi.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.setActionPaletteVisible(true);
				}
			});
		addActionButton.add(mi);

		add(addActionButton);

		addTextButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.addTextIcon"));
		addTextButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_ADDTEXTTIP));
		addTextButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doAddText();
				}
			});
		add(addTextButton);

		// Enabled whenever at least one item is targeted, whatever its type.
		removeItemButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.removeItemIcon"));
		removeItemButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_REMOVEITEMTIP));
		removeItemButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doRemoveItems();
				}
			});
		add(removeItemButton);

		// Enabled only when the first targeted item is an AgendaFile; later items in the selection
		// are not checked.
		saveFileButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.saveFileIcon"));
		saveFileButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_SAVEFILETIP));
		saveFileButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doSaveFiles();
				}
			});
		add(saveFileButton);

		moveToolsSeparator = new JToolBar.Separator(null);
		add(moveToolsSeparator);

		// Up and down need every targeted item to allow the move, while left and right need only
		// one (see updateButtonsEnabled).
		moveItemUpButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.moveItemUpIcon"));
		moveItemUpButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_MOVEITEMUPTIP));
		moveItemUpButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doMoveItemUp();
				}
			});
		add(moveItemUpButton);

		moveItemDownButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.moveItemDownIcon"));
		moveItemDownButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_MOVEITEMDOWNTIP));
		moveItemDownButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doMoveItemDown();
				}
			});
		add(moveItemDownButton);

		moveItemLeftButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.moveItemLeftIcon"));
		moveItemLeftButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_MOVEITEMLEFTTIP));
		moveItemLeftButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doMoveItemLeft();
				}
			});
		add(moveItemLeftButton);

		moveItemRightButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.moveItemRightIcon"));
		moveItemRightButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_MOVEITEMRIGHTTIP));
		moveItemRightButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doMoveItemRight();
				}
			});
		add(moveItemRightButton);

		actionToolsSeparator = new JToolBar.Separator(null);
		add(actionToolsSeparator);

		viewAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.viewAgendaIcon"));
		viewAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_VIEWAGENDATIP));
		viewAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doViewAgenda();
				}
			});
		add(viewAgendaButton);

		// Acts as a toggle for control of the agenda; updateButtonsSelected swaps its tool tip
		// between request and release.
		editAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.controlAgendaIcon"));
		editAgendaButton.setToolTipText(
			i18n.getString(
				StringsProperties.AGENDATOOLBAR_REQUESTCONTROLAGENDATIP));
		editAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Rereads the targets at click time; with no agenda or several, the click does
					// nothing. If the current user is the editor, control is released, otherwise
					// it is requested.
					Agenda[] ags = ToolBar.this.bean.getTargetedAgendas();
					if (ags != null && ags.length == 1) {
						if (ToolBar.this.bean.isMe(ags[0].getEditor()))
							ToolBar.this.bean.doUneditAgenda();
						else
							ToolBar.this.bean.doEditAgenda();
					}
				}
			});
		add(editAgendaButton);

		activeAgendaButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.showAgendaIcon"));
		activeAgendaButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_ACTIVATEAGENDATIP));
		// Toggle for activation; updateButtonsSelected swaps its tool tip between activate and
		// deactivate.
		activeAgendaButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Agenda[] ags = ToolBar.this.bean.getTargetedAgendas();
					if (ags != null && ags.length == 1) {
						// The library's active state decides the direction: an active agenda is
						// deactivated, any other one is activated.
						if (ToolBar.this.library.isActiveAgenda(ags[0]))
							ToolBar.this.bean.doDeactivateAgenda();
						else
							ToolBar.this.bean.doActivateAgenda();
					}
				}
			});
		add(activeAgendaButton);

		// Previous and next are enabled only when the current user edits the single targeted
		// agenda and that agenda is the active one.
		previousItemButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.goToPreviousIcon"));
		previousItemButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_GOTOPREVIOUSTIP));
		previousItemButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doPreviousNode();
				}
			});
		add(previousItemButton);

		nextItemButton = new CToolBarButton(
			i18n.getIcon("AgendaToolBar.goToNextIcon"));
		nextItemButton.setToolTipText(
			i18n.getString(StringsProperties.AGENDATOOLBAR_GOTONEXTTIP));
		nextItemButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ToolBar.this.bean.doNextNode();
				}
			});
		add(nextItemButton);

		// Runs after every button exists, because each update writes to all button fields and
		// would fail on one still null.
		updateBorder();
		updateButtonsEnabled();
		updateButtonsVisible();
		updateButtonsSelected();
	}

	/**
	 * Set the layout manager (only allowed during construction).
	 *
	 * @param layout the layout manager.
	 */
	@Override
    public void setLayout(LayoutManager layout)
	{
		// only the first layout manager is accepted
		if (getLayout() == null)
			super.setLayout(layout);
	}

	/**
	 * Obtain the current shared agenda view state.  Will be one of {@link
	 * #VIEW_LIBRARY}, {@link #VIEW_EDITOR}, or {@link #VIEW_CONTROLLER}.
	 *
	 * @return the view state.
	 */
	public int getView()
	{
		return view;
	}

	/**
	 * Inform the ToolBar of the updated shared agenda view state.  Must be one
	 * of {@link #VIEW_LIBRARY}, {@link #VIEW_EDITOR}, or {@link
	 * #VIEW_CONTROLLER}.
	 *
	 * @param view the view state.
	 */
	public void setView(int view)
	{
		// Enabled and selected states do not read the view, so only the border and visibility need
		// refreshing here.
		this.view = view;
		updateBorder();
		updateButtonsVisible();
	}

	private void updateBorder()
	{
		// The controller view gets the plain border; the other views add a one-pixel gray line
		// along the bottom, outside the original border.
		if (view == VIEW_CONTROLLER)
			setBorder(normalBorder);
		else {
			setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(
						0, 0, 1, 0, Color.GRAY), normalBorder));
		}
	}

	private void updateButtonsEnabled()
	{
		// Recomputes every enabled flag from scratch on each call, so the result depends only on
		// the current bean and library state.
		Agenda[] ags = bean.getTargetedAgendas();
		AgendaItem[] its = bean.getTargetedItems();

		boolean agendaSelected = (ags != null && ags.length == 1);
		boolean agendaActive = (ags != null && ags.length == 1 &&
								library.isActiveAgenda(ags[0]));
		boolean agendasSelected = (ags != null && ags.length != 0);
		boolean itemsSelected = (its != null && its.length != 0);
		boolean filesSelected = (its != null && its.length != 0 &&
								 its[0] instanceof AgendaFile);
		// With no agenda or more than one, the marker value Short.MIN_VALUE + 1 stands in for the
		// editor, and editor is then false without calling isMe.
		short editorAddress = (ags != null && ags.length == 1 ?
							   ags[0].getEditor() : Short.MIN_VALUE + 1);
		boolean editor = (editorAddress != Short.MIN_VALUE + 1)
			&& (bean.isMe(editorAddress));
		boolean online = bean.isOnline();
		// Uploading needs exactly one targeted agenda whose transfer check, called with argument
		// 1, returns true; it disables rename, view and activate.
		boolean uploading = (ags != null && ags.length == 1 &&
							 ags[0].isTransferring(1));

		Agenda activeAgenda = library.getActiveAgenda();
		// True when an agenda other than what the current user controls is active and has an
		// editor (a value other than the marker) who is not the current user; it blocks the
		// activate toggle.
		boolean otherAgendaActiveAndEdited =
			activeAgenda != null &&
			activeAgenda.getEditor() != Short.MIN_VALUE + 1 &&
			!bean.isMe(activeAgenda.getEditor());

		// Up and down start true and are cleared by any item that refuses the move; left and right
		// start false and are set by any item that allows it. Example with two items, where the
		// first can move up and left and the second can do neither: up ends false and left ends
		// true.
		boolean moveUp = itemsSelected;
		boolean moveDown = itemsSelected;
		boolean moveLeft = false;
		boolean moveRight = false;

		if (itemsSelected) {
			for (int i = 0; i < its.length; i++) {
				if (!its[i].canMoveUp())
					moveUp = false;
				if (!its[i].canMoveDown())
					moveDown = false;
				if (its[i].canMoveLeft())
					moveLeft = true;
				if (its[i].canMoveRight())
					moveRight = true;

				// Stops early once up and down are both false and left and right both true,
				// because later items cannot change any of the four flags after that.
				if (!moveUp && !moveDown && moveLeft && moveRight)
					break;
			}
		}

		// Buttons for a single agenda need exactly one target; delete accepts several.
		saveAgendaButton.setEnabled(agendaSelected);
		printAgendaButton.setEnabled(agendaSelected);
		deleteAgendaButton.setEnabled(agendasSelected);
		renameAgendaButton.setEnabled(agendaSelected && !uploading);
		closeAgendaButton.setEnabled(agendaSelected);
		addFileButton.setEnabled(agendaSelected &&
								 (!online || editor));
		addTopicButton.setEnabled(agendaSelected &&
								 (!online || editor));
		addActionButton.setEnabled(agendaSelected &&
								 (!online || editor));
		addTextButton.setEnabled(agendaSelected &&
								 (!online || editor));
		removeItemButton.setEnabled(itemsSelected);
		saveFileButton.setEnabled(filesSelected);
		moveItemUpButton.setEnabled(moveUp);
		moveItemDownButton.setEnabled(moveDown);
		moveItemLeftButton.setEnabled(moveLeft);
		moveItemRightButton.setEnabled(moveRight);
		viewAgendaButton.setEnabled(agendaSelected && !uploading);
		// Activation also requires that no other user is editing the currently active agenda.
		activeAgendaButton.setEnabled(agendaSelected && !uploading
									  && !otherAgendaActiveAndEdited);
		// Enabled for any single target; whether the click requests or releases control is decided
		// at click time.
		editAgendaButton.setEnabled(agendaSelected);
		previousItemButton.setEnabled(editor && agendaActive);
		nextItemButton.setEnabled(editor && agendaActive);
	}

	private void updateButtonsVisible()
	{
		// Reads the session flags once, then sets every button and separator for the current view.
		Agenda[] ags = bean.getTargetedAgendas();

		boolean online = bean.isOnline();
		// The bean's chair flag is what these rules call moderator.
		boolean moderator = bean.isChair();
		short editorAddress = (ags != null && ags.length == 1 ?
							   ags[0].getEditor() : Short.MIN_VALUE + 1);
		boolean editor = (editorAddress != Short.MIN_VALUE + 1) &&
			bean.isMe(editorAddress);
		boolean active = (ags != null && ags.length == 1 &&
						  library.isActiveAgenda(ags[0]));
		// Protected hides save and print in the editor view unless the current user is the editor.
		boolean protect = bean.isProtected();

		// A view value outside the three constants matches no case, so visibility stays as it was,
		// but the repaint and revalidate below still run.
		switch (view) {
		// The library view offers open, delete, rename and view; new appears only offline and the
		// activate toggle only online.
		case VIEW_LIBRARY:
			viewerButton.setVisible(false);
			toolBarButton.setVisible(false);
			manageToolsSeparator.setVisible(false);
			newAgendaButton.setVisible(!online);
			openAgendaButton.setVisible(true);
			saveAgendaButton.setVisible(false);
			printAgendaButton.setVisible(false);
			deleteAgendaButton.setVisible(true);
			renameAgendaButton.setVisible(true);
			closeAgendaButton.setVisible(false);
			editToolsSeparator.setVisible(false);
			addFileButton.setVisible(false);
			addTopicButton.setVisible(false);
			addActionButton.setVisible(false);
			addTextButton.setVisible(false);
			removeItemButton.setVisible(false);
			saveFileButton.setVisible(false);
			moveToolsSeparator.setVisible(false);
			moveItemUpButton.setVisible(false);
			moveItemDownButton.setVisible(false);
			moveItemLeftButton.setVisible(false);
			moveItemRightButton.setVisible(false);
			actionToolsSeparator.setVisible(true);
			viewAgendaButton.setVisible(true);
			activeAgendaButton.setVisible(online);
			editAgendaButton.setVisible(false);
			previousItemButton.setVisible(false);
			nextItemButton.setVisible(false);
			break;

		// Offline, the editor view shows the full set of edit and move tools. Online, those tools
		// are hidden, and the chair instead gets the controller switch and the activate, control
		// and navigation buttons. Example: online and not chair shows only save, print and nothing
		// chair-only.
		case VIEW_EDITOR:
			viewerButton.setVisible(false);
			toolBarButton.setVisible(online && moderator);
			manageToolsSeparator.setVisible(online && moderator);
			newAgendaButton.setVisible(!online);
			openAgendaButton.setVisible(!online);
			// Shown when the agenda is unprotected or when the current user is its editor.
			saveAgendaButton.setVisible(!protect || editor);
			printAgendaButton.setVisible(!protect || editor);
			deleteAgendaButton.setVisible(false);
			renameAgendaButton.setVisible(false);
			// Close and its separator appear offline, or online for the chair.
			closeAgendaButton.setVisible(!online || moderator);
			editToolsSeparator.setVisible(!online || moderator);
			addFileButton.setVisible(!online);
			addTopicButton.setVisible(!online);
			addActionButton.setVisible(!online);
			addTextButton.setVisible(!online);
			removeItemButton.setVisible(!online);
			// Saving files stays available to the chair online, unlike the other edit tools.
			saveFileButton.setVisible(!online || moderator);
			moveToolsSeparator.setVisible(!online);
			moveItemUpButton.setVisible(!online);
			moveItemDownButton.setVisible(!online);
			moveItemLeftButton.setVisible(!online);
			moveItemRightButton.setVisible(!online);
			actionToolsSeparator.setVisible(online && moderator);
			viewAgendaButton.setVisible(false);
			activeAgendaButton.setVisible(online && moderator);
			editAgendaButton.setVisible(online && moderator);
			previousItemButton.setVisible(online && moderator);
			nextItemButton.setVisible(online && moderator);
			break;

		// The controller view keeps only the switch back to the editor, new and open while
		// offline, and the chair's session controls while online.
		case VIEW_CONTROLLER:
			viewerButton.setVisible(true);
			toolBarButton.setVisible(false);
			manageToolsSeparator.setVisible(true);
			newAgendaButton.setVisible(!online);
			openAgendaButton.setVisible(!online);
			saveAgendaButton.setVisible(false);
			printAgendaButton.setVisible(false);
			deleteAgendaButton.setVisible(false);
			renameAgendaButton.setVisible(false);
			closeAgendaButton.setVisible(false);
			editToolsSeparator.setVisible(false);
			addFileButton.setVisible(false);
			addTopicButton.setVisible(false);
			addActionButton.setVisible(false);
			addTextButton.setVisible(false);
			removeItemButton.setVisible(false);
			saveFileButton.setVisible(false);
			moveToolsSeparator.setVisible(false);
			moveItemUpButton.setVisible(false);
			moveItemDownButton.setVisible(false);
			moveItemLeftButton.setVisible(false);
			moveItemRightButton.setVisible(false);
			actionToolsSeparator.setVisible(false);
			viewAgendaButton.setVisible(false);
			activeAgendaButton.setVisible(online && moderator);
			editAgendaButton.setVisible(online && moderator);
			previousItemButton.setVisible(online && moderator);
			nextItemButton.setVisible(online && moderator);
			break;
		}

		// Revalidate is needed because hiding or showing buttons changes the tool bar's layout,
		// and repaint alone would not move the remaining buttons.
		repaint();
		revalidate();
	}

	/**
	 * Selected state and tool tips depend only on the single targeted agenda, so this runs on
	 * target, editor and activation changes but not on item changes.
	 */
	private void updateButtonsSelected()
	{
		Agenda[] ags = bean.getTargetedAgendas();
		short editorAddress = (ags != null && ags.length == 1 ?
							   ags[0].getEditor() : Short.MIN_VALUE + 1);
		boolean editor = (editorAddress != Short.MIN_VALUE + 1) &&
			bean.isMe(editorAddress);
		boolean active = (ags != null && ags.length == 1 &&
						  library.isActiveAgenda(ags[0]));

		// With zero or several targets, both toggles show as unselected.
		activeAgendaButton.setSelected(active);
		editAgendaButton.setSelected(editor);

		// The tool tip names the action the next click will take: deactivate while active,
		// activate otherwise.
		String tip = (active ?
					  i18n.getString(StringsProperties.AGENDATOOLBAR_DEACTIVATEAGENDATIP) :
					  i18n.getString(StringsProperties.AGENDATOOLBAR_ACTIVATEAGENDATIP));
		activeAgendaButton.setToolTipText(tip);

		// Likewise release while the current user holds control, request otherwise.
		tip = (editor ?
			   i18n.getString(StringsProperties.AGENDATOOLBAR_RELEASECONTROLAGENDATIP) :
			   i18n.getString(StringsProperties.AGENDATOOLBAR_REQUESTCONTROLAGENDATIP));
		editAgendaButton.setToolTipText(tip);
	}

	/**
	 * Sends each watched property to the updates that read it; for example a change of targeted
	 * items reruns only the enabled state, because selected state and visibility do not read
	 * items.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();

		// Protection affects only visibility, through the save and print rules in the editor view.
		if (prop.equals("agenda.protected")) {
			updateButtonsVisible();
		} else if (prop.equals("targetedAgendas")) {
			updateButtonsEnabled();
			updateButtonsSelected();
		} else if (prop.equals("targetedItems")) {
			updateButtonsEnabled();
		} else if (prop.equals("moderator")) {
			updateButtonsVisible();
		}
	}

	/**
	 * Content, item and timer events do not affect any button state, so these handlers do nothing.
	 */
	public void agendaPropertyChanged(AgendaEvent e)
	{
	}

	public void itemAdded(AgendaEvent e)
	{
	}

	public void itemRemoved(AgendaEvent e)
	{
	}

	public void itemPropertyChanged(AgendaEvent e)
	{
	}

	public void timerStarted(AgendaEvent e)
	{
	}

	public void timerStopped(AgendaEvent e)
	{
	}

	/**
	 * A change of editor affects all three updates, since visibility, enabled state and selected
	 * state all read the editor.
	 */
	public void editorChanged(AgendaEvent e)
	{
		updateButtonsVisible();
		updateButtonsEnabled();
		updateButtonsSelected();
	}

	/**
	 * Transfers feed the uploading flag, which only affects enabled state.
	 */
	public void transferAdded(AgendaEvent e)
	{
		updateButtonsEnabled();
	}

	public void transferRemoved(AgendaEvent e)
	{
		updateButtonsEnabled();
	}

	/**
	 * Activation changes both the enabled navigation and activate buttons and the selected state
	 * of the activate toggle.
	 */
	public void agendaActivated(AgendaLibraryEvent e)
	{
		updateButtonsEnabled();
		updateButtonsSelected();
	}

	public void agendaDeactivated(AgendaLibraryEvent e)
	{
		updateButtonsEnabled();
		updateButtonsSelected();
	}

	public void agendaAdded(AgendaLibraryEvent e)
	{
		// Subscribes to the new agenda so that its editor and transfer events reach this tool bar.
		e.getAgenda().addAgendaListener(this);
		updateButtonsEnabled();
	}

	public void agendaRemoved(AgendaLibraryEvent e)
	{
		// Unsubscribes, so that a removed agenda no longer triggers updates here.
		e.getAgenda().removeAgendaListener(this);
		updateButtonsEnabled();
	}

	/**
	 * Autoloading has no effect on the tool bar.
	 */
	public void agendaAutoloaded(AgendaLibraryEvent e)
	{
	}

	public void onAddClient(ClientEvent e)
	{
		// Events about other clients are ignored; only the local client's arrival refreshes the
		// online-dependent visibility and enabled states.
		if (e.isMe()) {
			updateButtonsVisible();
			updateButtonsEnabled();
		}
	}

	public void onRemoveClient(ClientEvent e)
	{
		// Same filter as onAddClient, applied to the local client's removal.
		if (e.isMe()) {
			updateButtonsVisible();
			updateButtonsEnabled();
		}
	}

	//========================================================================

	private static class ToolBarMenuButton extends CMenuButton
	{
		/**
		 * Menu button styled like the tool bar buttons, with text centered under the icon and
		 * rollover highlighting installed.
		 */
		public ToolBarMenuButton(Icon icon)
		{
			super(icon);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			RollOverBehavior.install(this);
		}
	}

	/**
	 * A non-static inner class, so each item can reach the enclosing tool bar's bean; every item
	 * listens to its own clicks.
	 */
	private class AddActionMenuItem extends JMenuItem implements ActionListener
	{
		private ActionInfo action;

		public AddActionMenuItem(ActionInfo action)
		{
			super(action.getDisplayName());
			this.action = action;
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Adds the action described by this item's ActionInfo through its command interface.
			bean.doAddAction(action.getCommandInterface());
		}
	}
}
