/*
 * A Guice Provider for the application Frame; setAppFrame replaces it, and get returns the latest
 * value, which may be null.
 */
package com.dormelio.groupware.module;

import com.google.inject.Provider;

import java.awt.Frame;

public class AppFrameProvider  implements Provider<Frame>
{
  private Frame appFrame;


  public AppFrameProvider(Frame frame)
  {
    appFrame = frame;
  }

  public void setAppFrame(Frame frame)
  {
    appFrame = frame;
  }

  @Override
  public Frame get()
  {
    return appFrame;
  }
}
