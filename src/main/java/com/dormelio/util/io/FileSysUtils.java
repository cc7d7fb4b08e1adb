package com.dormelio.util.io;

import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Class <code>FileSysUtils</code> provides utility methods for dealing
 * with the file system.
 *
 */
public class FileSysUtils
{
    /**
     * Class <code>DirectoryFilter</code> is a {@link FileFilter} that
     * accepts only directories.
     */
    private static class DirectoryFilter implements FileFilter
    {
        public boolean accept(File f)
        {
            return f.isDirectory();
        }        
    }
    
    /** A file filter that accepts only directories */
    public static final FileFilter DIR_FILTER = new DirectoryFilter();
    
    /** Determines which platforms to use the {@link JFileChooser} "isTraverse" method on */
    private static final boolean USE_CHOOSER_TRAVERSE = Platform.getPlatform() == 2;
    
    /** Determines whether to check for {@link InterruptedException} on {@link File#isDirectory() isDirectory()} */
    private static final boolean HAS_IS_DIRECTORY_BUG =
        Platform.getPlatform() == 1 &&
        (Platform.checkJavaVersion("1.6.0_02*") || Platform.checkJavaVersion("1.6.0_03*"));
    
	/** A file system view */
	private static FileSystemView fileView = null;

	/** File chooser failure flag */
	private static volatile boolean fChooserFailed = false;
	
	/** File chooser used to determine traversability */
	private static volatile JFileChooser fChooser = null;

    /**
     * Check if the specified file is a traversable directory.
     * <br>
     * On platforms selected by {@link #USE_CHOOSER_TRAVERSE} this
     * implementation first tries to use a {@link JFileChooser} and the
     * {@link JFileChooser#isTraversable(File) isTraversable(File)} method
     * to obtain the answer. If that fails (or is not used), it tries the
     * {@link FileSystemView} based determination. If that also fails it
     * falls back to {@link File#isDirectory()}.
     * <br>
     * Where {@link #HAS_IS_DIRECTORY_BUG} is set, failures caused by an
     * {@link InterruptedException} are not reported.
     *  
     * @param	f						the file to test
     * @return  true if f is and traversable directory
     */
    public static boolean isTraversableDirectory(File f)
    {
    	if (f == null)
    	{
    		return false;
    	}
    	
        // Once any call through the chooser has thrown, this flag stays set, so the chooser is
        // skipped for the rest of the JVM's life and only the later checks are used.
        if (USE_CHOOSER_TRAVERSE && !fChooserFailed)
        {
            try
            {
                if (fChooser == null)
                {
                    synchronized (FileSysUtils.class)
                    {
                        // The second null check under the class lock stops two threads that both
                        // saw null from each creating a chooser.
                        if (fChooser == null)
                        {
                            fChooser = new JFileChooser();
                        }
                    }
                }
                
                return fChooser.isTraversable(f);
            }
            catch (Throwable ignored)
            {
                // Any failure, including failure to construct the chooser, is treated as permanent
                // and falls through to the FileSystemView check.
                fChooserFailed = true;
            }
        }

    	// The view is looked up at most once while it is non-null; if the lookup gives null, that
    	// step is skipped and the lookup is retried on the next call.
    	if (fileView == null)
    	{
    		fileView = FileSystemView.getFileSystemView();
    	}

        if (fileView != null)
        {
        	try
        	{
        		return fileView.isTraversable(f);
        	}
        	catch (Throwable t)
        	{
        	    // Logging is suppressed only when the platform flag is set and an
        	    // InterruptedException appears somewhere in the cause chain. Either way the method
        	    // falls through to isDirectory.
        	    if (!HAS_IS_DIRECTORY_BUG || !isInterruptedException(t))
        	    {
        	        Debug.exception(FileSysUtils.class, "isTraversableDirectory", t, true,
        	            "Checking isTraversable for " + f);
        	    }
        	}
        }
        
        // Third time's a charm?
        try
        {
            return f.isDirectory();
        }
        catch (Throwable t)
        {
            if (!HAS_IS_DIRECTORY_BUG || !isInterruptedException(t))
            {
                Debug.exception(FileSysUtils.class, "isTraversableDirectory", t, true,
                    "Checking isDirectory for " + f);
            }
        }
        
        // This is reached only when both isTraversable and isDirectory threw, so false here means
        // "unknown", not "not a directory".
        Debug.message(FileSysUtils.class, "isTraversableDirectory", "Cannot determine traversability of " + f);
        return false;
    }
    
