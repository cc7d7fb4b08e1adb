package com.dormelio.app;

/**
 * This class is designed to isolate and manage version numbers to the 
 * point where they can be compared to one another.
 * 
 */

public class Version implements Comparable
{
    /**
     * Representation of the different stages this version can represent.
     */
    
    public static final int STAGE_DEVELOPMENT=0;
    public static final int STAGE_ALPHA=1;
    public static final int STAGE_BETA=2;
    public static final int STAGE_FINAL=3;

    /**
     * These are the internal integer representations of the version number.
     */
    
    private int majorVersion;
    private int minorVersion;
    private int bugVersion;
    private int stage;
    private int prereleaseVersion;
    private int buildNumber;

    /**
     * Prepares the default version, 1.0 final.
     */

    public Version()
    {
        // Stage 3 is STAGE_FINAL, so the default is 1.0 final with no pre-release or build number.
        this(1, 0, 0, 3, 0, 0);
    }


    /**
     * Creates a version based on arguments.
     */
    
    public Version(int majorVersion, int minorVersion, int bugVersion,
        int stage, int prereleaseVersion, int buildNumber)
    {
        this.majorVersion=majorVersion;
        this.minorVersion=minorVersion;
        this.bugVersion=bugVersion;
        this.stage=stage;
        this.prereleaseVersion=prereleaseVersion;
        this.buildNumber=buildNumber;
    }


    /**
     * Parses a version based on its text string (like 1.0.3d2_299).
     */
    
    public Version(String text)
    {
        // Parsing starts from the defaults, so any part not reached keeps its default value. A
        // NumberFormatException stops parsing but keeps the parts already read. Example:
        // "1.0.3d2_299" gives 1, 0, 3, development, 2, 299; "2.1b4" has no second period and gives
        // 2, 1, 0, beta, 4, 0.
        this();
        
        try
        {
            /* Parse using a very simplified scanning mechanism.
             */
            
            int st=0;
            int en=text.indexOf(".", st);
            if(en==-1)
            {
                majorVersion=Integer.parseInt(text.substring(st));
                return;
            }
            majorVersion=Integer.parseInt(text.substring(st, en));
            
            /* Now that we have the major version number, try once
             * again to locate a period character, which indicates
             * that the bug number is present.
             */
            
            boolean bugVersionExists=true;
            st=en+1;
            en=text.indexOf(".", st);
            if(en==-1)
            {
                bugVersionExists=false;
                
                /* Look for characters that might indicate that we hit
                 * the alpha, beta, dev, or build number parts.
                 */
                
                en=text.indexOf("b", st);
                if(en==-1)
                {
                    en=text.indexOf("a", st);
                    if(en==-1)
                    {
                        en=text.indexOf("d", st);
                        if(en==-1)
                        {
                            en=text.indexOf("_", st);
                        }
                    }
                }
            }
            if(en==-1)
            {
                minorVersion=Integer.parseInt(text.substring(st));
                return;
            }
            minorVersion=Integer.parseInt(text.substring(st, en));
            
            /* Repeat for the bug version.
             */
            
            if(bugVersionExists)
            {
                st=en+1;
                en=text.indexOf("b", st);
                if(en==-1)
                {
                    en=text.indexOf("a", st);
                    if(en==-1)
                    {
                        en=text.indexOf("d", st);
                        if(en==-1)
                        {
                            en=text.indexOf("_", st);
                        }
                    }
                }
                if(en==-1)
                {
                    bugVersion=Integer.parseInt(text.substring(st));
                    return;
                }
                bugVersion=Integer.parseInt(text.substring(st, en));
            }
            
            /* We can now parse the character that represents the current
             * development mode.
             */
            
            st=en;
            // For a final release, en points at the '_' found above, so symbol is "_" and st stays
            // on it for the build-number step.
            String symbol=text.substring(st, st+1);
            if(symbol.equals("b"))
            {
                stage=STAGE_BETA;
            }
            else if(symbol.equals("a"))
            {
                stage=STAGE_ALPHA;
            }
            else if(symbol.equals("d"))
            {
                stage=STAGE_DEVELOPMENT;
            }
            else
            {
                /* No character defined for development, so we
                 * must assume this is a final release.
                 */

                stage=STAGE_FINAL;
            }
            
            /* If this is a pre-release, the pre-release number follows,
             * optionally ended by the build number separator.
             */
            
            if(stage!=STAGE_FINAL)
            {
                st=en+1;
                en=text.indexOf("_", st);
                if(en==-1)
                {
                    prereleaseVersion=Integer.parseInt(text.substring(st));
                    return;
                }
                prereleaseVersion=Integer.parseInt(text.substring(st, en));
                // st stays on the '_' so the check below sees it.
                st=en;
            }
            
            /* At this point, only the build number may remain.
             */
            
            symbol=text.substring(st, st+1);
            if(symbol.equals("_"))
            {
                st++;
                buildNumber=Integer.parseInt(text.substring(st));
            }
        }
        catch(NumberFormatException ex)
        {
            /* Ignore this, keeping the values parsed so far.
             */
        }
    }


