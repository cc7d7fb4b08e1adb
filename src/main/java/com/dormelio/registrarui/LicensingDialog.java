package com.dormelio.registrarui;

import com.dormelio.postinstall.utility.registrar.InvalidLicenseException;
import com.dormelio.postinstall.utility.registrar.Registrar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * License key location dialog for the registrar utility.
 */
class LicensingDialog extends JDialog
{
  private String productKey;

  private JTextField pathField;
  private JTextArea messageField;

  private JButton activateButton;
  private JButton cancelButton;

  /**
   * Starts true so closing the window, Escape or Cancel all report a cancel. Only a successful
   * Activate clears it.
   */
  private boolean canceled = true;

  /**
   * FULL style in the default locale, used for the expiry date shown under the key field.
   */
  private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
  private ResourceBundle i18n = ResourceBundle.getBundle(
    getClass().getPackage().getName() + ".Strings");


  /**
   * Create a licensing dialog.
   *
   * @param parent the parent frame
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   */
  public LicensingDialog(Frame parent,
                         String productKey,
                         String applicationName,
                         String applicationVersion)
  {
    // The title is set afterwards because i18n is an instance field, and instance fields are not
    // initialized until the superclass constructor returns.
    super(parent, "", true);

    setTitle(i18n.getString("LicensingDialog.title"));
    setResizable(false);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.productKey = productKey;

    // "Mac OS X" must match exactly, while "Windows" is a prefix match. Any other name falls
    // through to the third spacing set. The same name later picks the button order.
    String osname = System.getProperty("os.name");

    int inset;
    int gap;

    if (osname.equals("Mac OS X")) {
      inset = 20;
      gap = 10;
    } else if (osname.startsWith("Windows")) {
      inset = 14;
      gap = 14;
    } else { // Linux/Unix
      inset = 12;
      gap = 17;
    }

    // Top-level container
    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Top prompt panel

    JTextPane promptPane = new JTextPane();
    // Read-only and unfocusable. The dummy highlighter keeps selections from painting, and a caret
    // the color of the background is invisible.
    promptPane.setEditable(false);
    promptPane.setFocusable(false);
    promptPane.setHighlighter(new DummyHighlighter());
    promptPane.setBackground(Color.WHITE);
    promptPane.setCaretColor(promptPane.getBackground());

    Border lower = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY);
    Border padding = BorderFactory.createEmptyBorder(10, inset, 10, inset);
    promptPane.setBorder(BorderFactory.createCompoundBorder(lower, padding));
    promptPane.setText(i18n.getString("LicensingDialog.licensePrompt"));
    // Giving the pane a fixed 500 width and an unbounded height first makes getPreferredSize wrap
    // the prompt at 500. The height it returns then counts every wrapped line.
    promptPane.setSize(500, Integer.MAX_VALUE);
    promptPane.setPreferredSize(new Dimension(500,
                                              promptPane.getPreferredSize().
                                              height));

    contentPane.add(promptPane, BorderLayout.NORTH);

    // Center setup panel

    JPanel center = new JPanel(new GridBagLayout());
    center.setBorder(BorderFactory.createEmptyBorder(inset, inset, 0, inset));
    contentPane.add(center, BorderLayout.CENTER);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 0;
    gbc.insets.top = 0;

    gbc.weightx = 0.0;
    gbc.insets.left = 0;
    gbc.gridwidth = 1;
    JLabel label = new JLabel(i18n.getString("LicensingDialog.productLabel"));
    center.add(label, gbc);

    gbc.weightx = 100.0;
    gbc.insets.left = 6;
    // Spans two columns, so the product name lines up over both the key field and the Browse
    // button.
    gbc.gridwidth = 2;
    label = new JLabel(applicationName + " " + applicationVersion);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    center.add(label, gbc);

    gbc.gridy++;
    gbc.insets.top = 6;

    gbc.weightx = 0.0;
    gbc.insets.left = 0;
    gbc.gridwidth = 1;
    label = new JLabel(i18n.getString("LicensingDialog.keyFileLabel"));
    center.add(label, gbc);

