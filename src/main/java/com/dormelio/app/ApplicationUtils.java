package com.dormelio.app;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * This is a utility class that is designed to provided addition support
 * to the application framework and other custom utility functions.
 *
 */

public class ApplicationUtils
{
    /**
     * This private constructor prevents this class from ever being
     * instantiated.
     */

    private ApplicationUtils()
    {
    }


    /**
     * Positions the given window either staggered relative to the top
     * application frame or centered on the default screen, depending on
     * the location constant.  Other values leave the window untouched.
     */

    public static void setLocation(
        final Window window,
        final int location)
    {
        /* Get the dimension of the screen.  The insets define a margin
         * around the real visible area, such as a taskbar.
         */
        
        GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd=ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        // Insets and size are taken from the default screen, whichever screen the window is on.
        Insets ins=Toolkit.getDefaultToolkit().getScreenInsets(gc);
        Dimension ss=Toolkit.getDefaultToolkit().getScreenSize();

        Dimension s=window.getSize();

        switch(location)
        {
            case WindowConstants.STAGGERED:
                // Without a top frame, the window goes to the top-left corner of the usable area.
                int x=ins.left;
                int y=ins.top;

                ApplicationFrame f=Application.getTopFrame();
                
                if(f!=null)
                {
                    Point pos=f.getLocation();

                    /* Stagger relative to the top application frame.
                     */
                    
                    x=pos.x+20;
                    y=pos.y+20;
                }

                window.setLocation(x, y);
                break;

            case WindowConstants.CENTERED:
                // Centred horizontally in the usable area, with a quarter of the free height above
                // it. Example: a 1280x800 screen, top inset 22 and a 400x300 window give
                // x=(1280-400)/2=440 and y=22+(800-22-300)/4=141. A window larger than the area
                // gets a negative offset.
                window.setLocation(ins.left+(ss.width-ins.left-ins.right-
                s.width)/2, ins.top+(ss.height-ins.top-ins.bottom-s.height)/4);
                break;
        }
    }


    /**
     * Returns the empty border that should be used for content, padded
     * according to the operating system.
     */

    public static Border getContentBorder()
    {
        String osname=System.getProperty("os.name");

        // This matches any "Mac OS" prefix, unlike the exact "Mac OS X" test in
        // ApplicationMenuBar.
        if(osname.startsWith("Mac OS"))
        {
            // The arguments are top, left, bottom, right; only the last case has no bottom
            // padding.
            return(BorderFactory.createEmptyBorder(14, 20, 20, 20));
        }
        else if(osname.startsWith("Windows"))
        {
            return(BorderFactory.createEmptyBorder(14, 14, 14, 14));
        }
        else
        {
            return(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        }
    }


    /**
     * This function will load an icon for a given path.
     */
    
    public static Icon loadIcon(String path)
    {
        // With no context class, the path goes to getResource unchanged, so a relative path
        // resolves against this class's package.
        return(loadIcon(null, path));
    }


    /**
     * This function will load an icon for a given path that is related to
     * the package for the specified class.
     */

    public static Icon loadIcon(Class context, String path)
    {
        String fullpath=path;

        /* If this does not begin with a "/", then we build it based on
         * the package for the given class.
         */
        
        if(!path.startsWith("/") && context!=null)
        {
            /* The path provide must be relative so we use the package 
             * information present in the class to fully qualify it.
             */
            
            StringBuffer b=new StringBuffer();
            // Example: context com.example.Foo and path "img/a.png" give "/com/example/img/a.png".
            String pkg=context.getPackage().getName();
            b.append("/");
            b.append(pkg.replace('.', '/'));
            b.append("/");
            b.append(path);

            fullpath=b.toString();
        }

        // A missing resource gives null, not an exception.
        URL url=ApplicationUtils.class.getResource(fullpath);
        if(url!=null)
        {
            return(new ImageIcon(url));
        }

        return(null);
    }
}
