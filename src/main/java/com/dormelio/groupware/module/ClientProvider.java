/*
 * A Guice Provider for the current Client; setClient swaps it, and get returns the latest value,
 * which may be null.
 */
package com.dormelio.groupware.module;

import com.dormelio.jinx.Client;
import com.google.inject.Provider;

public class ClientProvider implements Provider<Client>
{
  private Client client = null;


  public ClientProvider(Client cl)
  {
    client = cl;
  }

  public void setClient(Client cl)
  {
    client = cl;
  }

  @Override
  public Client get()
  {
    return client;
  }
}
