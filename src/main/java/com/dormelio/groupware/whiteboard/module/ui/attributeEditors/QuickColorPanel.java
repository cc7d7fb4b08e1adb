/*
 * Lets the user pick one colour for every ToolColor attribute the panel holds. The swatch buttons
 * and the colour chooser only record a pending colour and notify the tab listeners; applyChanges
 * later writes that colour to each attribute. Attributes arrive through addQuickAttribute or
 * addAttribute and leave through the remove methods. Each change re-runs validateQuickVisibility,
 * which shows the panel only while it holds at least one attribute, and evaluateAttributes, which
 * refreshes the leading swatch. The pending colour lives in chosen until it is applied, while
 * shown mirrors what the attributes already have.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.module.ui.menu.QuickEditorInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

/**
 * Quick colour editor below the canvas: a row of colour swatches and "More..." for any
 * colour; the colour chosen goes to the colour attributes of the selected tools (or of the
 * tool being made).
 */
public class QuickColorPanel extends AbstractToolEditorUI implements QuickEditorInterface
{
    private static I18n i18n = I18n.create(new Object(){});

    /**
     * Twelve swatch colours, made into buttons in this order after the leading swatch.
     */
    private static final Color[] COLORS = {Color.black, Color.darkGray, Color.gray, Color.white,
        Color.red, Color.orange, Color.yellow, Color.green, new Color(0, 128, 0), Color.cyan,
        Color.blue, Color.magenta};

    private WhiteboardContext context;
    private final List<AbstractAttribute> attributes = new ArrayList<AbstractAttribute>();
    /**
     * Colour picked but not yet applied. While it is null nothing is pending and applyChanges does
     * nothing; applyChanges sets it back to null after writing it.
     */
    private Color chosen = null;
    /** The colour that all the attributes share, or null when they differ. */
    private Color shown = null;
    /**
     * Leading swatch showing the shared colour; its fixed 20 by 20 size and dark border keep it
     * visible even when it is empty.
     */
    private final JLabel current = new JLabel();

    public QuickColorPanel(WhiteboardContext context)
    {
        super();
        this.context = context;
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        current.setBorder(BorderFactory.createLineBorder(Color.darkGray, 2));
        current.setPreferredSize(new Dimension(20, 20));
        add(current);
        for (final Color c : COLORS)
        {
            JButton b = new JButton();
            b.setBackground(c);
            b.setOpaque(true);
            b.setBorder(BorderFactory.createLineBorder(Color.gray));
            b.setPreferredSize(new Dimension(16, 16));
            b.setFocusable(false);
            b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    choose(c);
                }
            });
            add(b);
        }
        JButton more = new JButton(i18n.getString(StringsProperties.QUICKCOLORPANEL_MORE));
        more.setFocusable(false);
        more.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser opens on the pending colour, else on the shared one. showDialog
                // returns null when the user cancels, which leaves the pending colour as it was.
                Color c = JColorChooser.showDialog(QuickColorPanel.this,
                    i18n.getString(StringsProperties.QUICKCOLORPANEL_CHOOSERTITLE), chosen != null ? chosen : shown);
                if (c != null)
                    choose(c);
            }
        });
        add(more);
        // Hidden until the first colour attribute is added.
        setVisible(false);
    }

    /**
     * Records the pick and tells the listeners; the attributes change only when applyChanges runs.
     */
    private void choose(Color c)
    {
        chosen = c;
        fireTabPropertiesChange(this);
    }

    public AttributeEditorInterface newInstance()
    {
        return new QuickColorPanel(context);
    }

    public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel)
    {
        // Only ToolColor attributes are taken, and one already held is ignored, so each attribute
        // is held once.
        if (attribute instanceof ToolColor && !attributes.contains(attribute))
        {
            attributes.add(attribute);
            validateQuickVisibility();
            evaluateAttributes();
        }
    }

    public void removeQuickAttribute(AbstractAttribute attribute)
    {
        if (attributes.remove(attribute))
        {
            validateQuickVisibility();
            evaluateAttributes();
        }
    }

    public void validateQuickVisibility()
    {
        setVisible(!attributes.isEmpty());
    }

    public void addAttribute(AbstractAttribute attribute)
    {
        addQuickAttribute(attribute, null);
    }

    public boolean removeAttribute(AbstractAttribute attribute)
    {
        removeQuickAttribute(attribute);
        // True once the last attribute is gone.
        return attributes.isEmpty();
    }

    public void applyChanges()
    {
        if (chosen == null)
            return;
        // Loops over a copy of the list, so a change to the list during setColor cannot break the
        // loop.
        for (AbstractAttribute a : new ArrayList<AbstractAttribute>(attributes))
            ((ToolColor)a).setColor(chosen);
        chosen = null;
        // The document is marked changed only after a pending colour was written, and only if the
        // context has a bean.
        if (context.getBean() != null)
            context.getBean().setDocumentChanged(true);
    }

    public boolean isApplyValid()
    {
        return true;
    }

    /**
     * Shows the colour that the attributes share in the swatch before the row; the swatch is
     * empty when their colours differ.
     */
    public void evaluateAttributes()
    {
        shown = null;
        for (AbstractAttribute a : attributes)
        {
            Color c = ((ToolColor)a).getColor();
            // Any colour that differs from the ones before ends the search with no shared colour:
            // red, red, blue gives red after two steps and then null.
            if (shown != null && !shown.equals(c))
            {
                shown = null;
                break;
            }
            shown = c;
        }
        // A JLabel paints its background only when it is opaque, so the swatch shows a colour only
        // when there is a shared one and looks empty otherwise.
        current.setOpaque(shown != null);
        current.setBackground(shown);
        current.repaint();
    }

    public String getTabName()
    {
        return i18n.getString(StringsProperties.QUICKCOLORPANEL_TABNAME);
    }

    public String getDisplayName()
    {
        return i18n.getString(StringsProperties.QUICKCOLORPANEL_DISPLAYNAME);
    }
}