    /**
     * Check if the specified exception indicates an {@link InterruptedException}.
     * This is necessary because a check for hierarchy isn't sufficient,
     * as it is possible for the exception to be wrapped.  This method
     * will walk through the hierarchy.
     *
     * @param   t               the throwable to inspect
     *
     * @return  true if we found an instance of {@link InterruptedException}
     *          in the specified exception hierarchy
     */
    private static boolean isInterruptedException(Throwable t)
    {
        boolean result = false;
        
        if (t instanceof InterruptedException)
        {
            result = true;
        }
        else
        {
            // Follows getCause links until an InterruptedException is found or the chain ends with
            // a null cause.
            Throwable cause = t.getCause();
            result = ((cause != null) && isInterruptedException(cause));
        }
        
        return result;
    }
    
    /**
     * Find a file in the library path.
     *
     * @param  file	the file to find
     *
     * @return  the file, or <code>null</code> if not found
     *
     * @see  System#getProperty(String)
     */
    public static File findFileInPath(String file)
    {
    	String path = System.getProperty("java.library.path");
    	
    	return findFileInPath(file, path);
    }

    /**
     * Find a file in the given path.
     *
     * @param  file	the file to find
     * @param  path	the path to check
     *
     * @return  the file, or <code>null</code> if not found
     */
    public static File findFileInPath(String file, String path)
    {
        String sep = System.getProperty("path.separator");
        // An empty path gives a single empty entry, and doubled separators give empty entries.
        // Both are skipped below, so neither resolves against the current directory.
        String[] pathEntry = path.split(sep);

        for (int index = 0; index < pathEntry.length; index++)
        {
        	// Entries are searched in order and the first existing match wins.
        	if (!pathEntry[index].equals(""))
        	{
        		File f = new File(pathEntry[index], file);

        		if (f.exists())
        		{
        			return f;
        		}
        	}
        }

        return null;
    }

    /**
     * The extension separator character.
     */
    public final static char extensionSeparator = '.';

    /**
     * Get the extension of a file.  If the file has no extension
     * <code>null</code> will be returned.
     *
     * @param   file  the file
     *
     * @return  the file extension 
     */
    public static String getExtension(File file)
    {
        if (file == null)
        {
            return null;
        }
        
        return getExtensionString(file.getName());
    }
    
    public static String getExtensionString(String name)
    {
        String extension = null;

        if (name == null)
        {
            return null;
        }
        
        //  Get the file extension, if any.
        int  pos  = name.lastIndexOf(extensionSeparator);
        
        // A dot at position 0 or at the end gives no extension. For example, "Report.TXT" gives
        // "txt", while ".profile" and "name." give null.
        if ((pos > 0) && (pos < (name.length() - 1)))
        {
            extension = name.substring(pos + 1).toLowerCase();
        }

        return extension;
    }
    
    /**
     * Set the extension of a file.  This method keeps any current extension
     * and appends the default extension if necessary.
     *
     * @param   file  the file
     * @param   ext   the extension to use
     *
     * @return  the updated file
     */
    public static File setExtensionDefault(File file, String ext)
    {
        String name = file.getName();
        
        return new File(file.getParent(), setExtensionDefault(name, ext));
    }
    
    public static String setExtensionDefault(String file, String ext)
    {
        String extension = getExtensionString(file);
        
        //  Tack on the extension, if none there or different than needed.
        if ((extension == null) || !extension.equalsIgnoreCase(ext))
        {
            file += extensionSeparator + ext;
        }
        
        return file;
    }
    
    /**
     * Replace the extension of a file.  Any current extension is replaced
     * by the given one; if there is none, the given one is appended.
     *
     * @param   name  the name of the file
     * @param   ext   the extension to use
     *
     * @return  the updated name
     */
    public static String replaceExtension(String name, String ext)
    {
        //  Get the file extension, if any.
        int  pos  = name.lastIndexOf(extensionSeparator);

        // A leading dot counts as no extension, so ".rc" with "txt" becomes ".rc.txt".
        if (pos <= 0)
        {
            name += extensionSeparator + ext;
        }
        else
        {
            String extension  = name.substring(pos + 1).toLowerCase();

            //  Replace the extension, if different than needed.
            if (!extension.equals(ext))
            {
                name  = name.substring(0, pos) + extensionSeparator + ext;
            }
        }
        
        return name;
    }
    
    /**
     * Get the canonical path for a file.
     * 
     * @param f     the file to canonicalize
     * @return      the canonical path
     */
    public static String getCanonicalPath(File f)
    {
        String result = null;
        
        try
        {
            result = f.getCanonicalPath();
        }
        catch (Throwable t)
        {
            // The fallback does not resolve "..", "." or links, so two paths to the same file may
            // differ.
            result = f.getAbsolutePath();
        }
        
        return result;
    }
    
