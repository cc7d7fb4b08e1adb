/*
 * Loads the office bridge classes from the jar folders given to setStarOfficeProgramPath, trying
 * each listed jar in each folder before the parent or system loader, and defines classes of its
 * own ".loader." subpackage from bundled resources so they link against those jars. A single
 * instance is shared through StarOfficeClassLoaderFactory, and defined classes go into a static
 * cache keyed by name, so the paths must be set before the first lookup and a name, once defined,
 * is served from the cache. getAppByExtensions asks Platform for an application registered for the
 * listed extensions.
 */
package com.dormelio.converters;

import com.dormelio.platform.Platform;
import com.dormelio.util.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class StarOfficeClassLoader extends ClassLoader {

    /**
     * Set from this class's package when the first instance is built; readClassFile and loadClass
     * need it, so an instance must exist first.
     */
    private static String LOADER_PACKAGE = null;

    /**
     * Searched in this order by findClass and all required by OOConversionEngine.containsJARs.
     */
    static final String[] JARS = { "jurt.jar", "ridl.jar", "unoil.jar", "juh.jar" };
    static final String[] EXTENSIONS = { "sxi", "odp" };

    private ClassLoader parent = null;
    private static StarOfficeClassLoader loader = null;

    /**
     * findClass searches only the class path; the program path is stored for
     * getStarOfficeProgramPath.
     */
    private String starOfficeProgramPath = "";
    private String[] starOfficeClassPath = null;

    /**
     * a map containing all of the classes that have been defined by this classloader or found through it.
     */
    private static HashMap classCache = new HashMap();

    private StarOfficeClassLoader(ClassLoader parent) {
        super();

        // this should never be the case but guard against an implementation oversight
        if (parent == this) {
            return;
        }

        // a null parent stays null (system classes are used); otherwise this class's own classloader is the parent
        if (parent == null) {
            this.parent = null;
        } else {
            this.parent = this.getClass().getClassLoader();
        }

        // Example: "com.dormelio.converters.loader.". The field is static and stays null until
        // the first instance is built.
        LOADER_PACKAGE = this.getClass().getPackage().getName() + ".loader.";
    }

    /**
     * Creates the shared instance on the first call only; later calls ignore their parent
     * argument.
     */
    public static StarOfficeClassLoader StarOfficeClassLoaderFactory(ClassLoader parent) {
        if (loader == null) {
            loader = new StarOfficeClassLoader(parent);
        }
        return loader;
    }

    public String getStarOfficeProgramPath() {
        return starOfficeProgramPath;
    }

    /**
     * A path naming an existing file is replaced by its folder, e.g. /opt/office/program/soffice
     * becomes /opt/office/program; a directory or missing path is stored as given, and the array
     * is stored by reference.
     */
    public void setStarOfficeProgramPath(String starOfficeProgramPath, String[] starOfficeClassPath) {
        // if it is a file then we need the directory that it resides in.
        File exe = new File(starOfficeProgramPath);
        if (exe.isFile()) {
            this.starOfficeProgramPath = exe.getParent();
        } else {
            this.starOfficeProgramPath = starOfficeProgramPath;
        }

        this.starOfficeClassPath = starOfficeClassPath;
    }

    /**
     * Turns a.b.C into a/b/C.class. Names in the loader package come from Resource and ignore
     * classPath; otherwise classPath is a folder, or a jar when it ends in .jar. A missing file or
     * entry becomes an IOException, which findClass treats as "try the next location". The buffer
     * is sized from available() or the entry size and filled by repeated reads.
     */
    public byte[] readClassFile(String className, String classPath) throws IOException {

        byte[] inputBytes = null;
        int bytesRead = 0;
        File classFile = null;
        InputStream fileStream = null;
        JarFile jar = null;

        boolean findResource = className.startsWith(LOADER_PACKAGE);

        String fileName = className.replace('.', '/') + ".class";
        if (findResource) {
            Resource rsc = new Resource(fileName);
            return rsc.load();
        }

        try {
            if (!classPath.endsWith(".jar")) { //$NON-NLS-1$
                classFile = new File(classPath + File.separator + fileName);
                fileStream = new FileInputStream(classFile);
                bytesRead = fileStream.available();
                inputBytes = new byte[bytesRead];
            } else {
                jar = new JarFile(classPath);
                JarEntry entry = jar.getJarEntry(fileName);
                if (entry == null) {
                    throw new IOException("class: " + fileName + ", not found in jar: " + classPath); //$NON-NLS-1$
                }
                fileStream = jar.getInputStream(entry);
                bytesRead = (int) entry.getSize();
                inputBytes = new byte[bytesRead];
            }
            int byteOffset = 0;
            int read = 1;
            while (read > 0) {
                read = fileStream.read(inputBytes, byteOffset, bytesRead - byteOffset);
                byteOffset += read;
            }

        } catch (FileNotFoundException e) {
            throw new IOException("File " + className + " doesn't exist in: " + classPath);
        } finally {
            // The nested finally closes the jar even when closing the stream throws.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } finally {
                if (jar != null) {
                    jar.close();
                }
            }
        }
        return inputBytes;
    }

    /**
     * Load classes from the StarOffice jars first, then from the parent or system classloader. Classes of the loader
     * package are always defined by this classloader.
     */
    public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class newClass = findLoadedClass(name);
        if (newClass == null) {
            try {

                // The Throwable is a jump to the catch, which defines the rewritten name with
                // findClass and so bypasses the parent and system loaders.
                if (name.equals("StarOfficeLoader")) { //$NON-NLS-1$
                    name = LOADER_PACKAGE + name;
                    throw new Throwable("load star office loader: " + name); //$NON-NLS-1$
                }

                if (name.indexOf(LOADER_PACKAGE) == 0) {
                    throw new Throwable("load star office loader support: " + name); //$NON-NLS-1$
                }

                // Other names try the office jars first, then the parent, or the system loader
                // when parent is null.
                try {
                    newClass = findClass(name);
                } catch (ClassNotFoundException e) {
                    // handle cases where the class cannot be found in the classpath
                    // for example: sun.reflect.GeneratedMethodAccessor1
                    ;
                }
                if (newClass == null) {
                    if (parent != null) {
                        newClass = parent.loadClass(name);
                    } else {
                        newClass = findSystemClass(name);
                    }
                }
            } catch (Throwable e) {
                // Also reached when the parent or system lookup throws, giving findClass a second
                // try whose ClassNotFoundException propagates.
                newClass = findClass(name);
            }
        }
        if (resolve) {
            resolveClass(newClass);
        }
        return (newClass);
    }

    /**
     * Serves the cache first, then tries every folder for jurt.jar before any folder for ridl.jar,
     * and so on, defining the first bytes found. Only IOException moves to the next location; if
     * all fail, ClassLoader.findClass, which throws by default, is tried and the last IOException
     * message is reported.
     */
    public Class findClass(String name) throws ClassNotFoundException {

        String reason = null;
        byte[] bytes;

        // check cache of loaded classes
        if (classCache.containsKey(name)) {
            return (Class) classCache.get(name);
        }

        if (starOfficeClassPath != null) {
            bytes = null;

            for (int i = 0; i < StarOfficeClassLoader.JARS.length; i++) {
                for (int j = 0; j < starOfficeClassPath.length; j++) {
                    try {
                        bytes = readClassFile(name, starOfficeClassPath[j] + File.separator + StarOfficeClassLoader.JARS[i]);
                        Class definedClass = defineClass(name, bytes, 0, bytes.length);

                        // put it in the class cache for reuse
                        classCache.put(name, definedClass);
                        return definedClass;
                    } catch (IOException e) {
                        reason = e.getMessage();
                    }
                }
            }
        }

        Class definedClass = null;
        try {
            definedClass = super.findClass(name);
        } catch (ClassNotFoundException e) {
            definedClass = null;
        }
        if (definedClass != null) {
            // put it in the class cache for reuse
            classCache.put(name, definedClass);
            return definedClass;
        } else {
            throw new ClassNotFoundException("Cannot find class: " + name + ", reason: " + reason);
        }
    }

    /**
     * Returns the first existing application Platform reports for sxi, then odp, or null when
     * neither gives one.
     */
    public static File getAppByExtensions() {

        for (int i = 0; i < EXTENSIONS.length; i++) {
            File file = Platform.findAppByExtension(EXTENSIONS[i]);
            if (file != null && file.exists()) {
                return file;
            }
        }
        return null;
    }
}
