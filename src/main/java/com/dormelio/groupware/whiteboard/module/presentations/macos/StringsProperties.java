/*
 * Gives typed names to the message keys of this package's Strings.properties, split between two
 * prefixes: loader and progress-watcher texts. Each constant keeps its key string, and propName
 * hands it to code that works through the PropertiesEnum interface.
 */
package com.dormelio.groupware.whiteboard.module.presentations.macos;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   MACPPTLOADER_POSTPROGRESSINITNOTE("MacPPTLoader.postprogressinitnote"), //$NON-NLS-1$
   MACPPTLOADER_POSTPROGRESSMESSAGE("MacPPTLoader.postprogressmessage"), //$NON-NLS-1$
   MACPPTLOADER_POSTPROGRESSNOTE("MacPPTLoader.postprogressnote"), //$NON-NLS-1$
   MACPPTLOADER_POSTPROGRESSTITLE("MacPPTLoader.postprogresstitle"), //$NON-NLS-1$
   MACPPTLOADER_TIMEOUTWARNINGMSG("MacPPTLoader.timeoutwarningmsg"), //$NON-NLS-1$
   PROGRESSWATCHER_GENIMAGESNOTE("Progresswatcher.genimagesnote"), //$NON-NLS-1$
   PROGRESSWATCHER_INITIALNOTE("Progresswatcher.initialnote"), //$NON-NLS-1$
   PROGRESSWATCHER_MESSAGE("Progresswatcher.message"), //$NON-NLS-1$
   PROGRESSWATCHER_PROGRESSMETADATANOTE("Progresswatcher.progressmetadatanote"), //$NON-NLS-1$
   PROGRESSWATCHER_PROGRESSNOTE("Progresswatcher.progressnote"), //$NON-NLS-1$
   PROGRESSWATCHER_STRIPIMAGESNOTE("Progresswatcher.stripimagesnote"), //$NON-NLS-1$
   PROGRESSWATCHER_TITLE("Progresswatcher.title"); //$NON-NLS-1$

   /**
    * Set once, in the constructor, and never changed afterwards.
    */
   private String propertyName;

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Returns the key exactly as written in the constant, so PROGRESSWATCHER_TITLE gives
    * "Progresswatcher.title". The key's case, including the differing prefixes, must match the
    * properties file.
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
