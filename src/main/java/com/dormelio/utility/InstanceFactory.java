package com.dormelio.utility;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The InstanceFactory is a class factory meant to find classes that are
 * among a given list of classes, implement a given list of interfaces, or
 * have a constructor with a given signature, searching a set of class paths.
 */
public class InstanceFactory
{
	private static final LinkedList EMPTY_LIST = new LinkedList();
	
	private HashMap<String, Class> classes = new HashMap<String, Class>();
	private FileFilter classFilter = null;
	private LinkedList<Class> classList = new LinkedList<Class>();
	private LinkedList<String> classPaths  = new LinkedList<String>();
	private HashMap<String, Class> interfaces = new HashMap<String, Class>();
	private LinkedList<Class[]> signatures = new LinkedList<Class[]>();
	
	/**
	 * Provide a <code>FileFilter</code> to sift through each file in each 
	 * directory in each class path, accepting only <code>.class</code>,
	 * <code>.jar</code> and <code>.zip</code> files.
	 */
	public InstanceFactory()
	{
		classFilter = new FileFilter()
		{
			public boolean accept(File file)
			{
				String fileName = file.getName().toLowerCase();
				
				return fileName.endsWith(".class") || fileName.endsWith(".jar") || fileName.endsWith(".zip");
				
			}
		};
	}
	
	/**
	 * Scans the given package directory for all available classes, reporting failure if the
	 * package does not exist.  Only <code>.class</code> files directly within the package
	 * directory are loaded.
	 * 
	 * @param pckgname String for the package to search
	 * @return Class[] for all of the individual classes loaded
	 * @throws ClassNotFoundException if the package given cannot be found or a class fails to load
	 */
	public Class[] getClasses(String pckgname) throws ClassNotFoundException
	{
		ArrayList classes = new ArrayList();

		File directory = null;
		try
		{
			directory = new File(Thread.currentThread().getContextClassLoader().getResource(pckgname.replace('.', '/')).getFile());
		}
		catch (NullPointerException x)
		{
			throw new ClassNotFoundException(pckgname + " does not appear to be a valid package");
		}
		if (directory.exists())
		{
			String[] files = directory.list();

			for (int i = 0; i < files.length; i++)
			{
				if (files[i].endsWith(".class"))
				{
					classes.add(Class.forName(pckgname + '.' + files[i].substring(0, files[i].length() - 6)));
				}
			}
		}
		else
		{

			throw new ClassNotFoundException(pckgname + " does not appear to be a valid package");
		}
		Class[] classesA = new Class[classes.size()];
		classes.toArray(classesA);
		return classesA;
	}

	private void traverseClasspath(String classPath)
	{
		StringTokenizer cpTokens = new StringTokenizer(classPath);
		while (cpTokens.hasMoreTokens())
		{
			cpTokens.nextToken();
		}
	}
	
	/**
	 * Exercises the factory with the system class path.
	 *
	 * @param args unused
	 */
	public static void main(String args[])
	{
		InstanceFactory instanceFactory = new InstanceFactory();
		instanceFactory.addInterface(Comparable.class);
		instanceFactory.addClass(Long.class);
		instanceFactory.addSignature(new Class[] {String.class});
		instanceFactory.removeClassPath(System.getProperty("java.class.path"));
		instanceFactory.addClassPath(System.getProperty("java.class.path"));
		Class[] found = instanceFactory.getClasses();
		System.out.println("InstanceFactory found " + found.length + " classes: " + Arrays.asList(found));
	}
	
	/**
	 * Register the specified class as one to find.
	 * @param classItem Class object to add to list of classes to scan for
	 */
	public void addClass(Class classItem)
	{
		classes.put(classItem.getName(), classItem);
	}

	/**
	 * Add the entries of the specified classpath to the class paths to search.
	 */
	public void addClassPath(String classPath)
	{
		if (classPaths == null)
			classPaths = new LinkedList<String>();
		if (classPath == null)
			return ;
		StringTokenizer tokens = new StringTokenizer(classPath,
				File.pathSeparator);
		while (tokens.hasMoreTokens())
        {
			String token = tokens.nextToken();

			classPaths.add(token);
		}
	}

	/**
	 * Register the specified interface as one to find.
	 * @param interfaceItem Class to add to list of interfaces to scan for
	 */
	public void addInterface(Class interfaceItem)
	{
		interfaces.put(interfaceItem.getName(), interfaceItem);
	}

	/**
	 * Add a signature to search on
	 * @param signatureItem Signature to add to the search list
	 */
	public void addSignature(Class[] signatureItem)
	{
		signatures.add(signatureItem);
	}

