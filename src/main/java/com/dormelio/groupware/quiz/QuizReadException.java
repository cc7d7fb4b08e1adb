package com.dormelio.groupware.quiz;

import com.dormelio.util.I18n;

import java.io.DataOutputStream;

/**
 * An exception that occurred while reading a known file format.
 */
public class QuizReadException
    extends QuizException
{
  /** Internationalized string resources */
  private static I18n i18n = I18n.create(QuizReadException.class);

  private String source;
  private String message;
  private Object argument;

  /**
   * Create a QuizReadException with a source and message that will be resolved
   * with I18n. The message will be prefixed with <code>"QuizReadException."</code>
   * and formatted with the source as the sole argument.
   *
   * @param source  the data source being read when the error occurred
   * @param message the internationalization suffix for the message
   */
  public QuizReadException(String source, String message)
  {
    this(source, message, null);
  }

  /**
   * Create a QuizReadException with a source, message, and optional arguments
   * that will be resolved with I18n. The message will be prefixed with
   * <code>"QuizReadException."</code> and formatted with the source as well as
   * the optional arguments.
   *
   * @param source   the data source being read when the error occurred
   * @param message  the internationalization suffix for the message
   * @param argument an optional localization argument (or array of arguments)
   */
  public QuizReadException(String source, String message, Object argument)
  {
    super();
    // Every read exception carries this same reason code, whatever its source or message; no
    // constructor parameter sets it.
    reason = 96;
    this.source = source;
    this.message = message;
    this.argument = argument;
  }

  /**
   * Return the data source being read when the error occurred.
   *
   * @return the source
   */
  public String getSource()
  {
    return source;
  }

  @Override
  public String getMessage()
  {
    // Both getMessage and toString return the same localized text.
    return toString();
  }

  @Override
  public void encode(DataOutputStream out, boolean close)
  {
    // Always throws, so these exceptions can never be written to a channel.
    throw new UnsupportedOperationException(
        "QuizReadExceptions are not networked.");
  }

  @Override
  public String toString()
  {
    // The key is "QuizReadException." plus the message suffix. The source is the first format
    // argument and the optional argument the second.
    return i18n.getStringLegacy("QuizReadException."+message, source, argument);
  }
}
