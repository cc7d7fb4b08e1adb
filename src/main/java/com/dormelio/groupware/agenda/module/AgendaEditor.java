/*
 * Shows an agenda's nodes as a flat Swing list with one row per node. rebuild walks the agenda
 * tree depth-first into NodeListModel's rows, and NodeRenderer paints each row from the editor's
 * shared fields: mode, fonts, colors, indent, expanded actions and validator. The AgendaAdapter
 * that setAgenda registers either reruns rebuild or fires a contents change when the agenda
 * changes, moving most of that work onto the event thread. It also starts and stops a one-second
 * repaint timer along with the agenda's timer. Left clicks go through rowClicked, which maps the x
 * offset in a row onto the same column layout the renderer paints, then toggles an expander or
 * calls one of four listener methods.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.event.AgendaAdapter;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.module.event.AgendaEditorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaEditorListener;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The agenda outline: one row per node of an agenda, indented by depth. The mode decides
 * what the outline offers: 1 shows the agenda, 2 tracks the running agenda (the covered
 * box, the current node column, the node and its duration can be clicked and are reported
 * to AgendaEditorListeners), 3 edits it (rows are selected, the sub-actions of compound
 * actions are shown and the validator's problems are tinted). In the other modes a chair
 * can open a compound action to see its sub-actions. Rows are labelled after the agenda's
 * label type (none, leader, bullet, number, legal, lower or upper case letters), show the
 * item's icon if the agenda shows icons, and the duration (or the time left of the running
 * node) on the right.
 */
class AgendaEditor extends JList
{
	/** Supplies the icon of an item. */
	interface IconProvider
	{
		/**
		 * May return null, in which case the renderer draws no icon and leaves no gap for one.
		 */
		Icon getIcon(AgendaItem item);
	}

	/**
	 * Width of the column holding the covered box or the expander triangle; the label starts right
	 * after it.
	 */
	private static final int STATUS_WIDTH = 18;
	/**
	 * Width of the leftmost column, where the current node arrow is painted and where a click
	 * reports currentIndicatorMoved.
	 */
	private static final int CURRENT_WIDTH = 14;
	/**
	 * Space after the label and after the icon, and the padding on each side of the duration.
	 */
	private static final int GAP = 4;

	private IconProvider iconProvider;
	private NodeListModel model = new NodeListModel();
	private Agenda agenda;
	/**
	 * True only while agendaListener is registered on agenda. setPrintedAgenda sets it false, so
	 * setAgenda and setValidator do not try to remove listeners that were never added.
	 */
	private boolean listening;
	private int mode = 1;
	private Color coveredNodeColor = Color.GRAY;
	private Color actionHyperlinkColor = Color.BLUE;
	private Color problemColor = Color.RED;
	/**
	 * Row tint for problem rows. setProblemColor rebuilds it from the chosen color and alpha; the
	 * default is red at alpha 64.
	 */
	private Color transparentProblemColor = new Color(255, 0, 0, 64);
	private Font topicFont;
	private Font actionFont;
	private Font textFont;
	private Icon coveredNodeIcon = new CheckIcon();
	private Icon currentNodeIcon = new ArrowIcon();
	private int indentSize = 16;
	private boolean durationVisible = true;
	private boolean actionExpandable;
	/**
	 * Compound actions whose sub-actions are listed outside edit mode. addRows reads it,
	 * rowClicked toggles entries, and setAgenda and turning off actionExpandable clear it.
	 */
	private HashSet expandedActions = new HashSet();
	private AgendaValidator validator;
	private ArrayList listeners = new ArrayList();
	/**
	 * Repaints every second while the agenda's timer runs, so the running node's time left counts
	 * down on screen.
	 */
	private Timer ticker;

