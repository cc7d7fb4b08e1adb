/*
 * Shows the loaded palettes as a two-level tree and lets the user create, load, edit and remove
 * palette files. The top level holds file rows, and under each file there is one checkbox row per
 * palette package. The Palettes set and the addedPalettes path list come from the caller and are
 * held by reference, and the toolbar actions update both. Only files whose path is in
 * addedPalettes can be selected, edited or removed; the other files are drawn in bold. Each action
 * that changes the palettes ends by building a new model with buildTree and expanding every row,
 * while ticking a checkbox goes through the inner PaletteRenderer straight into the PaletteEntry.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.FontUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.CToolBarButton;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CTree;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.StringComparator;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Listens to its own tree's selection so that it can keep only editable file rows selected and
 * switch the remove and edit buttons on and off.
 */
public class PaletteOrganizeDialog extends EasyDialog implements TreeSelectionListener {
   private static final boolean DEBUG_BUTTONS = false;

   private static final boolean DEBUG = false;
    private static I18n i18n = I18n.create(new Object() {});
   /**
    * Static, so every instance shares it. The load action fills it from Platform.getDefaultDir()
    * on first use and afterwards sets it to the first file picked, which is where the next chooser
    * starts.
    */
   private static File defaultDirectory = null;

   private JPanel dialogPane = new JPanel();
   private JToolBar toolBar = new JToolBar();
   private JButton newButton = new com.dormelio.gui.component.CToolBarButton();
   private JButton loadButton = new com.dormelio.gui.component.CToolBarButton();
   private JButton removeButton = new com.dormelio.gui.component.CToolBarButton();
   private JButton editButton = new com.dormelio.gui.component.CToolBarButton();
   private JScrollPane paletteTreeScroller = new JScrollPane();
   private JButton doneButton = new JButton();
   private TitledBorder paletteTitle;

   /**
    * The palette set that every action reads and changes; buildTree walks it again on each
    * rebuild.
    */
   private Palettes palettes = null;
   private JTree paletteTree = null;
   private DefaultTreeModel paletteTreeModel = null;
   private Frame frame = null;
   /**
    * Paths of files the user added. Membership decides which file rows can be selected, edited or
    * removed, and which are drawn in the plain font instead of bold. The list is changed in place,
    * so the caller's list sees each add and remove.
    */
   private ArrayList addedPalettes = null;
   private double splitterWeight = 0.61803398875;
   /**
    * Passed to the builder and to the Palettes wrapper when an existing file is edited; creating a
    * new palette passes an empty key instead.
    */
   private String addedPalettesKey;

    /**
     * An exception while building the UI is logged through LogSupport and not rethrown, so the
     * constructor still returns, possibly with a partly built content pane.
     */
    public PaletteOrganizeDialog(Frame frame, String title, ArrayList addedPalettes, Palettes palettes, String addedPalettesKey) {
      super(frame, title);
      setResizable(true);
      setInsets(null);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      this.frame = frame;
      this.palettes = palettes;
      this.addedPalettes = addedPalettes;
      this.addedPalettesKey = addedPalettesKey;
      try {
         jbInit();
      } catch (Exception ex) {
         LogSupport.exception(this, "PaletteEditDialog", ex, true);
      }
   }

   public PaletteOrganizeDialog() {
      this(null, "", new ArrayList(), null, "");
   }

