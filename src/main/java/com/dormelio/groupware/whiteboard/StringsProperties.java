/*
 * Maps whiteboard string constants to the property keys under which their localized text is looked
 * up, through the propName method of PropertiesEnum.
 */
package com.dormelio.groupware.whiteboard;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
   WHITEBOARDCONTEXT_INDEXICON("WhiteboardContext.indexIcon"), //$NON-NLS-1$
   WHITEBOARDCONTEXT_INDEXICON_ACCESSIBLENAME("WhiteboardContext.indexIcon.accessibleName"), //$NON-NLS-1$
   DATAMODEL_DEFAULTCLASSSCREENNAME("DataModel.DefaultClassScreenName"), //$NON-NLS-1$
   DATAMODEL_DEFAULTWORKSCREENNAME("DataModel.DefaultWorkScreenName"), //$NON-NLS-1$
   DATAMODEL_DEFAULTWORKGROUPNAME("DataModel.DefaultWorkGroupName"), //$NON-NLS-1$
   DATAMODEL_DEFAULTCLASSGROUPNAME("DataModel.DefaultClassGroupName"), //$NON-NLS-1$
   IMAGEFILEFILTER_DESCRIPTION("ImageFileFilter.description"), //$NON-NLS-1$
   WHITEBOARDCONTEXT_INDEXSLIDECHANGE("WhiteboardContext.indexSlideChange"), //$NON-NLS-1$
   WHITEBOARDCONTEXT_INDEXTOPICCHANGE("WhiteboardContext.indexTopicChange"); //$NON-NLS-1$

   private String propertyName;

   /**
    * Leaves propertyName null, so propName falls back to the constant's name.
    */
   private StringsProperties()
   {
   }

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   @Override
   public String propName()
   {
      // For example, WHITEBOARDCONTEXT_INDEXICON yields "WhiteboardContext.indexIcon", while a
      // constant built without a key yields its own enum name.
      return (propertyName == null) ? name() : propertyName;
   }
}
