/*
 * Gives the presentation importers typed names for their message keys: each constant stores its
 * key text, and propName hands it back to code that works with PropertiesEnum values.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   /**
    * Constant names are the keys upper-cased with dots turned into underscores, e.g.
    * PowerPointImport.defaultslidetitle becomes POWERPOINTIMPORT_DEFAULTSLIDETITLE.
    */
   POWERPOINTIMPORT_CANCEL("PowerPointImport.cancel"), //$NON-NLS-1$
   POWERPOINTIMPORT_CANCELLED("PowerPointImport.cancelled"), //$NON-NLS-1$
   /**
    * StarOfficeImport formats this key with the slide number counted from 1.
    */
   POWERPOINTIMPORT_DEFAULTSLIDETITLE("PowerPointImport.defaultslidetitle"), //$NON-NLS-1$
   POWERPOINTIMPORT_DESCRIPTION("PowerPointImport.description"), //$NON-NLS-1$
   POWERPOINTIMPORT_LOADING("PowerPointImport.loading"), //$NON-NLS-1$
   POWERPOINTIMPORT_NOSLIDES("PowerPointImport.noslides"), //$NON-NLS-1$
   POWERPOINTIMPORT_PROCESSINGSLIDE("PowerPointImport.processingslide"), //$NON-NLS-1$
   POWERPOINTIMPORT_UNAVAILABLE("PowerPointImport.unavailable"), //$NON-NLS-1$
   STAROFFICEIMPORT_DESCRIPTION("StarOfficeImport.description"), //$NON-NLS-1$
   /**
    * Formatted with the office executable when connecting fails; NOSLIDES below takes the file
    * name instead.
    */
   STAROFFICEIMPORT_NOCONNECTION("StarOfficeImport.noconnection"), //$NON-NLS-1$
   STAROFFICEIMPORT_NOLOADER("StarOfficeImport.noloader"), //$NON-NLS-1$
   STAROFFICEIMPORT_NOSLIDES("StarOfficeImport.noslides"), //$NON-NLS-1$
   STAROFFICEIMPORT_PROGRESSTITLE("StarOfficeImport.progresstitle"), //$NON-NLS-1$
   STAROFFICELOADER_CONNECTING_TO("StarOfficeLoader.connecting.to"), //$NON-NLS-1$
   STAROFFICELOADER_MEMORYERROR("StarOfficeLoader.memoryerror"), //$NON-NLS-1$
   STAROFFICELOADER_MEMORYERRORTITLE("StarOfficeLoader.memoryerrortitle"), //$NON-NLS-1$
   STAROFFICELOADER_PROGRESS_STRING("StarOfficeLoader.progress.string"), //$NON-NLS-1$
   STAROFFICELOADER_PROGRESS_STRING1("StarOfficeLoader.progress.string1"), //$NON-NLS-1$
   STAROFFICELOADER_PROGRESS_STRING2("StarOfficeLoader.progress.string2"), //$NON-NLS-1$
   STAROFFICELOADER_SCREEN("StarOfficeLoader.screen"), //$NON-NLS-1$
   STAROFFICELOADER_STARTING_STAROFFICE("StarOfficeLoader.starting.staroffice"); //$NON-NLS-1$

   /**
    * Set once by the constructor and never changed afterwards.
    */
   private String propertyName;

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Returns the key text itself, e.g. StarOfficeImport.noloader for STAROFFICEIMPORT_NOLOADER.
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
