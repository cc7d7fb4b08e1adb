/*
 * Edits the line width of every ToolStroke attribute it holds through a combo box of fixed widths.
 * A user pick in the box sets haveChanges and notifies the tab listeners; applyChanges then writes
 * the width to each attribute and keeps the rest of each stroke. Adding or removing an attribute
 * re-runs validateQuickVisibility, which shows the editor only while it holds one, and
 * evaluateAttributes, which shows the first stroke's width. The evaluating flag keeps that
 * programmatic selection from counting as a user pick.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.module.ui.menu.QuickEditorInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.util.I18n;

import java.awt.BasicStroke;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Line width editor: the width chosen goes to the stroke attributes of the selected tools.
 * As a quick editor it is shown while one of them has a stroke.
 */
public class ToolStrokeEditorUI extends AbstractToolEditorUI implements QuickEditorInterface
{
    private static I18n i18n = I18n.create(new Object(){});

    /**
     * Widths offered in the box. A stroke is shown by rounding its width to a whole number and
     * selecting that value.
     */
    private static final Integer[] WIDTHS = {1, 2, 3, 4, 6, 8, 12, 16, 24};

    private final List<AbstractAttribute> attributes = new ArrayList<AbstractAttribute>();
    private final JComboBox widthBox = new JComboBox(WIDTHS);
    /**
     * True while evaluateAttributes sets the box, because the box's action listener fires on
     * setSelectedItem as well as on user picks.
     */
    private boolean evaluating = false;
    /**
     * Set only by a user pick, so applyChanges writes nothing after a mere evaluation.
     */
    private boolean haveChanges = false;

    public ToolStrokeEditorUI()
    {
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        add(new JLabel(i18n.getString(StringsProperties.TOOLSTROKEEDITORUI_WIDTH)));
        add(widthBox);
        widthBox.setFocusable(false);
        widthBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!evaluating)
                {
                    haveChanges = true;
                    fireTabPropertiesChange(ToolStrokeEditorUI.this);
                }
            }
        });
    }

    /**
     * Shows or hides the editor; the count is the number of width choices offered (all of
     * them when larger than the list).
     */
    public void setVisible(boolean visible, int choices)
    {
        // The row count is kept between 1 and the nine widths: 20 gives 9 and 0 gives 1.
        widthBox.setMaximumRowCount(Math.max(1, Math.min(choices, WIDTHS.length)));
        setVisible(visible);
    }

    public AttributeEditorInterface newInstance()
    {
        return new ToolStrokeEditorUI();
    }

    public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel)
    {
        if (attribute instanceof ToolStroke && !attributes.contains(attribute))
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
        // True once the last stroke attribute is gone.
        return attributes.isEmpty();
    }

    public void applyChanges()
    {
        if (!haveChanges)
            return;
        haveChanges = false;
        // The box holds only Integer values from WIDTHS, so the cast holds; 6 becomes 6.0f.
        float width = ((Integer)widthBox.getSelectedItem()).floatValue();
        for (AbstractAttribute a : new ArrayList<AbstractAttribute>(attributes))
        {
            // An attribute with no stroke gets a plain BasicStroke. Otherwise cap, join, miter
            // limit and dash pattern are copied, so a dashed line of width 2 set to 6 stays
            // dashed.
            BasicStroke old = ((ToolStroke)a).getStroke();
            ((ToolStroke)a).setStroke(old == null ? new BasicStroke(width)
                : new BasicStroke(width, old.getEndCap(), old.getLineJoin(), old.getMiterLimit(),
                    old.getDashArray(), old.getDashPhase()));
        }
    }

    public boolean isApplyValid()
    {
        return true;
    }

    /**
     * Shows the width of the first stroke.
     */
    public void evaluateAttributes()
    {
        // With no attributes the box keeps whatever it showed last.
        if (attributes.isEmpty())
            return;
        evaluating = true;
        BasicStroke s = ((ToolStroke)attributes.get(0)).getStroke();
        // A rounded width not among WIDTHS, such as 5, matches no item, and a non-editable
        // JComboBox then keeps its previous selection.
        if (s != null)
            widthBox.setSelectedItem(Integer.valueOf(Math.round(s.getLineWidth())));
        evaluating = false;
    }

    public String getTabName()
    {
        return i18n.getString(StringsProperties.TOOLSTROKEEDITORUI_TABNAME);
    }

    public String getDisplayName()
    {
        return i18n.getString(StringsProperties.TOOLSTROKEEDITORUI_DISPLAYNAME);
    }
}
