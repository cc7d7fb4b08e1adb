/*
 * Guice module wiring the engine's shared services and session objects for injection. When
 * configure runs, four service interfaces are bound to the singleton objects their getInstance
 * calls return. Client, ClientList, the AppFrame-annotated Frame and ModularApp are bound to
 * provider objects, so each injection asks the provider for a fresh answer. Guice keeps whatever
 * provider objects the fields hold at that moment. Setters therefore only change the bindings if
 * they are called before an injector is built from this module.
 */
package com.dormelio.engine;

import com.dormelio.groupware.module.AppFrameProvider;
import com.dormelio.groupware.module.ClientProvider;
import com.dormelio.groupware.module.CommonGuiceAnnotations;
import com.dormelio.groupware.module.ModularApp;
import com.dormelio.groupware.module.ModularAppProvider;
import com.dormelio.imps.Impls;
import com.dormelio.imps.ImplsTracker;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.ComponentRegistrar;
import com.dormelio.util.SwingRunner;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.VersionManager;
import com.dormelio.util.log.LogSupport;
import com.dormelio.util.log.Logger;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;

import java.awt.Frame;

public class EngineGuiceBindings extends AbstractModule
{
    /**
     * Defaults created with the module; each is replaced only through its setter. A replacement
     * made after configure has run does not reach the existing binding.
     */
    private ClientProvider clientProvider = new ClientProvider(null);
    private ClientListProvider clientListProvider = new ClientListProvider();
    private AppFrameProvider appFrameProvider = new AppFrameProvider(null);
    private ModularAppProvider modularAppProvider = new ModularAppProvider();

    @Override
    protected void configure()
    {
        // Each service is fixed to the object getInstance returns during configure, so every
        // injection of it yields that same object.
        bind(ComponentRegistrar.class).toInstance(VersionManager.getInstance());
        bind(Impls.class).toInstance(ImplsTracker.getInstance());
        bind(SwingRunner.class).toInstance(SwingRunnerSupport.getInstance());
        bind(Logger.class).toInstance(LogSupport.getInstance());

        // Client, client list and application frame are resolved through
        // their providers each time they are requested.
        bind(Client.class).toProvider(clientProvider);
        bind(ClientList.class).toProvider(clientListProvider);
        // Only Frame requests carrying the AppFrame annotation reach this provider; a plain Frame
        // has no binding in this module.
        bind(Frame.class).annotatedWith(CommonGuiceAnnotations.AppFrame.class).
            toProvider(appFrameProvider);

        bind(ModularApp.class).toProvider(modularAppProvider);
    }

    public void setClientProvider(ClientProvider clProvider)
    {
        clientProvider = clProvider;
    }

    public ClientProvider getClientProvider()
    {
        return clientProvider;
    }

    public void setAppFrameProvider(AppFrameProvider afProvider)
    {
        appFrameProvider = afProvider;
    }

    public AppFrameProvider getAppFrameProvider()
    {
        return appFrameProvider;
    }

    public void setModularAppProvider(ModularAppProvider provider)
    {
        modularAppProvider = provider;
    }

    public ModularAppProvider getModularAppProvider()
    {
        return modularAppProvider;
    }


    /**
     * Derives the list from the current client. It reads the clientProvider field on every get, so
     * a provider swapped in through setClientProvider after configure is seen here, while the
     * Client binding keeps the old one. Returns null when the provider yields no client.
     */
    private class ClientListProvider implements Provider<ClientList> {
        @Override
        public ClientList get()
        {
            Client cl = clientProvider.get();
            if (cl != null)
            {
                return cl.getClientList();
            }

            return null;
        }
    }
}
