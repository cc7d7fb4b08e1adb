package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.util.I18n;

public class I18nScreenNameFormat extends ScreenNameFormat {

  private static I18n i18n = I18n.create(ActionUtilities.class);

  private StringsProperties key;

  /**
   * Creates an instance
   * @param key the label key
   */
  public I18nScreenNameFormat(StringsProperties key)
  {
    this.key = key;
  }

  /**
   * {@inheritDoc ScreenNameFormat}
   */
  @Override
  public String format(Object index) {
    // Looks up key in the ActionUtilities resources with the index as the only argument.
    return i18n.getString(key, index);
  }
}
