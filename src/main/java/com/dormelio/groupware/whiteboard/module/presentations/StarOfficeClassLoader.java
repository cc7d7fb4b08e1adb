package com.dormelio.groupware.whiteboard.module.presentations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads the office loader (presentations.loader.StarOfficeLoader, asked for as
 * "StarOfficeLoader") and its package from this program's class path but defines them
 * itself, and the UNO classes from the office's own jars (jurt, ridl, unoil, juh) in the
 * folders of its class path before asking the parent. So the loader links against the
 * office installation found at run time. One loader serves the whole program.
 */
public class StarOfficeClassLoader extends ClassLoader
{
    private static final String[] JARS = {"jurt.jar", "ridl.jar", "unoil.jar", "juh.jar"};
    private static final String LOADER_PACKAGE = StarOfficeClassLoader.class.getPackage().getName() + ".loader.";

    private static StarOfficeClassLoader loader = null;

    private final ClassLoader parentLoader;
    private String[] classPath = null;
    private final Map<String, Class> defined = new HashMap<String, Class>();

    private StarOfficeClassLoader(ClassLoader parentLoader)
    {
        super(null);
        this.parentLoader = parentLoader;
    }

    /**
     * @param parent the loader of the program's own classes (used on the first call)
     * @return the one office class loader
     */
    public static synchronized StarOfficeClassLoader StarOfficeClassLoaderFactory(ClassLoader parent)
    {
        if (loader == null)
            loader = new StarOfficeClassLoader(parent != null ? parent : StarOfficeClassLoader.class.getClassLoader());
        return loader;
    }

    /**
     * @param classPath the office folders that hold its jars, or null
     */
    public synchronized void setClassPath(String[] classPath)
    {
        this.classPath = classPath;
    }

    public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        if (name.equals("StarOfficeLoader"))
            name = LOADER_PACKAGE + name;
        Class c = defined.get(name);
        if (c == null)
        {
            if (name.startsWith(LOADER_PACKAGE))
                c = defineFrom(name, parentLoader.getResourceAsStream(name.replace('.', '/') + ".class"));
            else
            {
                c = findInOfficeJars(name);
                if (c == null)
                    c = parentLoader.loadClass(name);
            }
        }
        if (resolve)
            resolveClass(c);
        return c;
    }

    /**
     * Resources (the loader's strings) come from the program's class path.
     */
    public java.net.URL getResource(String name)
    {
        return parentLoader.getResource(name);
    }

    public java.util.Enumeration<java.net.URL> getResources(String name) throws IOException
    {
        return parentLoader.getResources(name);
    }

    public InputStream getResourceAsStream(String name)
    {
        return parentLoader.getResourceAsStream(name);
    }

    private Class findInOfficeJars(String name)
    {
        if (classPath == null || name.startsWith("java."))
            return null;
        String entryName = name.replace('.', '/') + ".class";
        for (String jar : JARS)
        {
            for (String folder : classPath)
            {
                File file = new File(folder, jar);
                if (!file.isFile())
                    continue;
                try
                {
                    JarFile jarFile = new JarFile(file);
                    try
                    {
                        JarEntry entry = jarFile.getJarEntry(entryName);
                        if (entry != null)
                            return defineFrom(name, jarFile.getInputStream(entry));
                    }
                    finally
                    {
                        jarFile.close();
                    }
                }
                catch (IOException e)
                {
                    // try the next jar
                }
                catch (ClassNotFoundException e)
                {
                    // try the next jar
                }
            }
        }
        return null;
    }

    private Class defineFrom(String name, InputStream in) throws ClassNotFoundException
    {
        if (in == null)
            throw new ClassNotFoundException(name);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            byte[] bytes = out.toByteArray();
            Class c = defineClass(name, bytes, 0, bytes.length);
            defined.put(name, c);
            return c;
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // nothing more to read
            }
        }
    }
}
