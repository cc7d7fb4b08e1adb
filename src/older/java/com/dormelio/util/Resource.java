package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class encapsulates misc behaviors with a jar, jar entry, or
 * local file system class path entry.
 * 
 */
public class Resource
{
    /** Object whose class is the base context for a relative resource path. */
    private Object context;

    /** Path to the relative resource. */
    private String relPath;

    /**
     * Create a "context-less" resource instance, i.e. relative to the top
     * level of any local class path.
     * 
     * @param relPath Relative path to a resource, i.e. "my/package/image.gif"
     */
    public Resource (String relPath)
    {
        context = null;
        this.relPath = relPath;
    }


    /**
     * Create a resource reference, relative to a context instance.  The
     * context instance package is the starting point for evaluating the
     * relative resource path, i.e. the context is generally an application
     * window or work that presumably has its localized resources collocated
     * with its own code.
     * 
     * @param context Object whose class provides the context; the resource
     * is looked up relative to that class's package.
     * @param relPath Relative path to a resource.
     */
    public Resource (Object context, String relPath)
    {
        this.context = context;
        this.relPath = relPath;
    }


    /**
     * Get the relative path to the resource.
     * 
     * @return String The text <code>relPath</code> argument, exactly as
     * supplied.
     */
    public String getPath ()
    {
        return relPath;
    }


    /**
     * Find and return true, iff this resource file exists. Said differently,
     * if this method returns true then <code>load()</code> is expected to
     * return some type of data, inspite of zero-length files.
     * 
     * @return <code>false</code> for any IO that occurs while searching for
     * this resources else <code>true</code>.
     */
    public boolean exists ()
    {
        URL url = find();
        InputStream str = null;

        if (url == null)
            return false;
        try
        {
            // A found URL may still fail to open, so a stream is opened and closed to prove it is
            // readable.
            str = url.openStream();
            str.close();

            return true;
        }

        catch (IOException ex)
        {
            return false;
        }
        catch (NullPointerException ne)
        {
            return false;
        }
    }


    /**
     * Find and return the structure describing this resource in the local
     * class path.
     * 
     * @return If found then a non-null value that locates the resource. else
     * null
     */
    public URL find ()
    {
        // Class.getResource resolves a name against the context class's package, or against the
        // class path root when the name starts with "/".
        if (context != null)
            return context.getClass().getResource(relPath);

        // -- otherwise we're looking in the current class loader
        ClassLoader cl = getClass().getClassLoader();

        // ClassLoader.getResource takes the name as absolute, with no leading "/". A null loader
        // means this class came from the bootstrap loader, so the system loader is asked instead.
        if (cl != null)
            return cl.getResource(relPath);

        // -- otherwise we're looking in the system class loader
        return ClassLoader.getSystemResource(relPath);
    }


    /**
     * Load this resource into memory and return its bytes.
     * 
     * @return If found then a non-null array of bytes else null
     * @throws IOException for any problems that arise during read
     */
    public byte[] load ()
        throws IOException
    {
        URL resourceURL = find();
        byte[] resource = null;

        if (resourceURL != null)
        {
            InputStream resourceStm = null;
            // The 32 KB size only sets the first allocation, and the stream grows as needed.
            ByteArrayOutputStream dataStm =
                new ByteArrayOutputStream(32 * 1024);

            try
            {
                resourceStm = resourceURL.openStream();

                copy(resourceStm, dataStm);
                // An empty resource gives a zero-length array, not null. null means the resource
                // was not found.
                resource = dataStm.toByteArray();
            }

            finally
            {
                // Close failures are ignored so they cannot hide an exception from the read
                // itself.
                if (resourceStm != null)
                {
                    try
                    {
                        resourceStm.close();
                    }

                    catch (Throwable t)
                    {
                    }
                }

                if (dataStm != null)
                {
                    try
                    {
                        dataStm.close();
                    }

                    catch (Throwable t)
                    {
                    }
                }
            }

            if (UtilDebug.RESOURCE.show())
                LogSupport.message(this, "load", "Read " + resource.length +
                    " bytes from " + relPath);
        }

        return resource;
    }


