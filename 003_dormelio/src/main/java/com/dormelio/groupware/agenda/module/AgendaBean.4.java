package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CFrame;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.SwingRunnerSupport;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

class AgendaBean extends ApplicationBean implements
		ChannelListener, ChannelDataListener, ChairListener,
		PropertyChangeListener
{
	/** The module this bean represents. */
	private AgendaModule				module;

	/** Standard internationalization support. */
	private I18n						i18n;

	/** The currently selected view. */
	private int							view;

	/** The top-level toolbar panel. */
	private ToolBar						toolBar;

	/** The panel that changes to show the library. */
	private LibraryPanel				libraryPanel;

	/** The panel that changes to show the editor. */
	private EditorPanel					editorPanel;

	/** Set true during a call to updateWindowTitle() for reentrance check. */
	private boolean						settingWindowTitle;

	/**
	 * This nested class contains a structure describing the item that would be
	 * the parent to a newly inserted or moved item, and with what index.
	 */
	private static class InsertionLocation
	{
		/**
		 * The defaults describe a location that has not been filled in: no parent, index -1, no
		 * node losing children.
		 */
		public AgendaNode parent = null;
		public int index = -1;
		public AgendaNode nodeLosingChildren = null;
		public int firstReparentedChildIndex = 0;
	};

	/** Moves the selected items up one position. */
	void doMoveItemUp()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			// Items are taken from the front of the list; doMoveItemDown takes them from the back.
			// A failed move ends the loop rather than skipping the item, so the remaining items
			// are left where they are.
			AgendaItem it = (AgendaItem)list.remove(0);
			if (it instanceof AgendaFile)
			{
				AgendaFile file = (AgendaFile)it;
				AgendaFile prev = ag.getFileBefore(file);
				if (prev != null)
				{
					InsertionLocation loc = getPrecedingLocation(ag, file, prev);
					if (addItem(ag, file, loc))
						continue;
				}
			}
			else if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// The second argument is true only for actions, the same flag doMoveItemDown
				// passes as intoCompound.
				AgendaNode prev = ag.getNodeBefore(node, (node instanceof AgendaAction));
				if (prev != null)
				{
					InsertionLocation loc = getPrecedingLocation(ag, node, prev);
					if (addItem(ag, node, loc))
						continue;
				}
			}
			else
			{
				// Items that are neither files nor nodes are skipped without stopping the loop.
				continue;
			}

			// if the item can't be moved, then stop the loop
			break;
		}
	}

	/** Moves the selected items down one position. */
	void doMoveItemDown()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			// Items are taken from the end of the list, the reverse of doMoveItemUp. If an item
			// cannot be moved, the loop stops and the items still in the list keep their places.
			AgendaItem it = (AgendaItem)list.remove(list.size() - 1);
			if (it instanceof AgendaFile)
			{
				AgendaFile file = (AgendaFile)it;
				AgendaFile next = ag.getFileAfter(file);
				if (next != null)
				{
					InsertionLocation loc = getFollowingLocation(ag, file, next);
					if (addItem(ag, file, loc))
						continue;
				}
			}
			else if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				boolean intoCompound = (node instanceof AgendaAction);
				AgendaNode next = ag.getNodeAfter(node, intoCompound);
				// Skip the node's own descendants; otherwise the node would be placed after one of
				// its own children.
				while ((next != null) && node.isAncestorOf(next))
				{
					next = ag.getNodeAfter(next, intoCompound);
				}
				if (next != null)
				{
					InsertionLocation loc = getFollowingLocation(ag, node, next);
					if (addItem(ag, node, loc))
						continue;
				}
			}
			else
			{
				continue;
			}

			// if the item can't be moved, then stop the loop
			break;
		}
	}

	/** Moves the selected items left by one level of indentation. */
	void doMoveItemLeft()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			AgendaItem it = (AgendaItem)list.remove(list.size() - 1);
			if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// A null location means this node has nothing to do and the loop goes on; only a
				// failed addItem stops it.
				InsertionLocation loc = getDemotedLocation(ag, node);
				if ((loc != null) && !addItem(ag, node, loc))
					break;
			}
		}
	}

	/** Moves the selected items right by one level of indentation. */
	void doMoveItemRight()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			AgendaItem it = (AgendaItem)list.remove(0);
			if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// As in doMoveItemLeft, a null location skips the node and a failed addItem ends
				// the loop.
				InsertionLocation loc = getPromotedLocation(ag, node);
				if ((loc != null) && !addItem(ag, node, loc))
					break;
			}
		}
	}

	/**
	 * Filters a list of items to remove items that are descendants of an item
	 * earlier in the list (so that doing an operation on all the items doesn't
	 * affect the descendants twice).
	 *
	 * @param items The items to filter.
	 *
	 * @return The list of items with their descendents removed.
	 */
	static List pruneDescendants(AgendaItem[] items)
	{
		// Input order is kept. A node is dropped only if an item already kept is its ancestor, so
		// a descendant listed before its ancestor survives. Non-node items are never dropped, and
		// an empty array gives an empty list.
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++)
		{
			AgendaItem it = items[i];
			boolean descendant = false;
			if (it instanceof AgendaNode)
			{
				for (Iterator itr = list.iterator(); itr.hasNext();)
				{
					AgendaItem p = (AgendaItem)itr.next();
					if ((p instanceof AgendaNode) &&
							((AgendaNode)p).isAncestorOf((AgendaNode)it))
					{
						descendant = true;
						break;
					}
				}
			}
			if (!descendant)
			{
				list.add(it);
			}
		}
		return list;
	}

	/**
	 * Sets the current node to the previous node in forward progression order.
	 * In the process, it sends a message asking to record the change in the
	 * agenda state, if this client is the agenda's editor.
	 */
	void doPreviousNode()
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaNode prev = ag.getPreviousNode(false);
		try
		{

			// Only the agenda's editor sends anything; other clients and offline use change
			// nothing here.
			if (client.isConnected() && isMe(ag.getEditor()))
			{
				// With no previous node, -1 is sent as the current item id.
				int id = (prev != null) ? prev.getID() : -1;
				sendChangeAgendaMessage(ag, "currentitem",
						String.valueOf(id));

				// If configured to do so, execute the previous node.
				String prefix = module.getPrefix();
				Preferences prefs = module.getPreferences();
				if (AgendaPreferences.isProgressingBackwardExecutesNodes(prefix,
						prefs))
				{

					// First, mark the node as covered, if it isn't already.
					if (prev != null)
					{
						if (!prev.isCovered())
						{
							// A topic with children is not marked covered directly; only leaf
							// topics and non-topics are.
							if (!(prev instanceof AgendaTopic)
									|| (((AgendaTopic)prev).getNodeCount() == 0))
							{
								sendChangeItemMessage(ag, prev,
										"covered", "true");
							}
						}

						// Then execute the action, if it is one.
						if (prev instanceof AgendaAction)
						{
							// The action runs later on the Swing queue, after the messages above
							// have been sent.
							SwingRunnerSupport.invokeLater(new ExecutableTask(
									module, i18n, ag, (AgendaAction)prev,
									AgendaPreferences.isSuppressActionErrors(
											prefix, prefs)));
						}
					}
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_PREVIOUSNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_PREVIOUSNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the current node to the next node in forward progression order. In
	 * the process, it sends a message asking to record the change in the agenda
	 * state, if this client is the agenda's editor.
	 */
	void doNextNode()
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaNode next = ag.getNextNode(false);
		try
		{

			if (client.isConnected() && isMe(ag.getEditor()))
			{
				int id = (next != null) ? next.getID() : -1;
				sendChangeAgendaMessage(ag, "currentitem",
						String.valueOf(id));
				AgendaNode rnode = ag.getRunningNode();
				if (rnode != null)
				{
					// The running timer keeps going if the new node lies inside the running node;
					// otherwise it is stopped.
					if ((next == null) || !rnode.isAncestorOf(next))
					{
						sendStopTimerMessage(ag, rnode);
					}
				}

				if (next != null)
				{

					// First, mark the node as covered, if it isn't already.
					if (!next.isCovered())
					{
						if (!(next instanceof AgendaTopic)
								|| (((AgendaTopic)next).getNodeCount() == 0))
						{
							sendChangeItemMessage(ag, next,
									"covered", "true");
						}
					}

					// Then start the timer, if automatic tracking was chosen.
					if (ag.isTimeTrackingAutomatic())
					{
						// No timer is started for a zero duration, or when the running node
						// already encloses the new node and its timer is still going.
						if ((next.getDuration() != 0)
								&& ((rnode == null) || !rnode.isAncestorOf(next)))
						{
							sendStartTimerMessage(ag, next);
						}
					}

					// Then, execute the action, if it is one.
					if (next instanceof AgendaAction)
					{
						String prefix = module.getPrefix();
						Preferences prefs = module.getPreferences();
						SwingRunnerSupport.invokeLater(new ExecutableTask(
								module, i18n, ag, (AgendaAction)next,
								AgendaPreferences.isSuppressActionErrors(prefix,
										prefs)));
					}
				}
				else
				{
					// The dialog closes on its own after a timeout of 30.
					ModalDialog.showMessageDialogTimeout(
							30, this, i18n
							.getString(StringsProperties.AGENDABEAN_NEXTNODEENDREACHEDMESSAGE), i18n
							.getString(StringsProperties.AGENDABEAN_NEXTNODEENDREACHEDTITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_NEXTNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_NEXTNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the current node to the given node. In the process, it sends a
	 * message asking to record the change in the agenda state. Whether the node
	 * is also executed depends on the corresponding preference setting.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that is to be made current by the editor of the
	 *        given agenda.
	 */
	void doCurrentNode(Agenda agenda, AgendaNode node)
	{
		String prefix = module.getPrefix();
		Preferences prefs = module.getPreferences();
		boolean execute = AgendaPreferences.isProgressingRandomlyExecutesNodes(
				prefix, prefs);
		makeNodeCurrent(agenda, node, execute);
	}

	/**
	 * Sets the current node to the given node. In the process, it sends a
	 * message asking to record the change in the agenda state.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that is to be made current by the editor of the
	 *        given agenda.
	 * @param execute True if the execution of the node should be carried out.
	 *        False otherwise.
	 */
	private void makeNodeCurrent(Agenda agenda, AgendaNode node,
			boolean execute)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		try
		{

			// Note that this is not limited to editors of the agenda!
			if (client.isConnected())
			{
				// A null node sends -1, and no covering, timer or execution follows.
				int id = (node != null) ? node.getID() : -1;
				sendChangeAgendaMessage(agenda, "currentitem",
						String.valueOf(id));
				AgendaNode rnode = agenda.getRunningNode();
				if (rnode != null)
				{
					// The running node's timer is stopped unless the new node lies inside it, as
					// in doNextNode.
					if ((node == null) || !rnode.isAncestorOf(node))
					{
						sendStopTimerMessage(agenda, rnode);
					}
				}

				// If configured to do so, execute the node.
				if (execute && (node != null))
				{

					// First, mark the node as covered, if it isn't already.
					if (!node.isCovered())
					{
						if (!(node instanceof AgendaTopic)
								|| (((AgendaTopic)node).getNodeCount() == 0))
						{
							sendChangeItemMessage(agenda, node,
									"covered", "true");
						}
					}

					// Then start the timer, if automatic tracking was chosen.
					if (agenda.isTimeTrackingAutomatic())
					{
						if ((node.getDuration() != 0)
								&& ((rnode == null) || !rnode.isAncestorOf(node)))
						{
							sendStartTimerMessage(agenda, node);
						}
					}

					// Then, execute the action, if it is one.
					if (node instanceof AgendaAction)
					{
						String prefix = module.getPrefix();
						Preferences prefs = module.getPreferences();
						SwingRunnerSupport.invokeLater(new ExecutableTask(
								module, i18n, agenda, (AgendaAction)node,
								AgendaPreferences.isSuppressActionErrors(prefix,
										prefs)));
					}
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_CURRENTNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_CURRENTNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Performs an execution of a given node as a result of a node click by the
	 * user. The behavior also depends on the corresponding preference setting.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that was clicked by the user.
	 */
	void doNodeClick(Agenda agenda, AgendaNode node)
	{
		String prefix = module.getPrefix();
		Preferences prefs = module.getPreferences();
		if (AgendaPreferences.isClickingNodeMarksAsCurrent(prefix, prefs))
		{
			// When clicking marks a node as current, the node is always executed, whatever the
			// random-progression preference says.
			makeNodeCurrent(agenda, node, true);
		}
		else if (node instanceof AgendaAction)
		{
			clickAction(agenda, (AgendaAction)node);
		}
	}

	/**
	 * Executes an agenda action and sends a message marking it as covered.
	 *
	 * @param agenda the agenda that contains the given action.
	 * @param action The action that has been executed.
	 */
	private void clickAction(Agenda agenda, AgendaAction action)
	{
		try
		{
			String prefix = module.getPrefix();
			Preferences prefs = module.getPreferences();
			// The task is queued before the covered message is sent, so the action still runs if
			// that send throws.
			SwingRunnerSupport.invokeLater(new ExecutableTask(module, i18n,
					agenda, action, AgendaPreferences.isSuppressActionErrors(
							prefix, prefs)));
			sendChangeItemMessage(agenda, action, "covered", "true");

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the node's duration timer in an exclusively-running fashion. In the
	 * process, it sends the appropriate timer messages. No additional actions
	 * are performed by this operation.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node whose timer is to be toggled by the user.
	 */
	void doDurationClick(Agenda agenda, AgendaNode node)
	{
		try
		{
			if (client.isConnected())
			{
				AgendaNode rnode = agenda.getRunningNode();
				// Clicking the running node stops its timer. Clicking a node inside the running
				// node does nothing. Any other node stops the running timer, if there is one, and
				// starts its own.
				if (node == rnode)
				{
					sendStopTimerMessage(agenda, node);
				}
				else if ((rnode == null) || !rnode.isAncestorOf(node))
				{
					if (rnode != null)
					{
						sendStopTimerMessage(agenda, rnode);
					}
					sendStartTimerMessage(agenda, node);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_TIMERFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_TIMERFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Toggles an agenda item's covered state. When all items are toggled, an
	 * item whose covered state differs from the new state is changed to it;
	 * otherwise its children's covered states are changed to the new state. No
	 * additional actions are performed by this operation.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node whose covered state is to be toggled by the user.
	 * @param toggleAll True if the operation is to affect all nodes of the
	 *        given agenda.
	 */
	void doToggleCovered(Agenda agenda, AgendaNode node, boolean toggleAll)
	{
		try
		{
			if (client.isConnected())
			{

				// The new state comes from the clicked node and, with toggleAll, is applied to
				// every top-level node.
				boolean covered = !node.isCovered();

				if (toggleAll)
				{

					// Change the state of all items as needed.
					for (int i = 0; i < agenda.getNodeCount(); i++)
					{
						changeCovered(agenda, agenda.getNode(i), covered);
					}

				}
				else
				{
					String value = (covered) ? "true" : "false";
					sendChangeItemMessage(agenda, node, "covered",
							value);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Internal method to change the covered state of an item.
	 *
	 * @param agenda the agenda from which the node is taken.
	 * @param node The node whose state is to be changed.
	 * @param covered True if the node is to be marked as covered, false if it is
	 *        to be marked as not covered.
	 *
	 * @throws IOException if there is a problem with the I/O channel.
	 */
	private void changeCovered(Agenda agenda, AgendaNode node, boolean covered)
			throws IOException
	{
		// A node whose state differs is changed and its children are left as they are. A node that
		// already matches passes the change on to its children, recursively.
		if (node.isCovered() != covered)
		{
			String value = (covered) ? "true" : "false";
			sendChangeItemMessage(agenda, node, "covered", value);
		}
		else
		{

			// Get any child nodes.
			AgendaNode[] nodes = null;
			if (node instanceof AgendaTopic)
			{
				nodes = ((AgendaTopic)node).getNodes();
			}
			else if (node instanceof AgendaAction)
			{
				nodes = ((AgendaAction)node).getActions();
			}

			// If there are any, change their state as well.
			if (nodes != null)
			{
				for (int i = 0; i < nodes.length; i++)
				{
					changeCovered(agenda, nodes[i], covered);
				}
			}
		}
	}

	/**
	 * Sets the agenda viewability property. This property determines whether all
	 * the agendas in the meeting are viewable by only the chair, or by everyone
	 * in the meeting. Only the chair may change the viewability of agendas.
	 *
	 * @param viewableByEveryone True if the agenda is viewable by everyone on the
	 *        meeting. If false, then only the chair can view the agenda.
	 */
	void doViewability(boolean viewableByEveryone)
	{
		if (!isChair())
			return;

		// This local view holds the property value (2 everyone, 1 chair only, -1 when unset), not
		// the view field. The property is set only when it would change.
		byte view = clients.getProperty("agenda.viewability",
				(byte)-1);
		if (viewableByEveryone && (view != 2))
		{
			clients.setProperty("agenda.viewability",
					(byte)2);
		}
		else if (!viewableByEveryone && (view != 1))
		{
			clients.setProperty("agenda.viewability",
					(byte)1);
		}
	}

	/**
	 * Sets the agenda protection property. Only the chair may change it.
	 *
	 * @param protect True if the agenda is to be protected.
	 */
	void doProtected(boolean protect)
	{
		if (!isChair())
			return;

		// Written only when the value differs, so no redundant property change is sent.
		boolean pro = clients.getProperty("agenda.protected", false);
		if (protect != pro)
		{
			clients.setProperty("agenda.protected", new Boolean(
					protect));
		}
	}

	/**
	 * Sets the time tracking state of the currently selected agenda. When
	 * connected, it sends the change as an agenda message.
	 *
	 * @param automatic True if time tracking is to be set to automatic. False if
	 *        it is to be manual.
	 */
	void doTimeTracking(boolean automatic)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't his agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		// Exactly one agenda must be targeted.
		if ((ags == null) || (ags.length != 1))
			return;
		// The editor is compared with this client's address by reference.
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				sendChangeAgendaMessage(ags[0],
						"autotimetracking", (automatic)
						? "true"
						: "false");
			}
			else
			{
				// Offline, the agenda is changed directly instead of through a message.
				ags[0].setTimeTrackingAutomatic(automatic);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDATIMETRACKINGFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDATIMETRACKINGFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the label type of the currently selected agenda. When connected, it
	 * sends the change as an agenda message.
	 *
	 * @param labelType The new label type of the agenda.
	 */
	void doSetLabelType(int labelType)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't their agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		if ((ags == null) || (ags.length != 1))
			return;
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				String type;
				// Values 1 to 6 map to label names; any other value is sent as "none".
				switch (labelType)
				{
					case 1:
						type = "leader";
						break;
					case 2:
						type = "bullet";
						break;
					case 3:
						type = "number";
						break;
					case 4:
						type = "legal";
						break;
					case 5:
						type = "lowercaseletter";
						break;
					case 6:
						type = "uppercaseletter";
						break;
					default:
						type = "none";
						break;
				}
				sendChangeAgendaMessage(ags[0], "labeltype", type);
			}
			else
			{
				// Offline, the int is passed on unmapped.
				ags[0].setLabelType(labelType);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDALABELTYPEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDALABELTYPEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the icon visibility property of the currently selected agenda. When
	 * connected, it sends the change as an agenda message.
	 *
	 * @param visible True if the agenda's icons are to be shown. False if they
	 *        are not.
	 */
	void doShowIcons(boolean visible)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't their agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		if ((ags == null) || (ags.length != 1))
			return;
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				sendChangeAgendaMessage(ags[0], "showicons",
						(visible)
						? "true"
						: "false");
			}
			else
			{
				ags[0].setShowingIcons(visible);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDASHOWICONSFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDASHOWICONSFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	//-------------------------------------------------------------------------
	// Methods to update some container's properties
	//-------------------------------------------------------------------------

	/**
	 * Updates the window title to match the current view.
	 */
	void updateWindowTitle()
	{
		// The flag makes a nested call during setTitle return at once.
		if (settingWindowTitle)
			return;
		settingWindowTitle = true;

		String title = null;
		if (libraryPanel.isVisible())
		{
			title = i18n.getString(StringsProperties.AGENDABEAN_LIBRARYWINDOWTITLE);
		}
		else if (toolBar.getView() != 3)
		{
			title = i18n.getString(StringsProperties.AGENDABEAN_AGENDAWINDOWTITLE);
			Agenda ag = editorPanel.getAgenda();
			if (ag != null)
				title += " - " + ag.getName();
		}
		else
		{
			// In view 3 only the agenda name is used; with no agenda the title stays null and the
			// window keeps its old title.
			Agenda ag = editorPanel.getAgenda();
			if (ag != null)
				title = ag.getName();
		}

		if (title != null)
		{
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof JDialog)
			{
				((JDialog)w).setTitle(title);
			}
			else if (w instanceof JFrame)
			{
				((JFrame)w).setTitle(title);
			}
		}

		settingWindowTitle = false;
	}

	/**
	 * Updates the 'windowModified' property to match the agenda's modification
	 * state.
	 */
	void updateWindowModified()
	{
		// Connected clients never update the modified marker.
		if (client.isConnected())
			return;

		boolean mod = false;
		// View 1 always reports unmodified.
		if (view != 1)
		{
			Agenda ag = editorPanel.getAgenda();
			mod = (ag != null) && ag.isModified();
		}

		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof CDialog)
		{
			((CDialog)w).setModified(mod);
		}
		else if (w instanceof CFrame)
		{
			((CFrame)w).setModified(mod);
		}
		else if (w instanceof RootPaneContainer)
		{
			// For other Swing windows the state is set as the root pane's "windowModified" client
			// property.
			JRootPane root = ((RootPaneContainer)w).getRootPane();
			root.putClientProperty("windowModified",
					(mod) ? Boolean.TRUE : Boolean.FALSE);
		}
	}

}
