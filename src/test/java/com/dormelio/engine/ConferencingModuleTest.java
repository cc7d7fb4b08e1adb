/*
 * Checks two sides of ConferencingModule, built around an anonymous groupware ModuleAdapter: the
 * Save and New actions it exposes for registered menu items, and how its document calls and late
 * module-menu items are passed on. The first test records clicks in a list and compares Action
 * identity across repeated setter calls. The second provides a DocumentHandlingAPI in an Imps
 * context with the module's name. It logs each forwarded call and each listener event into one
 * ordered list.
 */
package com.dormelio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormelio.engine.event.ModuleAdapter;
import com.dormelio.engine.event.ModuleEvent;
import com.dormelio.groupware.imps.DocumentHandlingAPI;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Client;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The planner's File actions click the items a module registered and follow their enabled
 * state; documents go to the DocumentHandlingAPI in the module's context; items added later
 * reach the module listeners.
 */
public class ConferencingModuleTest
{
	/**
	 * Both configure bodies are empty. The second test varies only the name, which decides whether
	 * an Imps context with a document API matches the module.
	 */
	private static com.dormelio.groupware.module.ModuleAdapter module(String name)
	{
		return new com.dormelio.groupware.module.ModuleAdapter(name) {
			public void configure() {}
			public void configure(Client c, Frame f) {}
		};
	}

	@Test
	public void actionsClickTheModulesItems()
	{
		ConferencingModule cm = new ConferencingModule(module("Sample"));
		// No save item is registered yet, so there is no action to return.
		assertNull(cm.getSaveAction());

		final List<String> clicks = new ArrayList<String>();
		JMenuItem save = new JMenuItem("save");
		save.addActionListener(e -> clicks.add("save"));
		cm.setSaveMenuItem(save);
		// The test checks identity, not equality: setting the same item again must keep the Action
		// object already handed out.
		Action a = cm.getSaveAction();
		cm.setSaveMenuItem(save);
		assertTrue(a == cm.getSaveAction());

		// Firing the action with a null event still clicks the item, so the item's own listener
		// records "save".
		a.actionPerformed(null);
		assertEquals("[save]", clicks.toString());
		// Disabling the item shows through the action's isEnabled.
		save.setEnabled(false);
		assertFalse(a.isEnabled());

		// The first New item is File > New; a second one goes to the module's menu.
		JMenuItem newScreen = new JMenuItem("New Screen...");
		JMenuItem newGroup = new JMenuItem("New Screen Group...");
		cm.setNewMenuItem(newScreen);
		Action n = cm.getNewAction();
		// After newGroup has gone to the module menu, setting newScreen again changes nothing. The
		// New action stays the same object, and the module menu holds only newGroup, at index 0.
		cm.setNewMenuItem(newGroup);
		cm.setNewMenuItem(newScreen);
		assertTrue(n == cm.getNewAction());
		assertEquals(1, cm.getModuleMenuItemCount());
		assertTrue(newGroup == cm.getModuleMenuItem(0));
	}

	@Test
	public void documentsAndLateItemsReachTheModule()
	{
		final List<String> seen = new ArrayList<String>();
		// The API is provided under the context name "Docs", matching the module below. Its
		// closeDocuments answers false, so the forwarded result can be told apart from the true a
		// module without such an API returns.
		Imps.createContext("Docs");
		Imps.provideAPI(DocumentHandlingAPI.class, new DocumentHandlingAPI() {
			public String getProvider() { return "Docs"; }
			public byte getTier() { return 32; }
			public void newDocument() { seen.add("new"); }
			public boolean openDocument(File f) { seen.add("open " + f.getName()); return true; }
			public boolean closeDocuments() { seen.add("close"); return false; }
		}, "Docs");

		ConferencingModule cm = new ConferencingModule(module("Docs"));
		cm.addModuleListener(new ModuleAdapter() {
			public void moduleItemShown(ModuleEvent e) { seen.add("item " + ((JMenuItem) e.getItem()).getText()); }
		});
		// Each call reaches the anonymous API and appends to seen, before the listener's entry.
		cm.newDocument();
		assertTrue(cm.openDocument(new File("a.elpx")));
		assertFalse(cm.closeDocuments());
		// An item added after construction fires moduleItemShown, which adds the last "item
		// Insert" entry. The module menu then holds this one item.
		cm.addModuleMenuItem(new JMenuItem("Insert"));

		assertEquals("[new, open a.elpx, close, item Insert]", seen.toString());
		assertEquals(1, cm.getModuleMenuItemCount());
		// A module named after no context with a document API reports true from closeDocuments.
		assertTrue(new ConferencingModule(module("NoDocs")).closeDocuments());
	}
}
