package com.dormelio.groupware.whiteboard.module;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The Info.plist of a Mac OS X application bundle (an XML property list): bundle name,
 * identifier, short version and executable.
 */
public class InfoDotPlist
{
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * @param path    the bundle, or a file inside it (its Contents/Info.plist is read), or,
     *                with isPlist, the plist file itself
     * @param isPlist true if path names the plist file
     * @throws IOException if the plist cannot be found or read
     */
    public InfoDotPlist(String path, boolean isPlist) throws IOException
    {
        File plist;
        if (isPlist)
            plist = new File(path);
        else
        {
            int ix = path.indexOf(".app");
            String bundle = ix < 0 ? path : path.substring(0, ix + 4);
            plist = new File(new File(bundle, "Contents"), "Info.plist");
        }
        if (!plist.isFile())
            throw new IOException("No Info.plist: " + plist);

        InputStream in = new FileInputStream(plist);
        try
        {
            SAXBuilder builder = new SAXBuilder(false);
            builder.setEntityResolver(new org.xml.sax.EntityResolver()
            {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
                {
                    return new org.xml.sax.InputSource(new java.io.StringReader(""));
                }
            });
            Document doc = builder.build(in);
            Element dict = doc.getRootElement().getChild("dict");
            if (dict == null)
                throw new IOException("No dict in " + plist);
            List children = dict.getChildren();
            for (int i = 0; i + 1 < children.size(); i++)
            {
                Element key = (Element)children.get(i);
                if ("key".equals(key.getName()))
                {
                    Element value = (Element)children.get(i + 1);
                    if ("string".equals(value.getName()))
                        values.put(key.getTextTrim(), value.getTextTrim());
                }
            }
        }
        catch (org.jdom.JDOMException e)
        {
            throw new IOException("Bad Info.plist " + plist + ": " + e.getMessage());
        }
        finally
        {
            in.close();
        }
    }

    public String getBundleName()
    {
        return values.get("CFBundleName");
    }

    public String getIdentifier()
    {
        return values.get("CFBundleIdentifier");
    }

    public String getShortVersion()
    {
        return values.get("CFBundleShortVersionString");
    }

    public String getExecutable()
    {
        return values.get("CFBundleExecutable");
    }
}
