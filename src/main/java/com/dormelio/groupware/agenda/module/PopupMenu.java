package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.gui.swing.CMenuItem;
import com.dormelio.gui.swing.CPopupMenu;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.TransferHandler;

/**
 * Context menu of the agenda and files editors. Cut, copy and paste go through the
 * transfer handler of the component the menu is shown on; the other items call the
 * bean as the module's menu bar does. Items are enabled for the items selected when
 * the menu is shown.
 */
class PopupMenu extends CPopupMenu
{
	private AgendaBean bean;
	private Component invoker;

	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem removeItem;
	private JMenuItem saveItem;
	private JMenuItem moveUpItem;
	private JMenuItem moveDownItem;
	private JMenuItem moveLeftItem;
	private JMenuItem moveRightItem;

	PopupMenu(AgendaBean bean, I18n i18n)
	{
		this.bean = bean;
		setLabel(i18n.getString(StringsProperties.AGENDAPOPUPMENU_EDIT));

		cutItem = addTransferItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_CUT),
			TransferHandler.getCutAction());
		copyItem = addTransferItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_COPY),
			TransferHandler.getCopyAction());
		pasteItem = addTransferItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_PASTE),
			TransferHandler.getPasteAction());
		addSeparator();

		addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_ADDFILE), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PopupMenu.this.bean.doAddFile();
			}
		});
		addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_ADDTOPIC), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PopupMenu.this.bean.doAddTopic();
			}
		});
		addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_ADDACTION), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PopupMenu.this.bean.doAddAction();
			}
		});
		addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_ADDTEXT), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PopupMenu.this.bean.doAddText();
			}
		});
		addSeparator();

		removeItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_REMOVE),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doRemoveItems();
				}
			});
		saveItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_SAVE),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doSaveFiles();
				}
			});
		addSeparator();

		moveUpItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_MOVEUP),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doMoveItemUp();
				}
			});
		moveDownItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_MOVEDOWN),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doMoveItemDown();
				}
			});
		moveLeftItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_MOVELEFT),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doMoveItemLeft();
				}
			});
		moveRightItem = addItem(i18n.getString(StringsProperties.AGENDAPOPUPMENU_MOVERIGHT),
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					PopupMenu.this.bean.doMoveItemRight();
				}
			});
	}

	private JMenuItem addItem(String label, ActionListener l)
	{
		JMenuItem mi = new CMenuItem(label);
		mi.addActionListener(l);
		add(mi);
		return mi;
	}

	/**
	 * The transfer actions act on the source of their event, so the item passes the
	 * component the menu was shown on.
	 */
	private JMenuItem addTransferItem(String label, final Action action)
	{
		return addItem(label, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(invoker != null)
					action.actionPerformed(new ActionEvent(invoker,
						ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME)));
			}
		});
	}

	/**
	 * Shows the menu for the selected items.
	 *
	 * @param items the selected items, or null
	 * @param invoker the agenda or files editor
	 * @param x the x position in the invoker
	 * @param y the y position in the invoker
	 */
	void show(AgendaItem[] items, Component invoker, int x, int y)
	{
		this.invoker = invoker;

		boolean selected = (items != null) && (items.length != 0);
		boolean files = selected && (items[0] instanceof AgendaFile);
		boolean up = selected;
		boolean down = selected;
		boolean left = false;
		boolean right = false;
		if(selected)
		{
			for(int i = 0; i < items.length; i++)
			{
				if(!items[i].canMoveUp())
					up = false;
				if(!items[i].canMoveDown())
					down = false;
				if(items[i].canMoveLeft())
					left = true;
				if(items[i].canMoveRight())
					right = true;
			}
		}

		cutItem.setEnabled(selected);
		copyItem.setEnabled(selected);
		pasteItem.setEnabled(true);
		removeItem.setEnabled(selected);
		saveItem.setEnabled(files);
		moveUpItem.setEnabled(up);
		moveDownItem.setEnabled(down);
		moveLeftItem.setEnabled(left);
		moveRightItem.setEnabled(right);

		show(invoker, x, y);
	}
}
