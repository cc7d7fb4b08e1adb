package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.util.I18n;

public class PublicScreenNameFormat extends ScreenNameFormat {

  private static I18n i18n = I18n.create(ActionUtilities.class);

  private StringsProperties key;

  private String publicScreenName;

  /**
   * Creates an instance
   * @param key the label key
   * @param publicScreenName the parent screen name
   */
  public PublicScreenNameFormat(StringsProperties key,
			String publicScreenName)
  {
    this.key = key;
    this.publicScreenName = publicScreenName;
  }

  /**
   * {@inheritDoc ScreenNameFormat}
   */
  @Override
  public String format(Object index) {
    // The parent screen name is passed before the index.
    return i18n.getString(key, publicScreenName, index);
  }
}
