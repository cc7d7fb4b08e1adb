package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.protocols.agenda.Handler;
import com.dormelio.groupware.imps.DocumentHandlingAPI;
import com.dormelio.groupware.module.ModuleAdapter;
import com.dormelio.gui.ModalDialog;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Client;
import com.dormelio.util.I18n;
import com.dormelio.util.VersionManager;
import com.dormelio.util.net.URLProtocolMgr;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * The top-level module class for the Agenda Creator.
 */
public class AgendaModule extends ModuleAdapter
{
    /** Instance of the internationaliser for this class. */
    private I18n i18n = I18n.create(this);

    /** Should editing online be allowed yet?  **/
    static final boolean ALLOW_EDITING_ONLINE = false;

    /**
     * Runs once when the class is loaded, so the agenda URL protocol is registered before any
     * module instance exists.
     */
    static
    {
        // register the protocol handler
        URLProtocolMgr.getInstance().addHandler("agenda", new Handler());
    }

    /**
     * Construct a new agenda creator module.
     */
    public AgendaModule()
    {
        super("Agenda");
        VersionManager.getInstance().registerComponent(this);
        registerModuleType(6);
        registerTitleAndMnemonic(i18n.getString(StringsProperties.AGENDAMODULE_NAME));
        registerIcon(i18n.getIcon("AgendaModule.icon"));

        // register the document handling API
        Imps.createContext(getModuleName());
        // The context is created under this module's name first, and the document API is then
        // published into that same context.
        Imps.provideAPI(DocumentHandlingAPI.class, new DocumentHandler(),
                        getModuleName());
    }

    /**
     * This is a no-op. The bean is created by
     * {@link #configure(Client, Frame)}.
     */
    public void configure() {}

    /**
     * Create the bean to represent this module.
     *
     * @param client the client object which supplied this module
     * @param mainFrame the main appframe
     */
    public void configure(final Client client, final Frame mainFrame)
    {
        // The bean exists only after this call. The hooks and the document handler all cast
        // getBean() to AgendaBean, so they depend on it.
        AgendaBean bean = new AgendaBean(this, client, i18n);
        bean.setAppFrame(mainFrame);
        setBean(bean);
    }

    /**
     * Delegate method for installing the module.
     */
    protected void installHook()
    {
        ((AgendaBean)getBean()).installHook(app);
    }

    /**
     * Delegate method for uninstalling the module.
     */
    protected void uninstallHook()
    {
        ((AgendaBean)getBean()).uninstallHook(app);
    }

    /**
     * Returns hints about the behavior of the <i>host</i> module in relation
     * to the layout manager.
     *
     * @param hint the hint to retrieve.
     *
     * @return the hint value.
     */
    public Object getLayoutHint(int hint)
    {
        if (hint == 5) {
            return Boolean.FALSE;
        } else if (hint == 7) {
            return Boolean.TRUE;
        } else {
            return super.getLayoutHint(hint);
        }
    }

    /**
     * Handles client closing
     *
     * @return <b>true</b> to accept the termination; <b>false</b>
     *         to reject it.
     */
    public boolean requestClose()
    {
        // hide the module when closing
        setVisible(false);
        // Closing is never refused; the module is only hidden.
        return true;
    }

    /**
     * Determines whether the Agenda Creator module is running standalone.
     *
     * @return true if the 'standalone' system property is set to true
     */
    boolean isStandalone()
    {
        String prop = System.getProperty("com.dormelio.groupware.agenda.standalone");
        // The comparison is case-insensitive; an unset property or any other value means not
        // standalone. The property is read again on every call.
        return prop != null && prop.equalsIgnoreCase("true");
    }

    /**
     * Handler for new/open document requests.
     */
    private class DocumentHandler implements DocumentHandlingAPI
    {
        /**
         * Returns the identifier for this provider.
         *
         * @return  The identifier for this provider (the name of the
         *          module that provides this API).
         */
        public String getProvider()
        {
            // Reports the same name the API was registered under in the constructor.
            return getModuleName();
        }

        /**
         * Returns this provider's tier (loading/invocation order).
         *
         * @return  An ordering value that can be used to issue calls to
         *          multiple handlers in a <em>reasonable</em> order.
         */
        public byte getTier()
        {
            return 32;
        }

        /**
         * Create a new (empty) document.
         */
        public void newDocument()
        {
            ((AgendaBean)AgendaModule.this.getBean()).doNewAgenda();
        }

        /**
         * Open the specified file as an agenda.
         *
         * @param   agendaFile  The file to open.
         *
         * @return  Whether the document was successfully opened.
         */
        public boolean openDocument(File agendaFile)
        {
            try {
                AgendaBean bean = (AgendaBean)getBean();
                // Any open agenda is closed first. If that close does not go through, nothing is
                // opened and false is returned.
                if (bean.doCloseAgenda(true)) {
                    bean.openAgenda(agendaFile, false);
                } else {
                    return false;
                }
            } catch (IOException ioe) {
                // Only an IOException is reported here: the user sees a modal error with the bean
                // as parent, and the call returns false. Other exceptions propagate to the caller.
                ModalDialog.showMessageDialog(
                        getBean(),
                        i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDMESSAGE),
                        i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDTITLE),
                        0);
                return false;
            }

            return true;
        }

        /**
         * Close any open documents.
         *
         * @return Whether any documents that were opened are now closed.
         */
        public boolean closeDocuments()
        {
            return ((AgendaBean)getBean()).doCloseAgenda(false);
        }
    }
}
