package com.dormelio.gui;

import com.dormelio.util.Preferences;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A manager for a collection of <code>ManagedHotKey</code> objects.  This
 * class contains and manages a collection of hot keys, and provides methods to
 * edit the contained hot keys.  The class makes one <code>ManagedHotKey</code>
 * for each hot key registered through the {@link #register} method and
 * initializes it with the given parameters.  If a {@link Preferences} is
 * registered through the setPropertyStore() method, the preferences value for
 * the registered name, if valid, is used as the initial key sequence setting.
 * (If not then the given default sequence is used.)  A registered hot key is
 * obtainable from a <code>String</code> name by calling the {@link #lookup}
 * method.  Hot keys are mapped internally by name using a <code>HashMap</code>.
 * <p>
 * Each hot key should be registered once, with a unique name, a description
 * of the function of the hot key, a default key code, and a default
 * modifiers value.
 */
public class HotKeyMgr
{
	/** Separator between key code and modifiers */
	private static final char SEPARATOR = '|';

	/** <code>Preferences</code> object is recorded here or <code>null</code> */
	private Preferences preferences = null;

	/** Listeners mapped to <code>Preferences</code> object(s) */
	private ArrayList preferenceListeners = new ArrayList();

	/** Internal map for hot keys */
	private HashMap keyMap = new HashMap();

	/** Information kept for a registered hot key */
	private class KeyInfo
	{
		/** name of key as given by caller */
		public String name;

		/** description of key for the user */
		public String desc;

		/** the managed hot key object */
		public ManagedHotKey hotKey;

		/**
		 * Create new "struct" object to hold info on a registered hot key.
		 *
		 * @param name name of key as given by caller
		 * @param desc description of key for the user
		 * @param hotKey the managed hot key object
		 */
		public KeyInfo(String name, String desc, ManagedHotKey hotKey)
		{
			// Keeps the caller's name so getKeyNames can return it after sorting by description.
			this.name = name;
			this.desc = desc;
			this.hotKey = hotKey;
		}
	}

	/**
	 * Set a preferences object to use to find and save hot key information.
	 *
	 * @param preferences the preferences object to use, or <code>null</code>
	 */
	public void setPropertyStore(Preferences preferences)
	{
		this.preferences = preferences;
	}

	/**
	 * Register a hot key by name.  The key is created with the given
	 * default key code and modifiers, unless the preferences object holds a
	 * valid setting for the name, in which case that setting is used.  The
	 * <code>desc</code> argument is used for human user descriptions.
	 * <p>
	 * Stores the key sequence in the registered <code>Preferences</code>
	 * object and adds a listener to it to track value changes.
	 * <p>
	 * The <code>dftKey</code> and <code>dftMod</code> values are recorded as
	 * the defaults of the hot key.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @param desc hot key description
	 * @param r the runnable action for the hot key, or <code>null</code>
	 * @param dftKey the default key code for the hot key
	 * @param dftMod the default modifiers (OR'ed) for the hot key
	 * @return the registered hot key
	 * @throws IllegalArgumentException is thrown if the given <code>name</code>
	 *     has already been registered
	 */
	public ManagedHotKey register(String name, String desc, Runnable r,
		int dftKey, int dftMod)
	{
		int key = dftKey;
		int mod = dftMod;
		String prop = null;

		/** Sanity check. */
		if (keyMap.containsKey(name)) {
			// The duplicate check runs before any state changes, so a rejected name leaves the map
			// and preferences untouched.
			throw new IllegalArgumentException(
				"Duplicate hot-key name '"+name+"'");
		}

		/** First attempt to get the value from preferences. */
		if (preferences != null)
			prop = preferences.getSetting(name);
		if (prop != null) {
			try {
				// Both parts are decoded into temporaries before either is assigned, so a stored
				// value that is only half valid leaves both defaults in place.
				int tKey = decodePropKey(prop);
				int tMod = decodePropMod(prop);
				key = tKey;
				mod = tMod;
			} catch (NumberFormatException ex) {
				// Use default settings
			}
		}
			
		/** Create the hot key first. */
		ManagedHotKey k = new ManagedHotKey(key, mod, r);
		// Defaults are always the given arguments, even when the stored preference supplied the
		// key in use.
		k.setDefaultKeyCode(dftKey);
		k.setDefaultModifiers(dftMod);

		/** Save for preferences persist actions */
		keyMap.put(name, new KeyInfo(name, desc, k));

		/** Store the key sequence and track preference changes */
		if (preferences != null) {

			/** write the sequence in use, replacing an invalid one */
			preferences.setSetting(name, encodeProp(key, mod));

			PropertyChangeListener l = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					// The name comes from the event, not from register, so the preference key must
					// equal the hot key name.
					String name = e.getPropertyName();
					String prop = preferences.getSetting(name);
					long hotKey = getDefault(name);
					if (prop != null) {
						try {
							hotKey = parseHotKey(prop);
						} catch (NumberFormatException ex) {
							// Use default settings
						}
					}
					int key = deserializeHotKeyCode(hotKey);
					int mod = deserializeHotKeyModifiers(hotKey);
					changeKey(name, key, mod);
				}
			};
			// Listeners are kept so cleanup can detach them before dropping the preferences
			// object.
			preferenceListeners.add(l);
			preferences.addSettingChangeListener(name, l);
		}

		/** Return the hot key */
		return k;
	}

	/**
	 * Find a hot key by keymap name.  This returns the <code>ManagedHotKey</code>
	 * object previously registered for the given <code>String</code> name.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @throws NullPointerException if the given <code>name</code> has not been
	 *      previously registered.
	 */
	public ManagedHotKey lookup(String name)
	{
		// An unknown name yields a null entry, so this throws NullPointerException as documented.
		return ((KeyInfo)keyMap.get(name)).hotKey;
	}

	/**
	 * Get an alphabetical list by description of registered hot keys.  This
	 * returns an alphabetical list of names of hot key that have been
	 * registered by using {@link #register} and not yet disposed of.
	 *
	 * @return an array of <code>String</code> values, each being the name of a
	 *     hot key previously registered.  The array is presorted by
	 *     description.
	 */
	public String [] getKeyNames()
	{
		Set set = keyMap.entrySet();
		Map.Entry [] entries = (Map.Entry [])set.toArray(new Map.Entry[0]);

		/** Can sort by description */
		Arrays.sort(entries, new Comparator()
		{
			// Entries are ordered by description only; entries with equal descriptions come in map
			// order, which is unspecified.
			public int compare(Object lhs, Object rhs)
			{
				KeyInfo le = (KeyInfo) ((Map.Entry) lhs).getValue();
				KeyInfo re = (KeyInfo) ((Map.Entry) rhs).getValue();
				return le.desc.compareTo(re.desc);
			}
		});

		/** Grab the names to return */
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			names[i] = ((KeyInfo) entries[i].getValue()).name;
		}
		return names;
	}

	/**
	 * Dispose of this hot key manager, disposing of all included objects. This
	 * method invokes {@link ManagedHotKey#mgrDispose()} for each registered
	 * hot key, clearing out the internal name map.
	 */
	public void cleanup()
	{
		Iterator i = keyMap.entrySet().iterator();
		while (i.hasNext()) {
			KeyInfo info = (KeyInfo)((Map.Entry)i.next()).getValue();
			try {
				// Each key is disposed inside its own try, so one failure is logged and the
				// remaining keys are still disposed.
				info.hotKey.mgrDispose();
			} catch (Throwable t) {
				LogSupport.exception(this, "cleanup", t, true);
			}
		}
		// The map is cleared only after iteration, so the iterator is never invalidated.
		keyMap.clear();

		/** Remove the listeners from the preferences object */
		if (preferences != null) {
			Iterator i1 = preferenceListeners.iterator();
			while (i1.hasNext()) {
                PropertyChangeListener l = (PropertyChangeListener)i1.next();
                // Listeners are removed while the preferences object is still referenced, since
                // they read it when fired.
                preferences.removeSettingChangeListener(l);
			}

			/** Done with the preferences object */
			preferences = null;
		}
		preferenceListeners.clear();

		/** Shut down the platform hot key support */
		GuiUtils.shutDownHotKeys();
	}

    /**
     * get the default hot key sequence assigned to the given name. If the
     * given name has no hot key defined, <code>-1</code> is returned.
     * Otherwise the low 32 bits of the returned long are the key's default
     * key code and the high 32 bits are the default modifiers.
     *
     * @param name unique name of hot key, conventionally <code>Java</code>
     *     identifiers with <code>Dot.notation</code>
     * @return <code>-1</code> or a value encoding an key sequence.
     */
    public long getDefault(String name)
    {
        KeyInfo info = (KeyInfo)keyMap.get(name);
        ManagedHotKey k = (info != null) ? info.hotKey : null;
        if (k != null) {
            int key = k.getDefaultKeyCode();
            int mod = k.getDefaultModifiers();
            // With default key 0x74 and modifiers 0x2 the result is 0x0000000200000074.
            return serializeHotKey(key, mod);
        } else return -1;
    }

	/**
	 * Get key code for the given key.  This convenience method returns the key
	 * code for a previously registered hot key.  These codes are equivalent to
	 * regular Java key code values and defined by the <code>KeyEvent</code>
	 * class.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @return the key code for the given hot key name, or <code>-1</code>.
	 * @see ManagedHotKey#getKeyCode()
	 */
	public int getKeyCode(String name)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		if (info != null)
			return info.hotKey.getKeyCode();
		return -1;
	}

	/**
	 * Get key modifiers for the given key.  This convenience method returns the
	 * key modifiers for a previously registered hot key.  These values are
	 * equivalent to regular Java modifiers values and defined by the
	 * <code>InputEvent</code> class.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @return the key modifiers for the given hot key name, or <code>-1</code>.
	 * @see ManagedHotKey#getModifiers()
	 */
	public int getModifiers(String name)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		if (info != null)
			return info.hotKey.getModifiers();
		return -1;
	}

	/**
	 * Get the hot key description for the given hot key.  This convenience
	 * method returns the hot key description (or <code>null</code>) for the
	 * given hot key.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @return the textual key description or <code>null</code>
	 */
	public String getKeyDesc(String name)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		if (info != null)
			return info.desc;
		return null;
	}

	/**
	 * Get the key sequence the given hot key.  This convenience method returns
	 * the textual representation of the key sequence for the given key.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 *     identifiers with <code>Dot.notation</code>
	 * @return the textual key sequence or <code>null</code>
	 * @see ManagedHotKey#getKeyDesc()
	 */
	public String getKeySequence(String name)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		if (info != null)
			return info.hotKey.getKeyDesc();
		return null;
	}

	/**
	 * Test if a hot key is currently valid, see {@link HotKey#isValid()}.
	 *
	 * @param name unique name of hot key, conventionally <code>Java</code>
	 * identifiers with <code>Dot.notation</code>
	 * @return <code>true</code> if the given hot key is registered and valid,
	 *   <code>false</code> otherwise.
	 */
	public boolean isValid(String name)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		if (info != null)
			return info.hotKey.isValid();
		return false;
	}

	/**
	 * Change the key sequence of the named hot key, through the hot key
	 * object's manager method.
	 *
	 * @param name name of the registered hot key
	 * @param key key code to change
	 * @param mod modifiers value for new key sequence
	 * @return <code>true</code> if the key was changed successfully.
	 */
	boolean changeKey(String name, int key, int mod)
	{
		KeyInfo info = (KeyInfo)keyMap.get(name);
		// Delegates to the hot key; the return value reports whether the change took effect.
		return info.hotKey.mgrChangeKey(key, mod);
	}

	/** 
	 * Encode a hot key code and modifiers value as a (private) property string.
	 * This returns a string containing hexadecimal digits separated by the
	 * constant <code>Character</code> {@value #SEPARATOR}.  Leading zero
	 * digits are truncated.  When both arguments are zero, "0|0" is returned.
	 *
	 * @param key the key code for the hot key
	 * @param mod the modifiers for the hot key
	 * @return a <code>String</code> value containing both arguments.
	 * @see #decodePropKey(String)
	 * @see #decodePropMod(String)
	 */ 
	private static String encodeProp(int key, int mod)
	{
		StringBuffer buf = new StringBuffer(20);
		encodeInt(buf, key);
		buf.append(SEPARATOR);
		encodeInt(buf, mod);
		return buf.toString();
	}
	
	/**
	 * Encode a 32-bit (unsigned) <code>int</code> as a string of up to eight
	 * hexadecimal digits.  The encoded digits are appended to the given
	 * <code>StringBuffer</code> object.  Leading zero digits are truncated
	 * from the output value (but if all eight digits are zero, "0" is encoded
	 * by writing a single digit 0).
	 * 
	 * @param buf the string buffer to append to (updated by "side-effect").
	 * @param value an integer representation of the value
	 */
	private static void encodeInt(StringBuffer buf, int value)
	{
		boolean trim = true;
		for (int i = 7; i >= 0; --i) {
			// Extracts one nibble, most significant first; i = 7 takes bits 28 to 31.
			int digit = (value >> (i * 4)) & 0xf;
			// Leading zero nibbles are skipped until the first nonzero one, so 0x74 is written as
			// "74".
			if (!trim || digit > 0) {
				trim = false;
				buf.append(Character.forDigit(digit, 16));
			}
		}
		// A value of zero produced no digits, so a single "0" is written to keep the field
		// non-empty.
		if (trim)
			buf.append('0');
	}

	/**
	 * Decode the key code from a property string.  This method parses the given
	 * encoded property string and returns an integer representation of the
	 * leading hexadecimal digits, which should be the key code for the encoded
	 * key sequence.  If the string is in an invalid format a
	 * <code>NumberFormatException</code> is thrown.
	 * <p>
	 * The string is expected to hold the hexadecimal key code and the
	 * hexadecimal modifiers value separated by {@value #SEPARATOR}.
	 * 
	 * @param prop the property string as encoded
	 * @return an integer representation of the first integer in the property
	 *     string.
	 * @throws NumberFormatException if the given String is not parsable or
	 *     encodes a value needing more than 30 bits.
	 */
	private static int decodePropKey(String prop) throws NumberFormatException
	{
		int separator = prop.indexOf(SEPARATOR);
		// A separator at index 0 or no separator means an empty or missing key field, which is
		// rejected.
		if (separator > 0) {
			String keyPart = prop.substring(0, separator);
			try {
				// BigInteger parses any number of digits without overflow, so the bit length check
				// below can reject large values instead of wrapping.
				BigInteger value = new BigInteger(keyPart, 16);
				// Only accept values that fit in 30 bits
				if (value.bitLength() < 31)
					return value.intValue();
			} catch (Exception ex) {
				// Not in hexadecimal number format
			}
		}
		throw new NumberFormatException("Invalid hot key encoding '"+prop+"'");
	}

	/**
	 * Decode the modifiers value from a property string.  This method parses
	 * the given encoded property string and returns an integer representation
	 * of the hexadecimal digits after the separator, which should be the
	 * modifiers for the encoded key sequence.  If the string is in an invalid
	 * format a <code>NumberFormatException</code> is thrown.
	 * <p>
	 * The string is expected to hold the hexadecimal key code and the
	 * hexadecimal modifiers value separated by {@value #SEPARATOR}.
	 * 
	 * @param prop the property string as encoded
	 * @return an integer representation of the second integer in the property
	 *     string.
	 * @throws NumberFormatException if the given String is not parsable or
	 *     encodes a value needing more than 30 bits.
	 */
	private static int decodePropMod(String prop) throws NumberFormatException
	{
		int separator = prop.indexOf(SEPARATOR);
		// Requires at least one character after the separator. Text holding a second separator
		// fails hex parsing and is rejected.
		if (separator > 0 && separator < prop.length() - 1) {
			String keyPart = prop.substring(separator + 1);
			try {
				BigInteger value = new BigInteger(keyPart, 16);
				// Only accept values that fit in 30 bits
				if (value.bitLength() < 31)
					return value.intValue();
			} catch (Exception ex) {
				// Not in hexadecimal number format
			}
		}
		throw new NumberFormatException("Invalid hot key encoding '"+prop+"'");
	}

    /**
     * encode the given key code and modifiers as a single 64-bit
     * <code>long</code> value. The key code value is stored in the low
     * bits and the modifiers value is stored in the high bits of the
     * result.
     *
     * @param keyCode the hot key key code
     * @param modifiers the hot key modifiers (see {@link HotKey}).
     * @return a <code>long</code> type representing both encoded values.
     * @see #deserializeHotKeyCode(long)
     * @see #deserializeHotKeyModifiers(long)
     * @see HotKey
     */
    public static long serializeHotKey(int keyCode, int modifiers)
    {
        long key = keyCode;
        long mod = modifiers;
        // The modifiers go in the upper 32 bits and the key code in the lower 32, e.g. key 0x74
        // with modifiers 0x3 gives 0x0000000300000074.
        return (mod << 32) | key;
    }

    /**
     * decode a key code from a single 64-bit <code>long</code> value
     * encoded by a call to {@link #serializeHotKey(int, int)}.
     *
     * @param hotKey the serialized hot key value to decode
     * @return the key code in the low-half of the given argument
     */
    public static int deserializeHotKeyCode(long hotKey)
    {
        // Masks off the upper half, so the low 32 bits are returned exactly.
        return (int)(hotKey & 0x00000000ffffffffL);
    }

    /**
     * decode a key modifiers field from a single 64-bit <code>long</code> 
     * value encoded by a call to {@link #serializeHotKey(int, int)}.
     *
     * @param hotKey the serialized hot key value to decode
     * @return the modifiers field in the high-half of the given argument
     */
    public static int deserializeHotKeyModifiers(long hotKey)
    {
        // The arithmetic shift leaves the upper half, and the cast keeps it as the modifiers
        // value.
        return (int)(hotKey >> 32);
    }

    /**
     * test if the given hot key is valid for registration with the internal
     * GUI for global hot keys.  If the given hot key is valid for this
     * Java implementation, then <code>true</code> is returned.
     *
     * @param hotKey the serialized hot key value to test
     * @return <code>true</code> if the key is valid
     * @see GuiUtils#createHotKey(int, int, Runnable)
     */
    public static boolean isHotKeyValid(long hotKey)
    {
        int key = deserializeHotKeyCode(hotKey);
        int mod = deserializeHotKeyModifiers(hotKey);
        // A throwaway hot key with a no-op action is created only to ask the platform whether the
        // sequence can be registered.
        HotKey k =
            GuiUtils.createHotKey(key, mod, new Runnable() { public void run() {} });
        boolean valid = false;
        if (k != null) {
            valid = k.isValid();
            // The probe key is disposed at once so it does not stay registered; a null key counts
            // as invalid.
            k.dispose();
        }
        return valid;
    }

    /**
     * parse a serialized hot key encoding from the given property string.
     * Returns the equivalent 64-bit <code>long</code> value used internally.
     *
     * @param property the property string encoding 
     * @return the serialized hot key value
     */
    public static long parseHotKey(String property)
    {
        // Throws NumberFormatException if either field is missing, not hex, or needs more than 30
        // bits.
        int key = decodePropKey(property);
        int mod = decodePropMod(property);
        return serializeHotKey(key, mod);
    }

    /**
     * convert a serialized hot key to a property value. The given 
     * <code>long</code> argument is parsed and re-encoded for easier 
     * human-readable streaming.
     * 
     * @param hotKey the hot key as a serialized 64-bit value
     * @return the human-readable equivalent string
     */
    public static String formatHotKey(long hotKey)
    {
        int key = deserializeHotKeyCode(hotKey);
        int mod = deserializeHotKeyModifiers(hotKey);
        // Produces the same "key|mod" hex text that is stored in preferences, e.g.
        // 0x0000000300000074 gives "74|3".
        return encodeProp(key, mod);
    }

    /**
     * parse the hot key and return a textual description.
     *
     * @param hotKey the hot key as a serialized 64-bit value
     * @return the textual description
     */
    public static String getHotKeySequence(long hotKey)
    {
        int key = deserializeHotKeyCode(hotKey);
        int mod = deserializeHotKeyModifiers(hotKey);
        return GuiUtils.getKeystrokeText(key, mod);
    }
}
