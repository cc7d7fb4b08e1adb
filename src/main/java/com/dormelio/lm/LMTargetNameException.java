package com.dormelio.lm;

/**
 * An exception signaling that a license target name was not found.
 */
public class LMTargetNameException
  extends LMException
{
  /**
   * Create a new <code>LMTargetNameException</code> exception.
   *
   * @param lic the unknown license target name
   */
  public LMTargetNameException(final String lic)
  {
    // The name is kept as the argument; a null name becomes an empty string, which getTargetName
    // then returns.
    super(FAIL_UNKNOWN_TARGET, lic, 0);
  }

  /**
   * Return the unknown license target name.
   *
   * @return the unknown license target name
   */
  public String getTargetName()
  {
    return getArg();
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMTARGETNAMEEXCEPTION_MSG, getArg());
  }
}