	/**
	 * Keeps the rows in step with the agenda. Added and removed items rebuild the row list, while
	 * property changes only fire a contents change so that JList measures the row heights again.
	 */
	private AgendaAdapter agendaListener = new AgendaAdapter()
	{
		public void itemAdded(final AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					rebuild();
					// After the rebuild, a newly added node that is shown is added to the
					// selection; the selection that rebuild kept stays as it was.
					AgendaItem it = e.getItem();
					if(it instanceof AgendaNode)
					{
						int row = model.indexOf(it);
						if(row != -1)
							addSelectionInterval(row, row);
					}
				}
			});
		}

		public void itemRemoved(AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					rebuild();
				}
			});
		}

		public void itemPropertyChanged(AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					model.changed();
				}
			});
		}

		public void agendaPropertyChanged(AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					model.changed();
				}
			});
		}

		public void editorChanged(AgendaEvent e)
		{
			// Repaints only, with no change to the rows, so nothing here has to wait for the event
			// thread.
			repaint();
		}

		public void timerStarted(AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					ticker.start();
					repaint();
				}
			});
		}

		public void timerStopped(AgendaEvent e)
		{
			onEventThread(new Runnable()
			{
				public void run()
				{
					ticker.stop();
					repaint();
				}
			});
		}
	};

	private AgendaValidatorListener validatorListener = new AgendaValidatorListener()
	{
		public void problemFound(AgendaValidatorEvent e)
		{
			repaint();
		}

		public void problemResolved(AgendaValidatorEvent e)
		{
			repaint();
		}
	};

	/**
	 * Derives the three node fonts from the list's font at construction: bold for topics, plain
	 * for actions, italic for texts. The setters fall back the same way when given null.
	 */
	AgendaEditor(IconProvider iconProvider)
	{
		this.iconProvider = iconProvider;
		setModel(model);
		setCellRenderer(new NodeRenderer());
		Font f = getFont();
		topicFont = f.deriveFont(Font.BOLD);
		actionFont = f;
		textFont = f.deriveFont(Font.ITALIC);
		// The timer only triggers repaints; the time-left text itself is read from the agenda when
		// each row is painted.
		ticker = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				repaint();
			}
		});
		// Only left clicks reach rowClicked; selection by mouse is left to JList.
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(SwingUtilities.isLeftMouseButton(e))
					rowClicked(e);
			}
		});
	}

	/**
	 * Runs r at once when already on the event thread, otherwise queues it there. This keeps model
	 * and selection changes from agenda callbacks on the Swing thread.
	 */
	private static void onEventThread(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	// Agenda
	// ==========================================================================

	Agenda getAgenda()
	{
		return agenda;
	}

	/**
	 * Shows the agenda and follows its changes.
	 *
	 * @param agenda the agenda, or null for none
	 */
	synchronized void setAgenda(Agenda agenda)
	{
		// Unregisters from the previous agenda only if setAgenda registered on it; an agenda shown
		// through setPrintedAgenda has nothing to remove.
		if(this.agenda != null && listening)
		{
			this.agenda.removeAgendaListener(agendaListener);
			if(validator != null)
				validator.removeAgendaValidatorListener(this.agenda, validatorListener);
		}
		this.agenda = agenda;
		listening = agenda != null;
		// Expanded actions and the selection refer to the old agenda's nodes, so both are dropped
		// before the new rows are built.
		expandedActions.clear();
		clearSelection();
		if(agenda != null)
		{
			agenda.addAgendaListener(agendaListener);
			if(validator != null)
				validator.addAgendaValidatorListener(agenda, validatorListener);
			// A running node means the agenda is already timing, so the ticker starts here instead
			// of waiting for a timerStarted callback.
			if(agenda.getRunningNode() != null)
				ticker.start();
		}
		else
			ticker.stop();
		rebuild();
	}

	/**
	 * Shows the agenda for printing, without following its changes.
	 *
	 * @param agenda the agenda
	 */
	void setPrintedAgenda(Agenda agenda)
	{
		// Swaps the agenda without registering the agenda or validator listeners. Expanded actions
		// are kept, and so is any selected node that rebuild still finds among the rows.
		this.agenda = agenda;
		listening = false;
		rebuild();
	}

	/**
	 * Sets the validator whose problems are tinted, or null for none.
	 */
	synchronized void setValidator(AgendaValidator validator)
	{
		// The validator listener is registered per agenda, so it is moved only while a followed
		// agenda is shown; setAgenda registers it for agendas shown later.
		if(this.validator != null && agenda != null && listening)
			this.validator.removeAgendaValidatorListener(agenda, validatorListener);
		this.validator = validator;
		if(validator != null && agenda != null && listening)
			validator.addAgendaValidatorListener(agenda, validatorListener);
		repaint();
	}

	/**
	 * @return the selected nodes in row order, an empty array if none
	 */
	AgendaNode[] getSelectedNodes()
	{
		// Every row holds an AgendaNode, so copying the selected values into an AgendaNode array
		// always succeeds.
		List l = getSelectedValuesList();
		return (AgendaNode[])l.toArray(new AgendaNode[0]);
	}

	/**
	 * @return the node under the pointer while something is dragged over the outline,
	 * or null
	 */
	AgendaNode getDragHoveredNode()
	{
		// JList sets a drop location only during a drag over the list. Its index is range-checked
		// because a drop location can point just past the last row.
		JList.DropLocation loc = getDropLocation();
		if(loc == null)
			return null;
		int row = loc.getIndex();
		if(row < 0 || row >= model.getSize())
			return null;
		return (AgendaNode)model.getElementAt(row);
	}

	/**
	 * Unlike JList, gives -1 for a point below the last row.
	 */
	public int locationToIndex(Point location)
	{
		// super.locationToIndex gives the nearest row, so a point below the last row maps to it.
		// The bounds check turns that into -1: with three 20-pixel rows and y = 75, JList gives
		// row 2, whose bounds span 40 to 59, so the result is -1. rowClicked relies on this to
		// ignore clicks in empty space.
		int row = super.locationToIndex(location);
		if(row != -1)
		{
			Rectangle b = getCellBounds(row, row);
			if(b == null || location.y < b.y || location.y >= b.y + b.height)
				return -1;
		}
		return row;
	}

	/**
	 * The list always takes the viewport's width, so the duration sits at the visible right edge
	 * and long text is clipped instead of scrolled.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	// Appearance
	// ==========================================================================

	int getMode()
	{
		return mode;
	}

	/**
	 * @param mode 1 to show, 2 to track, 3 to edit
	 */
	void setMode(int mode)
	{
		// The mode changes which rows addRows lists (all sub-actions in mode 3), so the rows are
		// rebuilt instead of only repainted.
		if(this.mode != mode)
		{
			this.mode = mode;
			rebuild();
		}
	}

	Color getCoveredNodeColor()
	{
		return coveredNodeColor;
	}

	/**
	 * Null is ignored and the current color is kept.
	 */
	void setCoveredNodeColor(Color c)
	{
		if(c != null)
		{
			coveredNodeColor = c;
			repaint();
		}
	}

	void setActionHyperlinkColor(Color c)
	{
		if(c != null)
		{
			actionHyperlinkColor = c;
			repaint();
		}
	}

	/**
	 * @param c the problem color, null leaves the old one
	 * @param alpha the opacity of the row tint, 0 to 255
	 */
	void setProblemColor(Color c, int alpha)
	{
		if(c != null)
		{
			problemColor = c;
			// Only the row tint takes the alpha; the border lines drawn above and below a problem
			// row use the opaque color.
			transparentProblemColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
			repaint();
		}
	}

	Font getTopicFont()
	{
		return topicFont;
	}

	/** A null font leaves the list's font with bold style. */
	void setTopicFont(Font f)
	{
		// model.changed makes JList measure the rows again, since the renderer's preferred height
		// depends on the node's font.
		topicFont = (f != null) ? f : getFont().deriveFont(Font.BOLD);
		model.changed();
	}

	Font getActionFont()
	{
		return actionFont;
	}

	void setActionFont(Font f)
	{
		actionFont = (f != null) ? f : getFont();
		model.changed();
	}

	Font getTextFont()
	{
		return textFont;
	}

	void setTextFont(Font f)
	{
		textFont = (f != null) ? f : getFont().deriveFont(Font.ITALIC);
		model.changed();
	}

	Icon getCoveredNodeIcon()
	{
		return coveredNodeIcon;
	}

	/**
	 * Null leaves out the check mark, but the empty box is still drawn.
	 */
	void setCoveredNodeIcon(Icon icon)
	{
		coveredNodeIcon = icon;
		repaint();
	}

	Icon getCurrentNodeIcon()
	{
		return currentNodeIcon;
	}

	/**
	 * Null leaves the current node column empty.
	 */
	void setCurrentNodeIcon(Icon icon)
	{
		currentNodeIcon = icon;
		repaint();
	}

	int getIndentSize()
	{
		return indentSize;
	}

	void setIndentSize(int indentSize)
	{
		// The indent moves where each row's text starts, so the row sizes are refreshed.
		this.indentSize = indentSize;
		model.changed();
	}

	boolean isDurationVisible()
	{
		return durationVisible;
	}

	void setDurationVisible(boolean durationVisible)
	{
		this.durationVisible = durationVisible;
		repaint();
	}

	/**
	 * @param actionExpandable true if compound actions can be opened outside editing
	 */
	void setActionExpandable(boolean actionExpandable)
	{
		// Turning expansion off also forgets the opened actions, so their sub-actions leave the
		// list in the rebuild.
		if(this.actionExpandable != actionExpandable)
		{
			this.actionExpandable = actionExpandable;
			if(!actionExpandable)
				expandedActions.clear();
			rebuild();
		}
	}

	// Listeners
	// ==========================================================================

	void addAgendaEditorListener(AgendaEditorListener l)
	{
		// Listeners are called in the order they were added; a listener added twice is called
		// twice.
		listeners.add(l);
	}

	void removeAgendaEditorListener(AgendaEditorListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Works out which part of a row was clicked. Only the tracking mode reports clicks;
	 * the expander of a compound action works in the modes other than editing.
	 */
	private void rowClicked(MouseEvent e)
	{
		// In edit mode a click only changes the selection, which JList handles itself, so nothing
		// is done here.
		int row = locationToIndex(e.getPoint());
		if(row == -1 || mode == 3)
			return;
		AgendaNode node = (AgendaNode)model.getElementAt(row);
		Rectangle b = getCellBounds(row, row);
		int x = e.getX() - b.x;
		// textX is where the label starts: the current column, one indent per ancestor, then the
		// status column. For example, depth 2 with indent 16 gives 14 + 18 + 32 = 64, so the
		// status column spans x 46 to 63, exactly where the renderer draws the box or triangle.
		int textX = CURRENT_WIDTH + STATUS_WIDTH + depth(node) * indentSize;

		if(isExpandable(node) && x >= textX - STATUS_WIDTH && x < textX)
		{
			// Set.remove returns false for a closed action, so this single call opens a closed
			// action or closes an open one.
			if(!expandedActions.remove(node))
				expandedActions.add(node);
			rebuild();
			return;
		}
		if(mode != 2)
			return;

		// Codes: 1 status box, 2 node text, 3 duration, 4 current node column. The tests run in
		// that priority, so on a narrow row the status column wins over the duration area. The
		// duration area is measured from the cell's right edge with durationWidth, the same width
		// the renderer reserves.
		int id;
		if(x < CURRENT_WIDTH)
			id = 4;
		else if(x >= textX - STATUS_WIDTH && x < textX)
			id = 1;
		else if(durationVisible && node.getDuration() != 0 &&
			x >= b.width - durationWidth(node))
			id = 3;
		else
			id = 2;

		AgendaEditorEvent ev = new AgendaEditorEvent(this, node, e.getModifiers());
		// Dispatching over a copy lets a listener add or remove listeners while it is being
		// called.
		Object[] ls = listeners.toArray();
		for(int i = 0; i < ls.length; i++)
		{
			AgendaEditorListener l = (AgendaEditorListener)ls[i];
			switch(id)
			{
				case 1:
					l.nodeStatusClicked(ev);
					break;
				case 2:
					l.nodeClicked(ev);
					break;
				case 3:
					l.nodeDurationClicked(ev);
					break;
				case 4:
					l.currentIndicatorMoved(ev);
					break;
			}
		}
	}

	// Rows
	// ==========================================================================

	private boolean isExpandable(AgendaNode node)
	{
		// Shared by the renderer and rowClicked, so the triangle is drawn exactly where clicks
		// toggle it. A compound action without sub-actions gets the covered box instead.
		return actionExpandable && mode != 3 && (node instanceof AgendaAction) &&
			((AgendaAction)node).isCompoundAction() && ((AgendaAction)node).getActionCount() != 0;
	}

	/**
	 * Lists the rows again, keeping the selected nodes that are still shown.
	 */
	private void rebuild()
	{
		// The selected nodes are read first, because the removal event fired by setRows drops the
		// selection indices.
		AgendaNode[] sel = getSelectedNodes();
		ArrayList rows = new ArrayList();
		if(agenda != null)
		{
			for(int i = 0; i < agenda.getNodeCount(); i++)
				addRows(rows, agenda.getNode(i));
		}
		// One selection event reports the kept nodes once the rows are in place.
		getSelectionModel().setValueIsAdjusting(true);
		// Before the rows are swapped, the selection model is marked as adjusting, so listeners
		// see one selection event for the kept nodes.
		model.setRows(rows);
		clearSelection();
		for(int i = 0; i < sel.length; i++)
		{
			// A node that is no longer listed, such as a sub-action of a closed action, drops out
			// of the selection.
			int row = rows.indexOf(sel[i]);
			if(row != -1)
				addSelectionInterval(row, row);
		}
		getSelectionModel().setValueIsAdjusting(false);
	}

	private void addRows(ArrayList rows, AgendaNode node)
	{
		// Preorder, with each node before its children, keeps the rows in outline order, so
		// depth() alone gives each row's indent. Topic children are always listed; sub-actions
		// only in edit mode or when their action is expanded.
		rows.add(node);
		if(node instanceof AgendaTopic)
		{
			AgendaTopic t = (AgendaTopic)node;
			for(int i = 0; i < t.getNodeCount(); i++)
				addRows(rows, t.getNode(i));
		}
		else if(node instanceof AgendaAction)
		{
			AgendaAction a = (AgendaAction)node;
			if(mode == 3 || expandedActions.contains(a))
			{
				for(int i = 0; i < a.getActionCount(); i++)
					addRows(rows, a.getAction(i));
			}
		}
	}

	private static int depth(AgendaNode node)
	{
		// Counts ancestors until getParent gives null, so a node without a parent has depth 0.
		int d = 0;
		for(AgendaNode p = node.getParent(); p != null; p = p.getParent())
			d++;
		return d;
	}

	private static int siblingIndex(AgendaNode node)
	{
		// Position among the node's siblings: in the parent topic's nodes, in the parent action's
		// sub-actions, or, when the parent is neither kind, in the agenda's top-level nodes.
		AgendaNode p = node.getParent();
		if(p instanceof AgendaTopic)
			return ((AgendaTopic)p).getNodeIndex(node);
		if(p instanceof AgendaAction)
			return ((AgendaAction)p).getActionIndex((AgendaAction)node);
		return node.getParentAgenda().getNodeIndex(node);
	}

	/**
	 * @return the node's label after the label type, "" for none
	 */
	static String getLabel(AgendaNode node, int labelType)
	{
		// The index is worked out first even though bullets do not use it. Bullets alternate by
		// depth: a bullet at depths 0 and 2, a dash at depth 1. Leader and unknown types give an
		// empty label; the leader dots are painted by the renderer instead.
		int index = siblingIndex(node);
		switch(labelType)
		{
			case Agenda.LABEL_BULLET:
				return (depth(node) % 2 == 0) ? "\u2022" : "\u2013";
			case Agenda.LABEL_NUMBER:
				return (index + 1) + ".";
			case Agenda.LABEL_LEGAL:
			{
				// Walks from the node up to the top, putting each 1-based position in front. The
				// second child of the third top-level node gives "3.2.".
				StringBuffer b = new StringBuffer();
				for(AgendaNode n = node; n != null; n = n.getParent())
					b.insert(0, (siblingIndex(n) + 1) + ".");
				return b.toString();
			}
			case Agenda.LABEL_LETTER_LOWERCASE:
				return letters(index) + ".";
			case Agenda.LABEL_LETTER_UPPERCASE:
				return letters(index).toUpperCase() + ".";
			default:
				return "";
		}
	}

	/** 0 is "a", 25 is "z", 26 is "aa". */
	private static String letters(int index)
	{
		// Bijective base 26: subtracting 1 after each division makes 26 give "aa" instead of "ba".
		// For 27, the first pass adds 'b' and sets n to 27 / 26 - 1 = 0, the second adds 'a' in
		// front and sets n to -1, which ends the loop with "ab".
		StringBuffer b = new StringBuffer();
		int n = index;
		do
		{
			b.insert(0, (char)('a' + n % 26));
			n = n / 26 - 1;
		}
		while(n >= 0);
		return b.toString();
	}

	/**
	 * @return the text shown for a node
	 */
	static String getText(AgendaNode node)
	{
		// Other node kinds and null texts give "", so the renderer can measure and draw the result
		// without a null check.
		String s = null;
		if(node instanceof AgendaTopic)
			s = ((AgendaTopic)node).getName();
		else if(node instanceof AgendaAction)
			s = ((AgendaAction)node).getDescription();
		else if(node instanceof AgendaText)
			s = ((AgendaText)node).getText();
		return (s != null) ? s : "";
	}

	private String durationText(AgendaNode node)
	{
		// The running node shows the agenda's time left instead of its planned duration; the
		// ticker repaints it once a second.
		if(agenda != null && agenda.isRunningNode(node))
			return DurationEditor.format(agenda.getTimeLeft(node));
		return DurationEditor.format(node.getDuration());
	}

	private int durationWidth(AgendaNode node)
	{
		// Uses the list's font, the font the renderer draws durations in, plus GAP on each side.
		// rowClicked uses this width for the duration hit area, and the renderer uses it to end
		// the text area.
		FontMetrics fm = getFontMetrics(getFont());
		return fm.stringWidth(durationText(node)) + 2 * GAP;
	}

	private Font fontOf(AgendaNode node)
	{
		if(node instanceof AgendaTopic)
			return topicFont;
		if(node instanceof AgendaText)
			return textFont;
		return actionFont;
	}

	/**
	 * Holds the flat row list, which setRows only ever replaces whole; getElementAt and indexOf
	 * read the current list.
	 */
	private class NodeListModel extends AbstractListModel
	{
		private ArrayList rows = new ArrayList();

		public int getSize()
		{
			return rows.size();
		}

		public Object getElementAt(int index)
		{
			return rows.get(index);
		}

		int indexOf(Object node)
		{
			return rows.indexOf(node);
		}

		void setRows(ArrayList rows)
		{
			// An empty list is swapped in before the removal event, so listeners see a size of 0
			// that agrees with it; the new rows are put in before the addition event.
			int old = this.rows.size();
			this.rows = new ArrayList();
			if(old != 0)
				fireIntervalRemoved(this, 0, old - 1);
			this.rows = rows;
			if(rows.size() != 0)
				fireIntervalAdded(this, 0, rows.size() - 1);
		}

		/** Every row may have a new size or text. */
		void changed()
		{
			if(rows.size() != 0)
				fireContentsChanged(this, 0, rows.size() - 1);
		}
	}

	/**
	 * Paints a row: current node column, covered box (or the expander of a compound
	 * action), indent, label, icon, text and duration.
	 */
	private class NodeRenderer extends JComponent implements ListCellRenderer
	{
		private AgendaNode node;
		private boolean selected;

		/**
		 * One renderer component is reused for every row; each call only records which node to
		 * paint and whether to paint it as selected.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
		{
			node = (AgendaNode)value;
			// Selection is shown only in edit mode; in the other modes selected rows look like all
			// other rows.
			selected = isSelected && mode == 3;
			return this;
		}

		public Dimension getPreferredSize()
		{
			FontMetrics fm = getFontMetrics(fontOf(node));
			// The height is the font's line height, at least 16 so icons fit, plus 4 pixels. The
			// width is a nominal 100 because the list takes the viewport's width.
			int h = Math.max(fm.getHeight(), 16) + 4;
			return new Dimension(100, h);
		}

		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			g2.setColor(selected ? AgendaEditor.this.getSelectionBackground() :
				AgendaEditor.this.getBackground());
			g2.fillRect(0, 0, w, h);

			// The problem tint is painted over the background before the null checks, and only in
			// edit mode; any non-null result from getProblems marks a problem.
			boolean problem = mode == 3 && validator != null && node != null &&
				validator.getProblems(node) != null;
			if(problem)
			{
				g2.setColor(transparentProblemColor);
				g2.fillRect(0, 0, w, h);
				g2.setColor(problemColor);
				g2.drawLine(0, 0, w - 1, 0);
				g2.drawLine(0, h - 1, w - 1, h - 1);
			}
			if(node == null || agenda == null)
				return;

			// Current node column
			if(mode != 3 && agenda.isCurrentNode(node) && currentNodeIcon != null)
				currentNodeIcon.paintIcon(this, g2, (CURRENT_WIDTH - currentNodeIcon.getIconWidth()) / 2,
					(h - currentNodeIcon.getIconHeight()) / 2);

			// x follows the layout rowClicked assumes: the current column, then the indent, then
			// the status column.
			int x = CURRENT_WIDTH + depth(node) * indentSize;

			// Covered box, or the expander of a compound action
			if(isExpandable(node))
			{
				boolean open = expandedActions.contains(node);
				// An open action shows a downward triangle and a closed one a right-pointing
				// triangle, centred in the status column.
				int cx = x + STATUS_WIDTH / 2;
				int cy = h / 2;
				g2.setColor(Color.DARK_GRAY);
				if(open)
					g2.fillPolygon(new int[]{cx - 4, cx + 4, cx}, new int[]{cy - 2, cy - 2, cy + 3}, 3);
				else
					g2.fillPolygon(new int[]{cx - 2, cx - 2, cx + 3}, new int[]{cy - 4, cy + 4, cy}, 3);
			}
			else if(mode != 3)
			{
				// drawRect with size 10 covers 11 pixels, so the box is 11 pixels square and
				// vertically centred; the check icon is centred inside it.
				int bx = x + 3;
				int by = (h - 11) / 2;
				g2.setColor(Color.GRAY);
				g2.drawRect(bx, by, 10, 10);
				if(node.isCovered() && coveredNodeIcon != null)
					coveredNodeIcon.paintIcon(this, g2, bx + (11 - coveredNodeIcon.getIconWidth()) / 2,
						by + (11 - coveredNodeIcon.getIconHeight()) / 2);
			}
			x += STATUS_WIDTH;

			Font f = fontOf(node);
			g2.setFont(f);
			FontMetrics fm = g2.getFontMetrics();
			// The baseline that centres the font's line height within the row.
			int base = (h - fm.getHeight()) / 2 + fm.getAscent();
			Color fg;
			// Selection colors win over the covered color, and the covered color wins over the
			// hyperlink color that actions get in tracking mode.
			if(selected)
				fg = AgendaEditor.this.getSelectionForeground();
			else if(mode != 3 && node.isCovered())
				fg = coveredNodeColor;
			else if(mode == 2 && node instanceof AgendaAction)
				fg = actionHyperlinkColor;
			else
				fg = AgendaEditor.this.getForeground();

			int labelType = agenda.getLabelType();
			String label = getLabel(node, labelType);
			g2.setColor(fg);
			if(label.length() != 0)
			{
				g2.drawString(label, x, base);
				x += fm.stringWidth(label) + GAP;
			}

			if(agenda.isShowingIcons() && iconProvider != null)
			{
				Icon icon = iconProvider.getIcon(node);
				if(icon != null)
				{
					icon.paintIcon(this, g2, x, (h - icon.getIconHeight()) / 2);
					x += icon.getIconWidth() + GAP;
				}
			}

			// right is where the text area ends: the row's right edge, or the left edge of the
			// duration area when a duration is shown.
			int right = w;
			String dur = null;
			if(durationVisible && node.getDuration() != 0)
			{
				dur = durationText(node);
				right = w - durationWidth(node);
			}

			String text = getText(node);
			g2.setColor(fg);
			int textEnd = x + fm.stringWidth(text);
			java.awt.Shape clip = g2.getClip();
			// The text is clipped GAP before the duration area, and max keeps the clip width from
			// going negative on very narrow rows. The old clip is restored so the dots and the
			// duration are not clipped.
			g2.clipRect(0, 0, Math.max(right - GAP, 0), h);
			g2.drawString(text, x, base);
			g2.setClip(clip);

			if(dur != null)
			{
				// Leader dots run from GAP after the unclipped text end to GAP before the duration
				// area, one dot per width of ". ", and only when the text stops short of that
				// point.
				if(labelType == Agenda.LABEL_LEADER && textEnd + GAP < right - GAP)
				{
					int dotW = fm.stringWidth(". ");
					for(int dx = textEnd + GAP; dx + dotW < right - GAP; dx += dotW)
						g2.drawString(".", dx, base);
				}
				g2.setFont(AgendaEditor.this.getFont());
				FontMetrics dfm = g2.getFontMetrics();
				// The running node's time left is drawn in red, right-aligned GAP from the edge
				// and centred vertically in the list's font.
				g2.setColor(agenda.isRunningNode(node) ? Color.RED : fg);
				g2.drawString(dur, w - GAP - dfm.stringWidth(dur),
					(h - dfm.getHeight()) / 2 + dfm.getAscent());
			}
		}
	}

	/** A check mark for covered nodes. */
	private static class CheckIcon implements Icon
	{
		public int getIconWidth()
		{
			return 9;
		}

		public int getIconHeight()
		{
			return 9;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(new Color(0, 128, 0));
			// Each arm is drawn as two parallel lines, so the check is two pixels thick within its
			// 9 by 9 bounds.
			g.drawLine(x, y + 4, x + 3, y + 7);
			g.drawLine(x + 1, y + 4, x + 3, y + 6);
			g.drawLine(x + 3, y + 7, x + 8, y);
			g.drawLine(x + 3, y + 6, x + 8, y + 1);
		}
	}

	/** An arrow pointing at the current node. */
	private static class ArrowIcon implements Icon
	{
		public int getIconWidth()
		{
			return 8;
		}

		public int getIconHeight()
		{
			return 10;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(new Color(0, 102, 204));
			// A triangle that fills its 8 by 10 bounds, pointing right toward the row text.
			g.fillPolygon(new int[]{x, x, x + 8}, new int[]{y, y + 10, y + 5}, 3);
		}
	}
}
