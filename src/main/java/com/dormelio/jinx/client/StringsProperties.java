/*
 * Maps each client message to a property key: every constant carries a dotted key, and propName
 * returns that key, or the constant's own name() when no key was given.
 */
package com.dormelio.jinx.client;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
   /**
    * Each key is a class name, a dot and a message name; CALLER_NOROUTE, for example, gives
    * "Caller.noRoute" from propName.
    */
   CALLER_NOROUTE                      ("Caller.noRoute"),
   CALLER_NOTJINX                      ("Caller.notJinx"),
   CALLER_REDIRECTED                   ("Caller.redirected"),
   CALLER_TIMEDOUT                     ("Caller.timedOut"),
   CALLER_UNKNOWNHOST                  ("Caller.unknownHost"),
   DIALER_CONNECTIONFAILED             ("Dialer.connectionFailed"),
   DIALER_EMPTYHOST                    ("Dialer.emptyHost"),
   DIALER_EMPTYPATH                    ("Dialer.emptyPath"),
   DIRECTCALLER_FAILEDDESC             ("DirectCaller.failedDesc"),
   DIRECTCALLER_METHOD                 ("DirectCaller.method"),
   DIRECTCALLER_SUCCESSDESC            ("DirectCaller.successDesc"),
   DIRECTCALLER_TARGET                 ("DirectCaller.target"),
   DIRECTCALLER_WORKINGDESC            ("DirectCaller.workingDesc"),
   PLAYBACKCONNECTOR_BADVERSON         ("PlaybackConnector.badVersion"),
   PLAYBACKCONNECTOR_CANNOTOPEN        ("PlaybackConnector.cannotOpen"),
   PLAYBACKCONNECTOR_CANNOTOPENWITHMSG ("PlaybackConnector.cannotOpenWithMsg"),
   PROMPTPROXYAUTHINFO_BLANKNAMEMSG    ("PromptProxyAuthInfo.blankNameMsg"),
   PROMPTPROXYAUTHINFO_BLANKPASSMSG    ("PromptProxyAuthInfo.blankPassMsg"),
   PROMPTPROXYAUTHINFO_ERRORTITLE      ("PromptProxyAuthInfo.errorTitle"),
   PROMPTPROXYAUTHINFO_PASSLABEL       ("PromptProxyAuthInfo.passLabel"),
   PROMPTPROXYAUTHINFO_PROMPT          ("PromptProxyAuthInfo.prompt"),
   PROMPTPROXYAUTHINFO_TITLE           ("PromptProxyAuthInfo.title"),
   PROMPTPROXYAUTHINFO_USERLABEL       ("PromptProxyAuthInfo.userLabel"),
   PROXYCALLER_FAILEDDESC              ("ProxyCaller.failedDesc"),
   PROXYCALLER_SUCCESSDESC             ("ProxyCaller.successDesc"),
   PROXYCALLER_TARGET                  ("ProxyCaller.target"),
   PROXYCALLER_WORKINGDESC             ("ProxyCaller.workingDesc");

   /**
    * A constant declared without an argument would come through here and keep a null propertyName,
    * so propName would return its name(), such as "CALLER_NOROUTE".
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
      // The null branch is taken only for constants built by the no-argument constructor; every
      // constant listed passes a key, so each returns its dotted key.
      return propertyName == null ? name() : propertyName;
   }

   /**
    * Assigned only in the one-argument constructor and never changed afterwards, so propName gives
    * the same answer for a constant every time.
    */
   private String propertyName;
}
