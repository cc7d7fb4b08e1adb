package com.dormelio.groupware.imps.module;

import java.net.URL;

/**
 * Custom alert state: setSamples only seeds the samples played first, and clearing the custom
 * sound falls back to the default sounds.
 */
public interface AudioAlertAPI
{
  /** Returns true if custom alert sound samples are loaded. */
  public boolean hasCustomSound();

  /** Restores the default alert sounds. */
  public void clearCutomSound();

  /** Returns the name of the file from which the alert sound was loaded. */
  public String getLoadedFileName();

  /** Returns the alert sound as bytes. */
  public byte[] getBytes();

  /** Returns the sound URL. */
  public URL getURL();

  /** Returns the name of the alert sound. */
  public String getName();

  /**
   * Sets the sound samples to be used withthe custom alert sound.  Call this
   * method only to establish the initial samples to be played on alert. This
   * method does not in anyway affect the loaded custom sound once the alert
   * has been paused for the first time.
   */
  public void setSamples(short[] samples);

  /** Returns the alert sound samples. */
  public short[] getSamples();
}
