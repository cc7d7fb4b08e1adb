package com.dormelio.registrarui;

import com.dormelio.postinstall.utility.registrar.Registrar;
import com.dormelio.postinstall.utility.registrar.RegistrationProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>The user registration dialog.  This dialog is used to gather registration
 * data for a software product.  The resulting <code>RegistrationProfile</code>
 * is then used with the static methods of the class <code>Registrar</code>
 * in order to register the product.</p>
 */
class RegistrationDialog
extends JDialog
{
   // Static Constants -----------------------------------------------------------------

   /**
    * Default setting for the 'Accept Policy' option check box.
    */
   private static final boolean DEFAULT_ACCEPT_POLICY           = false;

   /**
    * Default setting for the 'Technical Information' option check box.
    */
   private static final boolean DEFAULT_TECHNICAL_INFORMATION   = true;

   /**
    * Default setting for the 'Other Information' option check box.
    */
   private static final boolean DEFAULT_OTHER_INFORMATION       = true;


   // Instance Variables --------------------------------------------------------------

   /**
    * The namespace key unique to the product.
    */
   private String productKey;

   /**
    * The internal name of the product.
    */
   private String applicationName;

   /**
    * The version number of the product.
    */
   private String applicationVersion;

   /**
    * This flag is set true for a mandatory registration.
    */
   private boolean mandatory;

   /**
    * The 'Accept Policy' option button.
    */
   private JCheckBox acceptPolicyBox;

   /**
    * The 'Clear' button.
    */
   private JButton clearButton;

   /**
    * The panel in which absorbed buttons are placed
    */
   private JPanel componentPanel;

   /**
    * The constraints used to lay-out components on the button panel
    */
   private GridBagConstraints componentConstraints;

   /**
    * The 'Quit' button.
    */
   private JButton quitButton;

   /**
    * The 'Cancel' button.
    */
   private JButton cancelButton;

   /**
    * The 'Register' button.
    */
   private JButton registerButton;

   /**
    * The label of the first name field.
    */
   private JLabel firstNameLabel;

   /**
    * The first name field.
    */
   private JTextField firstNameField;

   /**
    * The label of the last name field.
    */
   private JLabel lastNameLabel;

   /**
    * The last name field.
    */
   private JTextField lastNameField;

   /**
    * The label of the email address field.
    */
   private JLabel emailLabel;

   /**
    * The email address field.
    */
   private JTextField emailField;

   /**
    * The label of the organization field.
    */
   private JLabel organizationLabel;

   /**
    * The organization field.
    */
   private JTextField organizationField;

   /**
    * The label of the role field.
    */
   private JLabel roleLabel;

   /**
    * The role field.
    */
   private JTextField roleField;

   /**
    * The label of the phone field.
    */
   private JLabel phoneLabel;

   /**
    * The phone number field.
    */
   private JTextField phoneField;

   /**
    * The label of the street address fields.
    */
   private JLabel streetLabel;

   /**
    * The first line of the street address field.
    */
   private JTextField street1Field;

   /**
    * The second line of the street address field.
    */
   private JTextField street2Field;

   /**
    * The label of the city field.
    */
   private JLabel cityLabel;

   /**
    * The city field.
    */
   private JTextField cityField;

   /**
    * The label of the province field.
    */
   private JLabel provinceLabel;

   /**
    * The province popup.
    */
   private JComboBox provincePopup;

   /**
    * The province field, used when the selected country does not have a list of
    * provinces available.
    */
   private JTextField provinceField;

   /**
    * The label of the country field.
    */
   private JLabel countryLabel;

   /**
    * The country popup.
    */
   private JComboBox countryPopup;

   /**
    * The label of the postal/ZIP code field.
    */
   private JLabel postalCodeLabel;

   /**
    * The postal code field.
    */
   private JTextField postalCodeField;

   /**
    * The 'Contact For Technical Infomation' option check box.
    */
   private JCheckBox technicalInformationBox;

   /**
    * The 'Contact For Other Infomation' option check box.
    */
   private JCheckBox otherInformationBox;

   /**
    * The label used as the message display field.
    */
   private JLabel messageField;

   /**
    * This flag is set true when the form is quit.
    */
   private boolean quit = false;

   /**
    * This flag is set true when the form is canceled.
    */
   private boolean canceled = true;

   /**
    * The date format.
    */
   private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

   /**
    * The resource bundle containing the internationalized text for this
    * dialog.
    */
   private ResourceBundle i18n = ResourceBundle.getBundle(getClass().getPackage().getName() +
                                                          ".Strings");

   /**
    * The set of known countries.
    */
   private Country[] countries;

   /**
    * The registration profile containing the populated fields for the
    * dialog.
    */
   private RegistrationProfile profile;


   // Constructor Method --------------------------------------------------------------

   /**
    * Create a new registration dialog.
    *
    * @param parent  the owning frame.
    * @param productKey the namespace key unique to the product
    * @param applicationName the name of the product
    * @param applicationVersion the version of the product
    * @param mandatory set this flag true to prohibit closing the dialog without
    * registering the product
    */
   public RegistrationDialog(Frame parent ,String productKey, String applicationName,
   String applicationVersion, boolean mandatory)
   {
      // The title cannot be passed to super because instance fields such as i18n are only
      // initialised after the superclass constructor returns. It is set right after instead.
      super(parent, "", true);
      setTitle(i18n.getString("RegistrationDialog.title"));
      setResizable(false);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      // Initialize variables...
      this.productKey   = productKey;
      this.applicationName = applicationName;
      this.applicationVersion = applicationVersion;
      this.mandatory = mandatory;
      this.profile = Registrar.getSavedProfile(productKey);
      if (profile == null)
      {
         // A fresh profile must carry both contact values, because populateForm calls equals on
         // them.
         this.profile = new RegistrationProfile();
         this.profile.setFieldValue("techInfoAndUpdate", "Yes");
         this.profile.setFieldValue("otherInfoAndOffers", "Yes");
      }

      // Determine insets for components...
      int inset, gap;
      // The inset is the outer padding and the gap separates the form from the buttons. Mac OS X
      // is matched exactly, while any name starting with "Windows" matches Windows.
      String osname = System.getProperty("os.name");
      if (osname.equals("Mac OS X"))
      {
         inset = 20;
         gap = 10;
      }
      else if (osname.startsWith("Windows"))
      {
         inset = 14;
         gap = 14;
      }
      else
      {
         inset = 12;
         gap = 17;
      }

      // Build and layout the dialog...
      JPanel c = (JPanel)getContentPane();
      c.setLayout(new BorderLayout());
      c.add(createRegistrationPanel(inset), BorderLayout.CENTER);
      c.add(createButtonPanel(inset, gap), BorderLayout.SOUTH);
      getRootPane().setDefaultButton(registerButton);
      // Exactly one of Quit and Cancel is visible: Quit when registration is mandatory, Cancel
      // otherwise.
      quitButton.setVisible(mandatory);
      cancelButton.setVisible(!mandatory);
      resetMessageField();

      String escapeKey = "escape-dialog";
      JLayeredPane lp = getRootPane().getLayeredPane();
      lp.getInputMap(JLayeredPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeKey);
      // Escape is routed through the cancel button, so it runs doCancelButton as if the button had
      // been pressed. In mandatory mode Cancel is hidden and Escape does nothing.
      lp.getActionMap().put(escapeKey, new AbstractAction(escapeKey)
         {
            public void actionPerformed(ActionEvent e)
            {
               if (cancelButton.isVisible()) cancelButton.doClick();
            }
         }
      );
      // The dialog is packed before it is positioned, because getSize is only meaningful after
      // pack.
      pack();

      // Position the dialog...
      Dimension s = getSize();
      Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
      // The dialog is centred horizontally and placed one quarter of the spare height down. For
      // example, a 600 by 700 dialog on a 1280 by 1024 screen lands at 340, 81.
      setLocation((ss.width - s.width) / 2, (ss.height - s.height) / 4);

      // Set default button enabled state...
      updateRegisterButtonEnabled();

      // The profile is always non-null here, so the form is always filled from either the saved
      // profile or the defaults created above. That overrides the check-box defaults set in
      // createRegistrationPanel.
      if (profile != null)
      {
         // Populate the form...
         populateForm(profile);
      }
   }


   // Public Instance Methods ---------------------------------------------------------

   /**
    * Add a component to the absorbed component panel.  Components added to this
    * panel will occupy locations in the lower-left corner of the form alongside the
    * 'Clear' button.
    *
    * @param component the component to be added to the absorbed component panel.
    */
   public void addPassiveComponent(Component component)
   {
      // The constraints keep gridy at 0 with a relative gridx, so components added here line up
      // left to right, each 6 pixels apart.
      componentPanel.add(component, componentConstraints);
   }

   /**
    * Determine if the 'Quit' button was the last active button.
    */
   public boolean wasQuit()
   {
      return quit;
   }

   /**
    * Determine if the last button from the dialog was the 'Cancel' button.
    */
   public boolean wasCanceled()
   {
      return canceled;
   }

   /**
    * Get the registration profile for the current valid for this product.
    */
   public RegistrationProfile getRegistrationProfile()
   {
      // Only a successful Register clears canceled without setting quit. Quit, Cancel, Escape and
      // closing the window all yield null. For example, after Quit, quit is true and canceled is
      // false, so the result is still null.
      return !canceled && !quit ? profile : null;
   }


   // Private Instance Methods --------------------------------------------------------

   /**
    * Create the panel used for the registration form, including the labels,
    * entry fields, and check boxes.
    */
   private JPanel createRegistrationPanel(int inset)
   {
      // Create the main panel for the registration form...
      JPanel p = new JPanel(new BorderLayout());

      // Create and add the registration prompt...
      JTextPane tp = new JTextPane();
      tp.setEditable(false);
      tp.setFocusable(false);
      tp.setHighlighter(new DummyHighlighter());
      tp.setBackground(Color.WHITE);
      tp.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
            BorderFactory.createEmptyBorder(10, inset, 10, inset)
         )
      );
      tp.setText(i18n.getString("RegistrationDialog.registrationPrompt"));
      // Giving the pane a fixed width of 500 and an unlimited height makes its preferred height
      // that of the prompt wrapped at 500 pixels.
      tp.setSize(500, Integer.MAX_VALUE);
      tp.setPreferredSize(new Dimension(500, tp.getPreferredSize().height));
      p.add(tp, BorderLayout.NORTH);

      JPanel center = new JPanel(new BorderLayout());
      p.add(center, BorderLayout.CENTER);

      // Create the form panel...
      JPanel form =  new JPanel(new GridBagLayout());
      form.setBorder(BorderFactory.createEmptyBorder(10, inset, 10, inset));
      JScrollPane sp = new JScrollPane(form);
      sp.setBorder(BorderFactory.createEmptyBorder());
      center.add(sp, BorderLayout.CENTER);

      // Create gridbag constraints for labels, fields, and buttons...
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridy = 0;

      // Setup 'required fields' label...
      gbc.insets.top = 0;
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      JLabel l = new JLabel(i18n.getString("RegistrationDialog.requiredFieldsNote"));
      Font f = l.getFont();
      Font plain, bold;
      plain = f.deriveFont(Font.PLAIN);
      bold = f.deriveFont(Font.BOLD);
      // The plain and bold variants are taken from the original font size. Only this note is
      // reduced to 11 points.
      l.setFont(f.deriveFont(11f));
      form.add(l, gbc);
      gbc.gridy++;

      // Setup 'Product' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      l = new JLabel(i18n.getString("RegistrationDialog.productLabel"));
      l.setFont(plain);
      form.add(l, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      l = new JLabel(applicationName+" "+applicationVersion );
      l.setFont(bold);
      // The product label is given a text field's height so its row lines up with the rows of
      // fields.
      l.setPreferredSize(new Dimension(l.getPreferredSize().width,
                                       new JTextField().getPreferredSize().height));
      form.add(l, gbc);
      gbc.gridy++;

      // Setup 'First Name' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      firstNameLabel = new JLabel(i18n.getString("RegistrationDialog.firstNameLabel"));
      firstNameLabel.setFont(bold);
      form.add(firstNameLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      // Bold labels mark the required fields, matching the checks in updateRegisterButtonEnabled.
      firstNameField = new RequiredTextField(20);
      form.add(firstNameField, gbc);
      gbc.gridy++;

      // Setup 'Last Name' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      lastNameLabel = new JLabel(i18n.getString("RegistrationDialog.lastNameLabel"));
      lastNameLabel.setFont(bold);
      form.add(lastNameLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      lastNameField = new RequiredTextField(20);     
      form.add(lastNameField, gbc);
      gbc.gridy++;

      // Setup 'Email Address' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      emailLabel = new JLabel(i18n.getString("RegistrationDialog.emailAddressLabel"));
      emailLabel.setFont(bold);
      form.add(emailLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      emailField = new RequiredTextField(20);    
      form.add(emailField, gbc);
      gbc.gridy++;

      // Setup 'Organization' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      organizationLabel = new JLabel(i18n.getString("RegistrationDialog.organizationLabel"));
      organizationLabel.setFont(plain);
      form.add(organizationLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      organizationField = new JTextField(new FilteredDocument(), null, 20);
      form.add(organizationField, gbc);
      gbc.gridy++;

      // Setup 'Role at organization' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      roleLabel = new JLabel(i18n.getString("RegistrationDialog.roleLabel"));
      roleLabel.setFont(plain);
      form.add(roleLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      roleField = new JTextField(new FilteredDocument(), null, 20);
      form.add(roleField, gbc);
      gbc.gridy++;

      // Setup 'Phone number' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      phoneLabel = new JLabel(i18n.getString("RegistrationDialog.phoneNumberLabel"));
      phoneLabel.setFont(plain);
      form.add(phoneLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      phoneField = new JTextField(new PhoneNumberDocument(), null, 15);
      form.add(phoneField, gbc);
      gbc.gridy++;

      // Setup 'Street address' label and fields...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      streetLabel = new JLabel(i18n.getString("RegistrationDialog.streetAddressLabel"));
      streetLabel.setFont(plain);
      form.add(streetLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      street1Field = new JTextField(new FilteredDocument(), null, 20);
      form.add(street1Field, gbc);
      gbc.gridy++;
      gbc.insets.top = 2;
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      street2Field = new JTextField(new FilteredDocument(), null, 20);
      form.add(street2Field, gbc);
      gbc.gridy++;

      // Setup 'City' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      cityLabel = new JLabel(i18n.getString("RegistrationDialog.cityLabel"));
      cityLabel.setFont(bold);
      form.add(cityLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      cityField = new RequiredTextField(20);
      form.add(cityField, gbc);
      gbc.gridy++;

      // Setup 'State/Province' label and popup...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      provinceLabel = new JLabel(i18n.getString("RegistrationDialog.provinceLabel"));
      provinceLabel.setFont(bold);
      form.add(provinceLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      // The popup and the text field share this grid cell without advancing the row.
      // populateProvinceField keeps exactly one of them visible.
      provincePopup = new JComboBox();
      provincePopup.setMaximumRowCount(15);
      form.add(provincePopup, gbc);

      // Place the province field in same location...
      provinceField = new RequiredTextField(20);
      form.add(provinceField, gbc);
      gbc.gridy++;

      // Setup 'Country' label and popup...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      countryLabel = new JLabel(i18n.getString("RegistrationDialog.countryLabel"));
      countryLabel.setFont(bold);
      form.add(countryLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      countryPopup = new JComboBox();
      countryPopup.setRenderer(new CountryRenderer(countryPopup.getRenderer()));
      countryPopup.setMaximumRowCount(15);
      countryPopup.setKeySelectionManager(new CountryKeySelectionManager());
      form.add(countryPopup, gbc);
      gbc.gridy++;

      // Setup 'Postal Code' label and field...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      postalCodeLabel = new JLabel(i18n.getString("RegistrationDialog.postalCodeLabel"));
      postalCodeLabel.setFont(plain);
      form.add(postalCodeLabel, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      postalCodeField = new JTextField(new FilteredDocument(), null, 8);
      form.add(postalCodeField, gbc);
      gbc.gridy++;

      // Setup 'Contact Options' label and boxes...
      gbc.insets.top = 2;
      gbc.gridx = 0;
      gbc.insets.left = 0;
      gbc.anchor = GridBagConstraints.EAST;
      l = new JLabel(i18n.getString("RegistrationDialog.contactOptionsLabel"));
      form.add(l, gbc);
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      technicalInformationBox = new JCheckBox(i18n.getString("RegistrationDialog.contactForTechnicalInformationBox"));
      form.add(technicalInformationBox, gbc);
      gbc.gridy++;
      gbc.insets.top = 2;
      gbc.gridx = 1;
      gbc.insets.left = 6;
      gbc.anchor = GridBagConstraints.WEST;
      otherInformationBox = new JCheckBox(i18n.getString("RegistrationDialog.contactForOtherInformationBox"));
      form.add(otherInformationBox, gbc);

      // Create the lower section of the form...
      JPanel south = new JPanel(new GridBagLayout());
      south.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
            BorderFactory.createEmptyBorder(6, inset, 0, inset)
         )
      );
      p.add(south, BorderLayout.SOUTH);

      // Setup the display policy link...
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.CENTER;
      // Only gridx is fixed, so the link, the check box and the message stack in one centred
      // column.
      gbc.weightx = 100;
      gbc.gridx = 0;
      gbc.insets.top = 0;
      l = new JLabel(i18n.getString("RegistrationDialog.displayPolicyLink"))
         {
            protected void paintComponent(Graphics g)
            {
               super.paintComponent(g);
               Dimension s = this.getSize();
               g.setColor(this.getForeground());
               // An underline is drawn along the bottom pixel row in the text colour so the label
               // reads as a link.
               g.drawLine(0, s.height - 1, s.width - 1, s.height - 1);
            }
         };
      l.setForeground(Color.BLUE);
      l.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      l.addMouseListener(new MouseAdapter()
         {
            public void mouseReleased(MouseEvent e)
            {
               try {openURL(i18n.getString("RegistrationDialog.displayPolicyURL"));}
               catch (IOException ex) {}
            }
         }
      );
      south.add(l, gbc);

      // Setup the policy acceptance option box..
      gbc.insets.top = 6;
      acceptPolicyBox = new JCheckBox(i18n.getString("RegistrationDialog.policyAcceptanceBox"));
      acceptPolicyBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               updateRegisterButtonEnabled();
            }
         }
      );
      south.add(acceptPolicyBox, gbc);

      // Set up the message field...
      gbc.insets.top = 2;
      // A single space keeps the label's height reserved while there is no message.
      messageField = new JLabel(" ", JLabel.CENTER);
      messageField.setForeground(Color.RED);
      messageField.setFont(bold);
      south.add(messageField, gbc);

      // Populate the country popup with available countries...
      countries = Country.getCountries();
      for (int i = 0; i < countries.length; i++)
      {
         countryPopup.addItem(countries[i]);
      }
      selectUserCountry();
      populateProvinceField();

      // Set check box defaults...
      technicalInformationBox.setSelected(true);
      otherInformationBox.setSelected(true);

      // Add country popup listener to populate the province popup when the country
      // changes...
      countryPopup.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               populateProvinceField();
            }
         }
      );

      // Add document listener to track field changes for 'required' fields...
      DocumentListener requiredFieldListener = new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               updateRegisterButtonEnabled();
            }
            public void insertUpdate(DocumentEvent e)
            {
               updateRegisterButtonEnabled();
            }
            public void removeUpdate(DocumentEvent e)
            {
               updateRegisterButtonEnabled();
            }
         };
      firstNameField.getDocument().addDocumentListener(requiredFieldListener);
      lastNameField.getDocument().addDocumentListener(requiredFieldListener);
      emailField.getDocument().addDocumentListener(requiredFieldListener);
      cityField.getDocument().addDocumentListener(requiredFieldListener);
      ActionListener requiredPopupListener = new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               updateRegisterButtonEnabled();
            }
         };
      provincePopup.addActionListener(requiredPopupListener);
      provinceField.getDocument().addDocumentListener(requiredFieldListener);
      // This listener runs together with the country listener that repopulates the provinces.
      countryPopup.addActionListener(requiredPopupListener);

      return p;
   }

   /**
    * Create the panel used to position the buttons for the registration dialog.
    */
   private JPanel createButtonPanel(int inset, int gap)
   {
      // Build the button panel...
      JPanel p = new JPanel(new GridBagLayout());
      // Only the top border uses the platform gap; the other three sides use the inset.
      p.setBorder(BorderFactory.createEmptyBorder(gap, inset, inset, inset));

      // Build the buttons:
      clearButton = new JButton(i18n.getString("RegistrationDialog.clearButton"));
      clearButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doClearButton();
            }
         }
      );
      componentPanel = new JPanel(new GridBagLayout());
      componentConstraints = new GridBagConstraints();
      componentConstraints.gridy = 0;
      componentConstraints.insets.left = 6;
      quitButton = new JButton(i18n.getString("RegistrationDialog.quitButton"));
      quitButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doQuitButton();
            }
         }
      );
      // The profile is read here, so it must be assigned before the button panel is built. A
      // profile without an email gets the skip label instead of the cancel label.
      cancelButton = new JButton((profile.getFieldValue("email") == null) ? i18n.getString("RegistrationDialog.skipButton") : i18n.getString("RegistrationDialog.cancelButton"));
      cancelButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doCancelButton();
            }
         }
      );
      registerButton = new JButton(i18n.getString("RegistrationDialog.registerButton"));
      registerButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doRegisterButton();
            }
         }
      );

      // Determine button arrangement...
      JButton[] buttons = new JButton[3];
      // On Mac OS X, Register is placed last, on the far right. Elsewhere it comes first in the
      // group.
      if (System.getProperty("os.name").equals("Mac OS X"))
      {
         buttons[0] = quitButton;
         buttons[1] = cancelButton;
         buttons[2] = registerButton;
      }
      else
      {
         buttons[0] = registerButton;
         buttons[1] = quitButton;
         buttons[2] = cancelButton;
      }

      // Layout the button panel...
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.weightx = 0;
      gbc.insets.left = 0;
      p.add(clearButton, gbc);
      gbc.weightx = 0;
      gbc.insets.left = 0;
      p.add(componentPanel, gbc);
      // The glue takes all spare width, pushing the three dialog buttons to the right and leaving
      // Clear and added components on the left.
      gbc.weightx = 100;
      gbc.insets.left = 6;
      p.add(Box.createHorizontalGlue(), gbc);
      gbc.weightx = 0;
      gbc.insets.left = 6;
      for (int i = 0; i < buttons.length; i++) p.add(buttons[i], gbc);

      return p;
   }

   /**
    * Update the enabled state of the register button.
    */
   private void updateRegisterButtonEnabled()
   {
      // The registration panel is built before the button panel, and populateProvinceField calls
      // this method during that build. Until createButtonPanel has run, the button and several
      // fields do not exist yet.
      if (registerButton == null) return;
      registerButton.setEnabled(
         // Policy agreement option button must be checked...
         acceptPolicyBox.isSelected()

            // First name must be filled in...
            && (firstNameField.getText().length() != 0)

            // Last name must be filled in...
            && (lastNameField.getText().length() != 0)

            // Email address must be filled in...
            && (emailField.getText().length() != 0)

            // City must be filled in...
            && (cityField.getText().length() != 0)

            // Province must be filled in...
            && (provincePopup.isVisible() || (provinceField.getText().length() != 0))
         );
   }

   /**
    * Choose the preferred country.  This is determined by the system property
    * user.country, and is usually available on client systems.
    */
   private void selectUserCountry()
   {
      // The property holds a code such as "US" and is matched against Country codes. When nothing
      // matches, the current selection is kept.
      String cntryCode = System.getProperty("user.country");
      for (int i = 0; i < countries.length; i++)
      {
         if (countries[i].getCode().equals(cntryCode))
         {
            countryPopup.setSelectedIndex(i);
            break;
         }
      }
   }

   /**
    * Populate the fields and check boxes with data from the provided
    * registration profile.
    *
    * @param profile the registration data profile.
    */
   private void populateForm(RegistrationProfile profile)
   {
      firstNameField.setText(profile.getFieldValue("firstName"));
      lastNameField.setText(profile.getFieldValue("lastName"));
      emailField.setText(profile.getFieldValue("email"));
      organizationField.setText(profile.getFieldValue("company"));
      roleField.setText(profile.getFieldValue("role"));
      phoneField.setText(profile.getFieldValue("phone"));
      String address = profile.getFieldValue("address1");
      String line1 = address;
      String line2 = null;
      if (address != null)
      {
         // The two street lines are stored as one value joined by a newline, split at the first
         // newline only. For example, "12 Main St\nSuite 4" gives "12 Main St" and "Suite 4". A
         // value with no newline goes wholly into line 1.
         int pos = address.indexOf("\n");
         if (pos != -1)
         {
            line1 = address.substring(0, pos);
            line2 = address.substring(pos + 1);
         }
      }
      street1Field.setText(line1);
      street2Field.setText(line2);
      cityField.setText(profile.getFieldValue("city"));
      postalCodeField.setText(profile.getFieldValue("postCode"));
      technicalInformationBox.setSelected(profile.getFieldValue("techInfoAndUpdate").equals("Yes"));
      otherInformationBox.setSelected(profile.getFieldValue("otherInfoAndOffers").equals("Yes"));
      {
         String countryName = profile.getFieldValue("country");
         Country cntry = null;
         for (int i = 0; i < countries.length; i++)
         {
            // The saved country is matched by name, not code. When no name matches, the current
            // country and an empty province are kept.
            if (countries[i].getName().equals(countryName))
            {
               cntry = countries[i];
               break;
            }
         }
         if (cntry != null)
         {
            // Selecting the country fires the country popup listener, which repopulates and clears
            // both province controls. The region must therefore be restored after this line, not
            // before.
            countryPopup.setSelectedItem(cntry);
            // A non-editable combo box ignores a value that is not in its list. The region is also
            // written to the text field, so whichever control is visible after the country change
            // shows it.
            provincePopup.setSelectedItem(profile.getFieldValue("region"));
            provinceField.setText(profile.getFieldValue("region"));
         }
      }
   }

   /**
    * Populate the province field based on the selected country.
    */
   private void populateProvinceField()
   {
      // Clear the province popup...
      provincePopup.removeAllItems();

      // Clear the provnce field...
      provinceField.setText(null);

      // Populate the province popup with provinces from the newly
      // selected country...
      Country cntry = (Country)countryPopup.getSelectedItem();
      if (cntry != null)
      {
         String[] provs = cntry.getProvinces();
         if (provs.length != 0)
         {
            for (int i = 0; i < provs.length; i++)
            {
               provincePopup.addItem(provs[i]);
            }
         }
      }

      // Enable one of the province entry components...
      boolean usingPopup = provincePopup.getItemCount() != 0;
      provincePopup.setVisible(usingPopup);
      provinceField.setVisible(!usingPopup);

      // If using province popup, make it at least as tall as the province
      // field...
      if (usingPopup)
      {
         // Clearing the preferred size first lets the popup report its natural size for the new
         // list. Otherwise a height forced for an earlier country would stick.
         provincePopup.setPreferredSize(null);
         Dimension ps = provincePopup.getPreferredSize();
         Dimension tfs = provinceField.getPreferredSize();
         // For example, a popup 20 pixels tall beside a text field 24 pixels tall is raised to 24
         // and keeps its own width.
         if (ps.height < tfs.height)
         {
            provincePopup.setPreferredSize(new Dimension(ps.width, tfs.height));
         }
      }

      // Update enabled state of the register button...
      updateRegisterButtonEnabled();
   }

   /**
    * Execute the 'Clear' button.
    */
   private void doClearButton()
   {
      // Labels go back to the look-and-feel colour because doRegisterButton may have turned them
      // red.
      Color valid = UIManager.getColor("Label.foreground");
      firstNameLabel.setForeground(valid);
      firstNameField.setText(null);
      lastNameLabel.setForeground(valid);
      lastNameField.setText(null);
      emailLabel.setForeground(valid);
      if (emailField.isEditable()) emailField.setText(null);
      organizationLabel.setForeground(valid);
      organizationField.setText(null);
      roleLabel.setForeground(valid);
      roleField.setText(null);
      phoneLabel.setForeground(valid);
      phoneField.setText(null);
      streetLabel.setForeground(valid);
      street1Field.setText(null);
      street2Field.setText(null);
      cityLabel.setForeground(valid);
      cityField.setText(null);
      provinceLabel.setForeground(valid);
      countryLabel.setForeground(valid);
      // The country returns to the one from user.country. The province controls are refreshed
      // through the country popup listener.
      selectUserCountry();
      postalCodeLabel.setForeground(valid);
      postalCodeField.setText(null);
      resetMessageField();
      acceptPolicyBox.setSelected(false);
      technicalInformationBox.setSelected(DEFAULT_TECHNICAL_INFORMATION);
      otherInformationBox.setSelected(DEFAULT_OTHER_INFORMATION);
   }

   /**
    * Execute the 'Quit' button.
    */
   private void doQuitButton()
   {
      // Quit clears canceled but sets quit, so getRegistrationProfile still returns null.
      quit = true;
      canceled = false;
      setVisible(false);
      dispose();
   }

   /**
    * Execute the 'Cancel' button.
    */
   private void doCancelButton()
   {
      // Cancel leaves canceled at its initial true value.
      setVisible(false);
      dispose();
   }

   /**
    * Execute the 'Register' button.
    */
   private void doRegisterButton()
   {
      // Get the new values from the fields...
      profile.setFieldValue("firstName", firstNameField.getText());
      profile.setFieldValue("lastName", lastNameField.getText());
      profile.setFieldValue("email", emailField.getText());
      profile.setFieldValue("company", organizationField.getText());
      profile.setFieldValue("role", roleField.getText());
      profile.setFieldValue("phone", phoneField.getText());
      // The two street lines are always joined with a newline, even when the second line is empty.
      // populateForm splits the value back at that newline.
      profile.setFieldValue("address1", street1Field.getText() + "\n" + street2Field.getText());
      profile.setFieldValue("city", cityField.getText());
      // The region comes from whichever province control populateProvinceField made visible.
      if (provincePopup.isVisible()) profile.setFieldValue("region", (String)provincePopup.getSelectedItem());
      else if (provinceField.isVisible()) profile.setFieldValue("region", provinceField.getText());
      profile.setFieldValue("country", ((Country)countryPopup.getSelectedItem()).getName());
      profile.setFieldValue("postCode", postalCodeField.getText());
      profile.setFieldValue("techInfoAndUpdate", technicalInformationBox.isSelected() ? "Yes" : "No");
      profile.setFieldValue("otherInfoAndOffers", otherInformationBox.isSelected() ? "Yes" : "No");
      
      // Check for profile validity...
      boolean valid = Registrar.isRegistrationValid(profile);
      List flds = Arrays.asList(profile.getInvalidFields());

      // Update the form field labels...
      Color validColor = UIManager.getColor("Label.foreground");
      Color invalidColor = Color.RED;
      // Each label turns red when its profile key is named among the invalid fields. The keys here
      // must match the ones written above.
      firstNameLabel.setForeground(flds.contains("firstName") ? invalidColor : validColor);
      lastNameLabel.setForeground(flds.contains("lastName") ? invalidColor : validColor);
      emailLabel.setForeground(flds.contains("email") ? invalidColor : validColor);
      organizationLabel.setForeground(flds.contains("company") ? invalidColor : validColor);
      roleLabel.setForeground(flds.contains("role") ? invalidColor : validColor);
      phoneLabel.setForeground(flds.contains("phone") ? invalidColor : validColor);
      streetLabel.setForeground(flds.contains("address1") ? invalidColor : validColor);
      cityLabel.setForeground(flds.contains("city") ? invalidColor : validColor);
      provinceLabel.setForeground(flds.contains("region") ? invalidColor : validColor);
      countryLabel.setForeground(flds.contains("country") ? invalidColor : validColor);
      postalCodeLabel.setForeground(flds.contains("postCode") ? invalidColor : validColor);

      // On failure the dialog stays open with canceled still true, so the user can correct the red
      // fields and try again.
      if (!valid)
      {
         // The registration contains invalid fields, alert the user...
         messageField.setText(i18n.getString("RegistrationDialog.invalidFieldsMessage"));
      }
      else
      {
         // Update the form...
         resetMessageField();

         // Close the dialog...
         canceled = false;
         setVisible(false);
         dispose();
      }
   }

   /**
    * Reset the text of the message field.
    */
   private void resetMessageField()
   {
      // In mandatory mode the message line always explains that registration is required, instead
      // of being blank.
      if (mandatory)
      {
         messageField.setText(i18n.getString("RegistrationDialog.mandatoryMessage"));
      }
      else
      {
         messageField.setText(" ");
      }
   }

   /**
    * Open the given URL in a default web browser.  This code will work on the
    * Macintosh, Windows and Unix platforms.
    *
    * @param url the URL to open
    */
   private static void openURL(String url) throws IOException
   {
      String osname = System.getProperty("os.name");

      // If URL opening on the Mac OS platform...
      if (osname.startsWith("Mac OS"))
      {
         // Use the EIO file manager to open the URL...
         try
         {
            // Loading the class by name means there is no compile-time dependency on the Mac-only
            // class. Any failure is reported as an IOException.
            Class<?> fileMgrClass = Class.forName("com.apple.eio.FileManager");
            Method openURLMethod = fileMgrClass.getDeclaredMethod("openURL", String.class);
            openURLMethod.invoke(null, url);
         }
         catch (Exception ex)
         {
            throw new IOException(ex.getMessage());
         }
      }

      // Else if URL opening on the Windows platform...
      else if (osname.startsWith("Windows"))
      {
         Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
      }

      // Else if URL opening on the Unix platform...
      else
      {
         // Look for a web browser to open the URL...
         String[] browsers = {"htmlview", "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
         String browser = null;
         for (int i = 0; i < browsers.length; i++)
         {
            try
            {
               // An exit status of 0 from which means the program is on the path. The first
               // browser in list order that is found wins.
               if (Runtime.getRuntime().exec(new String[] {"which", browsers[i]}).waitFor() == 0)
               {
                  browser = browsers[i];
                  break;
               }
            }
            catch (InterruptedException ex) {}
         }

         // Check for no browsers found...
         if (browser == null) throw new IOException("Could not find web browser");

         // OK, we have a browser, open the URL with it...
         Runtime.getRuntime().exec(new String[] {browser, url});
      }
   }


   // Inner Classes -------------------------------------------------------------------

   /**
    * This class is used to filter plain text documents.
    */
   private class FilteredDocument
   extends PlainDocument
   {
      /**
       * Insert a string into this document at the specified position.
       */
      public void insertString( int offset,String text,AttributeSet a)
      throws BadLocationException
      {
         StringBuffer b = new StringBuffer();
         for (int i = 0; i < text.length(); i++)
         {
            char ch = text.charAt(i);
            // Angle brackets are dropped from typed or pasted text, so "a<b>c" is stored as "abc".
            if (ch != '<' && ch != '>') b.append(ch);
         }
         // When every character was filtered out, nothing is inserted.
         if (b.length() != 0) super.insertString(offset, b.toString(), a);
      }
   }

   /**
    * This class is used to filter plain text documents for allowable phone
    * number characters.
    */
   private class PhoneNumberDocument
   extends PlainDocument
   {
      /**
       * Characters allowable in a phone number.
       */
      private final String VALID_CHARACTERS = "0123456789()[] -.";

      /**
       * Insert a string into this document at the specified position.
       */
      public void insertString(int offset, String text, AttributeSet a)
      throws BadLocationException
      {
         StringBuffer b = new StringBuffer();
         for (int i = 0; i < text.length(); i++)
         {
            char ch = text.charAt(i);
            // Only digits, brackets, spaces, hyphens and dots are kept, so "+1 (555) 010-0199"
            // becomes "1 (555) 010-0199".
            if (VALID_CHARACTERS.indexOf(ch) != -1) b.append(ch);
         }
         if (b.length() != 0) super.insertString(offset, b.toString(), a);
      }
   }

   /**
    * This class is used to render countries in a combo box so that the country
    * name is shown.
    */
   private static class CountryRenderer
   extends DefaultListCellRenderer
   {
      /**
       * The child renderer.
       */
      private ListCellRenderer child;

      /**
       * Construct a country renderer.
       */
      public CountryRenderer(ListCellRenderer child)
      {
         this.child = child;
      }

      /**
       * Get the name of this renderer.
       */
      public String getName()
      {
         String name = super.getName();
         // The superclass constructor can call getName before child is assigned. The instanceof
         // test is false for a null child, so the superclass name is used in that case.
         if (child instanceof Component)
         {
            name = ((Component)child).getName();
         }
         return name;
      }

      /**
       * Render the given value using the child renderer.
       */
      public Component getListCellRendererComponent(
         JList list, Object value, int index, boolean selected, boolean focused)
      {
         // Use the child component...
         Component comp = child.getListCellRendererComponent(list, value, index, selected, focused);

         // If label is being rendered and object is a country...
         if ((comp instanceof JLabel) && (value instanceof Country))
         {
            // Use the name of the country...
            ((JLabel)comp).setText(((Country)value).getName());
         }

         return comp;
      }
   }

   /**
    * This class is used to select the next appropriate country represented by
    * the key provided.
    */
   private static class CountryKeySelectionManager
   implements JComboBox.KeySelectionManager
   {
      // Private Instance Variables ----------------------------------------------------

      /**
       * Time at which the last keystroke was received.
       */
      long lastKeystrokeTime = -1;

      /**
       * Current search string.
       */
      String searchString = "";

      /**
       * The last key pressed.
       */
      String lastKeyPressed = "";

      // Public Instance Methods -------------------------------------------------------

      /**
       * Given a key and a list of items, determine the next list index
       * representing the given key.
       *
       * @param key the previously typed key in character form.
       * @param model the data model.
       * @return the next country starting with the key pressed.
       */
      public int selectionForKey(char key, ComboBoxModel model)
      {
         // Track time, do searching...
         long t = System.currentTimeMillis();
         String keyPressed = String.valueOf(key).toLowerCase();
         // Keys typed within 500 ms accumulate into one prefix, so "u" then "n" searches for "un".
         // Repeating the same key restarts the search at that single letter, so pressing "c" again
         // moves on to the next country starting with "c".
         if ((lastKeystrokeTime < 0) || (t - lastKeystrokeTime > 500) || lastKeyPressed.equals(keyPressed))
         {
            searchString = "";
         }
         searchString = searchString + keyPressed;
         lastKeyPressed = String.valueOf(key).toLowerCase();
         lastKeystrokeTime = t;

         // Determine the selection row...
         int selectedRow = -1;
         Object sel = model.getSelectedItem();
         if (sel != null)
         {
            for (int i = 0; i < model.getSize(); i++)
            {
               // The current row is found by identity, not equals, so the selected item must be
               // the same object that is held in the model.
               if (sel == model.getElementAt(i))
               {
                  selectedRow = i;
                  break;
               }
            }
         }

         // Search for the given key beginning with the current selection...
         for (int i = (selectedRow + 1); i < model.getSize(); i++)
         {
            Country cntry = (Country)model.getElementAt(i);
            if (cntry != null)
            {
               String name = cntry.getName().toLowerCase();
               if (name.startsWith(searchString.toLowerCase())) return i;
            }
         }

         // Try to find the key from top to the current selection...
         for (int i = 0; i < selectedRow; i++)
         {
            Country cntry = (Country)model.getElementAt(i);
            if (cntry != null)
            {
               String name = cntry.getName().toLowerCase();
               if (name.startsWith(searchString)) return i;
            }
         }

         return -1;
      }
   }

   /**
    * Text field subclass used for those fields for which data is required to
    * be entered.
    */
   private class RequiredTextField
   extends JTextField
   implements FocusListener
   {
      // Private Instance Variables ----------------------------------------------------

      /**
       * This flag is set true if the field has focus.
       */
      private boolean focused = false;

      /**
       * This flag is set false if the field has no text.
       */
      private boolean filled = false;

      // Constructor Method ------------------------------------------------------------

      /**
       * Construct a required text field with no specified column width.
       */
      public RequiredTextField()
      {
         super();
         init();
      }

      /**
       * Construct a required text field with the given column width.
       *
       * @param columns the number of columns desired.
       */
      public RequiredTextField(int columns)
      {
         super(columns);
         init();
      }

      /**
       * Initialize the field.
       */
      private void init()
      {
         // Replacing the document makes required fields strip angle brackets like the other text
         // fields. Calling update then shows the placeholder in grey.
         setDocument(new FilteredDocument());
         addFocusListener(this);
         update();
      }

      // Public Instance Methods -------------------------------------------------------

      /**
       * When the field receives focus, sets a flag and forces an update.
       */
      public void focusGained(FocusEvent e)
      {
         focused = true;
         // Gaining focus on an unfilled field removes the placeholder so the user types into an
         // empty field.
         update();
      }

      /**
       * When the field loses focus, sets a flag and forces an update.
       */
      public void focusLost(FocusEvent e)
      {
         focused = false;
         // At this point focused is already false and filled may be stale, so the overridden
         // getText could hide real input; super.getText reads what the document actually holds.
         filled = super.getText().length() != 0;
         update();
      }

      /**
       * Update the text colour and show or remove the 'required' placeholder
       * text according to the focus and fill state.
       */
      private void update()
      {
         // Determine how to paint the text field...
         if (!focused && !filled) setForeground(Color.GRAY);
         else setForeground(UIManager.getColor("TextField.foreground"));

         // Show 'required' text in the field if necessary...
         if (!filled)
         {
            // super.setText is used on purpose: the overridden setText would mark the placeholder
            // as real input, set filled to true, and stop the placeholder from ever being removed
            // again.
            if (!focused) super.setText(i18n.getString("RegistrationDialog.requiredField"));
            else super.setText("");
         }
      }

      /**
       * Get the text contained in this text component.
       */
      public String getText()
      {
         // While the placeholder is showing, callers get an empty string. That keeps the
         // placeholder from counting as input in updateRegisterButtonEnabled and from being saved
         // in doRegisterButton.
         return (!focused && !filled) ? "" : super.getText();
      }

      /**
       * Set the text for this text field and update accordingly.
       */
      public void setText(String text)
      {
         super.setText(text);
         // Null or empty text counts as unfilled, so the placeholder reappears while the field is
         // not focused.
         filled = (text != null) && (text.length() != 0);
         update();
      }
   }
}
