package com.dormelio.lm;

/**
 * An exception signaling an invalid or corrupt license.
 */
public class LMLicenseException
  extends LMException
{
  /**
   * Create a new <code>LMLicenseException</code> exception.
   *
   * @param lic the license target name
   */
  public LMLicenseException(final String lic)
  {
    // The target name is the argument; no limit applies, so zero is carried.
    super(FAIL_INVALID_LICENSE, lic, 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMLICENSEEXCEPTION_MSG, getArg());
  }
}