    gbc.weightx = 100.0;
    gbc.insets.left = 6;
    gbc.gridwidth = 1;
    pathField = new JTextField(25);

    // Every kind of edit, whether typed, dropped or set by Browse, re-checks the path and clears
    // the message area.
    pathField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        updateActivateButtonEnabled();
      }


      public void removeUpdate(DocumentEvent e)
      {
        updateActivateButtonEnabled();
      }


      public void changedUpdate(DocumentEvent e)
      {
        updateActivateButtonEnabled();
      }
    });


    center.add(pathField, gbc);

    gbc.weightx = 0.0;
    gbc.insets.left = 6;
    gbc.gridwidth = 1;
    JButton browseButton = new JButton(
      i18n.getString("LicensingDialog.browseButton"));
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doBrowseButton();
      }
    });

    center.add(browseButton, gbc);

    gbc.gridy++;
    gbc.insets.top = 6;

    gbc.weightx = 0.0;
    gbc.insets.left = 0;
    gbc.gridwidth = 3;
    messageField = new JTextArea();
    messageField.setEditable(false);
    messageField.setLineWrap(true);
    messageField.setWrapStyleWord(true);
    messageField.setHighlighter(new DummyHighlighter());
    messageField.setBackground(UIManager.getColor("Label.background"));
    messageField.setCaretColor(messageField.getBackground());
    messageField.setOpaque(false);
    messageField.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
    // Sets aside two lines of height before pack. The dialog is packed only once and cannot be
    // resized, so later messages must fit this space.
    messageField.setText("\n");

    center.add(messageField, gbc);

    gbc.gridy++;
    gbc.insets.top = 0;
    gbc.weightx = 100.0;
    gbc.weighty = 100.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.left = 0;
    gbc.gridwidth = 3;
    // Takes up any extra vertical space so the rows above stay pinned to the top.
    center.add(Box.createVerticalGlue(), gbc);

    // Bottom button panel

    JPanel south = new JPanel(new GridBagLayout());
    south.setBorder(BorderFactory.createEmptyBorder(gap, inset, inset, inset));
    contentPane.add(south, BorderLayout.SOUTH);

    // Construct the action buttons

    cancelButton = new JButton(i18n.getString("LicensingDialog.cancelButton"));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doCancelButton();
      }
    });

    activateButton = new JButton(
      i18n.getString("LicensingDialog.activateButton"));
    activateButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doActivateButton();
      }
    });

    // Set the button order based on the platform
    JButton[] buttons = new JButton[2];

    // On Mac, Cancel sits left of Activate. Elsewhere Activate comes first. Both sit at the right
    // behind the glue.
    if (osname.equals("Mac OS X")) {
      buttons[0] = cancelButton;
      buttons[1] = activateButton;
    } else { // Windows/Linux/Unix
      buttons[0] = activateButton;
      buttons[1] = cancelButton;
    }

    // Right-align the buttons behind a horizontal glue
    gbc = new GridBagConstraints();
    gbc.weightx = 100.0;
    gbc.insets.left = 0;
    south.add(Box.createHorizontalGlue(), gbc);

    gbc.weightx = 0.0;
    gbc.insets.left = 6;

    for (int i = 0; i < buttons.length; i++) {
      south.add(buttons[i], gbc);
    }

    // Enable activate button only when a key file is specified
    activateButton.setEnabled(false);

    // Enable activate button as default button
    getRootPane().setDefaultButton(activateButton);

    // Allow escape key to cancel dialog
    final String escapeKey = "escape-dialog";
    JLayeredPane layeredPane =
      getRootPane().getLayeredPane();
    // Bound on the layered pane with the ancestor-of-focus condition, so Escape works wherever
    // focus is. doClick goes through doCancelButton, which leaves canceled true.
    layeredPane.getInputMap(JLayeredPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
      put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeKey);
    layeredPane.getActionMap().put(escapeKey,
                                   new AbstractAction(escapeKey)
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton.doClick();
      }
    });

    // Handle drag and drop operations
    TransferHandler handler = new PathFieldTransferHandler();
    // The same handler is set on each text component too. Otherwise their default handlers would
    // take the drop, and pathField would insert the raw text at the caret.
    contentPane.setTransferHandler(handler);
    promptPane.setTransferHandler(handler);
    pathField.setTransferHandler(handler);
    messageField.setTransferHandler(handler);

    // Finish dialog initialization, positioning on the screen
    pack();

    Dimension size = getSize();
    Dimension screenSize =
      Toolkit.getDefaultToolkit().getScreenSize();
    // Centered across and placed a quarter of the way down. For example, a 1080-high screen and a
    // 400-high dialog give y = 170.
    setLocation((screenSize.width - size.width) / 2,
                (screenSize.height - size.height) / 4);

    // If current product license is still valid, provide expiration information

    int status = Registrar.getLicenseStatus(productKey);

    if (status == 1 ||
        status == 2) {
      try {
        String msg;
        long daysLeft = Registrar.getDaysLeft(productKey);

        // -1 days left picks the permanent message. Otherwise the shown date is today plus
        // daysLeft, so 10 days left from the 5th shows the 15th.
        if (daysLeft == -1) {
          msg = i18n.getString("LicensingDialog.licensePermanentMessage");
        } else {
          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.DAY_OF_YEAR, (int)daysLeft);
          msg = MessageFormat.format(
            i18n.getString("LicensingDialog.licenseExpirationMessage"),
            dateFormat.format(cal.getTime()));
        }

        messageField.setText(msg);
      } catch (InvalidLicenseException ex) {
        // Expecting valid status, safe to ignore
      }
    }
  }


  /**
   * See if the user dismissed the edit dialog, cancelling their changes
   *
   * @return true if canceled
   */
  public boolean wasCanceled()
  {
    return canceled;
  }


  /**
   * Get the entered license key file.
   *
   * @return file or <code>null</code> if canceled
   */
  public File getLicenseKeyFile()
  {
    // Returns the path text as it is now. It was only validated at the moment Activate succeeded.
    if (!canceled) {
      return new File(pathField.getText());
    }

    return null;
  }


  /**
   * Update the enabled state of the activate button based on the
   * current field state.
   */
  private void updateActivateButtonEnabled()
  {
    File f = new File(pathField.getText());

    activateButton.setEnabled(isKeyFile(f));
    messageField.setText("\n");
  }


  /**
   * Handle the "Browse" button.
   */
  private void doBrowseButton()
  {
    // Setup file chooser
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setDialogTitle(i18n.getString("LicensingDialog.selectKeyFileTitle"));
    chooser.setApproveButtonText("Select");
    // Without the accept-all filter, the chooser lists only folders (so the user can navigate) and
    // files that pass isKeyFile.
    chooser.setAcceptAllFileFilterUsed(false);

    chooser.addChoosableFileFilter(
      new FileFilter()
      {
        FileSystemView fileview = FileSystemView.getFileSystemView();

        public boolean accept(File file)
        {
          return fileview.isTraversable(file) || isKeyFile(file);
        }


        public String getDescription()
        {
          return i18n.getString("LicensingDialog.licenseKeyFilterDescription");
        }
      });

    // Run the file chooser and update the path field on success
    if (chooser.showOpenDialog(LicensingDialog.this) ==
        JFileChooser.APPROVE_OPTION) {
      File f = chooser.getSelectedFile();
      // Setting the text fires the document listener, which enables or disables Activate.
      pathField.setText(f.getAbsolutePath());
    }
  }


  /**
   * Handle the "Cancel" button.
   */
  private void doCancelButton()
  {
    setVisible(false);
    dispose();
  }


  /**
   * Handle the "Activate" button.
   */
  private void doActivateButton()
  {
    // On failure the dialog stays open with a red message and canceled stays true. The check uses
    // the raw text, which may be a relative path.
    if (!Registrar.isLicenseValid(productKey, pathField.getText())) {
      messageField.setText(
        i18n.getString("LicensingDialog.licenseInvalidMessage"));
      messageField.setForeground(Color.RED);
      return;
    }

    // Set before hiding, because hiding releases the caller's blocked setVisible(true), and the
    // caller then reads wasCanceled.
    canceled = false;
    setVisible(false);
    dispose();
  }


  /**
   * Check if a file looks like a valid Registrar Java license key file.
   *
   * @param file the file object
   *
   * @return <code>true</code> if file looks like a valid license file
   */
  private static boolean isKeyFile(File file)
  {
    // Needs an existing regular file whose name ends in ".ekey", matched case-sensitively.
    // Directories and other extensions fail.
    return file.isFile() && file.exists() &&
      file.getName().endsWith(".ekey");
  }


  /**
   * Provide some transfer handling functionality.
   */
  private class PathFieldTransferHandler extends TransferHandler
  {
    /**
     * Stays null if the flavor cannot be built. Then equals(null) never matches in canImport, and
     * the file-list and string flavors still work.
     */
    private DataFlavor uriListFlavor;

    public PathFieldTransferHandler()
    {
      try {
        // Some desktops, for example under X11, deliver dropped files as a text/uri-list string
        // instead of a Java file list.
        uriListFlavor =
          new DataFlavor("text/uri-list;class=java.lang.String");
      } catch (ClassNotFoundException ex) {
        // Not expecting this, safe to ignore since still have two other methods
      }
    }

    /**
     * Evaluate whether this transferable component can accept the data
     *
     * @param component the drop target component
     * @param flavors the data flavors being transferred
     *
     * @return <code>true</code> if a supported flavor is offered
     */
    public boolean canImport(JComponent component,
                             DataFlavor[] flavors)
    {
      // Accepts the drop if any one of the three flavors is offered. The content is not examined
      // until importData.
      for (int i = 0; i < flavors.length; i++) {
        if (flavors[i].equals(DataFlavor.javaFileListFlavor) ||
            flavors[i].equals(uriListFlavor) ||
            flavors[i].equals(DataFlavor.stringFlavor)) {
          return true;
        }
      }

      return false;
    }


    /**
     * Potentially import the file, depending on flavor
     *
     * @param component the drop target component
     * @param data the transferable data
     *
     * @return <code>true</code> if the file was imported
     */
    public boolean importData(JComponent component,
                              Transferable data)
    {
      try {
        // Flavors are tried in a fixed order: file list, then URI list, then plain string. Only
        // the first one supported is used.
        if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          List list = (List)data.getTransferData(DataFlavor.javaFileListFlavor);
          Iterator itr = list.iterator();

          // The first entry that is an existing regular file wins, and the rest are ignored. The
          // .ekey check is left to the document listener.
          while (itr.hasNext()) {
            File f = (File)itr.next();

            if (f.exists() && f.isFile()) {
              pathField.setText(f.getAbsolutePath());
              // Moves the caret to the start so the beginning of a long path is visible.
              pathField.getCaret().setDot(0);
              return true;
            }
          }
        } else if (data.isDataFlavorSupported(uriListFlavor)) {
          String list = (String)data.getTransferData(uriListFlavor);

          // Entries are split on CR, LF and NUL. In the uri-list format, lines starting with "#"
          // are comments.
          StringTokenizer st = new StringTokenizer(list, "\r\n\0");

          while (st.hasMoreTokens()) {
            String uri = st.nextToken();

            if (!uri.startsWith("#")) {
              try {
                File f = new File(new URI(uri));

                if (f.exists() && f.isFile()) {
                  pathField.setText(f.getAbsolutePath());
                  pathField.getCaret().setDot(0);
                  return true;
                }
              } catch (URISyntaxException ex) {
                // No successful parsing, keep trying the next URI...
              }
            }
          }
        } else if (data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
          // A plain string is put into the field with no existence check. The document listener
          // decides whether Activate is enabled.
          String path = (String)data.getTransferData(DataFlavor.stringFlavor);
          pathField.setText(path);
          pathField.getCaret().setDot(0);
          return true;
        }

        // No data accepted
        return false;
      } catch (UnsupportedFlavorException ex) {
        // Not expecting this exception, safe to ignore
        return false;
      } catch (IOException ex) {
        // Not expecting this exception, safe to ignore
        return false;
      }
    }
  }
}
