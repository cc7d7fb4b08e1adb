package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.RollOverButton;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CTable;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * PaletteBuilderPane<br>
 * This is the GUI element for creating palettes. PaletteBuilderPane defines a
 * palette pane and the way that the user can create and modify palettes.
 */
class PaletteBuilderPane extends JPanel implements DocumentListener,
		ListSelectionListener {
	/**
	 * Passed as the compression level to every PNG re-encoding in this class.
	 */
	private static final int MAX_COMPRESSION = 9;
	/** Standard internationalization delegate */
	private static I18n i18n = I18n.create(new Object() {
	});
	/**
	 * Default directory for file browsing. This value remains from the first
	 * time browsing is performed to that each time is default to the user's
	 * last file chooser location
	 */
	private static File defaultDirectory = null;

	/** Preview image width in pixels, not icon width. */
	private static final int PREVIEW_WIDTH = 200;

	/** Preview image height in pixels, not icon height. */
	private static final int PREVIEW_HEIGHT = 180;

	/** The string that should be set for a missing palette title */
	private static final String PROMPT_STRING = i18n
			.getString(StringsProperties.PALETTEBUILDERPANE_BLANKTITLE);

	/** This is a panel for the palette title text */
	private JPanel titlePanel = new JPanel();

	/** This is a label for the palette title text */
	private JLabel titleLabel = new JLabel();

	/** This is a panel placed below the properties panel. */
	private JPanel contentPanel = new JPanel();

	/** This is a panel for the properties table and the preview. */
	private JPanel propertiesPanel = new JPanel();

	/**
	 * This is a text field to get user input from for the entire palette's name.
	 */
	private JTextField paletteTitle = null;

	/**
	 * This is a Document object to allow us to reset the title from anywhere.
	 */
	private Document doc = new PlainDocument();

	/**
	 * This is the table to hold filenames and tooltip text for the palette
	 * entries.
	 */
	private JTable propertiesTable = null;

	/**
	 * This is the text field of the table's default string cell editor
	 */
	private JTextField cellEditor = null;

	/**
	 * This is the model for the properties table. It takes care of updating the
	 * table when necessary.
	 */
	private PropertyTableModel propertyTableModel = null;

	/**
	 * The PaletteBuilder dialog that launched and receives messages from this
	 * class, such as <code>titleChanged</code>.
	 */
	private PaletteBuilderDialog titleListener = null;

	/** The image preview tag. */
	private JLabel preview;

	/** This is the button for adding files to the preview */
	private JButton addButton = new RollOverButton();

	/**
	 * This is the button for removing files from the preview
	 */
	private JButton removeButton = new RollOverButton();

	/** This is the button for moving a file is up in the palette. */
	private JButton upButton = new RollOverButton();

	/** This is the button for moving a file is down in the palette. */
	private JButton downButton = new RollOverButton();

	/**
	 * This flag determines whether or not to prompt the user for a title.
	 */
	private boolean promptForTitle = false;

	/**
	 * This is a temp store for the title text so we can create a prompt for it.
	 */
	private String titleText = "";

	/**
	 * This variable allows two methods to handle a title change while no endless
	 * loop ensues.
	 */
	private boolean suppressUpdate = false;

	/** This allows cancellation of image loading */
	private boolean loading = false;

	/**
	 * A thread for scaling icons during preview. A running thread is interrupted
	 * when a new one is started.
	 */
	private WorkerThread iconScalingThread = null;

	/**
	 * Creates a palette builder pane.
	 *
	 * @param palette the palette entry to present
	 */
	public PaletteBuilderPane(PaletteEntry palette,
			PaletteBuilderDialog titleListener) {
		// Assigned before jbInit, because jbInit and its listeners call titleListener.
		this.titleListener = titleListener;

		// Exceptions from building or loading are logged, not rethrown, so the pane may be only
		// partly built.
		try {
			jbInit();
			doc.addDocumentListener(PaletteBuilderPane.this);
			loadPalettePane(palette);
		} catch (Exception ex) {
			LogSupport.exception(this, "PaletteBuilderPane", ex, true);
		}
	}

	/**
	 * Builds the interface components of this pane.
	 *
	 * @exception Exception Thrown if we have any problems initializing the
	 *            interface components
	 */
	private void jbInit() throws Exception {
		// Initializations
		paletteTitle = new JTextField(doc, "", 0);
		titlePanel.setLayout(new GridBagLayout());

		setLayout(new BorderLayout(0, 6));
		titleLabel.setText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_TITLE));

		contentPanel.setLayout(new GridBagLayout());
		propertiesPanel.setLayout(new BorderLayout(6, 0));

		preview = new JLabel(i18n.getString(StringsProperties.PALLETEBUILDERPANE_NOSELECTION));
		preview.setHorizontalAlignment(SwingConstants.CENTER);
		preview.setVerticalAlignment(SwingConstants.CENTER);
		preview.setPreferredSize(new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT));
		preview.setBackground(Color.white);
		preview.setOpaque(true);
		preview.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		propertyTableModel = new PropertyTableModel();
		propertiesTable = new CTable(propertyTableModel);
		// A 0 x 1 spacing with grid lines hidden leaves a one-pixel gap between rows.
		propertiesTable.setIntercellSpacing(new Dimension(0, 1));
		propertiesTable.setShowHorizontalLines(false);
		propertiesTable.setShowVerticalLines(false);

		// Keep table columns from being reordered.
		JTableHeader header = propertiesTable.getTableHeader();

		TableColumnModel columnModel = propertiesTable.getColumnModel();
		columnModel.getColumn(0);
		header.setResizingAllowed(true);
		header.setReorderingAllowed(false);

		JScrollPane propertiesTableScroller = new JScrollPane(propertiesTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		/*
		 * recall that the viewport changes color to contrast with the table's
		 * selection if the scrollpane is currently "selected". this tries to keep
		 * the scrollpane from ever becoming selected.
		 */
		propertiesTableScroller.getViewport().setBackground(
				propertiesTable.getBackground());

		// Force the table to gain focus if the viewport is clicked, and clear
		// the selection when it is released.
		propertiesTableScroller.getViewport().addMouseListener(
				new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						propertiesTable.requestFocus();
					}

					public void mouseReleased(MouseEvent e) {
						propertiesTable.clearSelection();
					}
				});

		// Add the table and preview to the panel.
		propertiesPanel.add(propertiesTableScroller, BorderLayout.CENTER);
		propertiesPanel.add(preview, BorderLayout.EAST);

		add(propertiesPanel, BorderLayout.CENTER);
		add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0,
				0), 0, 0));
		// weightx 1.0 gives the title field all extra width, and ipadx adds 314 pixels to its
		// minimum width.
		titlePanel.add(paletteTitle, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
				0, 6, 0, 0), 314, 0));
		titlePanel.add(upButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0,
				0), 0, 0));
		titlePanel.add(downButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0,
				0), 0, 0));
		titlePanel.add(addButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0,
				0), 0, 0));
		titlePanel.add(removeButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0,
				0), 0, 0));

		add(contentPanel, BorderLayout.SOUTH);

		upButton.setIcon(i18n.getIcon("PaletteBuilderPane.upButton"));
		upButton.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_UPTIP));
		upButton.setMargin(new Insets(0, 0, 0, 0));
		upButton.setPreferredSize(new Dimension(28, 28));
		upButton.setMinimumSize(new Dimension(28, 28));
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				upButton_actionPerformed(e);
			}
		});

		downButton.setIcon(i18n.getIcon("PaletteBuilderPane.downButton"));
		downButton.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_DOWNTIP));
		downButton.setMargin(new Insets(0, 0, 0, 0));
		downButton.setPreferredSize(new Dimension(28, 28));
		downButton.setMinimumSize(new Dimension(28, 28));
		downButton.setEnabled(false);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downButton_actionPerformed(e);
			}
		});

		addButton.setIcon(i18n.getIcon("PaletteBuilderPane.addButton"));
		addButton.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_ADDTIP));
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.setPreferredSize(new Dimension(28, 28));
		addButton.setMinimumSize(new Dimension(28, 28));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseFile_actionPerformed(e);
			}
		});

		removeButton.setIcon(i18n.getIcon("PaletteBuilderPane.removeButton"));
		removeButton.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_REMOVETIP));
		removeButton.setMargin(new Insets(0, 0, 0, 0));
		removeButton.setPreferredSize(new Dimension(28, 28));
		removeButton.setMinimumSize(new Dimension(28, 28));
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeFile_actionPerformed(e);
			}
		});

		propertiesTable.getSelectionModel().addListSelectionListener(this);

		DefaultCellEditor editor;
		// Relies on JTable's default String editor being a DefaultCellEditor built around a
		// JTextField.
		editor = (DefaultCellEditor) propertiesTable
				.getDefaultEditor(java.lang.String.class);
		cellEditor = (JTextField) editor.getComponent();
		cellEditor.addFocusListener(cellEditorFocusListener);

		editor.addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				// The edited cell belongs to the selected row. Its tooltip may have changed, so
				// the preview tooltip is refreshed.
				int row = propertiesTable.getSelectedRow();
				PropertyTableEntry entry = propertyTableModel
						.getEntry(row);
				ImageData imageData = entry.getData();
				preview.setToolTipText(imageData.getToolTipString());
				titleListener.paletteChanged();
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});

		titleListener.enableButtons();

		titlePanel
				.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_TITLETIP));
		paletteTitle.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_TITLETIP));
		propertiesTable.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_PALETTESTIP));
		propertiesPanel.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_PALETTESTIP));

		paletteTitle.addFocusListener(paletteTitleFocusListener);
		// The pane starts with an empty title, so the prompt shows on pink.
		setTitle("", false);
	}

	/**
	 * Add a ListSelectionListener to listen to the PropertyTable. This allows
	 * other listeners to be notified when selections on this class are made.
	 *
	 * @param l ListSelectionListener the list selection listener to add
	 */
	public void addListSelectionListener(ListSelectionListener l) {
		propertiesTable.getSelectionModel().addListSelectionListener(l);
	}

	/**
	 * Remove a ListSelectionListener from the PropertyTable.
	 *
	 * @param l ListSelectionListener the list selection listener to remove
	 */
	public void removeListSelectionListener(ListSelectionListener l) {
		propertiesTable.getSelectionModel().removeListSelectionListener(l);
	}

	/**
	 * This returns the palette title.
	 *
	 * @return the title text
	 */
	public String getTitle() {
		return ((titleText == PROMPT_STRING) ? "" : titleText);
	}

	/**
	 * Loads the title and the entries of the given palette into this pane.
	 *
	 * @param palette the palette entry to load, or null
	 */
	public void loadPalettePane(PaletteEntry palette) {
		if (palette != null) {
			setTitle(palette.getLocalizedPaletteTitle(), false);
			propertyTableModel.loadPaletteEntry(palette, this);
		}

		titleListener.enableButtons();
	}

	/**
	 * Sets the palette title on the swing interface.
	 *
	 * @param title the new palette title
	 * @param modelChange unused
	 */
	private void setTitle(String title, boolean modelChange) {
		// The UpdateTitleRunnable constructor updates titleText and promptForTitle right away. The
		// field text and background change later, when the queued runnable runs.
		SwingRunnerSupport.invokeLater(new UpdateTitleRunnable(title, suppressUpdate));
	}

	/**
	 * Notifies the title listener of an updated palette title.
	 *
	 * @param title the palette title that was changed
	 */
	private void fireTitleChanged(String title) {
		if (titleListener != null) {
			// While the prompt is showing, the listener always receives "", so the prompt text
			// never counts as a real title.
			if (promptForTitle) {
				title = "";
			}
			titleListener.titleChanged(title, this);
		}
	}

	/**
	 * Stops cell editing and checks for duplicates when the cell editor loses
	 * focus.
	 */
	FocusAdapter cellEditorFocusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			cellEditor_focusLost(e);
		}
	};

	/**
	 * This method updates the interface when the text field text for a palette
	 * title changes.
	 */
	private void updateTitle(final DocumentEvent e) {
		// The event type is read now because the runnable runs later, after the document may have
		// changed again.
		final DocumentEvent.EventType type = e.getType();

		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				// suppressUpdate stays true while the model and listeners are updated. The finally
				// resets it even if a listener throws.
				suppressUpdate = true;
				try {
					try {
						String text = doc.getText(0, doc.getLength());
						propertyTableModel.setTitle(text);
						if (type == DocumentEvent.EventType.REMOVE
								&& text.length() == 0) {
							paletteTitle.setText("");
						}
					}
					catch (BadLocationException ex) {
						ex.printStackTrace();
					}
					fireTitleChanged(propertyTableModel.getTitle());
					titleListener.paletteChanged();
				}
				finally {
					suppressUpdate = false;
				}
			}
		});
	}

	/**
	 * When the title field gains focus, the prompt text is removed if necessary,
	 * to avoid having to select the prompt text in the field. When it loses
	 * focus, the title is checked.
	 */
	FocusAdapter paletteTitleFocusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			paletteTitle_focusLost(e);
		}

		public void focusGained(FocusEvent e) {
			if (promptForTitle) {
				SwingRunnerSupport.invokeLater(new Runnable() {
					public void run() {
						// The listener is detached while the prompt is cleared. Emptying the field
						// must not reach updateTitle and mark the palette as changed.
						doc.removeDocumentListener(PaletteBuilderPane.this);
						titleText = "";
						paletteTitle.setText("");
						paletteTitle.setBackground(Color.white);
						promptForTitle = false;
						doc.addDocumentListener(PaletteBuilderPane.this);
					}
				});
			}
		}
	};

	/**
	 * This handles losing focus from the palette title field.
	 *
	 * @param e
	 */
	private void paletteTitle_focusLost(FocusEvent e) {
		// The listener is removed during validation, so focus moves caused by validateDups or
		// setTitle do not re-enter this handler.
		paletteTitle.removeFocusListener(paletteTitleFocusListener);

		// if they fixed the palette title and there aren't
		// any palettes with the same name, then go ahead
		// and change the title
		if (!titleListener.validateDups(true)) {
			// otherwise restore the prompt
			setTitle("", false);
			fireTitleChanged(titleText);
			titleListener.validateDups(false);
		}
		else {
			setTitle(paletteTitle.getText(), false);
		}

		paletteTitle.addFocusListener(paletteTitleFocusListener);
	}

	/**
	 * If the file button was pressed, poll for files to add to the list; present
	 * a dialog box to the user to get a file name to add to the list.
	 */
	public void browseFile_actionPerformed(ActionEvent e) {
		// defaultDirectory is static and shared by every pane. It falls back to the platform
		// default on first use. ImportTask then moves it to the folder of each file it loads.
		if (defaultDirectory == null) {
			defaultDirectory = Platform.getDefaultDir();
		}

		JFileChooser chooser = new CFileChooser(defaultDirectory);
		chooser.setDialogTitle(i18n.getString(StringsProperties.PALETTEBUILDERPANE_BROWSETITLE));
		chooser.resetChoosableFileFilters();
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		ImageFileFilter filter = new ImageFileFilter();
		filter.addChoosableFileFilter(chooser, PREVIEW_WIDTH, PREVIEW_HEIGHT);

		// enable multiselect in the file chooser
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(PaletteBuilderPane.this) == JFileChooser.APPROVE_OPTION) {
			// Files collected by the filter come first. If there are none, the chooser's single
			// selected file is used instead.
			File[] files = filter.getFiles();
			if (files.length == 0) {
				// no files in the group, see if it was a single file
				File f = chooser.getSelectedFile();
				if (f != null) {
					files = new File[1];
					files[0] = f;
				}
			}
			filter.dispose();

			// if still nothing, don't start the loading thread
			if (files.length == 0) {
				return;
			}

			ImportTask task = new ImportTask(files);
			// The lock on task is held before the worker starts. run() cannot set started and call
			// notify until wait() releases the lock, so the signal cannot be missed.
			synchronized (task) {
				boolean startOK = false;
				try {
					// disable everything while loading so users can't make temp modifications
					titleListener.setEnabled(false);

					Thread t = new WorkerThread(task, "PaletteBuilderImageLoadingThread");
					t.setDaemon(true);
					t.start();

					try {
						// Waits at most 5000 ms for the worker to signal. An interrupt is ignored,
						// and startedOK alone decides what happens next.
						task.wait(5000);
					}
					catch (InterruptedException ix) {
					}
				}
				finally {
					// Re-enables the dialog here only if the worker never signalled. Once it has
					// started, ImportTask's own finally re-enables it.
					if (!task.startedOK()) {
						titleListener.setEnabled(true);
					}
				}
			}
		}
	} // browseFile_actionPerformed

	class ImportTask implements Runnable {
		private boolean started = false;
		private File[] filesToLoad = null;

		ImportTask(File[] files) {
			filesToLoad = files;
		}

		public synchronized boolean startedOK() {
			return started;
		}

		public void run() {
			String msg = null;
			Cursor oldCursor = null;

			// loading is cleared by Cancel in the too-big dialog or by an addEntry failure. Both
			// loops stop as soon as it is false.
			loading = true;

			try {
				synchronized (this) {
					started = true;
					notify();
				}

				int size = 0;

				// total size of all files, for the progress display
				for (int i = 0; i < filesToLoad.length && loading; i++) {
					if (filesToLoad[i].isFile()) {
						size += filesToLoad[i].length();
					}
				}

				titleListener.progressShow(0, size);

				//stop user interaction while loading
				oldCursor = titleListener.getCursor();
				titleListener
						.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				size = 0;
				for (int index = 0; index < filesToLoad.length && loading; index++) {
					if (filesToLoad[index].isFile()) {
						msg = i18n.getString(StringsProperties.PALETTEBUILDERPANE_LOADINGDIALOG,
								filesToLoad[index].getName(), new Long(
								filesToLoad[index].length()));

						// Progress shows the bytes already finished before this file, not
						// including it.
						titleListener.progressAdvance(size, msg);
						defaultDirectory = new File(filesToLoad[index].getParent());
						loadImage2(filesToLoad[index], filesToLoad[index]
								.getAbsolutePath());
						size += filesToLoad[index].length();
					}
				}
			}
			finally {
				// Runs even if loading throws. The cursor is restored only if it was replaced.
				titleListener.progressHide();
				titleListener.setEnabled(true);

				if (oldCursor != null) {
					titleListener.setCursor(oldCursor);
				}

				loading = false;
			}
		} // run
	} //ImportTask

	/**
	 * Load an image into the palette. This method gets the image data
	 * <em>buffer</em> which is used to construct the preview image for the model
	 * <em>preview</em>
	 */
	private void loadImage2(File file, String url) {
		Image image = null;
		byte[] buffer = null;
		byte[] newBuffer = null;

		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(
					file));
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file
					.length());
			byte[] buff = new byte[1024];
			int bytesRead;

			try {
				while ((bytesRead = in.read(buff)) != -1) {
					out.write(buff, 0, bytesRead);
				}
			}
			finally {
				in.close();
			}
			out.close();

			// a buffer to store the image
			buffer = out.toByteArray();

			// Convert to an image which can be scaled
			image = ImageSupport.loadImage(buffer, file);

			// A null image and an image over the pixel limit both go to the too-big dialog.
			// Example: 2000 x 1500 = 3,000,000 pixels must not exceed ImageSupport.getMaxPixels().
			if (image != null
					&& image.getHeight(this) * image.getWidth(this) <= ImageSupport
					.getMaxPixels()) {
				String outFileString = file.getName();

				// no recompressing of jpgs, gifs, or pngs.
				if (!Platform.getMimeType(file).equals("image/gif")
						&& !Platform.getMimeType(file).equals("image/jpeg")
						&& !Platform.getMimeType(file).equals("image/png")) {
					/*
					 * compress the image without any clipping. we want to keep the entire
					 * image in the palette
					 */
					Rectangle trimmedArea = new Rectangle(0, 0, image.getWidth(
							null), image.getHeight(null));
					int[] imageArray = ImageSupport.getImageArray(image);

					image = WBImageUtils.clipImage(imageArray, trimmedArea);

					newBuffer = ImageSupport.encodeAsPNG(image,
							MAX_COMPRESSION);

					// only use the new buffer if the encoded image size is smaller
					if (newBuffer.length <= buffer.length) {
						outFileString = outFileString.substring(0, outFileString
								.lastIndexOf("."))
								+ ".png";
						buffer = newBuffer;
					}
				}

				ImageData data = new ImageData(buffer, outFileString, file
						.getPath(), url, image);
				// The image now belongs to the ImageData. Clearing the local stops the outer
				// finally from flushing it.
				image = null;

				try {
					// Duplicates are detected by suffixed file name. The duplicate's image data is
					// flushed before the user is told.
					if (propertyTableModel.contains(data.getSuffixedFileName())) {
						data.flushImageData();

						// dup, let user know
						ModalDialog
								.showMessageDialog(
										PaletteBuilderPane.this,
										i18n.getString(
												StringsProperties.PALETTEENTRY_DUPLICATEENTRY,
												data.getPathname()),
										i18n
												.getString(StringsProperties.PALETTEENTRY_DUPLICATEENTRYTITLE),
										JOptionPane.ERROR_MESSAGE);
					}
					else {
						try {
							if (propertyTableModel.addEntry(data,
									PaletteBuilderPane.this)) {
								titleListener.paletteChanged();
							}
							else {
								data.flushImageData();
							}
						}
						catch (Exception e) {
							// A failure in addEntry stops the rest of the batch, not just this
							// file.
							loading = false;
							data.flushImageData();
						}
					}
				}
				catch (RuntimeException re) {
					if (data != null) {
						data.flushImageData();
					}

					ModalDialog.showMessageDialog(PaletteBuilderPane.this, re
							.getMessage());
				}
				finally {
					data = null;
					buffer = null;
					newBuffer = null;
					// References are dropped and collection is requested after each file, so one
					// file's buffers are freed before the next is read.
					System.gc();
				}
			}
			else {
				// Image could not be loaded or is too big; cancel stops loading
				if (ModalDialog
						.showConfirmDialog(
								PaletteBuilderPane.this,
								i18n
										.getString(
												StringsProperties.PALETTEBUILDERPANE_TOOBIGMESSAGE,
												file.getName()),
								i18n
										.getString(StringsProperties.PALLETTEBUILDERPANE_TOOBIGTITLE),
								JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					// Cancel stops the whole batch. OK skips only this file.
					loading = false;
				}
			}
		}
		catch (Exception e) {
			LogSupport.exception(this, "loadImage", e, true);
		}
		finally {
			if (image != null) {
				image.flush();
			}
		}
	}

	/**
	 * Loads a single image file while showing a modal loading dialog.
	 *
	 * @param file The image file to load.
	 * @param url The location of the image file.
	 */
	private void loadImage(File file, String url) {
		Frame frm = null;

		// The dialog gets an owner, and is centred on it, only when the title listener's parent is
		// a Frame.
		if (titleListener.getParent() instanceof Frame) {
			frm = (Frame) titleListener.getParent();
		}

		LoadDialog loadingDialog = new LoadDialog(frm, i18n.getString(StringsProperties.PALETTEBUILDERPANE_IMAGELOADER),
				file, url);
		// show() blocks because the dialog is modal. The worker hides it when done, and it is
		// disposed afterwards.
		loadingDialog.show();
		loadingDialog.dispose();
	}

	class LoadDialog extends CDialog {
		File file;
		String url;
		JLabel label = new JLabel();
		boolean hasRun = false;

		public LoadDialog(Frame owner, String title, File file, String url) {
			super(owner, title, true);
			this.file = file;
			this.url = url;
			getRootPane().putClientProperty("Window.style", "small");

			JPanel dialogPanel = new JPanel(new GridBagLayout());
			getContentPane().add(dialogPanel);
			dialogPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
					20, 5, 20), 0, 0));

			label.setText(i18n.getString(StringsProperties.PALETTEBUILDERPANE_LOADINGDIALOG,
					file.getName(), new Long(file.length())));
			pack();

			if (owner != null) {
				// Centres the dialog on its owner. Example: owner at x=100 and 800 wide, dialog
				// 200 wide, gives x = 100 + 400 - 100 = 400.
				int x = owner.getLocation().x + (owner.getSize().width / 2)
						- (getSize().width / 2);
				int y = owner.getLocation().y + (owner.getSize().height / 2)
						- (getSize().height / 2);
				setLocation(x, y);
			}
		}

		public void show() {
			Thread thread = new WorkerThread(new Runnable() {
				public void run() {
					Image image = null;

					try {
						byte[] buffer = new byte[(int) file.length()];
						FileInputStream in = new FileInputStream(file);

						new DataInputStream(in).readFully(buffer);
						in.close();

						image = ImageSupport.loadImage(buffer, file);

						if (image != null
								&& image.getWidth(LoadDialog.this)
								* image.getHeight(LoadDialog.this) <= ImageSupport
								.getMaxPixels()) {
							/*
							 * compress the image without any clipping. we want to keep the
							 * entire image in the palette
							 */
							Rectangle trimmedArea = new Rectangle(0, 0, image
									.getWidth(LoadDialog.this), image
									.getHeight(LoadDialog.this));
							// Unlike loadImage2, every format is re-encoded here, and the PNG
							// bytes are kept whenever they are not larger.
							int[] imageArray = ImageSupport.getImageArray(image);

							image = WBImageUtils.clipImage(imageArray, trimmedArea);

							byte[] newBuffer = ImageSupport.encodeAsPNG(image,
									MAX_COMPRESSION);
							String outFileString = file.getName();

							// Only use PNG if the encoded image size is smaller
							if (newBuffer.length <= buffer.length) {
								outFileString = outFileString.substring(0, outFileString
										.lastIndexOf("."))
										+ ".png";
								buffer = newBuffer;
							}

							ImageData data = new ImageData(buffer, outFileString, file
									.getPath(), url, image);
							image = null;

							try {
								if (propertyTableModel.contains(data
										.getSuffixedFileName())) {
									data.flushImageData();

									// dup, let user know
									ModalDialog
											.showMessageDialog(
													LoadDialog.this,
													i18n
															.getString(
																	StringsProperties.PALETTEENTRY_DUPLICATEENTRY,
																	data.getPathname()),
													i18n
															.getString(StringsProperties.PALETTEENTRY_DUPLICATEENTRYTITLE),
													JOptionPane.ERROR_MESSAGE);
								}
								else {
									if (propertyTableModel.addEntry(data,
											LoadDialog.this)) {
										titleListener.paletteChanged();
									}
									else {
										data.flushImageData();
									}
								}
							}
							catch (RuntimeException re) {
								if (data != null) {
									data.flushImageData();
								}

								ModalDialog.showMessageDialog(LoadDialog.this, re
										.getMessage());
							}
							finally {
								data = null;
								buffer = null;
								newBuffer = null;
								System.gc();
							}
						}
						else {
							// Image could not be loaded or is too big
							ModalDialog
									.showMessageDialog(
											PaletteBuilderPane.this,
											i18n
													.getString(StringsProperties.PALETTEBUILDERPANE_TOOBIGMESSAGE,
															LoadDialog.this.file.getName()),
											i18n
													.getString(StringsProperties.PALLETTEBUILDERPANE_TOOBIGTITLE),
											JOptionPane.OK_OPTION);
						}
					}
					catch (Exception e) {
						LogSupport.exception(this, "loadImage", e, true);
					}
					finally {
						if (image != null) {
							image.flush();
						}

						hide();
						hasRun = true;
					}
				}
			}, "PaletteBuilderImageLoadThread");

			// hasRun is reset before the worker starts. If the worker already finished, its hide()
			// came before show(), so the modal show is skipped.
			hasRun = false;
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();

			if (!hasRun) {
				super.show();
			}
		}
	}

	/**
	 * when a row is selected, we need to test to see if there's a
	 * currently-selected image data object. if so, then we need to set the icon
	 * in the preview panel, otherwise we set the text to indicate that nothing is
	 * selected for preview
	 */
	public void valueChanged(ListSelectionEvent e) {
		// removeFile_actionPerformed also calls this with a null event to refresh buttons and
		// preview. e is never read.
		ImageData imageData = null;
		int selectedCount = propertiesTable.getSelectedRowCount();

		// while there are selected rows, activate the remove button
		removeButton.setEnabled(selectedCount > 0);

		// only enable the move buttons if something but not everything is
		// selected...if all are selected, moving becomes a moot operation
		upButton.setEnabled(selectedCount > 0
				&& propertiesTable.getRowCount() != selectedCount);
		downButton.setEnabled(selectedCount > 0
				&& propertiesTable.getRowCount() != selectedCount);
		titleListener.stateChanged(new ChangeEvent(this));

		// Only a single selected row gets a preview. Zero or several rows show a text message
		// instead.
		if (selectedCount == 1) {
			int row = propertiesTable.getSelectedRow();
			PropertyTableEntry entry = propertyTableModel
					.getEntry(row);

			imageData = entry.getData();
		}

		if (imageData == null) {
			preview.setIcon(null);

			String text;

			if (selectedCount > 1) {
				text = i18n.getString(StringsProperties.PALLETEBUILDERPANE_MANYSELECTION);
			}
			else {
				text = i18n.getString(StringsProperties.PALLETEBUILDERPANE_NOSELECTION);
			}

			preview.setToolTipText(text);
			preview.setText(text);
		}
		else {
			preview.setText("");

			// use the cached imageicon if it exists
			if (imageData.isImageIconSet()) {
				preview.setIcon(imageData.getImageIcon(preview.getSize().width,
						preview.getSize().height));
			}
			else {
				preview.setIcon(null);
				// The field is read into a local because the worker's finally sets it to null from
				// another thread.
				Thread tmp = iconScalingThread;

				if (tmp != null && tmp.isAlive()) {
					// An earlier scaling job is interrupted. It checks Thread.interrupted() after
					// scaling and drops its icon, so a stale preview never replaces the current
					// one.
					tmp.interrupt();
				}

				final ImageData scaleData = imageData;

				iconScalingThread = new WorkerThread(new Runnable() {
					public void run() {
						try {
							// this could potentially delay for a long time
							final ImageIcon icon = scaleData.getImageIcon(preview
									.getSize().width, preview.getSize().height);

							if (icon == null || Thread.interrupted()) {
								return;
							}

							// The scaled icon is applied on the Swing thread.
							SwingRunnerSupport.invokeLater(new Runnable() {
								public void run() {
									preview.setText("");
									preview.setIcon(icon);
								}
							});
						}
						catch (Throwable t) {
						}
						finally {
							if (iconScalingThread == Thread.currentThread()) {
								iconScalingThread = null;
							}
						}
					}
				});

				iconScalingThread.setDaemon(true);
				iconScalingThread.start();
			}

			preview.setToolTipText(imageData.getToolTipString());
		}
	}

	/**
	 * handles the down action button for the filename lists
	 */
	private void downButton_actionPerformed(ActionEvent e) {
		// lastRow is the lowest free position. Example: with 5 rows and rows {1,4} selected, row 4
		// stays and lastRow becomes 3, then row 1 moves to 2, so the selection becomes {2,4}. With
		// {3,4} selected, nothing moves.
		int lastRow = propertiesTable.getRowCount() - 1;
		PropertyTableModel model = (PropertyTableModel) propertiesTable.getModel();
		int[] selectedRows = propertiesTable.getSelectedRows();
		int[] selections = new int[selectedRows.length];
		propertiesTable.clearSelection();

		// loop in reverse order so that moving a row down does not affect the
		// rows that are still to be processed
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			int rowIndex = selectedRows[i];
			selections[i] = rowIndex;

			if (rowIndex >= lastRow) {
				lastRow--;
			}
			else if (rowIndex < lastRow) {
				PropertyTableEntry tableEntry = model
						.getEntry(rowIndex);
				// A move is a delete plus a re-add one row lower. Any exception from addEntry is
				// ignored.
				model.deleteEntry(tableEntry.getKey());

				try {
					model
							.addEntry(tableEntry.getData(), rowIndex + 1,
									PaletteBuilderPane.this);
				}
				catch (Exception ex) {
				}

				selections[i] = rowIndex + 1;
				titleListener.paletteChanged();
				continue;
			}
		}

		// The selection cleared above is rebuilt from the new positions.
		for (int j = 0; j < selections.length; j++) {
			propertiesTable.addRowSelectionInterval(selections[j], selections[j]);
		}
	}

	/**
	 * handles the up action button for the filename lists
	 */
	private void upButton_actionPerformed(ActionEvent e) {
		PropertyTableModel model = (PropertyTableModel) propertiesTable.getModel();
		int[] selectedRows = propertiesTable.getSelectedRows();
		int[] selections = new int[selectedRows.length];
		// firstRow is the highest blocked position. Example: with {0,1,3} selected, rows 0 and 1
		// stay, firstRow becomes 2, and row 3 moves to 2.
		int firstRow = 0;
		propertiesTable.clearSelection();

		// Ascending order, so moving a row up does not shift rows still to be processed.
		for (int i = 0; i < selectedRows.length; i++) {
			int rowIndex = selectedRows[i];
			selections[i] = rowIndex;

			if (rowIndex <= firstRow) {
				firstRow++;
			}
			else if (rowIndex > firstRow) {
				PropertyTableEntry tableEntry = model
						.getEntry(rowIndex);
				model.deleteEntry(tableEntry.getKey());

				try {
					model
							.addEntry(tableEntry.getData(), rowIndex - 1,
									PaletteBuilderPane.this);
				}
				catch (Exception ex) {
				}

				selections[i] = rowIndex - 1;
				titleListener.paletteChanged();
				continue;
			}
		}

		for (int j = 0; j < selections.length; j++) {
			propertiesTable.addRowSelectionInterval(selections[j], selections[j]);
		}
	}

	/**
	 * Returns a flag indicating whether or not any table selections are in
	 * progress.
	 *
	 * @return boolean
	 */
	public boolean isEntrySelected() {
		return (propertiesTable.getSelectedRowCount() > 0);
	}

	/**
	 * If the remove button is pressed, ask for confirmation and remove the
	 * selected entries from the model.
	 */
	protected void removeFile_actionPerformed(ActionEvent e) {
		StringBuffer files = new StringBuffer();
		int lineLen = 0;

		// If some entries are selected
		int[] selectedIndicies = propertiesTable.getSelectedRows();

		if (selectedIndicies.length > 0) {
			// Keys are taken from column 0 before anything is deleted, because deleting shifts row
			// indices.
			String[] keys = new String[selectedIndicies.length];

			// A list of several names starts on a new line, indented by two spaces.
			if (selectedIndicies.length > 1) {
				files.append("\n  ");
				lineLen = 2;
			}

			for (int i = 0; i < selectedIndicies.length; i++) {
				keys[i] = (String) propertyTableModel.getValueAt(
						selectedIndicies[i], 0);

				if (i > 0) {
					// Starts a new indented line when adding the next name would pass 128
					// characters. Otherwise names are separated by ", ".
					if (lineLen + keys[i].length() > 128) {
						files.append("\n  ");
						lineLen = 2;
					}
					else {
						files.append(", ");
						lineLen += 2;
					}
				}

				files.append(keys[i]);
				lineLen += keys[i].length();
			}

			int which = ModalDialog.showConfirmDialog(this, i18n
					.getString(StringsProperties.PALETTEBUILDERPANE_CONFIRM,
							files.toString()), i18n
					.getString(StringsProperties.PALETTEBUILDERPANE_CONFIRMTITLE),
					JOptionPane.OK_CANCEL_OPTION);

			// JOptionPane.YES_OPTION and OK_OPTION share the value 0, so this matches the OK
			// button.
			if (which == JOptionPane.YES_OPTION) {
				PropertyTableEntry tableEntry = null;

				for (int i = 0; i < keys.length; i++) {
					tableEntry = propertyTableModel
							.getEntry(keys[i]);
					// Each entry's image data is flushed before the entry leaves the model.
					tableEntry.getData().flushImageData();
					propertyTableModel.deleteEntry(keys[i]);
				}

				// Something got removed, so update the preview.
				valueChanged(null);
			}

			// Here, something could have been unselected so the panel needs to be
			// updated. So, mark the palette as dirty even if nothing was removed.
			titleListener.paletteChanged();
			System.gc();
		}
	} // removeFile_actionPerformed

	public PropertyTableModel getPropertyTableModel() {
		return propertyTableModel;
	}

	// Returns the image data of the single selected entry, or null.
	public ImageData getSelectedImageData() {
		int[] indicies = propertiesTable.getSelectedRows();

		// Only a single selection yields image data. A row with no entry also returns null.
		if (indicies != null && indicies.length == 1) {
			if (propertyTableModel.getEntry(indicies[0]) == null) {
				return null;
			}

			return propertyTableModel.getEntry(
					indicies[0]).getData();
		}

		return null;
	}

	private void cellEditor_focusLost(FocusEvent e) {
		// The listener is removed while editing stops and duplicates are checked, so focus changes
		// caused there do not re-enter this handler.
		cellEditor.removeFocusListener(cellEditorFocusListener);

		if (propertiesTable.isEditing()) {
			int row = propertiesTable.getSelectedRow();
			int column = propertiesTable.getSelectedColumn();
			// This local TableCellEditor shadows the cellEditor field only inside this block. The
			// field, the text field, is what gets its listener back below.
			TableCellEditor cellEditor = propertiesTable
					.getCellEditor(row, column);
			cellEditor.stopCellEditing();
		}

		titleListener.validateDups(true);

		cellEditor.addFocusListener(cellEditorFocusListener);
	}

	/**
	 * All three document events go through updateTitle.
	 */
	public void insertUpdate(DocumentEvent e) {
		updateTitle(e);
	}

	public void removeUpdate(DocumentEvent e) {
		updateTitle(e);
	}

	public void changedUpdate(DocumentEvent e) {
		updateTitle(e);
	}

	class UpdateTitleRunnable implements Runnable {
		String title;
		boolean suppress;

		public UpdateTitleRunnable(String title, boolean suppress) {
			this.title = title;
			this.suppress = suppress;

			titleText = title;
			// Runs when setTitle is called, not when the runnable runs. Callers therefore see the
			// new titleText and promptForTitle at once, even though the field is only updated
			// later on the Swing thread.
			promptForTitle = (title == PROMPT_STRING || title.equals(""));
		}

		public void run() {
			Color color = Color.white;

			if ("".equals(title)) {
				color = Color.pink;
				setPaletteTitle(PROMPT_STRING, suppress);
			}
			else {
				setPaletteTitle(title, suppress);
			}

			// The background is set only when the colour differs. An empty title shows
			// PROMPT_STRING on pink, any other title uses white.
			if (paletteTitle.getBackground().getRGB() != color.getRGB()) {
				paletteTitle.setBackground(color);
			}
		}

		private void setPaletteTitle(String title, boolean suppress) {
			if (!paletteTitle.getText().equals(title)) {
				try {
					String text = doc.getText(0, doc.getLength());
					if (!text.equals(title)) {
						// The document listener is detached around this programmatic setText.
						// Otherwise updateTitle would push the prompt or restored text back into
						// the model and fire titleChanged again.
						doc.removeDocumentListener(PaletteBuilderPane.this);
						paletteTitle.setText(title);
						doc.addDocumentListener(PaletteBuilderPane.this);
					}
				}
				catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			}

			// When the prompt is shown, all of its text is selected so typing replaces it.
			// Otherwise the caret goes to the start with no selection.
			if (promptForTitle) {
				paletteTitle.select(0, paletteTitle.getText().length());
			}
			else {
				paletteTitle.select(0, 0);
			}
		}
	}
} // PaletteBuilderPane
