package com.dormelio.jinx.client;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CPasswordField;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Prompts the user for proxy authentication info.
 */
public class PromptProxyAuthInfo implements ProxyAuthInfo
{

	private I18n i18n = I18n.create(this);
	private Component owner = null;
	/**
	 * Maps each realm name to the last credentials entered for it.
	 */
	private HashMap realms = new HashMap();

	private static class RealmInfo
	{

		/**
		 * Starts at 1 for a realm's first entry and grows by one with each new entry, so callers
		 * can tell fresh credentials from ones that already failed.
		 */
		int serial = 1;
		String user = null;
		String pass = null;

		public RealmInfo()
		{

		}
	}

	public PromptProxyAuthInfo()
	{
		this(null);
	}

	public PromptProxyAuthInfo(Component parent)
	{
		this.owner = parent;
	}

	/**
	 * Returns the username to use for the Proxy's given authentication realm
	 * or null if no authentication information is available.  If the seriel
	 * number of the data stored internally is <= the given serial number
	 * aka the lowestSerial parameter the user is asked to re-enter their
	 * username and password.  This ensures that client code is able to
	 * retry using the username/password provided by the user.
	 *
	 * @param realm The authorization realm being requested.
	 * @param lowestSerial The lowest S/P serial number acceptable to the client
	 * @return the username for the Proxy's given authentication realm.
	 */
	public String getUser(String realm, int lowestSerial)
	{
		// Prompts when the realm is unknown or its serial is not above lowestSerial. Passing the
		// serial of credentials that failed forces a re-prompt. Cancelling returns null and leaves
		// any earlier entry stored.
		RealmInfo ri = (RealmInfo) realms.get(realm);
		if (ri == null || ri.serial <= lowestSerial)
		{
			ri = updateRealm(realm);
		}
		if (ri == null)
		{
			return null;
		}
		return ri.user;
	}

	/**
	 * Returns the password to use for the Proxy's given authentication realm
	 * or null if no authentication information is available.  If the seriel
	 * number of the data stored internally is <= the given serial number
	 * aka the lowestSerial parameter the user is asked to re-enter their
	 * username and password.  This ensures that client code is able to
	 * retry using the username/password provided by the user.
	 *
	 * @param realm The authorization realm being requested.
	 * @param lowestSerial The lowest S/P serial number acceptable to the client
	 * @return the password for the Proxy's given authentication realm.
	 */
	public String getPass(String realm, int lowestSerial)
	{
		// Same rule as getUser; each of the two calls may prompt on its own.
		RealmInfo ri = (RealmInfo) realms.get(realm);
		if (ri == null || ri.serial <= lowestSerial)
		{
			ri = updateRealm(realm);
		}
		if (ri == null)
		{
			return null;
		}
		return ri.pass;
	}

	/**
	 * Returns a serial number that increments every time a new username
	 * and password is set for a specific realm.
	 *
	 * @param realm The authorization realm being requested.
	 * @return a serial number that increments every time a new username/password
	 * pair is provided for the given realm.
	 */
	public int getSerialNo(String realm)
	{
		RealmInfo ri = (RealmInfo) realms.get(realm);
		if (ri == null)
		{
			// -1 marks a realm never entered, below any stored serial.
			return -1;
		}
		return ri.serial;
	}

	/**
	 * Prompts for and stores the username and password for the given realm.
	 *
	 * @param realm the realm to update.
	 * @return the new RealmInfo object for the given realm, or null if cancelled.
	 */
	private RealmInfo updateRealm(String realm)
	{
		Component[] parts = new Component[5];
		Properties props = System.getProperties();
		// Defaults to the login name from the user.name property. It is replaced by the realm's
		// previous user if one exists.
		JTextField user = new JTextField(props.getProperty("user.name"));
		CPasswordField pass = new CPasswordField();

		RealmInfo oldRI = (RealmInfo) realms.get(realm);
		if (oldRI != null)
		{
			user.setText(oldRI.user);
		}

		// Removes Enter from both fields so they do not act on it themselves.
		user.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(
			KeyEvent.VK_ENTER, 0));
		pass.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(
			KeyEvent.VK_ENTER, 0));

		parts[0] = new JLabel(i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_PROMPT, realm));

		parts[1] = new JLabel(i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_USERLABEL));
		parts[2] = user;

		parts[3] = new JLabel(i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_PASSLABEL));
		parts[4] = pass;

		String nm;
		String pw;
		while (true)
		{
			// Shown again until OK is pressed with a non-blank name and password. Both are
			// trimmed, so surrounding spaces are dropped.
			JOptionPane pane = new JOptionPane(parts,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION,
				null, null, null);
			ModalDialog.showCustomDialog(owner, pane,
				i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_TITLE), pass, false);

			// Now check the result of the dialog.  The value of the option
			// pane is a semi-cryptic Integer.  The option that caused
			// the dialog to close is the actual value.  When the user presses
			// Escape and abort the dialog the return value is undefined by spec.
			// be sure to do a proper isaInstance check before casting the value
			// to Integer and read the value.
			int option = -1;
			// Escape or closing the window leaves a value that is not an Integer, which counts as
			// cancel.
			Object selectedValue = pane.getValue();
			if (selectedValue instanceof Integer)
			{
				option = ((Integer) selectedValue).intValue();
			}
			if (option != JOptionPane.OK_OPTION)
			{
				return null;
			}

			nm = user.getText().trim();
			pw = new String(pass.getPassword()).trim();
			if (nm.equals(""))
			{
				ModalDialog.showMessageDialog(owner,
					i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_BLANKNAMEMSG),
					i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_ERRORTITLE), JOptionPane.ERROR_MESSAGE);
				continue;
			}
			if (pw.equals(""))
			{
				ModalDialog.showMessageDialog(owner,
					i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_BLANKPASSMSG),
					i18n.getString(StringsProperties.PROMPTPROXYAUTHINFO_ERRORTITLE), JOptionPane.ERROR_MESSAGE);
				continue;
			}
			break;
		}
		// Replaces the old entry, so the serial moves past any value a caller has already seen.
		RealmInfo newRI = new RealmInfo();
		if (oldRI != null)
		{
			newRI.serial = oldRI.serial + 1;
		}
		newRI.user = nm;
		newRI.pass = pw;
		realms.put(realm, newRI);
		return newRI;
	}
}
