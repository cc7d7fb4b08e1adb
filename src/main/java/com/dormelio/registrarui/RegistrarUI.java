package com.dormelio.registrarui;

import com.dormelio.postinstall.utility.registrar.InvalidLicenseException;
import com.dormelio.postinstall.utility.registrar.InvalidRegistrationException;
import com.dormelio.postinstall.utility.registrar.Registrar;
import com.dormelio.postinstall.utility.registrar.RegistrationProfile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Provide simple UI-combined methods for performing license checks,
 * product status/license checks, licensing, and product registration.
 */
public class RegistrarUI
{
  /**
   * Loaded when the class initializes. A missing bundle makes the class fail to initialize, so
   * every static method here fails.
   */
  private static ResourceBundle i18n = ResourceBundle.getBundle(
    RegistrarUI.class.getPackage().getName() + ".Strings");


  // Block direct object instantiation
  private RegistrarUI()
  {
  }

  /**
   * Get the registrarui utility name.
   *
   * @return utility name
   */
  public static String getName()
  {
    return "registrarui";
  }


  /**
   * Get the Registrar UI utility version.
   *
   * @return version string
   */
  public static String getVersion()
  {
    return "1.5.3";
  }


  /**
   * Check the current product license status and prompt the user
   * as appropriate based on the result.
   * <p>
   * The licensing prompts are presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   * @param expiringSoon if <code>true</code> user will be notified of impending
   *  expiration in any available trial license
   *
   * @return <code>true</code> if a valid license is in effect
   */
  public static boolean checkLicense(Frame parent,
                                     String productKey,
                                     String applicationName,
                                     String applicationVersion,
                                     boolean expiringSoon)
  {
    // Any status outside 1 to 6 falls out of the switch and returns false without a prompt.
    switch (Registrar.getLicenseStatus(productKey)) {
      case 1:
        return true;

      // Status 2 always returns true, whatever the user picks and whether or not editLicense
      // succeeds.
      case 2:

        if (expiringSoon) {
          try {
            String msg;
            long days = Registrar.getDaysLeft(productKey);

            if (days == 0) {
              msg = i18n.getString("RegistrarUI.licenseExpiresTodayMessage");
            } else if (days == 1) {
              msg = i18n.getString("RegistrarUI.licenseExpiresTomorrowMessage");
            } else {
              // days is passed as a String so MessageFormat adds no digit grouping. For example,
              // 1500 shows as "1500", not "1,500".
              msg =
                MessageFormat.format(
                i18n.getString("RegistrarUI.licenseExpiresSoonMessage"),
                String.valueOf(days));
            }

            String dfault3 = i18n.getString(
              "RegistrarUI.licenseExpirationContinueButton");
            // Option 0 (continue) is the default and option 1 opens the license dialog. Closing
            // the box returns -1, which is handled the same as continue.
            int answer3 =
              JOptionPane.showOptionDialog(parent,
                                           formatMessage(msg),
                                           i18n.getString(
              "RegistrarUI.licenseExpirationTitle"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              new String[]{dfault3,
              i18n.getString("RegistrarUI.licenseEnterLicenseButton")},
              dfault3);

            if (answer3 == 1) {
              editLicense(parent, productKey, applicationName,
                          applicationVersion);
            }
          } catch (InvalidLicenseException ex) {
            // Expecting a valid license, so safe to ignore
          }
        }

        return true;

      // With status 3, the only way to get true is to enter a license that editLicense installs.
      // Quit and closing the box (-1) both return false.
      case 3:
        String dfault2 = i18n.getString("RegistrarUI.licenseQuitButton");
        int answer2 =
          JOptionPane.showOptionDialog(
          parent,
          formatMessage(
          i18n.getString("RegistrarUI.licenseExpiredMessage")),
          i18n.getString("RegistrarUI.licenseExpiredTitle"),
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          new String[]{dfault2,
          i18n.getString("RegistrarUI.licenseEnterLicenseButton")},
          dfault2);
        if (answer2 == 1) {
          if (!editLicense(parent, productKey, applicationName,
                           applicationVersion)) {
            return false;
          }
        } else {
          return false;
        }

        return true;

      // Same flow as status 3, but with the corrupted-license texts and an error icon.
      case 4:
        String dfault = i18n.getString("RegistrarUI.licenseQuitButton");
        int answer =
          JOptionPane.showOptionDialog(
          parent,
          formatMessage(
          i18n.getString("RegistrarUI.licenseCorruptedMessage")),
          i18n.getString("RegistrarUI.licenseCorruptedTitle"),
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          new String[]{dfault,
          i18n.getString("RegistrarUI.licenseEnterLicenseButton")},
          dfault);
        if (answer == 1) {
          if (!editLicense(parent, productKey, applicationName,
                           applicationVersion)) {
            return false;
          }
        } else {
          return false;
        }

        return true;

      // Statuses 5 and 6 go straight to the license dialog with no option box first.
      case 5:
      case 6:

        if (!editLicense(parent, productKey, applicationName,
                         applicationVersion)) {
          return false;
        }

        return true;
    }

    return false;
  }


  /**
   * Prompt the user to license the application with a configuration
   * dialog box.
   * <p>
   * The licensing prompts are presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   *
   * @return <code>true</code> if application was licensed
   */
  public static boolean editLicense(Frame parent,
                                    String productKey,
                                    String applicationName,
                                    String applicationVersion)
  {
    LicensingDialog dialog = new LicensingDialog(parent, productKey,
                                                 applicationName,
                                                 applicationVersion);
    // The dialog is modal, so this blocks until the dialog hides itself.
    dialog.setVisible(true);

    // Not canceled means isLicenseValid already accepted this path, but licenseProduct can still
    // throw.
    if (!dialog.wasCanceled()) {
      try {
        // A relative path typed by the user is resolved against the working directory here.
        Registrar.licenseProduct(
          productKey, dialog.getLicenseKeyFile().getAbsolutePath());

        return true;
      } catch (InvalidLicenseException ex) {
        // Invalid license, continue handling...
      } catch (IOException ex) {
        // Only an IOException shows an error box. An InvalidLicenseException returns false with no
        // message.
        ex.printStackTrace();
        JOptionPane.showMessageDialog(
          parent, formatMessage(
          i18n.getString("RegistrarUI.licensingErrorMessage")),
          i18n.getString("RegistrarUI.licensingErrorTitle"),
          JOptionPane.ERROR_MESSAGE);
      }
    }

    return false;
  }


  /**
   * Check if a valid registration profile exists for the specified product
   * token and prompt the user for basic information if not.
   * <p>
   * The registration prompts are presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   * @param mandatory if <code>true</code> the registration will be
   *   required
   *
   * @return <code>true</code> if application is registered
   */
  public static boolean checkRegistration(Frame parent,
                                          String productKey,
                                          String applicationName,
                                          String applicationVersion,
                                          boolean mandatory)
  {
    return checkRegistration(parent, productKey, applicationName,
                             applicationVersion, mandatory, null);
  }


  /**
   * Check if a valid registration profile exists for the specified product
   * token and prompt the user for basic information if not.
   * <p>
   * The registration prompts are presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   * @param mandatory if <code>true</code> the registration will be
   *   required
   * @param components zero or more components that will have their
   *   enabled state protected while the registration dialog is visible
   *
   * @return <code>true</code> if application is registered
   */
  public static boolean checkRegistration(Frame parent,
                                          String productKey,
                                          String applicationName,
                                          String applicationVersion,
                                          boolean mandatory,
                                          Component[] components)
  {
    // An already registered product for this version skips the dialog, so the components are never
    // touched.
    if (Registrar.isProductRegistered(productKey, applicationVersion)) {
      return true;
    }

    return editRegistration(parent, productKey, applicationName,
                            applicationVersion, mandatory, components);
  }


  /**
   * Prompt the user to enter new or edit existing registration information
   * for the specified product in an edit dialog box.
   * <p>
   * The registration prompt is presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   *
   * @return <code>true</code> if application is registered
   */
  public static boolean editRegistration(Frame parent,
                                         String productKey,
                                         String applicationName,
                                         String applicationVersion)
  {
    return editRegistration(parent, productKey, applicationName,
                            applicationVersion, false);
  }


  /**
   * Prompt the user to enter new or edit existing registration information
   * for the specified product in an edit dialog box.
   * <p>
   * The registration prompt is presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for any prompt dialogs
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   * @param mandatory if <code>true</code> the user will not be
   *   allowed to cancel the registration dialog
   *
   * @return <code>true</code> if application is registered
   */
  private static boolean editRegistration(Frame parent,
                                          String productKey,
                                          String applicationName,
                                          String applicationVersion,
                                          boolean mandatory)
  {
    return editRegistration(parent, productKey, applicationName,
                            applicationVersion, mandatory, null);
  }


  /**
   * Prompt the user to enter new or edit existing registration information
   * for the specified product in an edit dialog box.
   * <p>
   * The registration prompt is presented to the user modally in a dialog box
   * owned by the specified parent.
   *
   * @param parent the parent frame for the prompt dialog
   * @param productKey the product identification token
   * @param applicationName application name
   * @param applicationVersion application version number
   * @param mandatory if <code>true</code> the user will not be
   *   allowed to cancel the registration dialog
   * @param components zero or more components that will have their
   *   enabled state protected while the registration dialog is visible
   *
   * @return <code>true</code> if application is registered
   */
  private static boolean editRegistration(Frame parent,
                                          String productKey,
                                          String applicationName,
                                          String applicationVersion,
                                          boolean mandatory,
                                          Component[] components)
  {
    RegistrationDialog dialog =
      new RegistrationDialog(parent, productKey, applicationName, applicationVersion, mandatory);

    // components may be null. Each one must be added before setVisible, because the modal dialog
    // blocks until it closes.
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        dialog.addPassiveComponent(components[i]);
      }
    }

