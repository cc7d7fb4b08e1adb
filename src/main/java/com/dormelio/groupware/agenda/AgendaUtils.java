package com.dormelio.groupware.agenda;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * Agenda utilities.
 */
public class AgendaUtils
{
    /**
     * Maximum length for the short item name
     */
    private static final int SHORT_ITEM_NAME_LENGTH = 32;

    /**
     * Private constructor.
     */
    private AgendaUtils()
    {
    }

    /**
     * Gets the name of the agenda file from the specified URL that could be
     * used to save the file locally.  If the query part of the URL contains
     * "displayname=&lt;name&gt;" the name is returned. Otherwise, the last part
     * of the URL's path is returned.
     *
     * @param url agenda URL
     * @return the name of the agenda file
     */
    public static String[] parseFileName(URL url)
    {
        // The first "displayname" parameter with a non-empty value wins. Otherwise the last path
        // element is used. For the query "x=1&displayname=My%20Plan.eaf" the result is {"My Plan",
        // "eaf"}.
        String name = null;
        String qry = url.getQuery();
        if (qry != null)
        {
            StringTokenizer st = new StringTokenizer(qry, "&");
            while (st.hasMoreTokens())
            {
                String tok = st.nextToken();
                int pos = tok.indexOf('=');
                // pos > 0 requires a non-empty key and pos < length - 1 a non-empty value, so
                // "displayname=" is skipped and the path is used instead.
                if (pos > 0 && pos < tok.length() - 1 &&
                    tok.substring(0, pos).equals("displayname"))
                {
                    name = tok.substring(pos + 1);
                    break;
                }
            }
        }
        if (name == null)
        {
            // A path that is empty or ends in "/" (e.g. "/a/b/") yields "index" with a null
            // extension.
            name = "index";
            String path = url.getPath();
            int pos = path.lastIndexOf("/");
            if (pos != -1 && pos < path.length() - 1)
            {
                name = path.substring(pos + 1);
            }
        }
        try
        {
            // Decoding runs after splitting on '&', so an encoded "%26" stays inside the name.
            // URLDecoder also turns '+' into a space.
            name = URLDecoder.decode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // Ignore: UTF8 is supported
        }
        return parseFileName(name);
    }

    /**
     * Parses the specified file name and returns a String array where the first
     * element is the base file name and the second element is the extension.
     * If the specified file has no extension the second element of the array is
     * null.
     *
     * @param file a file
     * @return the base file name and extension
     */
    public static String[] parseFileName(File file)
    {
        return parseFileName(file.getName());
    }

    /**
     * Parses the specified file name and returns a String array where the first
     * element is the base file name and the second element is the extension.
     * If the specified file has no extension the second element of the array is
     * null.
     *
     * @param filename a file name
     * @return the base file name and extension
     */
    public static String[] parseFileName(String filename)
    {
        String name = filename;
        String ext = null;
        // Splits at the last dot: "a.tar.gz" gives {"a.tar", "gz"}, "name." gives {"name", null}
        // and ".cfg" gives {"", "cfg"}. Only the extension is lower-cased.
        int pos = filename.lastIndexOf(".");
        if (pos != -1)
        {
            name = filename.substring(0, pos);
            if (pos < filename.length() - 1)
            {
                ext = filename.substring(pos + 1).toLowerCase();
            }
        }
        return new String[]{ name, ext };
    }

    // File icon cache
    private static Map<String, Icon> iconCache =
        new HashMap<String, Icon>();
    // File view used to read icons
    private static FileView fileView;

    /**
     * Finds the file icon used to represent the specified file.
     *
     * @param file the file to get the icon for
     * @return the file icon
     */
    public static Icon getFileIcon(File file)
    {
        // Icons are cached by lower-cased extension, so the first file seen with an extension sets
        // the icon for every later file with it. Files without an extension share the
        // look-and-feel default and are never cached.
        String ext = parseFileName(file)[1];
        if (ext == null)
        {
            return UIManager.getIcon("FileView.fileIcon");
        }
        Icon ic = iconCache.get(ext);
        if (ic != null)
        {
            return ic;
        }
        fileView = getFileView();
        if (file.exists())
        {
            ic = fileView.getIcon(file);
            iconCache.put(ext, ic);
            return ic;
        }
        // For a file that does not exist, an empty temp file with the same extension is created so
        // the file view can pick an icon for the type. If creation fails, ic is still null here,
        // so null is returned and nothing is cached.
        try
        {
            File f = File.createTempFile("icon", "." + ext);
            // Registered for deletion at exit in case the immediate delete below fails.
            f.deleteOnExit();
            ic = fileView.getIcon(f);
            iconCache.put(ext, ic);
            f.delete();
        }
        catch (IOException ex)
        {
            // Return default icon
        }
        return ic;
    }