	/**
	 * Clear all the class paths to search.
	 */
	public void clearClassPath()
	{
		if (classPaths == null)
			return ;
		classPaths.clear();
	}
	
	private void findClasses()
	{
		classList.clear();
		
		if (classPaths == null)
			return ;
		Iterator<String> iter = classPaths.iterator();
		while (iter.hasNext())
		{
			findClasses(iter.next());
		}
	}
	
	private void findClasses(String classPath)
	{
		File classPathFile = new File(classPath);
		File[] files = classPathFile.isFile() ? new File[] { classPathFile } : classPathFile.listFiles(classFilter);
		if (files == null)
			return ;
		ClassLoader folderLoader = null;
		for (int i = 0; i < files.length; i++)
		{
			String fileName = files[i].getName();
			if (fileName.toLowerCase().endsWith(".class"))
			{
				// A class file directly in a class path folder is in the default package.
				if (folderLoader == null)
					folderLoader = createLoader(new File(classPath));
				considerClass(fileName.substring(0, fileName.length() - 6), folderLoader);
				continue;
			}
			ZipFile zip = null;
			try
			{
				zip = new ZipFile(files[i]);
				ClassLoader loader = createLoader(files[i]);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements())
				{
					String name = entries.nextElement().getName();
					if (name.endsWith(".class"))
						considerClass(name.substring(0, name.length() - 6).replace('/', '.'), loader);
				}
			}
			catch (IOException ex)
			{
				// not a readable archive: skip it
			}
			finally
			{
				if (zip != null)
				{
					try
					{
						zip.close();
					}
					catch (IOException ignored)
					{
					}
				}
			}
		}
	}

	private static ClassLoader createLoader(File location)
	{
		try
		{
			return new URLClassLoader(new URL[] { location.toURI().toURL() },
					Thread.currentThread().getContextClassLoader());
		}
		catch (IOException ex)
		{
			return Thread.currentThread().getContextClassLoader();
		}
	}

	/**
	 * Loads the named class with the loader of its class path entry and adds it to the
	 * found classes if it is one of the registered classes, implements one of
	 * the registered interfaces or has a constructor with one of the
	 * registered signatures. Classes that cannot be loaded are skipped.
	 */
	private void considerClass(String className, ClassLoader loader)
	{
		Class cls;
		try
		{
			cls = Class.forName(className, false, loader);
		}
		catch (Throwable t)
		{
			return;
		}
		boolean found = classes.containsKey(cls.getName());
		for (Iterator<Class> iter = interfaces.values().iterator(); !found && iter.hasNext(); )
		{
			found = iter.next().isAssignableFrom(cls) && !cls.isInterface();
		}
		for (Iterator<Class[]> iter = signatures.iterator(); !found && iter.hasNext(); )
		{
			try
			{
				cls.getConstructor(iter.next());
				found = true;
			}
			catch (Throwable t)
			{
				// no such constructor
			}
		}
		if (found && !classList.contains(cls))
			classList.add(cls);
	}
	/**
	 * The potential classes to process
	 * @return Class[] To process that could be modified based on the settings of this object instance
	 */
	public Class[] getClasses()
	{
		synchronized (classList)
		{
			findClasses();
			Class[] classArray = new Class[classList.size()];
			return classList.toArray(classArray);
		}
	}

	/**
	 * Remove the entries of the specified classpath from the set of
	 * classpaths being searched.
	 *
	 * @return the entries that were removed
	 */
	public List removeClassPath(String classPath)
	{
		if (classPath == null)
			return EMPTY_LIST;
		
		if (classPaths == null)
			addClassPath(System.getProperty("java.class.path"));
		
		LinkedList result = new LinkedList();
		
		StringTokenizer tokens = new StringTokenizer(classPath,
				File.pathSeparator);
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			
			if (classPaths.remove(token))
				result.add(token);
		}
		
		return result;
	}

	/**
	 * Replace the current classpaths with the specified classpath.
	 */
	public void replaceClassPaths(String classPath)
	{
		resetClassPath();
		addClassPath(classPath);
	}

	/**
	 * Discard the list of classpaths that are searched. The list is
	 * created again by the next call that adds a classpath.
	 */
	public void resetClassPath()
	{
		classPaths = null;
	}

	/**
	 * Set the classPath from the system property named
	 * "java.class.path".
	 */
	public void setDefaultClassPath()
	{
		resetClassPath();
		addClassPath(System.getProperty("java.class.path"));
	}
	
}
