/*
 * Enumerates the resource keys used for I18n string and icon lookup. Each constant holds the
 * property name passed to its constructor, and propName returns that name, falling back to the
 * constant's own name when none was given. Callers such as the screen name formats pass a constant
 * to the I18n lookup instead of a raw string.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.util.PropertiesEnum;

/**
 * Defines resource keys for I18n lookup.
 */
public enum StringsProperties implements PropertiesEnum
{

  SCREENMODEL_ICON("ScreenModel.icon"),
  SCREENMODEL_SMALLICON("ScreenModel.smallIcon"),
  SCREENROOT_ICON("ScreenRoot.icon"),
  SCREENROOT_SMALLICON("ScreenRoot.smallIcon"),
  SCREENROOT_SCREENGROUPICON("ScreenRoot.ScreenGroupIcon"),
  SCREENROOT_SCREENGROUPSMALLICON("ScreenRoot.ScreenGroupSmallIcon"),
  ACTIONUTILITIES_CANNOTCUT("ActionUtilities.cannotCut"),
  ACTIONUTILITIES_CANNOTCUTTITLE("ActionUtilities.cannotCutTitle"),
  ACTIONUTILITIES_CANNOTDELETE("ActionUtilities.cannotDelete"),
  ACTIONUTILITIES_CANNOTDELETETITLE("ActionUtilities.cannotDeleteTitle"),
  ACTIONUTILITIES_DEFAULTPUBLICSCREENNAME("ActionUtilities.defaultPublicScreenName"),
  ACTIONUTILITIES_DEFAULTPRIVATESCREENNAME("ActionUtilities.defaultPrivateScreenName"),
  ACTIONUTILITIES_DEFAULTUNROOTEDSCREENNAME("ActionUtilities.defaultUnrootedScreenName"),
  ACTIONUTILITIES_PRIVATE("ActionUtilities.private"),
  ACTIONUTILITIES_PASTENOSCREEN("ActionUtilities.pasteNoScreen"),
  ACTIONUTILITIES_PASTENOSCREENTITLE("ActionUtilities.pasteNoScreenTitle"),
  ACTIONUTILITIES_CANNOTCREATETO("ActionUtilities.cannotCreateTo"),
  ACTIONUTILITIES_CANNOTCREATETOTITLE("ActionUtilities.cannotCreateToTitle"),
  ACTIONUTILITIES_MULTIPASTE("ActionUtilities.multiPaste"),
  ACTIONUTILITIES_MULTIPASTETITLE("ActionUtilities.multiPasteTitle"),
  ACTIONUTILITIES_DEFAULTSCREENROOTPROXY("ActionUtilities.defaultScreenRootProxy"),
  ACTIONUTILITIES_NOSCREENSTOPASTE("ActionUtilities.noScreensToPaste"),
  ACTIONUTILITIES_NOSCREENSTOPASTETITLE("ActionUtilities.noScreensToPasteTitle"),
  ACTIONUTILITIES_NOSCREENSTOPASTETO("ActionUtilities.noScreensToPasteTo"),
  ACTIONUTILITIES_NOSCREENSTOPASTETOTITLE("ActionUtilities.noScreensToPasteToTitle"),
  ACTIONUTILITIES_NOSCREENSTOCOPY("ActionUtilities.noScreensToCopy"),
  ACTIONUTILITIES_NOSCREENSTOCOPYTITLE("ActionUtilities.noScreensToCopyTitle"),
  MEDIACACHE_BADMEDIA("MediaCache.badMedia"),
  MEDIACACHE_BADMEDIATITLE("MediaCache.badMediaTitle");

  /**
   * Null only for a constant built with the no-argument constructor.
   */
  private String propertyName;

  /**
   * None of the constants above use this constructor; one that did would look up its own constant
   * name.
   */
  private StringsProperties()
  {
  }
  private StringsProperties(String propName)
  {
    propertyName = propName;
  }

  public String propName()
  {
    // SCREENMODEL_ICON yields "ScreenModel.icon", whereas a constant with no property name, say
    // FOO, would yield "FOO".
    return propertyName == null ? name() : propertyName;
  }

}