    /**
     * Creates and initializes the file view.
     *
     * @return the file view
     */
    private static synchronized FileView getFileView()
    {
        // Built only once. Synchronized so that concurrent first calls create a single
        // JFileChooser.
        if (fileView == null)
        {
            // Create file view
            JFileChooser ch = new JFileChooser();
            fileView = ch.getUI().getFileView(ch);
        }
        return fileView;
    }

    /**
     * Filter characters from the file name. Only includes the letters and
     * digits of the file name.
     *
     * @param filename the file name to filter
     * @return the filtered file name
     */
    public static String filterFileName(String filename)
    {
        // Character.isLetter/isDigit also accept non-ASCII letters and digits. "My Plan-2!"
        // becomes "MyPlan2", and a name with neither gives "".
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < filename.length(); i++)
        {
            char ch = filename.charAt(i);
            if (Character.isLetter(ch) || Character.isDigit(ch))
            {
                b.append(ch);
            }
        }
        return b.toString();
    }

    /**
     * Given a full qualified resource (meeting, group) path (e.g.
     * '/foo/bar/blah') obtain the last "name" of that path, which is 'blah'
     * above.
     *
     * @param fullPath the full qualified 'path' to parse
     * @return name of the group/meeting resource
     */
    public static String getNameFromPath(
        String fullPath)
    {
        int pos = fullPath.lastIndexOf("/");
        // A backslash is treated as a separator only when there is no '/' and the string looks
        // like a drive path ("C:\a\b" gives "b") or a UNC path ("\\h\s" gives "s"). Elsewhere a
        // backslash stays part of the name.
        if (pos == -1 && ((fullPath.length() >= 3 && fullPath.charAt(1) == ':' && fullPath.charAt(2) == '\\') || (fullPath.length() >= 2 && fullPath.charAt(0) == '\\' && fullPath.charAt(1) == '\\')))
        {
            pos = fullPath.lastIndexOf("\\");
        }
        if (pos != -1)
        {
            if (pos == fullPath.length() - 1)
            {
                // Trailing separators are stripped first, so "/foo/bar/" gives "bar" and "/" gives
                // "".
                return getNameFromPath(fullPath.substring(0, fullPath.length() - 1));
            }
            fullPath = fullPath.substring(pos + 1);
        }
        return fullPath;
    }

    /**
     * Creates a file with a ".tmp" extenstion to represent a temporary file in
     * which agenda modifications can be saved without touching the original if
     * the save operation fails. The caller must call file.renameTo to rename
     * the creteated file to the original filename for this to be of any
     * benefit.
     *
     * @param original original file
     * @return the temporary file
     */
    public static File createSaveFile(File original) throws IOException
    {
        File fo = original.getParentFile();
        String name = original.getName();
        String suffix = ".tmp";
        int index = 2;
        // Tries "name.tmp", then "name2.tmp", "name3.tmp" and so on. createNewFile is atomic, so
        // the returned file did not exist before and now exists empty beside the original.
        File f = new File(fo, name + suffix);
        while (!f.createNewFile())
        {
            f = new File(fo, name + index + suffix);
            index++;
        }
        return f;
    }

    /**
     * Creates a new empty temporary directory in the system's temporary folder.
     * Note that this method doesn't necessarily guarantee a folder that
     * didn't already exist.
     *
     * @param prefix Folder name prefix
     * @return The created folder
     * @throws IOException If a base temp directory couldn't be created or a
     *                     folder couldn't be created with the file name prefix.
     */
    public static File createTempDirectory(String prefix) throws IOException
    {
        if (prefix == null)
        {
            // A null prefix fails before anything touches the file system.
            throw new NullPointerException();
        }
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        if (!tmp.exists() && !tmp.mkdirs())
        {
            throw new IOException("Unable to create directory " + tmp);
        }
        int index = 2;
        File fo = new File(tmp, prefix);
        // Tries "prefix", "prefix2", "prefix3" and so on. The existence check and mkdir are
        // separate steps, so a folder created in between makes mkdir fail and throws.
        while (fo.exists())
        {
            fo = new File(tmp, prefix + index);
            index++;
        }
        if (!fo.mkdir())
        {
            throw new IOException("Unable to create directory " + fo);
        }
        return fo;
    }

    /**
     * Recursively deletes a file or directory.
     *
     * @param file the file or directory
     * @return <code>true</code> iff the deletion was successful
     */
    public static boolean deleteRecursively(File file)
    {
        // Children go first because File.delete fails on a non-empty directory. listFiles is null
        // for plain files, which go straight to delete. The first failure stops the walk and
        // leaves the rest in place.
        File[] fs = file.listFiles();
        if (fs != null)
        {
            for (int i = fs.length - 1; i >= 0; i--)
            {
                if (!deleteRecursively(fs[i]))
                {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Decompresses the given ZIP file into the specified directory.
     *
     * @param file   the ZIP file
     * @param folder the destination directory
     * @throws IOException if a serious error occured
     */
    public static void unzip(File file, File folder) throws IOException
    {
        BufferedInputStream in = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(file));
            unzip(in, folder);
        }
        finally
        {
            // Close errors are swallowed so they cannot replace an exception thrown by the
            // extraction.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ex)
                {
                    // Ignore any errors
                }
            }
        }
    }

    /**
     * Decompresses the given ZIP file input stream into the specified
     * directory.
     *
     * @param in     the input stream of the ZIP file
     * @param folder the destination directory
     * @throws IOException if a serious error occured
     */
    public static void unzip(InputStream in, File folder)
        throws IOException
    {
        // The ZipInputStream is never closed, so the caller keeps ownership of in. Every extracted
        // file and directory is registered for deletion at exit.
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry en;
        while ((en = zin.getNextEntry()) != null)
        {
            if (en.isDirectory())
            {
                // Create destination directory
                File fo = resolveEntry(folder, en.getName());
                if (!fo.exists() && !fo.mkdirs())
                {
                    throw new IOException("Unable to create directory " + fo);
                }
                fo.deleteOnExit();
            }
            else
            {
                // Extract file
                String name = en.getName();
                // Every entry name goes through resolveEntry, so no entry is written outside
                // folder.
                File f = resolveEntry(folder, parseZIPPath(name));
                File fo = f.getParentFile();
                // Create destination directory
                if (!fo.exists() && !fo.mkdirs())
                {
                    throw new IOException("Unable to create directory " + fo);
                }
                fo.deleteOnExit();
                BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(f));
                // Copies the current entry only; ZipInputStream.read returns -1 at the end of each
                // entry.
                try
                {
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = zin.read(buf)) != -1)
                    {
                        out.write(buf, 0, bytesRead);
                    }
                }
                finally
                {
                    out.close();
                }
                f.deleteOnExit();
            }
            zin.closeEntry();
        }
    }

    /**
     * Resolves a ZIP entry name against the destination directory, making
     * sure the resulting file lies within that directory.
     *
     * @param folder the destination directory
     * @param name   the entry name
     * @return the file for the entry
     * @throws IOException if the entry lies outside the directory
     */
    private static File resolveEntry(File folder, String name)
        throws IOException
    {
        // Canonical paths resolve ".." and symbolic links. With base "/tmp/plan", the prefix
        // "/tmp/plan/" rejects "/tmp/planX/a", which a bare startsWith(base) would accept. The
        // folder itself is allowed.
        File f = new File(folder, name);
        String base = folder.getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base
            : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix))
        {
            throw new IOException("Invalid ZIP entry " + name);
        }
        return f;
    }

    /**
     * Creates a ZIP file from the contents of the specified folder. This
     * method recurses into subfolders but does not include the root folder
     * itself as an entry in the ZIP file.
     *
     * @param folder the folder to compress
     * @param file   output ZIP file
     * @throws IOException if a serious error occured
     */
    public static void zip(File folder, File file) throws IOException
    {
        BufferedOutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(file));
            zip(folder, out);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ex)
                {
                    // Ignore any errors
                }
            }
        }
    }

    /**
     * Creates a ZIP file from the contents of the specified folder. This
     * method recurses into subfolders but does not include the root folder
     * itself as an entry in the ZIP file.
     *
     * @param folder the folder to compress
     * @param out    output stream of the ZIP file
     * @throws IOException if a serious error occured
     */
    public static void zip(File folder, OutputStream out) throws IOException
    {
        // finish writes the ZIP central directory without closing out, so the caller still owns
        // the stream. Without it the archive cannot be read.
        ZipOutputStream zout = new ZipOutputStream(out);
        zip(folder, folder, zout);
        zout.finish();
    }

    /**
     * Compresses the contents of the specified folder into the given ZIP
     * output stream.
     *
     * @param folder the folder to process
     * @param root   the root folder (files are returned relative to this)
     * @param out    ZIP file output stream
     * @throws IOException if a serious error occured
     */
    public static void zip(File folder, File root, ZipOutputStream out)
        throws IOException
    {
        // Entry names are the absolute path minus the root path, so they start with a separator.
        // Root "/d/plan" and file "/d/plan/Files/a.pdf" give the entry "/Files/a.pdf".
        String rootPath = root.getAbsolutePath();
        if (!folder.getAbsolutePath().startsWith(rootPath))
        {
            // Root should always be parent of folder
            throw new IOException("Invalid root");
        }
        File[] fs = folder.listFiles();
        for (int i = 0; i < fs.length; i++)
        {
            File f = fs[i];
            // Only files get entries, so empty directories are left out of the archive.
            if (f.isDirectory())
            {
                zip(f, root, out);
            }
            else
            {
                BufferedInputStream in = null;
                try
                {
                    in = new BufferedInputStream(new FileInputStream(f));
                    // Create ZIP entry
                    String name = f.getAbsolutePath().substring(rootPath.length());
                    ZipEntry en = new ZipEntry(formatZIPPath(name));
                    out.putNextEntry(en);
                    // Copy the file
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = in.read(buf)) != -1)
                    {
                        out.write(buf, 0, bytesRead);
                    }
                }
                finally
                {
                    // The entry is closed even when the copy fails.
                    out.closeEntry();
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException ex)
                        {
                            // Ignore any errors
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies a file to another file. If the destination file <code>to</code>
     * exists it is overwritten.
     *
     * @param from source file
     * @param to   desitnation file
     * @throws IOException if a serious IO error occured
     */
    public static void copyFile(File from, File to) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(from));
            // An existing destination is truncated. Both streams are closed in finally whichever
            // step fails.
            out = new BufferedOutputStream(new FileOutputStream(to));
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1)
            {
                out.write(buf, 0, bytesRead);
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ex)
                {
                    // Ignore
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ex)
                {
                    // Ignore
                }
            }
        }
    }

    /**
     * Returns the agenda item name. Returns the file name for agenda file
     * items or the action description for agenda actions.
     *
     * @return agenda item name for display
     */
    public static String getItemName(AgendaExecutable executable)
    {
        if (executable instanceof AgendaFile)
        {
            return ((AgendaFile) executable).getName();
        }
        else if (executable instanceof AgendaAction)
        {
            return ((AgendaAction) executable).getDescription();
        }
        return null;
    }

    /**
     * Returns a shortened version of the agenda item name. This name
     * truncates the agenda item name to a reasonable length for space
     * constrained displays.
     *
     * @return agenda item name for display
     */
    public static String getShortItemName(AgendaExecutable executable)
    {
        String name = getItemName(executable);
        // Names of up to 32 characters are returned unchanged. A 40-character name becomes its
        // first 31 characters plus "...", 34 in all.
        if (name.length() <= SHORT_ITEM_NAME_LENGTH)
        {
            return name;
        }
        return name.substring(0, SHORT_ITEM_NAME_LENGTH-1) + "...";
    }

    /**
     * Reformats a file path for ZIP files. Paths in ZIP files use the
     * forward slash ('/') character as the file separator character on all
     * operating systems.
     *
     * @param path the path to be formatted
     * @return the formatted path
     */
    private static String formatZIPPath(String path)
    {
        if (File.separatorChar != '/')
        {
            // On Windows, "\Files\a.pdf" becomes "/Files/a.pdf". parseZIPPath does the reverse.
            return path.replace(File.separatorChar, '/');
        }
        return path;
    }

    /**
     * Reformats a file path for native file systems. Paths in ZIP files use
     * the forward slash ('/') character as the file separator character on
     * all operating systems. The native file systems use their local
     * separator character.
     *
     * @param path the path to be formatted
     * @return the formatted path
     */
    private static String parseZIPPath(String path)
    {
        if (File.separatorChar != '/')
        {
            return path.replace('/', File.separatorChar);
        }
        return path;
    }
}
