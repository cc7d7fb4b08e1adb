package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.imps.DisconnectQueryAPI;
import com.dormelio.groupware.imps.DocumentHandlingAPI;
import com.dormelio.groupware.imps.QuizModelAPI;
import com.dormelio.groupware.module.ModuleAdapter;
import com.dormelio.groupware.module.ModuleException;
import com.dormelio.groupware.module.messaging.ModulePublisherInfo;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizException;
import com.dormelio.groupware.quiz.QuizLib;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CCheckBoxMenuItem;
import com.dormelio.gui.swing.CMenuItem;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ConnectionEvent;
import com.dormelio.jinx.ConnectionListener;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.VersionManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A module for storing and administering quizzes.
 */
@Singleton
public class QuizModule extends ModuleAdapter implements ModulePublisherInfo,
    PropertyChangeListener, ConnectionListener, ActionListener
{
    private static I18n i18n = I18n.create(QuizModule.class);

    private ImageIcon quizIcon =
        i18n.getIcon("QuizModule.quizIcon");
    private ImageIcon toolIcon =
        i18n.getIcon("QuizModule.showTool");

    private JMenuItem newMenu;
    private JMenuItem saveMenu;
    private JMenuItem openMenu;
    private JCheckBoxMenuItem showMenu;
    private JToggleButton showTool;

    private ClientList clients = null;
    private boolean isConnected = false;
    private boolean isChair = false;
    private boolean forceShow = false;
    private boolean canSave = false;
    private Provider<QuizBean> beanProvider;

    /**
     * Default constructor.
     */
    public QuizModule()
    {
        super("Quiz");

        // Register for version info
        VersionManager.getInstance().registerComponent(this);

        // Register the properties with the module
        registerModuleType(6);
        registerTitle(i18n.getString(StringsProperties.QUIZMODULE_TITLE));
        registerIcon(quizIcon);

        // Create the GUI components
        newMenu = new CMenuItem(i18n.getString(StringsProperties.QUIZMODULE_QUIZMENU));
        openMenu = new CMenuItem(i18n.getString(StringsProperties.QUIZMODULE_QUIZMENU));
        saveMenu = new CMenuItem(i18n.getString(StringsProperties.QUIZMODULE_QUIZMENU));
        showMenu = new CCheckBoxMenuItem(i18n.getString(StringsProperties.QUIZMODULE_SHOWMENU));
        showTool = new JToggleButton(toolIcon);
        showTool.setPreferredSize(new Dimension(28, 28));
        showTool.setToolTipText(i18n.getString(StringsProperties.QUIZMODULE_SHOWTIP));

        // Attach listeners
        newMenu.addActionListener(this);
        openMenu.addActionListener(this);
        saveMenu.addActionListener(this);
        showMenu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Choosing the menu item asks for the state its tick now shows.
                changeState(showMenu.isSelected());
            }
        });
        showTool.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Selecting the tool shows the quiz UI, and deselecting asks the bean to close it.
                boolean state = (e.getStateChange() == ItemEvent.SELECTED);
                changeState(state);
            }
        });

        // Register the interface item(s)
        registerInterfaceItem(1,
            4,
            newMenu);
        registerInterfaceItem(1,
            5,
            openMenu);
        registerInterfaceItem(1,
            6,
            saveMenu);
        registerInterfaceItem(1,
            1,
            showMenu);
        registerInterfaceItem(2,
            1,
            showTool);

        // make APIs available
        Imps.createContext(getModuleName());
        Imps.provideAPI(DocumentHandlingAPI.class, new DocumentHandler(), getModuleName());
        Imps.provideAPI(QuizModelAPI.class, new ModelAPI());        
    }
    
    /**
     * Must run before either configure method, which both take their bean from this provider.
     */
    @Inject
    public void initQuizBeanProvider(Provider<QuizBean> provider)
    {
        this.beanProvider = provider;
    }
    
    /**
     * Returns the name of the module.
     *
     * @return a name to uniquely identify the module to the server 
     */
    public String getNameOfModule()
    {
        return super.getModuleName();
    }

    /**
     * Returns the name of the module.
     *
     * @return an internationalized user-readable name of the module 
     */
    public String getDisplayNameOfModule()
    {
        return super.getTitle();
    }

    /**
     * Returns the icon for the module.
     *
     * @return the icon for the module 
     */
    public Icon getModuleIcon()
    {
        return super.getIcon();
    }

    /**
     * Returns an array of command classes.
     *
     * @return an array of command classes
     */
    public Class[] getCommandClasses()
    {
        return new Class[] { 
            LoadQuizCmd.class, 
            StartQuizCmd.class, 
            StopQuizCmd.class 
        };
    }

    /**
     * Initializes the module. This module will place icons in the toolbar and
     * entries in the menubar.
     *
     * @param client the client to use as the JINX input
     * @param top the application frame
     *
     * @throws ModuleException if the configuration of the module fails
     */
    public void configure(Client client, Frame top) throws ModuleException
    {
        // Create a quiz bean
        QuizBean bean = beanProvider.get();
        clients = client.getClientList();
        bean.setClient(client);
        bean.setAppFrame(top);
        setBean(bean);

        // Add the module listeners
        bean.addPropertyChangeListener("locked", this);
        bean.addPropertyChangeListener("quizCount", this);
        clients.addPropertyChangeListener("chair", this);
        client.addConnectionListener(this);

        // Update the module
        setDisconnectQueryAPI();
    }

    /**
     * Initializes the module. This module will place icons in the toolbar and
     * entries in the menubar.
     *
     * @throws ModuleException if the configuration of the module fails
     */
    public void configure() throws ModuleException
    {
        // Create a quiz bean
        QuizBean bean = beanProvider.get();
        setBean(bean);
    }

    /**
     * Creates and registers a quiz disconnect query API.
     */
    private void setDisconnectQueryAPI()
    {
        DisconnectQueryAPI discQuery = new DisconnectQueryAPI()
        {
            public String getProvider()
            {
                return getModuleName();
            }

            public byte getTier()
            {
                return 32;
            }

            // Returns 0 to proceed with the disconnect, -1 to cancel it
            public byte mayDisconnect()
            {
                int result;

                // Get the bean; if none, the module is unconfigured;
                // just return
                QuizBean bean = (QuizBean) getBean();
                // Without a bean this module has nothing to guard, so the disconnect always goes
                // ahead.
                if (bean == null) return 0;

                // If we're the chairman heading off the slab...
                if (isChair) {
                    // Confirm a quiz being administered
                    if (bean.isTesting()) {
                        result = ModalDialog.showConfirmDialog(bean
                            .getAppFrame(),
                            i18n.getString(StringsProperties.QUIZMODULE_EXITQUIZBEINGADMINISTERED),
                            i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        switch (result) {
                            case JOptionPane.YES_OPTION:
                                return 0;
                            case JOptionPane.NO_OPTION:
                                return -1;
                            default:
                                // Dialog dismissed: go on checking the library
                                break;
                        }
                    }

                    // Check for unsaved changes to the library
                    QuizLib lib = bean.getQuizLib();
                    List quizes = lib.getQuizzes();
                    boolean hasChanged = false;
                    if (bean.isEditingModifiedQuiz())
                        hasChanged = true;
                    Iterator quizIterator = quizes.iterator();
                    while (quizIterator.hasNext()) {
                        Quiz quiz = (Quiz) quizIterator.next();
                        if (quiz.needsSaving()) {
                            hasChanged = true;
                            break;
                        }

                    }
                    // Any modified quiz, or a modified quiz open in the editor, triggers the
                    // prompt. Unlike the testing prompt above, dismissing this dialog lets the
                    // disconnect proceed.
                    if (hasChanged) {
                        result = ModalDialog.showConfirmDialog(bean
                            .getAppFrame(),
                            i18n.getString(StringsProperties.QUIZMODULE_EXITQUIZLIBRARYNOTSAVED),
                            i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        switch (result) {
                            case JOptionPane.YES_OPTION:
                                return 0;

                            case JOptionPane.NO_OPTION:
                                return -1;

                            default:
                                return 0;
                        }
                    }
                }

                // Otherwise, we're a general chump..anyway, confirm a quiz not
                // handed in
                else {
                    QuizViewer viewer = bean.getQuizViewer();
                    // Only a viewer whose state is 2 prompts a non-chair. With no viewer or any
                    // other state the disconnect goes ahead.
                    if (viewer != null
                        && viewer.getState() == 2) {
                        result = ModalDialog.showConfirmDialog(bean
                            .getAppFrame(),
                            i18n.getString(StringsProperties.QUIZMODULE_QUIZNOTHANDEDINONEXIT),
                            i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                        switch (result) {
                            case JOptionPane.YES_OPTION:
                                return 0;
                            case JOptionPane.NO_OPTION:
                                return -1;
                            default:
                                break;
                        }
                    }
                }

                // Give the okay to proceed
                return 0;
            }
        };
        Imps.provideAPI(DisconnectQueryAPI.class, discQuery);
    }
    
    /**
     * Update module visibility setting after module is installed in
     * interface.
     */
    public void installHook()
    {
        updateVisibility();
    }

    /**
     * This module uses internal toolbars.
     *
     * @param type the layout hint type
     *
     * @return the layout hint information
     */
    public Object getLayoutHint(int type)
    {
        if (type == 5)
            return Boolean.FALSE;
        else
            return super.getLayoutHint(type);
    }

    /**
     * Updates the state of the internal quiz UI.
     *
     * @param state the new UI state
     */
    private void changeState(boolean state)
    {
        // Make sure we can handle it
        QuizBean theBean = (QuizBean) getBean();
        // If the bean refuses to close while hiding, the state flips back to shown, so the tooltip
        // and visibility stay with the open quiz.
        if (!state && !theBean.close(true)) {
            state = !state;
        }

        // Update the tooltip
        String tip;
        if (state)
            tip = i18n.getString(StringsProperties.QUIZMODULE_HIDETIP);
        else
            tip = i18n.getString(StringsProperties.QUIZMODULE_SHOWTIP);
        showTool.setToolTipText(tip);

        // Update the quiz visibility
        visibilityItemStateChanged(state);
    }

    /**
     * Processes a generated event from the new, save and open menu items.
     *
     * @param e contains information about the generated event
     */
    public void actionPerformed(ActionEvent e)
    {
        QuizBean theBean = (QuizBean) getBean();
        // New shows the module before creating the quiz. Open shows it only if loading succeeded.
        if (e.getSource() == newMenu) {
            visibilityItemStateChanged(true);
            theBean.create();
        }
        else if (e.getSource() == saveMenu)
            theBean.save();
        else if (e.getSource() == openMenu) {
            if (theBean.load())
                visibilityItemStateChanged(true);
        }
    }

    /**
     * Called whenever a watched property's value changes. Make sure our GUI
     * elements match the chairman's.
     *
     * @param e the event containing the change
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String name = e.getPropertyName();
        if (name.equals("chair")) {
            Chair chair = ChairProtocol.getChair(clients);
            isChair = chair.isMe();
            // Only a connected non-chair with the tool selected is forced out of the quiz UI. The
            // change is posted to the Swing event thread. Deselecting fires the tool's item
            // listener, which runs changeState(false) and so asks the bean to close.
            if (!isChair && isConnected && showTool.isSelected())
                SwingRunnerSupport.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        showTool.setSelected(false);
                    }
                });
        }
        else if (name.equals("locked")) {
            QuizBean theBean = (QuizBean) getBean();
            // Only a running test forces the module to be shown.
            forceShow = theBean.isTesting();
        }
        else if (name.equals("quizCount")) {
            // The new value must be an Integer. Save is allowed only for a count above zero.
            canSave = ((Integer) e.getNewValue()).intValue() > 0;
        }

        // Update the visibility
        updateVisibility();
    }

    /**
     * Reacts to the connection status changing by updating the module's GUI
     * components.
     *
     * @param e the connection event
     */
    public void connectionStatusChanged(ConnectionEvent e)
    {
        // Any action other than 2 counts as disconnected, which brings the interface items back.
        isConnected = (e.getAction() == 2);
        updateVisibility();
    }

    /**
     * Updates the GUI items' visibility.
     */
    private void updateVisibility()
    {
        // Update the components
        newMenu.setEnabled(!forceShow);
        openMenu.setEnabled(!forceShow);
        // Saving also needs at least one quiz in the library.
        saveMenu.setEnabled(!forceShow && canSave);
        showMenu.setEnabled(!forceShow);
        showTool.setEnabled(!forceShow);

        // Bail if we're not configured properly
        if (app == null) return;

        // If we're connected and not the chairman, remove the interface
        if (isConnected && !isChair) {
            app.removeInterfaceItem(this, 1, 1,
                showMenu);
            app.removeInterfaceItem(this, 2, 1,
                showTool);
            app.removeInterfaceItem(this, 1,
                4, newMenu);
            app.removeInterfaceItem(this, 1,
                5, openMenu);
            app.removeInterfaceItem(this, 1,
                6, saveMenu);
        }

        // Otherwise, add it
        else {
            app.addInterfaceItem(this, 1, 1,
                showMenu);
            app.addInterfaceItem(this, 2, 1,
                showTool);
            app.addInterfaceItem(this, 1,
                4, newMenu);
            app.addInterfaceItem(this, 1,
                5, openMenu);
            app.addInterfaceItem(this, 1,
                6, saveMenu);
        }

        // Update the bean
        app.setModuleVisible(this, forceShow || showMenu.isSelected());
    }

    /**
     * If the module is visible close it and return true.
     *
     * @return true - module will be closed immediatly
     */
    public boolean requestClose()
    {
        // A disabled show item means a test is running, and then the module refuses to close.
        if (!showMenu.isEnabled())
            return false;

        if (isVisible()) {
            setVisible(false);
            showTool.setSelected(false);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Represents and implements the public quiz-specific document handling API.
     */
    private class DocumentHandler implements DocumentHandlingAPI
    {
        public String getProvider()
        {
            return getModuleName();
        }


        public byte getTier()
        {
            return 32;
        }


        public boolean closeDocuments()
        {
            QuizBean bean = (QuizBean) getBean();
            // The bean may refuse to close, and then the library is not checked at all.
            if (!bean.close(false)) return false;
            QuizLib lib = bean.getQuizLib();
            // Only a modified library that is not empty prompts. No discards and closes, Cancel
            // keeps it open, and Yes or a dismissed dialog (which reports a value outside the
            // three options) closes only if the save succeeds.
            if (lib.isModified() && lib.size() != 0) {
                int result = ModalDialog.showConfirmDialog(bean.getAppFrame(),
                    i18n.getString(StringsProperties.QUIZMODULE_MODIFIEDEXIT),
                    i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
                switch (result) {
                    case JOptionPane.NO_OPTION:
                        return true;
                    case JOptionPane.CANCEL_OPTION:
                        return false;
                    default:
                        return bean.save();
                }
            }
            return true;
        }


        public boolean openDocument(File file)
        {
            return ((QuizBean) getBean()).load(file);
        }


        public void newDocument()
        {
            ((QuizBean) getBean()).create();
        }
    }

    /**
     * Represents and implements the public quiz-library model API.
     */
    private class ModelAPI implements QuizModelAPI
    {
        public String getProvider()
        {
            return getModuleName();
        }


        public byte getTier()
        {
            return 32;
        }


        public com.dormelio.groupware.imps.quiz.Quiz[]
            readQuizLibrary(File file) throws IOException
        {
            // File input goes through the URL reader, so both share the same parsing and error
            // handling.
            return readQuizLibrary(file.toURL());
        }


        public com.dormelio.groupware.imps.quiz.Quiz[]
            readQuizLibrary(URL url) throws IOException
        {
            BufferedInputStream in = null;

            try {
                in = new BufferedInputStream(url.openStream());
                ArrayList list = new ArrayList();
                // Keep the parser from resolving external entities and DTDs
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(in);
                try {
                    Element root = doc.getRootElement();
                    // A root other than "quizzes" is rejected. Only direct "quiz" children are
                    // read, so a library with none yields an empty array.
                    if (!root.getName().equals("quizzes")) {
                        throw new IOException("Not a quiz library: " + root.getName());
                    }
                    Iterator itr = root.getChildren("quiz").iterator();
                    while (itr.hasNext()) {
                        Element e = (Element)itr.next();

                        Quiz q = new Quiz();

                        q.readXML(url.toString(), e);
                        q.validate();

                        // Statistics are computed only for quizzes that have a date given.
                        if (q.getDateGiven() != null) {
                            q.computeStats();
                        }
                        list.add(new QuizImpl(q));
                    }
                }
                catch (QuizException ex) {
                    throw new IOException("Bad quiz file: "
                        + url.toString());
                }
                return (com.dormelio.groupware.imps.quiz.Quiz[]) list.toArray(new com.dormelio.groupware.imps.quiz.Quiz[0]);
            }
            catch (Exception ex) {
                throw new IOException(ex.getMessage());
            }
            finally {
                // A failure while closing is dropped so it cannot hide the result or the first
                // exception.
                if (in != null)
                    try {
                        in.close();
                    }
                    catch (IOException ex) {
                    }
            }
        }

        private class QuizImpl implements com.dormelio.groupware.imps.quiz.Quiz
        {
            private Quiz quiz;


            public QuizImpl(Quiz quiz)
            {
                this.quiz = quiz;
            }


            /**
             * The name exposed through the public API is the quiz's text.
             */
            public String getName()
            {
                return quiz.getText();
            }
        }
    }
}