    /**
     * Prune a directory tree by removing files and sub trees
     * (i.e. directories) that satisfy the given filter. The 
     * directory itself is never removed.
     *
     * @param	tree				the directory to prune
     * @param	filter				only delete files that satisfy this filter (
     *								can be <code>null</code> to delete in all cases)
     * @param	recursive			if this is set to <code>true</code>, then all sub
     *								trees are pruned as well
     * @exception IllegalArgumentException	thrown if the given file is not a directory
     */
    public static void pruneTree(File tree, FileFilter filter, boolean recursive)
    {
        if (!tree.isDirectory())
        {
            throw new IllegalArgumentException("Not a directory: " + tree);
        }

        // Subdirectories are emptied first, so that deleting a matching directory at this level
        // can succeed. A directory that still holds unmatched files fails to delete and is only
        // logged.
        if (recursive)
        {
            // listFiles returns null if the directory cannot be read; that subtree is then left
            // alone.
            File[] dirs = tree.listFiles(DIR_FILTER);
                  
            if (dirs != null)
            {
                for (int ix = 0; ix < dirs.length; ix++)
                {
                    pruneTree(dirs[ix], filter, recursive);
                }
            }
        }

        File[] toDo = null;

        if (filter == null)
        {
            // The filter also applies to directories, so a directory the filter rejects is kept
            // even after it has been emptied.
            toDo = tree.listFiles();
        }
        else
        {
           toDo = tree.listFiles(filter);
        }
        
        if (toDo != null)
        {
            for (int ix = 0; ix < toDo.length; ix++)
            {
                // A failed delete is logged rather than thrown. Callers can only detect it by
                // checking the tree afterwards.
                if (!toDo[ix].delete())
                {
                    Debug.message(FileSysUtils.class, "pruneTree", "Failed to delete: " + toDo[ix]);
                }
            }
        }
    }

    /**
     * Completely delete the specified file tree.  Note that this is not
     * always possible if files or directories with the tree remain open.
     * 
     * @param tree      the tree to delete
     * 
     * @return  true if the tree was deleted
     */
    public static boolean deleteTree(File tree)
    {
        if (!tree.exists())
        {
            // A tree that is already absent counts as deleted.
            return true;
        }
        
        if (tree.isDirectory())
        {
            pruneTree(tree, null, true);
        }
        
        // This is false if anything inside could not be removed, because a non-empty directory
        // cannot be deleted.
        return tree.delete();
    }
    
//  ---------------------------------------------------------
//  Details for deleteTreeOnExit(File tree) and internal class TreeDeleteHook
//  ---------------------------------------------------------
    /** The shutdown hook that actually deletes the trees */
    private static TreeDeleteHook treeDeleteHook = null;

    /**
     * Do a clean-up of temporary trees when the JVM terminates.
     */
    private static class TreeDeleteHook extends Thread
    {
        /**
         * Set to false when the hook starts running. Trees added after that are silently dropped,
         * although deleteTreeOnExit still returns true.
         */
        private volatile boolean accepting = true;
        private final ArrayList<File> toDelete = new ArrayList<File>();

        private synchronized void addTree(File tree)
        {
            if (accepting)
            {
                // Paths are stored in absolute form, so the same tree given once as relative and
                // once as absolute is queued only once. Equality is by path text, not by canonical
                // path.
                File f = new File(tree.getAbsolutePath());

                if (toDelete.contains(f))
                {
                    return;
                }

                toDelete.add(f);
            }
        }

        @Override
        public synchronized void run()
        {
            accepting = false;

            // Trees are deleted in the order they were queued. Each failure is logged and the loop
            // carries on with the next tree.
            while (!toDelete.isEmpty())
            {
                File f = toDelete.get(0);
                toDelete.remove(f);

                try
                {
                    if (!deleteTree(f))
                    {
                        Debug.message(this, "run", "Failed to delete: " + f);
                    }
                }
                catch (Throwable t)
                {
                    Debug.message(this, "run", "Error processing " + f + ": " + Debug.getStackTrace(t));
                }
            }
        }
    }

    /**
     * Schedule the given directory tree to be deleted when the VM exits.
     * Note that only trees passed to this method will be purged and the order
     * of deletion is not controlled. Multiple calls to this method are allowed
     * but it may be difficult to guarantee that trees don't overlap.
     *
     * @param	tree		the file tree to delete when the VM exits
     *
     * @return  true if the tree was successfully queued for deletion
     */
    public static boolean deleteTreeOnExit(File tree)
    {
        // Install a single shutdown hook that handles all deletions.
        synchronized (TreeDeleteHook.class)
        {
            // The hook field is set only after registration succeeds, so a failed registration
            // lets a later call try again. Registration throws if shutdown has already begun.
            if (treeDeleteHook == null)
            {
                try
                {
                    TreeDeleteHook h = new TreeDeleteHook();
                    Runtime.getRuntime().addShutdownHook(h);
                    treeDeleteHook = h;
                }
                catch (Throwable t)
                {
                    Debug.message(FileSysUtils.class, "deleteTreeOnExit",
                        "Failed to create shutdown hook: " + Debug.getStackTrace(t));
                    return false;
                }
            }
        }

        treeDeleteHook.addTree(tree);
        return true;
    }

//  ---------------------------------------------------------
}
//  ---------------------------------------------------------
