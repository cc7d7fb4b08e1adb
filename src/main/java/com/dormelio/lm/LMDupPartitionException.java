package com.dormelio.lm;

/**
 * An exception signaling that a duplicate partition name was added to a
 * license.
 */
public class LMDupPartitionException
extends LMException
{
  /**
   * Create a new <code>LMDupPartitionException</code> exception.
   *
   * @param part  the duplicate partition name
   */
  public LMDupPartitionException(final String part)
  {
    // The duplicate name travels as the argument; this reason has no limit, so zero is sent.
    super(FAIL_DUP_PARTITION, part, 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMDUPPARTITIONEXCEPTION_MSG, getArg());
  }
}
