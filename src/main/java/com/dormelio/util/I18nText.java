package com.dormelio.util;

import com.dormelio.platform.Platform;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Retrieves localized string values by key. Keys may be given either as a
 * String (through the protected methods or the <code>...Legacy()</code>
 * methods) or as a PropertiesEnum value, whose <code>propName()</code> is
 * used as the property key.
 *
 * Some notes:
 * 1. The constructor accepts either an object or a class object, so
 *     subclasses can pass in a Class object; that way the context
 *     class is that of the subclass instead of the class that
 *     defines the constructor.
 * 2. Runtime overrides can be set for individual keys; they take
 *     precedence over the resource bundles.
 * 3. Resources are looked up in the "Strings" bundles of the packages
 *     of the given class and its superclasses, stopping at the first
 *     class whose name starts with "java".
 * 4. Missing keys cause a <code>MissingResourceException</code>.
 */
@SuppressWarnings("unchecked")
public class I18nText
{
	/**
	 * Evaluated once when the class loads; while it is true, every URL returned by getURLforPath
	 * goes through fixJarURL.
	 */
	protected static final boolean HAS_JAR_URL_BUG = !Platform.checkJavaVersion("1.6+");

	/**
	 * Shared by all instances and keyed by package name alone, so the bundle loaded for the first
	 * class that asks is reused for every later class in that package. A null value is stored too,
	 * so a package without a bundle is probed only once; containsKey tells that apart from a
	 * package not yet probed.
	 */
	private static HashMap rsrcMap = new HashMap();     // pkg. name -> resource bundle, or null if none available
	/**
	 * Every instance for the same class name gets the very same list object from here, so the list
	 * must not be modified once built.
	 */
	private static HashMap listMap = new HashMap();		// class name -> list of resources for class


	/**
	 * Checked before any bundle. Overriding a key with null does not hide the bundle value,
	 * because a null lookup result falls through to the bundles.
	 */
	private HashMap overrides = new HashMap();          // Runtime overrides, for queries by regular
	//  string keys.
	private LinkedList resources = new LinkedList();    // List of resources for each applicable
	// package

	private String fullName = null;

	protected Class cls = null;                 // The defining class, provided by
	// constructor


	public I18nText(Object obj)
	{
		// A Class argument is used itself, anything else by its runtime class; a null argument
		// throws NullPointerException.
		if ( obj instanceof Class )
			cls = (Class) obj;
		else
			cls = obj.getClass();

		fullName = cls.getName();
		// This may be the cached list shared with other instances for the same class.
		resources = getResourceList(cls);
	}


	public void override(String key, String value)
	{
		overrides.put(key, value);
	}

	/**
	 * Runs the same search as getString(String) without returning the value, so callers can fail
	 * early on a missing key.
	 */
	public void checkDefined(String key)
	{
		String value = (String) overrides.get(key);

		if ( value != null )
			return;

		// The first bundle holding the key wins: the class's own package comes before the packages
		// of its superclasses.
		for ( Iterator i = resources.iterator(); i.hasNext(); )
		{
			try
			{
				ResourceBundle rsrc = (ResourceBundle) i.next();
				rsrc.getString(key);
				return;       // found it
			}
			catch ( MissingResourceException ex )
			{
				// do nothing
			}
		}

		// unless otherwise found, always throw this exception
		throw new MissingResourceException("Can't find resource for class " +
		fullName + ", key " + key, fullName, key);
	}

	protected String getString(String key)
	{
		String value = (String) overrides.get(key);

		if ( value != null )
			return value;

		for ( Iterator i = resources.iterator(); i.hasNext(); )
		{
			try
			{
				ResourceBundle rsrc = (ResourceBundle) i.next();
				return rsrc.getString(key);
			}
			catch ( MissingResourceException ex )
			{
				// do nothing
			}
		}

		// unless otherwise found, always throw this exception
		throw new MissingResourceException("Can't find resource for class " +
		fullName + ", key " + key, fullName, key);
	}

	/**
	 * Legal use: {@code getString(MyClass.PropertiesEnum.MY_KEY_1)}
	 * @param propKey property key
	 * @return the {@code String} associated with this property key.
	 * @throws MissingResourceException if the key is not defined
	 */
	public String getString(PropertiesEnum propKey)
	{
		return getString(propKey.propName());
	}

