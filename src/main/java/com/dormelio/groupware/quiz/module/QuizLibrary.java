package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizException;
import com.dormelio.groupware.quiz.QuizInvalidException;
import com.dormelio.groupware.quiz.QuizLib;
import com.dormelio.groupware.quiz.QuizLibEvent;
import com.dormelio.groupware.quiz.QuizLibListener;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.AccessibleToolBar;
import com.dormelio.gui.component.CToolBarButton;
import com.dormelio.gui.swing.CTable;
import com.dormelio.util.I18n;
import com.dormelio.util.io.IOUtilities;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class provides the primary quiz library viewing and access user
 * interface.  It presents a spreadsheet-style list of quizzes with buttons
 * to edit, view, delete, create, save, and load quizzes.
 */
public class QuizLibrary
        extends JPanel
        implements ListSelectionListener, QuizLibListener
{
    private static I18n i18n = I18n.create(QuizLibrary.class);

    public static final Object[] COLUMN_NAMES = {
            i18n.getString(StringsProperties.QUIZLIBRARY_LISTTITLE)};

    private Color alternateRowColor;

    /** Registered path */
    private File last = null;

    /** the actual structure behind the library UI */
    private QuizLib lib = null;

    /** the table model for presenting quizzes to the user */
    private DefaultTableModel model = null;

    /** the quiz manager object used to "outsource" real work */
    private QuizManager mgr = null;

    /** quiz being created, viewed or edited */
    private Quiz updating = null;

    /** icon used for new quiz button */
    ImageIcon newIcon = i18n.getIcon("QuizLibrary.newIcon");

    /** icon used for open quiz library button */
    ImageIcon openIcon = i18n.getIcon("QuizLibrary.openIcon");

    /** icon used for save quiz library button */
    ImageIcon saveIcon = i18n.getIcon("QuizLibrary.saveIcon");

    /** icon used for delete quiz button */
    ImageIcon delIcon = i18n.getIcon("QuizLibrary.delIcon");

    /** icon used for edit quiz button */
    ImageIcon editIcon = i18n.getIcon("QuizLibrary.editIcon");

    /** icon used for view quiz button */
    ImageIcon viewIcon = i18n.getIcon("QuizLibrary.viewIcon");

    /** visual layout structure */
    BorderLayout libraryLayout = new BorderLayout();

    /** visual button layout panel */
    JToolBar toolBar = new AccessibleToolBar();

    /** button for editing a selected quiz file */
    CToolBarButton editBtn = new CToolBarButton();

    /** button for removing a selected quiz file */
    CToolBarButton delBtn = new CToolBarButton();

    /** button for viewing a quiz */
    CToolBarButton viewBtn = new CToolBarButton();

    /** button for creating a new quiz file */
    CToolBarButton newBtn = new CToolBarButton();

    /** button for opening a new quiz library from file */
    CToolBarButton openBtn = new CToolBarButton();

    /** button for saving a quiz library to file */
    CToolBarButton saveBtn = new CToolBarButton();

    /** the scrollpane */
    JScrollPane libraryScroller = new JScrollPane();

    /** the display structure for the quiz list */
    JTable library = new CTable();

    /**
     * Construct a QuizLibrary user interface structure with no quizes in it.
     */
    public QuizLibrary()
    {
        this(new QuizLib(-1L));
    }

    /**
     * Construct a QuizLibrary user interface structure pre-loaded with the
     * supplied {@link QuizLib} data.
     *
     * @param library the model that holds all the structural data behind the
     * visual presentation.
     */
    public QuizLibrary(QuizLib library)
    {
        lib = library;
        // The listener is registered before jbInit creates the table model.
        lib.addQuizLibListener(this);

        try
        {
            jbInit();
        } catch(Exception e)
        {
            // Layout errors are logged, not rethrown, so construction always returns, possibly
            // with a partly built panel.
            LogSupport.exception(this,
                    "QuizLibrary", e, true);
        }
    }

    /* convenience to add a quiz into the table model */
    private void libAdd(Quiz q)
    {
        String title = q.toString();
        for(int i = 0; i < model.getRowCount(); i++)
        {
            String other = ((Quiz)model.getValueAt(i, 0)).toString();
            // Rows are kept in ascending order of the quiz's toString(), using case-sensitive
            // String.compareTo. A title equal to an existing one goes after it. An empty model, or
            // a title sorting last, falls through to addRow.
            if(title.compareTo(other) < 0)
            {
                model.insertRow(i, new Object[]{q});
                return;
            }
        }
        model.addRow(new Object[]{q});
    }

    /* convenience to remove a quiz from the table model */
    private void libDel(Quiz q)
    {
        for(int i = 0; i < model.getRowCount(); i++)
        {
            Quiz other = (Quiz)model.getValueAt(i, 0);
            // Matching is by ID, not title, and only the first matching row is removed. A quiz
            // with no row is ignored.
            if(q.getID() == other.getID())
            {
                model.removeRow(i);
                return;
            }
        }
    }

    /* convenience to modify a quiz in the table model */
    private void libMod(Quiz q)
    {
        for(int i = 0; i < model.getRowCount(); i++)
        {
            Quiz other = (Quiz)model.getValueAt(i, 0);
            if(q.getID() == other.getID())
            {
                // The row is removed and re-added rather than updated in place, so a changed title
                // moves to its new sorted position. An unknown quiz is simply added.
                libDel(other);
                libAdd(q);
                return;
            }
        }
        libAdd(q);
    }

    /* make sure quiz manager object is always available */
    public void setManager(QuizManager manager)
    {
        mgr = manager;
    }

    /* visual layout and setup */
    private void jbInit() throws Exception
    {
        setLayout(libraryLayout);

        editBtn.setEnabled(false);
        editBtn.setIcon(editIcon);
        editBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_EDITTIP));
        editBtn.addActionListener(new QuizLibrary_editBtn_actionAdapter(this));

        delBtn.setEnabled(false);
        delBtn.setIcon(delIcon);
        delBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_DELTIP));
        delBtn.addActionListener(new QuizLibrary_delBtn_actionAdapter(this));

        viewBtn.setEnabled(false);
        viewBtn.setIcon(viewIcon);
        viewBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_VIEWTIP));
        viewBtn.addActionListener(new QuizLibrary_viewBtn_actionAdapter(this));

        toolBar.setFloatable(false);
        newBtn.setIcon(newIcon);
        newBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_NEWTIP));
        newBtn.addActionListener(new QuizLibrary_newBtn_actionAdapter(this));

        saveBtn.setIcon(saveIcon);
        saveBtn.setEnabled(false);
        saveBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_SAVETIP));
        saveBtn.addActionListener(new QuizLibrary_saveBtn_actionAdapter(this));

        openBtn.setIcon(openIcon);
        openBtn.setToolTipText(
                i18n.getString(StringsProperties.QUIZLIBRARY_OPENTIP));
        openBtn.addActionListener(new QuizLibrary_openBtn_actionAdapter(this));

        model = new DefaultTableModel(COLUMN_NAMES, 0)
        {
            public boolean isCellEditable(int row, int col)
            {
                // No cell is editable. Each row holds the Quiz object itself in column 0, which
                // libAdd, libDel, libMod and the renderer all read.
                return false;
            }
        };

        library.setModel(model);
        library.getColumnModel().getColumn(0).setResizable(false);
        library.getSelectionModel().addListSelectionListener(this);
        library.getTableHeader().setReorderingAllowed(false);
        library.setIntercellSpacing(new Dimension(0, 1));
        library.setGridColor(Color.white);
        // Multiple selection allows deleting several quizzes at once. Edit and view then stay
        // disabled.
        library.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        library.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                int row = library.rowAtPoint(e.getPoint());
                if((row != -1) && (e.getClickCount() == 2))
                {
                    // Double-click prefers view when its button is visible and falls back to edit
                    // only when view is hidden. Either runs only if its button is currently
                    // enabled.
                    if(viewBtn.isVisible())
                    {
                        if(viewBtn.isEnabled()) viewBtn_actionPerformed();
                    } else if(editBtn.isVisible())
                    {
                        if(editBtn.isEnabled()) editBtn_actionPerformed();
                    }
                }
            }
        });
        QuizRenderer r = new QuizRenderer();
        library.setDefaultRenderer(Object.class, r);
        library.setRowHeight(r.getPreferredHeight());
        
        add(toolBar, BorderLayout.NORTH);
        toolBar.add(newBtn);
        toolBar.add(openBtn);
        toolBar.add(saveBtn);
        toolBar.add(delBtn);
        toolBar.add(editBtn);
        toolBar.add(viewBtn);

        // The vertical bar is always shown, so the single column's width does not shift when the
        // list grows past the visible area.
        libraryScroller.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        libraryScroller.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JViewport vp = new JViewport()
        {
            protected void paintComponent(Graphics g)
            {
                // The stripe colour is recomputed on every viewport paint, so it follows
                // look-and-feel changes. The viewport paints before its table child, so the
                // renderer always reads the current alternateRowColor.
                updateColors();
                
                super.paintComponent(g);

                g.setColor(alternateRowColor);
                
                Dimension s = getSize();
                int rh = library.getRowHeight();

                // Stripes start at y=0 and repeat every two rows, which matches the renderer
                // giving even rows the alternate colour. They show in the empty area below the
                // last row.
                for( int y = 0; y < s.height; y += (2 * rh) )
                {
                    g.fillRect(0, y, s.width, rh);
                }
            }
        };
        vp.setView(library);
        libraryScroller.setViewport(vp);
        libraryScroller.setBorder(BorderFactory.createMatteBorder(
                1, 0, 0, 0, Color.LIGHT_GRAY));
        add(libraryScroller, BorderLayout.CENTER);

        String removeQuizAction = "remove-quiz";

        InputMap imap = library.getInputMap(JComponent.WHEN_FOCUSED);
        // Delete and Backspace reach delBtn_actionPerformed without checking delBtn's enabled
        // state. That method handles an empty selection itself.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeQuizAction);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), removeQuizAction);

        library.getActionMap().put(removeQuizAction,
            new AbstractAction(removeQuizAction)
            {
                public void actionPerformed(ActionEvent e)
                {
                    delBtn_actionPerformed();
                }
            });
    }
    
    /* Determines alternate row color for quiz library table */
    private void updateColors()
    {
        Color c = UIManager.getColor("Table.background");
        
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        
        // Weights 299/587/114 give perceived luma scaled by 1000, so the range is 0 to 255000 and
        // 127000 sits near the midpoint. For example, white (255,255,255) scores 255000 and is
        // darkened to (237,243,254); (40,40,40) scores 40000 and is lightened to (58,52,41). The
        // min/max clamps keep each channel within 0..255.
        int brightness = (r * 299) + (g * 587) + (b * 114);
            
        if( brightness < 127000 )
        {
            alternateRowColor = new Color(
                    Math.min(255, r + 18),
                    Math.min(255, g + 12),
                    Math.min(255, b + 1));
        }
        else
        {
            alternateRowColor = new Color(
                    Math.max(0, r - 18),
                    Math.max(0, g - 12),
                    Math.max(0, b - 1));
        }        
    }

    /* when selection changes, need to update state of buttons */
    public void valueChanged(ListSelectionEvent e)
    {
        enableUI();
    }

    /* make user interface reflect the current running state */
    public void enableUI()
    {
        int[] sel = library.getSelectedRows();
        boolean selected = (sel.length > 0);
        boolean multiple = (sel.length > 1);

        // Save depends on the library holding any quiz, not on the selection. Edit and view need
        // exactly one selected row. Delete accepts any number of rows.
        saveBtn.setEnabled(lib.size() > 0);
        editBtn.setEnabled(selected && !multiple);
        viewBtn.setEnabled(selected && !multiple);
        delBtn.setEnabled(selected);
    }

    /**
     * This is called whenever a quiz in the library changes.  It handles
     * the addition, modification or removal of the quiz and all associated
     * book-keeping.  It also ensures that the UI is properly enabled after
     * the change (button enablement, etc.)
     */
    public void libraryChanged(QuizLibEvent e)
    {
        switch(e.getAction())
        {
            // Only actions 1, 2 and 3 change rows. Any other action still repaints and refreshes
            // the buttons.
            case 1: // added
                libAdd(e.getQuiz());
                break;
            case 2: // removed
                libDel(e.getQuiz());
                break;
            case 3: // modified
                libMod(e.getQuiz());
                break;
        }
        library.repaint();
        enableUI();
    }

    /* handle the edit button action */
    void editBtn_actionPerformed()
    {
        int[] sel = library.getSelectedRows();
        if(sel.length == 0)
        {
            enableUI();
            return;
        }
        // Only the first selected row is used. mgr must have been set through setManager before
        // any button action runs.
        updating = (Quiz)model.getValueAt(sel[0], 0);
        if(updating != null) mgr.edit(updating);
    }

    /* handle the new quiz button action */
    void newBtn_actionPerformed(ActionEvent e)
    {
        mgr.create();
    }

    /* handle the view button action */
    void viewBtn_actionPerformed()
    {
        int[] sel = library.getSelectedRows();
        if(sel.length == 0)
        {
            enableUI();
            return;
        }
        updating = (Quiz)model.getValueAt(sel[0], 0);
        if(updating != null) mgr.view(updating);
    }

    /* handle the delete button action */
    void delBtn_actionPerformed()
    {
        int[] sel = library.getSelectedRows();
        // Selected rows are turned into Quiz objects before the dialog and the deletions, so the
        // list does not depend on row indices afterwards.
        ArrayList<Quiz> qs = new ArrayList<Quiz>();
        for( int i=0; i < sel.length; i++ )
        {
            Quiz q = (Quiz)model.getValueAt(sel[i], 0);
            if( q != null ) qs.add(q);
        }
        if(qs.size() == 0)
        {
            enableUI();
            return;
        }

        String msg;
        // The plural warning is chosen only when more than one quiz is selected.
        if( qs.size() > 1 )
        {
            msg = i18n.getString(StringsProperties.QUIZLIBRARY_DELMULTIPLEWARNING);
        }
        else
        {
            msg = i18n.getString(StringsProperties.QUIZLIBRARY_DELWARNING);
        }
        int result = ModalDialog.showConfirmDialog(this,
                msg,
                i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        switch(result)
        {
            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.NO_OPTION:
                return;
            default:
                for (Quiz q : qs)
                {
                    updating = q;
                    mgr.delete(updating);
                }
                return;
        }
    }

    /**
     * Writes the XML representation of the supplied quiz selection to the
     * supplied file.
     *
     * @param sel list of quizzes to be saved
     * @param file destination file for the quiz data (absolute)
     */
    public void save(ArrayList sel, File file)
    {
        XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
        // This writes the same "quizzes" root with one "quiz" element per entry that load expects.
        // Every entry in sel is cast to Quiz.
        Element root = new Element ("quizzes");
        Document doc = new Document(root);
        for( Iterator i = sel.iterator(); i.hasNext(); )
        {
            Quiz q = (Quiz)i.next();
            Element e = new Element ("quiz");
            q.writeXML(e);
            root.addContent(e);
        }
        try
        {
            OutputStreamWriter writer = IOUtilities.generateUTF8WriterFromFile(file);
            out.output(doc, writer);
            writer.close();
        } catch(IOException ex)
        {
            // A write failure is reported in a dialog on the manager's app frame. The caller gets
            // no return value or exception.
            ModalDialog.showMessageDialog(mgr.getAppFrame(),
                    i18n.getString(StringsProperties.QUIZLIBRARY_WRITEFAILED,
                            ex.getMessage(), file),
                    i18n.getString(StringsProperties.QUIZLIBRARY_WRITEFAILTITLE),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads quiz data from the supplied file.  It adjusts some path-related
     * initialization parameters on the quiz.
     *
     * @param file source file for the quiz data
     * @return true if the quiz was read and initialized without error, false
     * otherwise.
     */
    public boolean load(File file)
    {
        // Remember where last file was loaded.
        last = new File(file.getParent());

        // loading quiz libraries from file
        Document doc;
        // External general and parameter entities and external DTD loading are switched off, so
        // parsing reads only the chosen file.
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try
        {
            // Any parse or I/O failure shows an error dialog and returns false before any quiz
            // reaches the manager.
            FileReader reader = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8);
            doc = builder.build(reader);
            reader.close();
        } catch(Exception ex)
        {
            ModalDialog.showMessageDialog(this,
                    i18n.getString(StringsProperties.QUIZLIBRARY_READFAILED, ex.getMessage(), file),
                    i18n.getString(StringsProperties.QUIZLIBRARY_READFAILTITLE),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // validating each quiz read, adding them to the lib
        try
        {
            Element root = doc.getRootElement();
            // Only a root named "quizzes" is accepted, the same shape save writes. Only its direct
            // "quiz" children are read, and other elements are ignored. A container with no
            // quizzes returns true and adds nothing.
            if( !root.getName().equals("quizzes") )
            {
                // only a "quizzes" container is accepted
                throw new QuizInvalidException("unknownContainer", root.getName());
            }
            for( Iterator i = root.getChildren("quiz").iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                Quiz q = new Quiz();
                q.readXML(file.toString(), e);
                // Each quiz is validated before it is handed to the manager. If a later quiz
                // fails, the earlier ones have already been passed to mgr.update and false is
                // still returned.
                q.validate();
                mgr.update(q);
                // Statistics are computed only for quizzes that have a date given, and only after
                // the manager update.
                if(q.getDateGiven() != null) q.computeStats();
            }
            return true;
        } catch(QuizException ex)
        {
            ModalDialog.showMessageDialog(this, ex.toString(),
                    i18n.getString(StringsProperties.QUIZLIBRARY_IMPORTERROR),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /* handle open quiz library */
    void openBtn_actionPerformed(ActionEvent e)
    {
        mgr.load();
    }

    /* handle save quiz library */
    void saveBtn_actionPerformed(ActionEvent e)
    {
        mgr.save();
    }
    
    /* Quiz renderer */
    private class QuizRenderer extends DefaultTableCellRenderer
    {
        public QuizRenderer()
        {
            setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 0));
        }
        
        public int getPreferredHeight()
        {
            // Row height is measured from a sample line plus the 32-pixel document icon, so every
            // row fits that icon and the 4+4 pixel vertical border.
            setText("Some text");
            setIcon(i18n.getIcon("QuizLibrary.vcqDocumentIcon32"));
            return getPreferredSize().height;
        }
        
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean selected, boolean focused, int row, int column)
        {
            // The table's orientation is copied so right-to-left layouts render correctly.
            setComponentOrientation(table.getComponentOrientation());
            
            if( selected )
            {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }
            else
            {
                // Even rows use the same colour the viewport stripes use, so filled rows and empty
                // space below them line up.
                if( (row % 2) == 0 )
                {
                    setBackground(alternateRowColor);
                }
                else
                {
                    setBackground(table.getBackground());
                }
                
                setForeground(table.getForeground());
            }
            
            if( value instanceof Quiz )
            {
                Quiz q = (Quiz)value;
                setText(q.toString());
                setIcon(i18n.getIcon("QuizLibrary.vcqDocumentIcon32"));
            }
            else
            {
                // Non-Quiz values render as plain text with no icon, and null renders as empty
                // text.
                setText((value == null) ? "" : value.toString());
                setIcon(null);
            }
            
            setEnabled(table.isEnabled());
            setFont(table.getFont());
            
            return this;
        }
    }
}

/* private support class to differentiate new quiz button actions from others */
class QuizLibrary_newBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_newBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.newBtn_actionPerformed(e);
    }
}

/* private support class to differentiate open quiz library button actions
from others */
class QuizLibrary_openBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_openBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.openBtn_actionPerformed(e);
    }
}

/* private support class to differentiate save quiz library button actions
from others */
class QuizLibrary_saveBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_saveBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.saveBtn_actionPerformed(e);
    }
}

/* private support class to differentiate edit quiz button actions from others */
class QuizLibrary_editBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_editBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.editBtn_actionPerformed();
    }
}

/* private support class to differentiate view quiz button actions from others */
class QuizLibrary_viewBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_viewBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.viewBtn_actionPerformed();
    }
}

/* private support class to differentiate delete quiz button actions from others */
class QuizLibrary_delBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizLibrary adaptee;

    QuizLibrary_delBtn_actionAdapter(QuizLibrary adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.delBtn_actionPerformed();
    }
}
