package com.dormelio.groupware.module;

import com.google.inject.Provider;

/**
 * Provides the {@link ModularApp} that hosts the modules.
 */
public class ModularAppProvider implements Provider<ModularApp>
{
  private ModularApp app = null;

  public ModularAppProvider()
  {
  }

  public void setModularApp(ModularApp app)
  {
    this.app = app;
  }

  @Override
  public ModularApp get()
  {
    return app;
  }
}