	/**
	 * Public access to <code>getString(String)</code> for properties file look-ups.
	 * @see #getString(String)
	 * @param key property key
	 * @return the <code>String</code> associated with this property key.
	 * @throws MissingResourceException if the key is not defined
	 */
	public String getStringLegacy(String key)
	{
		return getString(key);
	}

	/**
	 * A call with no parameters binds to getString(String) instead, so unformatted values never
	 * pass through MessageFormat and may hold braces and apostrophes as they are.
	 */
	protected String getString(String key, Object... params)
	{
    	return getFormattedString(key, params);
	}

	/**
	 * Retrieves the value for the given key and formats it with the given
	 * parameters using {@link MessageFormat}.
	 * @param propKey key used as lookup
	 * @param params values substituted into the message
	 * @return the formatted String
	 */
	public String getString(PropertiesEnum propKey,
	Object... params)
	{
		return getString(propKey.propName(), params);
	}

	/**
	 * Public access to {@link #getFormattedString(String, Object[])} with
	 * variable arguments, e.g. {@code getStringLegacy("KEY1", "subst1", "subst2")}
	 * @param key property key
	 * @param params object substitutions of 0 or more elements
	 * @return String of the parameterized value.
	 */
	public String getStringLegacy(String key, Object... params)
	{
		return getString(key, params);
	}

	/**
	 * Formats the value found for the given key with {@link MessageFormat}.
	 * @param key key to reference the string value in the properties file
	 * @param params any combination of 0 or more objects that can be substituted
	 * into the messages with a Message Format
	 * @return String with the message formatted values applied to the in-string
	 * place holders.
	 * @throws MissingResourceException if the key is not defined
	 */
	protected String getFormattedString(String key, Object[] params)
	{
		// MessageFormat treats braces and single quotes specially: the value "{0} of {1}" with 3
		// and 10 gives "3 of 10", and an apostrophe must be written as '' to appear.
		return MessageFormat.format(this.getString(key), params);
	}

	/**
	 * A convenience method that will format the string with the property value
	 * located by returning the property value defined using the property key as
	 * defined on the enum value {@link com.dormelio.util.PropertiesEnum} in
	 * the format method defined in {@link MessageFormat}.
	 * @param propKey PropertiesEnum key to invoke the string value in the
	 * properties file
	 * @param params any combination of 0 or more objects that can be substituted
	 * into the message with a Message Format
	 * @return String with the message formatted values applied to the in-string
	 * place holders.
	 */
	public String getFormattedString(PropertiesEnum propKey, Object[] params)
	{
		return getFormattedString(propKey.propName(), params);
	}


	// resolves the path stored under the key to a URL
	private URL getImageUrl(String key)
	{
		String path = getString(key);
		return getURLforPath(path);
	}

	public URL getImageUrl(PropertiesEnum key)
	{
		return getImageUrl(key.propName());
	}

	/**
	 * Returns a Resource object for the resource path as specified
	 * by the given key.
	 */
	public Resource getResource(String key)
	{
		String path = getString(key);

		if ( null == path )
			return null;
		else
			return new Resource(cls, path);
	}

	/**
	 * A leading "/" is resolved from the root of cls's class loader. Any other text is first tried
	 * as a full URL and, if it has no valid protocol, resolved relative to the package of cls, so
	 * "images/a.gif" is looked up next to cls. The result is null when no such resource exists.
	 */
	public URL getURLforPath(String path)
	{
		URL url;
		if ( path.startsWith("/") )
			url = cls.getResource(path);
		else
		{
			try
			{
				url = new URL(path);
			}
			catch ( MalformedURLException mux )
			{
				// assume it's a relative path
				url = cls.getResource(path);
			}
		}

		if ( HAS_JAR_URL_BUG )
			url = fixJarURL(url);

		return url;
	}

	public URL getURLforPath(PropertiesEnum propKey)
	{
		return getURLforPath(getString(propKey.propName()));
	}

	/**
	 * Returns its argument unchanged for null, for non-jar URLs and URLs already containing "!/",
	 * and whenever the jar file cannot be determined or any step throws.
	 */
	private static URL fixJarURL(URL url)
	{
		// A jar: URL without the "!/" separator is rebuilt from the jar file
		// named by its connection's permission plus the URL's path.

		if ( url == null )
			return url;
		if ( !"jar".equals(url.getProtocol()) )
			return url;
		if ( url.toString().indexOf("!/") >= 0 )
			return url;

		String path = url.getPath();
		URL result = url;

		try
		{
			URLConnection con = url.openConnection();
			String permitName = con.getPermission().getName(); // This should be the jar
			if ( permitName == null )
				return url;
			File f = new File(permitName);
			if ( !f.exists() )
				return url;

			result = new URL("jar:" + f.toURL().toExternalForm() + "!/" + path);
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
			return url;
		}

		if ( UtilDebug.RESOURCE_URL.show() )
			Debug.message(I18nText.class, "fixJarURL", "Fixing " + url + " => " + result);

		return result;
	}

