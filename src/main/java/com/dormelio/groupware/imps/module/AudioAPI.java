package com.dormelio.groupware.imps.module;

import com.dormelio.imps.ImpsAPI;

/**
 * Interface to the client audio system.
 */
public interface AudioAPI extends ImpsAPI
{
  /**
   * Causes a custom alert to be played on the user's speakers if the user is
   * in Audio Sync Tab mode and the alert hasn't been played in the last three
   * seconds.
   *
   * @param customSound a custom wav file stored in a {@link AudioAlertAPI}
   */
  public void playCustomAlert(AudioAlertAPI customSound);
}
