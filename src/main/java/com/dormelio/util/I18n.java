package com.dormelio.util;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Localized strings, formatted messages, icons, images and resource bytes
 * for a class, looked up in the "Strings" bundles of the class's package
 * and of its superclasses' packages (see {@link I18nText}). Values that
 * name an icon, image or other resource hold its path, relative to the
 * class's package unless it starts with "/".
 * <p>
 * Instances are made with {@link #create(Object)}.
 */
public class I18n extends I18nText
{
	/**
	 * Makes the localization object for a context: a Class stands for itself,
	 * any other object for its class, and an anonymous <code>new Object(){}</code>
	 * (which code in a static context passes) for the class it is written in.
	 *
	 * @param context the class, an instance of it, or an anonymous object written in it
	 * @return the localization object of that class
	 */
	public static I18n create(Object context)
	{
		Class cls = (context instanceof Class) ? (Class) context : context.getClass();

		if ( cls.isAnonymousClass() && cls.getSuperclass() == Object.class && cls.getEnclosingClass() != null )
			cls = cls.getEnclosingClass();

		return new I18n(cls);
	}

	protected I18n(Class cls)
	{
		super(cls);
	}

	/**
	 * @param key property key
	 * @return the value of the key, as it stands
	 * @throws java.util.MissingResourceException if the key is not defined
	 */
	@Override
	public String getString(String key)
	{
		return super.getString(key);
	}

	/**
	 * @param key    property key
	 * @param params values put in the MessageFormat pattern of the key
	 * @return the formatted value
	 * @throws java.util.MissingResourceException if the key is not defined
	 */
	@Override
	public String getString(String key, Object... params)
	{
		return super.getString(key, params);
	}

	/**
	 * @param key property key whose value is the icon's path
	 * @return the icon, or null (with an error logged) if no resource is at the path
	 * @throws java.util.MissingResourceException if the key is not defined
	 */
	public ImageIcon getIcon(String key)
	{
		URL url = getURLforPath(getString(key));

		if ( url == null )
		{
			Debug.error(this, "getIcon", "No image resource for " + cls.getName() + ", key " + key);
			return null;
		}
		return new ImageIcon(url);
	}

	public ImageIcon getIcon(PropertiesEnum propKey)
	{
		return getIcon(propKey.propName());
	}

	/**
	 * @param key property key whose value is the image's path
	 * @return the image, or null (with an error logged) if no resource is at the path
	 * @throws java.util.MissingResourceException if the key is not defined
	 */
	public Image getImage(String key)
	{
		ImageIcon icon = getIcon(key);

		return (icon == null) ? null : icon.getImage();
	}

	/**
	 * @param key property key whose value is the resource's path
	 * @return the resource's bytes, or null if no resource is at the path
	 * @throws IOException if the resource cannot be read
	 * @throws java.util.MissingResourceException if the key is not defined
	 */
	public byte[] getBytes(String key) throws IOException
	{
		return getResource(key).load();
	}
}