	private I18nMessage getMessage(String key)
	{
		// The definition is checked here so a missing key fails now; the message object receives
		// only the class name and key, not the looked-up text.
		checkDefined(key);
		return new I18nMessage(fullName, key);
	}

	/**
	 * A convenience method to return a formattable message object located
	 * in a properties file.
	 * @param propKey PropertiesEnum reference that is the key to the property
	 * in the file.
	 * @return I18nMessage object
	 */
	public I18nMessage getMessage(PropertiesEnum propKey)
	{
		return getMessage(propKey.propName());
	}

	/**
	 * Public access to the message lookup by String key.
	 * @param key key to property value in the properties file
	 * @return I18nMessage object with the message as the value of the property
	 */
	public I18nMessage getMessageLegacy(String key)
	{
		return getMessage(key);
	}

	private I18nMessage getMessage(String key, Object... params)
	{
		checkDefined(key);
		// Parameters become strings right away; a null array or a null element throws
		// NullPointerException after the key check has passed.
		String[] sParams = new String[params.length];

		for ( int i = 0; i < sParams.length; i++ )
			sParams[i] = params[i].toString();

		return new I18nMessage(fullName, key, sParams);
	}

	/**
	 * Returns a message object for the given key, carrying the string values
	 * of the given parameters.
	 * @param propKey key used as lookup
	 * @param params message parameters
	 * @return I18nMessage object
	 * @throws MissingResourceException if the key is not defined
	 */
	public I18nMessage getMessage(PropertiesEnum propKey,
	Object... params)
	{
		return getMessage(propKey.propName(), params);
	}

	/**
	 * Public access to the parameterized message lookup by String key.
	 * @param key key to property in properties file
	 * @param params OBject substitutions for parameterized message.
	 * @return I18nMessage obejct with the message as a the value of the
	 * property
	 */
	public I18nMessage getMessageLegacy(String key, Object... params)
	{
		return getMessage(key, params);
	}


	@Override
	public String toString()
	{
		// Lists each bundle's keys as "key = value" lines, escaping line breaks so every entry
		// stays on one line; a value that cannot be read is shown as its exception text.
		StringBuffer result = new StringBuffer(4096);

		result.append("# Resources for: " + fullName + "\n");

		for ( Iterator i = resources.iterator(); i.hasNext(); )
		{
			try
			{
				ResourceBundle rsrc = (ResourceBundle) i.next();
				result.append("# " + rsrc.getClass().getName() + " @ " + rsrc.hashCode() + ": " + rsrc.toString() + "\n");

				Enumeration keys = rsrc.getKeys();

				while ( keys.hasMoreElements() )
				{
					Object key = null;
					Object val = null;
					try
					{
						key = keys.nextElement();
						val = rsrc.getObject(key.toString());
					}
					catch ( Throwable t )
					{
						// Display the exception in place of the value.

						val = t.toString();
					}

					// The key is null only when nextElement itself threw, and such an entry is
					// skipped.
					if ( key != null )
						result.append(key.toString() + " = " + escapeNewlines(val.toString()) + "\n");
				}
			}
			catch ( Throwable t )
			{
				// can get e.g. MissingResourceException, but dump whatever we've got
			}
		}

		return result.toString();
	}

	private String escapeNewlines(String s)
	{
		StringBuffer result = new StringBuffer(s.length() * 3 / 2);

		// Returning the delimiters as tokens lets each "\n" and "\r" be replaced on its own: "a",
		// CR, LF, "b" becomes a\r\nb with literal backslashes. An empty string yields an empty
		// result.
		StringTokenizer parser = new StringTokenizer(s, "\n\r", true);
		while ( parser.hasMoreTokens() )
		{
			String token = parser.nextToken();

			if ( "\n".equals(token) )
				result.append("\\n");
			else if ( "\r".equals(token) )
				result.append("\\r");
			else
				result.append(token);
		}

		return result.toString();
	}