    dialog.setVisible(true);

    // The profile is read and registered only when the dialog was neither canceled nor quit.
    if (!dialog.wasCanceled() && !dialog.wasQuit()) {
      try {
        RegistrationProfile prof = dialog.getRegistrationProfile();

        Registrar.registerProduct(productKey, prof, applicationVersion);

        return true;
      } catch (InvalidRegistrationException ex) {
        // Invalid registration, continue handling...
      } catch (IOException ex) {
        // Only an IOException shows an error box. An InvalidRegistrationException returns false
        // silently.
        ex.printStackTrace();
        JOptionPane.showMessageDialog(
          parent, formatMessage(
          i18n.getString("RegistrarUI.registeringErrorMessage")),
          i18n.getString("RegistrarUI.registeringErrorTitle"),
          JOptionPane.ERROR_MESSAGE);
      }
    }

    return false;
  }


  /**
   * Check if a product key specifies a trial license.
   *
   * @param productKey the product identification token
   *
   * @return <code>true</code> if the product license is a trial license
   */
  public static boolean isTrialLicense(String productKey)
  {
    try {
      // A seat count of zero counts as a trial. If the license cannot be read, the answer is false
      // rather than an exception.
      return Registrar.getSeatCount(productKey) == 0;
    } catch (InvalidLicenseException ex) {
      return false;
    }
  }


  /**
   * Format a potentially long text message for presentation in a dialog
   * box.
   *
   * @param message the message string
   *
   * @return a component displaying the message
   */
  private static Component formatMessage(String message)
  {
    // JOptionPane shows a Component as it is. A label-styled, read-only, transparent text area
    // gives word-wrapped text that looks like a plain label.
    JTextArea textArea = new JTextArea(message);

    textArea.setFont(UIManager.getFont("Label.font"));
    textArea.setBackground(UIManager.getColor("Label.background"));
    textArea.setEditable(false);
    textArea.setOpaque(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    // The width is fixed at 375 on Mac always, and elsewhere only for messages of 60 or more
    // characters. The preferred height is then taken from the text wrapped at that width. Shorter
    // messages elsewhere keep their natural size.
    if (System.getProperty("os.name").equals("Mac OS X") ||
        message.length() >= 60) {
      textArea.setSize(375, Integer.MAX_VALUE);
      textArea.setPreferredSize(new Dimension(375,
                                              textArea.getPreferredSize().
                                              height));
    }

    return textArea;
  }
}
