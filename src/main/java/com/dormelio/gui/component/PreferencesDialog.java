package com.dormelio.gui.component;

import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The preferences dialog. Its panels are listed at the left, grouped under
 * the title and icon of their {@link PreferencesPanelOwner}; the chosen panel
 * is shown at the right. Each time the dialog is shown every panel is filled
 * from the settings. OK and Apply store the panels holding changes; Reset
 * puts the defaults of the shown panel back; Cancel drops the changes.
 */
public class PreferencesDialog extends EasyDialog
{
	/** Internationalization support. */
	private static final I18n i18n = I18n.create(PreferencesDialog.class);

	/** The settings. */
	private final Preferences preferences;

	/** The panels in the order they were added. */
	private final ArrayList panels = new ArrayList();

	/** The list of groups and panels. */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);

	/** Shows the chosen panel. */
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);

	private final JButton applyButton;
	private final JButton resetButton;

	/** The panel shown, or null. */
	private AbstractPreferencesPanel current;

	/** Enables Apply when a panel is modified. */
	private final PropertyChangeListener modifiedListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e)
		{
			updateButtons();
		}
	};

	/**
	 * Creates the dialog.
	 *
	 * @param owner       a component in the owner window, or null
	 * @param preferences the settings the panels show and change
	 */
	public PreferencesDialog(Component owner, Preferences preferences)
	{
		super(owner, i18n.getString(StringsProperties.PREFERENCESDIALOG_TITLE));
		this.preferences = preferences;

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new GroupRenderer());
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{
				showNode(e.getPath());
			}
		});
		JScrollPane treeScroller = new JScrollPane(tree);
		treeScroller.setPreferredSize(new Dimension(170, 300));

		cardPanel.setBorder(new EmptyBorder(0, 12, 0, 0));

		JPanel c = new JPanel(new BorderLayout());
		c.add(treeScroller, BorderLayout.WEST);
		c.add(cardPanel, BorderLayout.CENTER);
		setContent(c);

		resetButton = new JButton(i18n.getString(StringsProperties.PREFERENCESDIALOG_RESETBUTTON));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				resetCurrent();
			}
		});
		addPassiveComponent(resetButton);

		JButton ok = makeButton(i18n.getString(StringsProperties.PREFERENCESDIALOG_OKBUTTON));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				applyAll();
			}
		});
		addActionButton(ok, true);
		addCancelButton(makeButton(0));

		applyButton = new JButton(i18n.getString(StringsProperties.PREFERENCESDIALOG_APPLYBUTTON));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				applyAll();
			}
		});
		addActionButton(applyButton, false);

		updateButtons();
	}

	/**
	 * Adds a panel under the group of its owner.
	 *
	 * @param panel the panel
	 */
	public void addPanel(AbstractPreferencesPanel panel)
	{
		panel.ensureContent();
		panels.add(panel);
		panel.addPropertyChangeListener("modified", modifiedListener);
		cardPanel.add(panel, String.valueOf(panels.size() - 1));

		DefaultMutableTreeNode group = findGroup(panel.getOwner());
		if (group == null) {
			group = new DefaultMutableTreeNode(panel.getOwner());
			treeModel.insertNodeInto(group, root, root.getChildCount());
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel);
		treeModel.insertNodeInto(node, group, group.getChildCount());
		tree.expandPath(new TreePath(group.getPath()));

		if (current == null)
			tree.setSelectionPath(new TreePath(node.getPath()));
		pack();
	}

	/**
	 * Fills every panel from the settings, then shows the dialog.
	 */
	@Override
	@Deprecated
	public void show()
	{
		for (Iterator i = panels.iterator(); i.hasNext();) {
			AbstractPreferencesPanel p = (AbstractPreferencesPanel) i.next();
			p.populate(preferences);
			p.setModified(false);
		}
		updateButtons();
		super.show();
	}

	private DefaultMutableTreeNode findGroup(PreferencesPanelOwner owner)
	{
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode g = (DefaultMutableTreeNode) root.getChildAt(i);
			if (g.getUserObject() == owner)
				return g;
		}
		return null;
	}

	/**
	 * Shows the panel of a tree node; a group shows its first panel.
	 */
	private void showNode(TreePath path)
	{
		if (path == null)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (!(node.getUserObject() instanceof AbstractPreferencesPanel)) {
			if (node.getChildCount() == 0)
				return;
			node = (DefaultMutableTreeNode) node.getChildAt(0);
		}
		current = (AbstractPreferencesPanel) node.getUserObject();
		cards.show(cardPanel, String.valueOf(panels.indexOf(current)));
		updateButtons();
	}

	/**
	 * Stores the changes of every modified panel.
	 */
	private void applyAll()
	{
		for (Iterator i = panels.iterator(); i.hasNext();) {
			AbstractPreferencesPanel p = (AbstractPreferencesPanel) i.next();
			if (p.isModified()) {
				p.apply(preferences);
				p.setModified(false);
			}
		}
		updateButtons();
	}

	/**
	 * Puts the defaults of the shown panel back and shows them.
	 */
	private void resetCurrent()
	{
		if (current == null)
			return;
		current.reset(preferences);
		current.populate(preferences);
		current.setModified(false);
		updateButtons();
	}

	private void updateButtons()
	{
		boolean modified = false;
		for (Iterator i = panels.iterator(); i.hasNext();)
			modified |= ((AbstractPreferencesPanel) i.next()).isModified();
		applyButton.setEnabled(modified);
		resetButton.setEnabled(current != null);
	}

	/**
	 * Shows groups with their owner's title and icon, panels with their title.
	 */
	private static class GroupRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			String text = null;
			Icon icon = null;
			if (o instanceof PreferencesPanelOwner) {
				text = ((PreferencesPanelOwner) o).getTitle();
				icon = ((PreferencesPanelOwner) o).getIcon();
			} else if (o instanceof AbstractPreferencesPanel) {
				text = ((AbstractPreferencesPanel) o).getTitle();
			}
			super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
			setIcon(icon);
			return this;
		}
	}
}
