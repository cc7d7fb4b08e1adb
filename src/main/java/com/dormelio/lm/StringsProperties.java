/*
 * Gives each license manager exception message a property key, which propName returns as it
 * stands; exceptions such as LMTimeoutException pass one of these constants to i18n in getMessage.
 */
package com.dormelio.lm;

import com.dormelio.util.PropertiesEnum;

/**
 * String property names of the license manager exception messages.
 */
public enum StringsProperties implements PropertiesEnum
{
  LMAUTHEXCEPTION_MSG("LMAuthException.msg"),
  LMDUPPARTITIONEXCEPTION_MSG("LMDupPartitionException.msg"),
  LMEXPIREDEXCEPTION_MSG("LMExpiredException.msg"),
  LMINTERRUPTEDEXCEPTION_MSG("LMInterruptedException.msg"),
  LMINVALIDLIMITEXCEPTION_MSG("LMInvalidLimitException.msg"),
  LMLICENSEEXCEPTION_MSG("LMLicenseException.msg"),
  /**
   * LMLimitException has three keys, DFT, PART and LIC, where every other exception has a single
   * MSG key.
   */
  LMLIMITEXCEPTION_DFT("LMLimitException.dft"),
  LMLIMITEXCEPTION_PART("LMLimitException.part"),
  LMLIMITEXCEPTION_LIC("LMLimitException.lic"),
  LMMESSAGESIZEEXCEPTION_MSG("LMMessageSizeException.msg"),
  LMMODEEXCEPTION_MSG("LMModeException.msg"),
  LMPARTITIONNAMEEXCEPTION_MSG("LMPartitionNameException.msg"),
  LMSERVEREXCEPTION_MSG("LMServerException.msg"),
  LMTARGETNAMEEXCEPTION_MSG("LMTargetNameException.msg"),
  LMTIMEOUTEXCEPTION_MSG("LMTimeoutException.msg"),
  LMUNAVAILABLEEXCEPTION_MSG("LMUnavailableException.msg");

  private String propertyName;

  private StringsProperties(String propName)
  {
    propertyName = propName;
  }

  public String propName()
  {
    // Unlike the jinx client enum, this has no fallback to name(), since every constant passes a
    // key literal to the only constructor, so the result is never null.
    return propertyName;
  }
}