   /**
    * Builds the toolbar and the tree and wires up the listeners. The model is built once here, and
    * every later action replaces it with a fresh one.
    */
   private void jbInit() throws Exception {
      dialogPane.setLayout(new BorderLayout(0, 0));
      dialogPane.add(toolBar, BorderLayout.NORTH);
      dialogPane.add(paletteTreeScroller, BorderLayout.CENTER);
      toolBar.setFloatable(false);
      initButton(newButton, "newButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               createButton_actionPerformed(e);
            }
         });
      initButton(loadButton, "loadButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               loadButton_actionPerformed(e);
            }
         });
      initButton(removeButton, "removeButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               removeButton_actionPerformed(e);
            }
         });
      initButton(editButton, "editButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               editButton_actionPerformed(e);
            }
         });
      initButton(doneButton, "cancelButton", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               doneButton_actionPerformed(e);
            }
         });
      // Built with no old model, so every file and every package becomes a new node.
      paletteTreeModel = buildTree(palettes, null, false);
      paletteTree = new CTree(paletteTreeModel);
      paletteTreeScroller.setViewportView(paletteTree);
      paletteTreeScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      paletteTreeScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      paletteTreeScroller.setPreferredSize(new Dimension(300, 300));
      paletteTreeScroller.setBorder(BorderFactory.createMatteBorder(1,0,1,0, Color.GRAY));

      toolBar.add(newButton);
      toolBar.add(loadButton);
      toolBar.add(removeButton);
      toolBar.add(editButton);

      paletteTree.setRootVisible(false);
      paletteTree.setShowsRootHandles(true);
      // Two separate PaletteRenderer instances are used: the editor's checkbox is the one the user
      // clicks, and the renderer only paints rows.
      paletteTree.setCellRenderer(new PaletteRenderer(paletteTree));
      paletteTree.setCellEditor(new PaletteRenderer(paletteTree));
      paletteTree.setEditable(true);

      paletteTree.setSelectionModel(new DefaultTreeSelectionModel());
      paletteTree.addTreeSelectionListener(this);
      expandAll(paletteTree);

      // Releasing the mouse over empty space or over a palette checkbox row clears the selection.
      // Only a release on a file row leaves the selection alone, so palette rows never stay
      // selected.
      paletteTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
               if (e instanceof MouseEvent) {
                  MouseEvent mouseEvent = e;
                  TreePath path =
                     paletteTree.getPathForLocation(mouseEvent.getX(),
                                                    mouseEvent.getY());
                  if (path != null) {
                     Object node = path.getLastPathComponent();
                     if (!(node instanceof PaletteTreeNode)) {
                        return;
                     }
                  }
                  paletteTree.clearSelection();
               }
            }
         });

      // Both buttons start disabled; valueChanged enables them once an editable file row is
      // selected.
      removeButton.setEnabled(false);
      editButton.setEnabled(false);
      setContent(dialogPane);
      addCancelButton(doneButton);
      setInitialFocus(paletteTree);
	}

	/**
	 * Each text, icon and tooltip is looked up separately under "PaletteEditDialog." plus the
	 * button name, and a failed lookup is ignored. For example, "newButton" reads
	 * "PaletteEditDialog.newButtonText", "...newButtonIcon" and "...newButtonToolTip", and a
	 * missing icon leaves only that property unset.
	 */
	private void initButton (JButton button, String buttonName, ActionListener listener) {
		String buttonData = "PaletteEditDialog."+buttonName;
		try {
			button.setText(i18n.getStringLegacy(buttonData+"Text"));
		} catch (Exception ex) {
		}
		try {
			button.setIcon(i18n.getIcon(buttonData+"Icon"));
		} catch (Exception ex) {
		}
		try {
			button.setToolTipText(i18n.getStringLegacy(buttonData+"ToolTip"));
		} catch (Exception ex) {
		}
		button.addActionListener(listener);
	}

   /**
    * Only the most recently selected node is checked. A file row whose path is in addedPalettes
    * keeps the selection. Any other node clears the whole selection, which fires this listener
    * again with no node selected and leaves both buttons disabled. Remove accepts one or more
    * selected rows; edit accepts exactly one.
    */
   public void valueChanged(TreeSelectionEvent e) {
      boolean visible = false;
      DefaultMutableTreeNode node =
         (DefaultMutableTreeNode)paletteTree.getLastSelectedPathComponent();
      if (node != null) {
         Object nodeInfo = node.getUserObject();
         if (nodeInfo instanceof String ||
             nodeInfo instanceof PalettesFileListEntry) {
				String path = "**";
            Object info = node.getUserObject();
            if (info instanceof String) {
               path = (String) info;
            } else if (info instanceof PalettesFileListEntry) {
               path = ((PalettesFileListEntry) info).getPath();
            }
				if (addedPalettes.contains(path)) {
               visible = true;
            } else {
               paletteTree.clearSelection();
            }
			} else {
            paletteTree.clearSelection();
         }
		}
		// visible stays false unless the path check passed, so a cleared or rejected selection
		// disables both buttons.
		removeButton.setEnabled(paletteTree.getSelectionCount() > 0 && visible);
		editButton.setEnabled(paletteTree.getSelectionCount() == 1 && visible);
	}

   /**
    * getRowCount is read on every pass and grows as rows expand, so rows revealed by an expansion
    * are reached too. Example: two collapsed files give 2 rows; expanding row 0 with three
    * palettes gives 5 rows, and row 4, the second file, is then expanded as well.
    */
   private void expandAll(JTree tree) {
      for (int row = 0; row < tree.getRowCount(); row++) {
         tree.expandRow(row);
      }
   }

	/**
	 * Hides the dialog rather than disposing it, matching HIDE_ON_CLOSE, so the same instance and
	 * its tree can be shown again.
	 */
	private void doneButton_actionPerformed(ActionEvent e) {
      hide();
	}

	/**
	 * Lets the user pick one or more palette files. Each picked file is loaded into palettes, its
	 * path is recorded in addedPalettes, and the tree is rebuilt if anything loaded.
	 */
	private void loadButton_actionPerformed(ActionEvent e) {
		if (defaultDirectory == null) {
			defaultDirectory = Platform.getDefaultDir();
		}
		JFileChooser chooser = new CFileChooser(defaultDirectory);
		chooser.setDialogTitle(i18n.getString(StringsProperties.PALETTEEDITDIALOG_BROWSETITLE));
		chooser.resetChoosableFileFilters();
		// Removing the accept-all filter leaves PaletteFileFilter as the only choice.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.addChoosableFileFilter(new PaletteFileFilter());
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File[] files = chooser.getSelectedFiles();
			// An empty array from getSelectedFiles falls back to the single selected file, so
			// files always has at least one slot.
			if (files.length == 0) {
				files = new File[1];
				files[0] = chooser.getSelectedFile();
			}
			defaultDirectory = files[0];
			palettes.getFileArrayList().size();
			boolean fileAdded = false;
			for (int i = 0; i < files.length; i++) {
				// Null entries and anything that is not a regular file, such as a directory, are
				// skipped.
				if (files[i] != null && files[i].isFile()) {
               // fileAdded becomes true as soon as any one file reports that it was loaded.
               boolean added = palettes.loadPaletteFile(files[i], true);
               fileAdded |= added;
					String canonicalPath;
					// The canonical path is what gets recorded, with the plain path as a fallback
					// if it cannot be resolved. A path already in the list is not added a second
					// time.
					try {
						canonicalPath = files[i].getCanonicalPath();
					} catch (Exception ex) {
						canonicalPath = files[i].getPath();
					}
					if (added && !addedPalettes.contains(canonicalPath)) {
						addedPalettes.add(canonicalPath);
					}
				}
			}
			// The tree is rebuilt only when at least one file loaded; otherwise the user is told
			// that no files were added.
			if (fileAdded) {
            paletteTree.setModel(buildTree(palettes, null, true));
				expandAll(paletteTree);
				paletteTree.repaint();
			} else {
				ModalDialog.showMessageDialogAsync(-1, this, i18n.getString(StringsProperties.PALETTEEDITDIALOG_NOFILESADDED),
														   i18n.getString(StringsProperties.PALETTEEDITDIALOG_NOFILESADDEDTITLE),
														   JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

   /**
    * Runs with exactly one selected row, since valueChanged enables the button only then. The path
    * check here repeats the one in valueChanged, and a file that is not in addedPalettes gets a
    * cannot-edit message.
    */
   private void editButton_actionPerformed(ActionEvent e) {
      TreePath selectedPath = paletteTree.getSelectionPath();
      Object object = selectedPath.getLastPathComponent();
      if (object instanceof DefaultMutableTreeNode) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
         if (node.getUserObject() instanceof String ||
             node.getUserObject() instanceof PalettesFileListEntry) {
				String path = "**";
            Object info = node.getUserObject();
            if (info instanceof String) {
               path = (String) info;
            } else if (info instanceof PalettesFileListEntry) {
               path = ((PalettesFileListEntry) info).getPath();
            }
            if (addedPalettes.contains(path)) {
					PaletteBuilderDialog builder =
                  new PaletteBuilderDialog(frame,
														 i18n.getString(StringsProperties.PALETTEEDITDIALOG_CREATETITLE),
														 true,
														 path,
														 addedPalettesKey);
					// The builder opens on the existing file. The path it reports after show()
					// returns is null when nothing was saved, and in that case palettes is left
					// untouched.
					builder.show();
					String savedPath = builder.getSavedFilePath();

					if (savedPath != null) {
						// The old file is dropped from palettes first. The saved file is then
						// wrapped in a one-entry Palettes and merged in.
						palettes.removeFile(path);

						LinkedList list = new LinkedList();
						// The saved path is used as both the path and the URL of the single list
						// entry.
						list.add(new PalettesFileListEntry(savedPath, savedPath));

						Palettes newPalette = new Palettes("com.dormelio.util.imageLoading.palette", list,
																		true,
																		this,
																		addedPalettesKey,
																		null);

						palettes.mergePalette(this, newPalette);
                  paletteTree.setModel(buildTree(palettes, null, false));
                  expandAll(paletteTree);
                  if (!addedPalettes.contains(savedPath)) {
                     addedPalettes.add(savedPath);
                  }
						paletteTree.repaint();
					}
					// The builder is disposed whether or not anything was saved.
					builder.dispose();
					builder = null;
				} else {
					ModalDialog.showMessageDialogAsync(-1, this, i18n.getString(StringsProperties.PALETTEEDITDIALOG_CANNOTEDIT, path),
																		  i18n.getString(StringsProperties.PALETTEEDITDIALOG_CANNOTEDITTITLE),
																		  JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

   /**
    * Each selected file row is handled on its own. A file in addedPalettes needs its own
    * confirmation and, on OK, is dropped from both palettes and addedPalettes. Any other file only
    * shows a message.
    */
   private void removeButton_actionPerformed(ActionEvent e) {
      boolean removed = false;
      // A single selection is read with getSelectionPath; for more rows, the array from
      // getSelectionPaths replaces the pre-sized one.
      TreePath[] treePaths = new TreePath[paletteTree.getSelectionCount()];
      if (treePaths.length == 1) {
         treePaths[0] = paletteTree.getSelectionPath();
      } else {
         treePaths = paletteTree.getSelectionPaths();
      }
      for (int pathIndex = 0; pathIndex < treePaths.length; pathIndex++) {
         Object object = treePaths[pathIndex].getLastPathComponent();
         if (object instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
            if (node.getUserObject() instanceof String ||
                node.getUserObject() instanceof PalettesFileListEntry) {
               Object userObject = node.getUserObject();
               String path = "";
               if (userObject instanceof String) {
                  path = (String) node.getUserObject();
               } else if (userObject instanceof PalettesFileListEntry) {
                  path = ((PalettesFileListEntry) userObject).getPath();
               }
               if (addedPalettes.contains(path)) {
                  if (ModalDialog.showConfirmDialog(this,
                                                    i18n.getString(StringsProperties.PALETTEEDITDIALOG_CONFIRM, path),
                                                    i18n.getString(StringsProperties.PALETTEEDITDIALOG_CONFIRMTITLE),
                                                    JOptionPane.OK_CANCEL_OPTION)
                      == JOptionPane.OK_OPTION) {
                     palettes.removeFile(path);
                     addedPalettes.remove(path);
                     removed = true;
                  }
               } else {
                  ModalDialog.showMessageDialog(this,
                                                i18n.getString(StringsProperties.PALETTEEDITDIALOG_CANNOTEDIT, path),
                                                i18n.getString(StringsProperties.PALETTEEDITDIALOG_CANNOTEDITTITLE),
                                                JOptionPane.INFORMATION_MESSAGE);
               }
            }
         }
      }
      // The tree is rebuilt once after the loop, and only if at least one file was removed.
      if (removed) {
         paletteTree.setModel(buildTree(palettes, null, false));
         expandAll(paletteTree);
         paletteTree.repaint();
      }
      System.gc();
   }

   /**
    * Opens an empty builder. A saved result is wrapped and merged as in an edit, but with an empty
    * key and without removing anything first. The tree is then rebuilt with merge set.
    */
   private void createButton_actionPerformed(ActionEvent e) {
      PaletteBuilderDialog builder =
         new PaletteBuilderDialog(frame, i18n.getString(StringsProperties.PALETTEEDITDIALOG_CREATETITLE), true);
      builder.show();
      String savedPath = builder.getSavedFilePath();

      if (savedPath != null) {
         LinkedList list = new LinkedList();
         list.add(new PalettesFileListEntry(savedPath, savedPath));
         Palettes newPalette = new Palettes("com.dormelio.util.imageLoading.palette", list, true,
                                            this, "", null);
         palettes.mergePalette(this, newPalette);
         paletteTree.setModel(buildTree(palettes, null, true));
         if (!addedPalettes.contains(savedPath)) {
            addedPalettes.add(savedPath);
         }
         expandAll(paletteTree);
         paletteTree.repaint();
      }
		builder.dispose();
		builder = null;
	}
   /**
    * Builds a root whose children are one node per image source file, each holding one
    * PaletteTreeNode per package name. The first pass groups every ImageData of every PaletteEntry
    * by source file and then by package, keeping the first entry seen for each pair and the first
    * URL seen for each file. The second pass inserts nodes in sorted position under oldModel's
    * root, or under a new root when there is none.
    */
   private DefaultTreeModel buildTree(Palettes palettes,
                                      DefaultTreeModel oldModel, boolean merge) {
      DefaultTreeModel model = oldModel;
      DefaultMutableTreeNode root = null;
      // Both levels are keyed with StringComparator, so the second pass visits files, and packages
      // within each file, in that order.
      TreeMap fileMap = new TreeMap(new StringComparator());
      HashMap urlMapping = new HashMap();
      for (Iterator paletteEntryIterator = palettes.paletteEntryIterator();
           paletteEntryIterator.hasNext(); ) {
         PaletteEntry paletteEntry = (PaletteEntry) paletteEntryIterator.next();
         for (Iterator imageDataIterator = paletteEntry.imageDataIterator();
              imageDataIterator.hasNext(); ) {
            ImageData imageData = (ImageData) imageDataIterator.next();
            // The first URL met for a source file wins, and later ones are ignored.
            if (!urlMapping.containsKey(imageData.getSourceFile())) {
               urlMapping.put(imageData.getSourceFile(), imageData.getURL());
            }
            TreeMap fileMapEntry =
               (TreeMap) fileMap.get(imageData.getSourceFile());
            if (fileMapEntry == null) {
               fileMapEntry = new TreeMap(new StringComparator());
               fileMap.put(imageData.getSourceFile(), fileMapEntry);
            }
            PaletteTreeNode paletteTreeNode =
               (PaletteTreeNode) fileMapEntry.
               get(paletteEntry.getPackageName());
            // When several entries share a package under one file, the first one seen becomes the
            // node.
            if (paletteTreeNode == null) {
               paletteTreeNode = new PaletteTreeNode(paletteEntry);
               fileMapEntry.put(paletteEntry.getPackageName(), paletteTreeNode);
            }
         }
      }
      if (model != null) {
         root = (DefaultMutableTreeNode) model.getRoot();
      }
      // A null oldModel, or one with no root, gets a new empty root and model.
      if (root == null) {
         root = new DefaultMutableTreeNode();
         model = new DefaultTreeModel(root);
      }
      for (Iterator fileMapIterator = fileMap.entrySet().iterator();
           fileMapIterator.hasNext(); ) {
         Map.Entry fileEntry = (Map.Entry) fileMapIterator.next();
         String pathName = (String) fileEntry.getKey();
         String url = (String) urlMapping.get(pathName);
         PalettesFileListEntry entry =
            new PalettesFileListEntry(pathName, url);
         DefaultMutableTreeNode node = null;

         // Scans the root's children for the first path that is not smaller than pathName.
         // Example: with children "a.pal" and "c.pal", "b.pal" compares greater than "a.pal" and
         // less than "c.pal", so index is 1. "d.pal" passes both, so index ends at 2, the end.
         int index = 0;
         int compare = -1;
         for (int limit = root.getChildCount(); index < limit; index++) {
            node = (DefaultMutableTreeNode) root.getChildAt(index);
            String nodePathName;
            Object userObject = node.getUserObject();
            if (userObject instanceof String) {
               nodePathName = (String) userObject;
            } else if (userObject instanceof PalettesFileListEntry) {
               nodePathName = ((PalettesFileListEntry) userObject).getPath();
            } else {
               nodePathName = "";
            };
            // Placement here uses String.compareTo, not the StringComparator that ordered fileMap.
            compare = pathName.compareTo(nodePathName);
            if (compare <= 0) {
               break;
            }
         }
         // Without merge, or without an exact match, a new file node goes in at index. With a
         // match, node is the existing child and packages are added under it. Every call here
         // passes null as oldModel, so the root starts empty, compare stays -1 and every node is
         // new.
         if (!(merge && compare == 0)) {
            node = new DefaultMutableTreeNode(entry);
            model.insertNodeInto(node, root, index);
         }
         TreeMap fileMapEntry = (TreeMap) fileEntry.getValue();
         for (Iterator paletteEntryIterator =
                 fileMapEntry.entrySet().iterator();
              paletteEntryIterator.hasNext(); ) {
            Map.Entry palette = (Map.Entry) paletteEntryIterator.next();
            PaletteEntry paletteEntry =
               ( (PaletteTreeNode) palette.getValue()).getPaletteEntry();
            String packageName = paletteEntry.getPackageName();
            index = 0;
            compare = -1;
            PaletteTreeNode paletteTreeNode = null;
            // Every child of a file node must be a PaletteTreeNode for this cast; packages are
            // placed with the same scan as files.
            for (int limit = node.getChildCount(); index < limit; index++) {
               paletteTreeNode = (PaletteTreeNode) node.getChildAt(index);

               String oldPackageName =
                  paletteTreeNode.getPaletteEntry().getPackageName();
               compare = packageName.compareTo(oldPackageName);
               if (compare <= 0) {
                  break;
               }
            }
            if (!(merge && compare == 0)) {
               paletteTreeNode = new PaletteTreeNode(paletteEntry);
               model.insertNodeInto(paletteTreeNode, node, index);
            }
         }
      }
      return model;
   }

   /**
    * Leaf for one palette package under a file node. Its string form is the package name, while
    * the renderer shows the localized palette title.
    */
   public class PaletteTreeNode extends DefaultMutableTreeNode {
      private PaletteEntry paletteEntry;
      private boolean selected = false;

      public PaletteTreeNode(PaletteEntry paletteEntry) {
         this.paletteEntry = paletteEntry;
      }

      public PaletteEntry getPaletteEntry() {
         return paletteEntry;
      }

      public boolean isSelected() {
         return selected;
      }

      public void setSelected(boolean selected) {
         this.selected = selected;
      }

      public String toString() {
         return paletteEntry.getPackageName();
      }
   }

   /**
    * Paints palette rows as a checkbox and file rows as a label, reusing the same two components
    * for every row. As editor it returns that same checkbox, so a click on a palette row's box
    * fires the listener below, which sets the visibility of the entry being edited.
    */
   public class PaletteRenderer
      extends DefaultTreeCellRenderer
      implements TreeCellEditor {
      protected JCheckBox checkboxRenderer = new JCheckBox();
      protected JLabel fileRenderer = new JLabel();
		private JTree tree = null;
      private LinkedList listeners = new LinkedList();
      private PaletteEntry editEntry = null;
      private PaletteEntry renderEntry = null;
      private Font systemFont = null;
      private Font userFont = null;

      public PaletteRenderer(JTree tree) {
			this.tree = tree;
         checkboxRenderer.setOpaque(true);
         fileRenderer.setOpaque(true);
			// editEntry is null until the first edit starts, and until then a click on the box
			// changes no entry.
			checkboxRenderer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (editEntry != null) {
						editEntry.setVisible(checkboxRenderer.isSelected());
					}
				}
			});
      }

      public Component getTreeCellRendererComponent(JTree tree,
         Object value, boolean selected, boolean expanded,
         boolean leaf, int row, boolean hasFocus) {
         // The fonts are read from UIManager on the first paint; the bold variant marks files the
         // user did not add.
         fileRenderer.setText("Uknown");
			if (userFont == null) {
				userFont = UIManager.getFont("Tree.font");
				systemFont = FontUtils.setFontStyle(userFont, Font.BOLD);
			}
			// A node of neither kind keeps the label with its placeholder text.
			Component component = fileRenderer;
         if (value instanceof PaletteTreeNode) {
            PaletteTreeNode paletteTreeNode = (PaletteTreeNode) value;
	         // Keeps the entry painted last so that getTreeCellEditorComponent can pick it up.
	         renderEntry = paletteTreeNode.getPaletteEntry();
				checkboxRenderer.setSelected(renderEntry.isVisible());
            checkboxRenderer.setText(renderEntry.getLocalizedPaletteTitle());
				component = checkboxRenderer;
				component.setFont(userFont);
         } else	if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				String path = null;
				String url = null;
            String name = null;
            if (node.getUserObject() instanceof String) {
               path = (String) node.getUserObject();
					url = path;
            } else if (node.getUserObject() instanceof PalettesFileListEntry) {
               PalettesFileListEntry entry = (PalettesFileListEntry) node.
                  getUserObject();
               path = entry.getPath();
					url = entry.getURL();
               name = entry.getName();
            }
				// Shows the entry's name when it has one, otherwise its URL; for a plain String
				// user object, the path doubles as the URL.
				if (path != null) {
                if (name != null)
                  fileRenderer.setText(name);
                else fileRenderer.setText(url);
                component = fileRenderer;
					if (!addedPalettes.contains(path)) {
						fileRenderer.setFont(systemFont);
					} else {
						fileRenderer.setFont(userFont);
					}
				}
			}
			// Selection colours come from the look and feel, because the checkbox and the label
			// are opaque components that paint their own background.
			component.setEnabled(tree.isEnabled());
			if (selected) {
				component.setBackground(UIManager.getColor("Tree.selectionBackground"));
				component.setForeground(UIManager.getColor("Tree.selectionForeground"));
			} else {
				component.setBackground(UIManager.getColor("Tree.textBackground"));
				component.setForeground(UIManager.getColor("Tree.textForeground"));
			}
			return component;
		}

      /**
       * Formats each element with its index. For example, a list of "a" and "b" gives Entry:
       * 0"a",Entry: 1"b", with a trailing comma.
       */
      private String listToString(ArrayList list) {
         StringBuffer buf = new StringBuffer();
         for (int i = 0; i < list.size(); i++) {
            buf.append("Entry: " + i + "\"" + list.get(i) + "\",");
         }
         return buf.toString();
      }

      /**
       * Renders the row and then copies the entry just rendered into editEntry. isCellEditable
       * lets only PaletteTreeNode rows be edited, so the value here is a palette row and
       * renderEntry is its entry.
       */
      public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                  boolean isSelected,
                                                  boolean expanded,
                                                  boolean leaf, int row) {
         Component c =
            getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
			editEntry = renderEntry;
         return c;
      }

      /**
       * The edit takes effect through the checkbox listener on the PaletteEntry itself, so no
       * value is returned.
       */
      public Object getCellEditorValue() {
         return null;
      }

      /**
       * Only mouse events that land on a palette row start editing; keyboard and other events
       * return false.
       */
      public boolean isCellEditable(EventObject anEvent) {
         if (anEvent instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) anEvent;
            TreePath path =
               tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            if (path != null) {
               Object node = path.getLastPathComponent();
               return node instanceof PaletteTreeNode;
            }
         }
         return false;
      }

      /**
       * A click that starts editing does not select the row, which keeps palette rows out of the
       * selection that drives the buttons.
       */
      public boolean shouldSelectCell(EventObject anEvent) {
         return !isCellEditable(anEvent);
      }

      /**
       * Stopping always succeeds because there is nothing to commit.
       */
      public boolean stopCellEditing() {
         return true;
      }

      public void cancelCellEditing() {

      }

      /**
       * Adding a listener that is already registered is ignored, so each one appears once.
       */
      public void addCellEditorListener(CellEditorListener l) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
      }

      public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
      }
	}



   /**
    * Lists the added paths separated by ", " and then the palettes on an indented new line, for
    * example "PaletteEditDialog: addedPalettes: a, b" followed by the palettes' own string.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("PaletteEditDialog: addedPalettes: ");
		for (Iterator iter = addedPalettes.iterator(); iter.hasNext(); ) {
			String path = (String) iter.next();
			buf.append(path);
			if (iter.hasNext()) {
				buf.append(", ");
			}
		}
      buf.append("\n  " + palettes);
      return buf.toString();
   }
}