    /**
     * Read this resource as text, using the platform default character
     * encoding.
     * 
     * @return <code>null</code> when resource does not exist, else the
     * resource contents as a string
     */
    public String readString () throws IOException
    {
        String result = null;
        URL resourceURL = find();

        if (resourceURL != null)
        {
            // The initial capacity comes from length(), which loads the whole resource, so the
            // data is read twice.
            StringBuffer resbuf = new StringBuffer(length());
            // Decodes with the platform default charset. If openStream throws, no reader exists
            // yet and the exception goes straight to the caller.
            InputStreamReader reader = new InputStreamReader(resourceURL
                .openStream());

            try
            {
                while (true)
                {
                    int ch = reader.read();

                    if (ch < 0)
                        break;

                    resbuf.append((char) ch);
                }
            }

            finally
            {
                reader.close();
            }

            result = resbuf.toString();

            if (UtilDebug.RESOURCE.show())
                LogSupport.message(this, "readString", "Read " + result.length() +
                    " characters from " + relPath);
        }

        return result;
    }


    /**
     * Return the size of this resource, in bytes. Obviously, if this resource
     * has not yet been properly "placed" then the size is zero.
     */
    public int length ()
    {
        byte[] resource = null;

        // Any Throwable, not just IOException, counts as length zero.
        try
        {
            resource = load();
        }

        catch (Throwable t)
        {
            // -- any failure to load counts as an empty resource
            return 0;
        }

        // A missing resource and a failed load both give 0, so 0 does not tell them apart from an
        // empty resource.
        if (resource == null)
            return 0;

        return resource.length;
    }


    /**
     * Save the contents of this resource to a file with a fully-qualified path
     * name.
     * 
     * @param filePath Destination for the file data.
     * @throws IOException for any I/O exceptions that occur
     */
    public void save (String filePath) throws IOException
    {
        URL resourceURL = find();

        // A missing resource returns without creating or touching the target file.
        if (resourceURL == null)
            return;

        File targetFile = new File(filePath);
        FileOutputStream targetStm = null;
        InputStream resourceStm = null;

        try
        {
            resourceStm = resourceURL.openStream();
            // FileOutputStream creates the file or truncates an existing one. It is opened after
            // the source, so a failed source open leaves the target untouched.
            targetStm = new FileOutputStream(targetFile);
            int nBytes = copy(resourceStm, targetStm);

            if (UtilDebug.RESOURCE.show())
                LogSupport.message(this, "save", "Saved " + nBytes +
                    " bytes from " + relPath + " to file " + filePath);
        }

        finally
        {
            if (resourceStm != null)
            {
                try
                {
                    resourceStm.close();
                }

                catch (Throwable t)
                {
                }
            }

            if (targetStm != null)
            {
                try
                {
                    targetStm.close();
                }

                catch (Throwable t)
                {
                }
            }
        }
    }


    /**
     * Utility method to find a resource bundle in a specific package, for the
     * default locale.
     * 
     * @param pkg Package context for the resource.
     * @param bndle Resource bundle name within the package
     * @param cls Class used to get the resource loader
     * @return null when not found else resource bundle
     */
    public static ResourceBundle getResourceFor (String pkg, String bndle, Class cls)
    {
        ResourceBundle rsrc = null;
        ClassLoader loader = cls.getClassLoader();

        if (loader == null)
            loader = ClassLoader.getSystemClassLoader();
        try
        {
            // The base name joins package and bundle with a dot, so "my.pkg" and "Labels" become
            // "my.pkg.Labels". A MissingResourceException or any other failure is swallowed, and
            // null is returned.
            rsrc = ResourceBundle.getBundle(pkg + "." + bndle, Locale.getDefault(),
                loader);
        }

        catch (Exception ex)
        {
        }

        return rsrc;
    }


    /**
     * Utility routine does simple input/output
     */
    private int copy (InputStream is, OutputStream os) throws IOException
    {
        int result = 0;
        int retryCount = 0;
        int nRead = 0;
        byte buffer[] = new byte[4096];

        while (nRead >= 0)
        {
            try
            {
                nRead = is.read(buffer);
            }

            catch (EOFException eofx)
            {
                // An EOFException is treated like a normal end of stream.
                nRead = -1;
            }

            if (nRead > 0)
            {
                // Any data resets the stall count, so only consecutive empty reads count toward
                // the limit.
                retryCount = 0;
                os.write(buffer, 0, nRead);
                result += nRead;
            }
            else if (nRead == 0)
            {
                // A read of 0 bytes is retried. The first four zero reads retry at once, and the
                // next nine sleep retryCount times 25 ms (100 to 300 ms, 1800 ms in all). The
                // fourteenth zero read in a row throws.
                if (retryCount > 12)
                    throw new IOException("Transfer stalled.");
                else if (retryCount > 3)
                {
                    try
                    {
                        Thread.sleep(retryCount * 25);
                    }

                    catch (InterruptedException ix)
                    {
                    }
                }

                retryCount++;
            }
        }

        // Flushed once at the end, and the total byte count is returned.
        os.flush();

        return result;
    }
}