	// utility method to provide ints from their textual representations:
	// decimal, or hexadecimal with a "0x", "0X" or "#" prefix
	private int getInt(String key)
	{
		String value = getString(key);

		// "0x1F" gives 31, "#FF" gives 255 and "42" gives 42. Hex digits must fit a signed int, so
		// "#FFFFFFFF" throws NumberFormatException; so do a sign before the prefix, as in "-0x10",
		// and surrounding whitespace.
		if ( value.startsWith("0x") || value.startsWith("0X") )
			return Integer.parseInt(value.substring(2), 16);

		if ( value.startsWith("#") )
			return Integer.parseInt(value.substring(1), 16);

		return Integer.parseInt(value);
	}

	/**
	 * A convenience method to get a String key's integer format.
	 * @param propKey PropertiesEnum reference to value to be used as a key
	 * to the property value in the properties file.
	 * @return an {@code int} value
	 */
	public int getInt(PropertiesEnum propKey)
	{
		return getInt(propKey.propName());
	}

	// utility methods to allow other classes access to certain internals of
	// the I18nMessage class implementation
	protected static Class getMessageContext(I18nMessage msg)
	{
		if ( msg != null )
			return msg.getContext();
		else
			return null;
	}

	protected static String getMessageName(I18nMessage msg)
	{
		// Unlike getMessageContext, msg must not be null here.
		return msg.getMessageName();
	}


	// this method creates an iterable list of ResourceBundle objects
	// to locate keys in the proper relative precedence:
	// the packages of the class and of its superclasses, in order,
	// up to the first class whose name starts with "java"
	private LinkedList getResourceList(Class cls)
	{
		Class scan = cls;
		String cName = scan.getName();

		// ensure the same result (and object instance) for any clas
		// that has requested this before
		if ( listMap.containsKey(cName) )
		{
			// Later callers for the same class name get this same list object, even from a
			// different instance.
			LinkedList result = (LinkedList) listMap.get(cName);
			if ( UtilDebug.RESOURCE_LOAD.show() )
				Debug.message(this, "getResourceList", fullName + ": reusing resources for " + cName + ": " + result.hashCode());
			return result;
		}

		LinkedList rsrcList = new LinkedList();
		LinkedList pkgList = new LinkedList();

		String sName = cName;
		// Walks superclasses until a class name starts with "java", so java.lang.Object ends the
		// walk and a class whose own name starts with "java" gets no packages. For a.b.C extends
		// a.d.D extends a.b.E, which extends Object, the order is a.b then a.d. An interface
		// reaches a null superclass and throws NullPointerException.
		while ( !sName.startsWith("java") )
		{
			int lastDot = sName.lastIndexOf('.');
			String pkg;

			// A class in the default package gives "", which leads to the bundle name ".Strings".
			if ( lastDot < 0 )
				pkg = "";
			else
				pkg = sName.substring(0, lastDot);

			// A package repeated further up the hierarchy keeps its first, nearer position.
			if ( !pkgList.contains(pkg) )
				pkgList.addLast(pkg);

			scan = scan.getSuperclass();
			sName = scan.getName();
		}

		for ( Iterator i = pkgList.iterator(); i.hasNext(); )
		{
			String pkg = (String) i.next();
			// Every package's bundle is loaded through cls's class loader, not the loader of the
			// superclass that lives there.
			ResourceBundle rsrc = getRsrcFor(pkg, cls);

			if ( rsrc != null )
			{
				if ( UtilDebug.RESOURCE_LOAD.show() )
					Debug.message(this, "getResourceList", fullName + ": including package " + pkg);
				rsrcList.addLast(rsrc);
			}
		}

		if ( UtilDebug.RESOURCE_LOAD.show() )
			Debug.message(this, "getResourceList", fullName + ": created resources for " + cName + ": " + rsrcList.hashCode());
		// An empty list is cached as well, so a class without bundles is not scanned again.
		listMap.put(cName, rsrcList);

		if ( rsrcList.isEmpty() )
			Debug.message(this, "getResourceList", "No resources available for " + cls.getName());

		return rsrcList;
	}

	// this method manages an internal, cached-on-demand list of resources
	// for a package

	// returns null if there is no resource specified for the given package
	private static ResourceBundle getRsrcFor(String pkg, Class cls)
	{
		// A cached null means the package was already probed and has no bundle.
		if ( rsrcMap.containsKey(pkg) )
			return (ResourceBundle) rsrcMap.get(pkg);

		ResourceBundle rsrc = Resource.getResourceFor(pkg, "Strings", cls);
		rsrcMap.put(pkg, rsrc);
		return rsrc;
	}
}