    /**
     * This method returns true if this version is not a final release.
     */
    
    public boolean isPrerelease()
    {
        return(stage!=STAGE_FINAL);
    }


    /**
     * This method returns true if this version is greater then the one
     * specified.
     */
    
    public boolean isGreaterThan(Version version)
    {
        return(compareTo(version)>0);
    }


    /**
     * The hook for the Comparable interface.
     */
    
    public int compareTo(Object version)
    {
        // Any other argument type throws ClassCastException.
        return(compareTo((Version)version));
    }


    /**
     * Compares this version with the one specified, field by field.  A
     * null version is considered smaller.
     */
    
    public int compareTo(Version version)
    {
        // A null argument counts as smaller, so every version sorts above null.
        if(version==null)
        {
            return(1);
        }
        if(majorVersion>version.majorVersion)
        {
            return(1);
        }
        if(majorVersion<version.majorVersion)
        {
            return(-1);
        }
        if(minorVersion>version.minorVersion)
        {
            return(1);
        }
        if(minorVersion<version.minorVersion)
        {
            return(-1);
        }
        if(bugVersion>version.bugVersion)
        {
            return(1);
        }
        if(bugVersion<version.bugVersion)
        {
            return(-1);
        }
        // Stage values rise from development to final, so 1.0b3 sorts below 1.0 final and 1.0d9
        // below 1.0a1.
        if(stage>version.stage)
        {
            return(1);
        }
        if(stage<version.stage)
        {
            return(-1);
        }
        if(prereleaseVersion>version.prereleaseVersion)
        {
            return(1);
        }
        if(prereleaseVersion<version.prereleaseVersion)
        {
            return(-1);
        }
        if(buildNumber>version.buildNumber)
        {
            return(1);
        }
        if(buildNumber<version.buildNumber)
        {
            return(-1);
        }

        return(0);
    }


    /**
     * This method returns true if this version is equal to the one
     * specified.
     */

    public boolean equals(Object object)
    {
        // Because equality goes through compareTo, two versions are equal exactly when all six
        // fields match.
        return(object instanceof Version &&
            compareTo((Version)object)==0);
    }


    /**
     * Returns a hash code built from all six fields, consistent with equals.
     */

    public int hashCode()
    {
        int h=majorVersion;
        h=31*h+minorVersion;
        h=31*h+bugVersion;
        h=31*h+stage;
        h=31*h+prereleaseVersion;
        h=31*h+buildNumber;
        return(h);
    }


    /**
     * This method returns the text representation of the version that 
     * this object represents.  The format is 1.2.3a4_678.
     */
    
    public String toString()
    {
        StringBuffer b=new StringBuffer();
        b.append(majorVersion);
        b.append(".");
        b.append(minorVersion);

        /* Bug versions are always optional.
         */
        
        if(bugVersion>0)
        {
            // A bug version of 0 is left out, so 1.0.0 prints as "1.0", which parses back to the
            // same value.
            b.append(".");
            b.append(bugVersion);
        }
        
        /* Pre-Releases always start with d/a/b, and then the
         * number.
         */

        if(prereleaseVersion>0 && stage!=STAGE_FINAL)
        {
            // The stage letter and number appear only for a positive pre-release number. Example:
            // 1, 2, 3, alpha, 4, 678 prints "1.2.3a4_678".
            switch(stage)
            {
                case STAGE_DEVELOPMENT:
                    b.append("d");
                    break;
                case STAGE_ALPHA:
                    b.append("a");
                    break;
                case STAGE_BETA:
                    b.append("b");
                    break;
            }
            
            b.append(prereleaseVersion);
        }
        
        /* Finally, append the build number.  This is always 
         * optional.
         */
        
        if(buildNumber!=0)
        {
            b.append('_');
            b.append(buildNumber);
        }
        
        return(b.toString());
    }
}
