/*
 * Asks which of eight alignments to apply and applies it to the selected tools of the screen it
 * holds. actionPerformed shows the choices in a modal option pane, maps the picked entry to its
 * index and passes a copy of the selection with that index to align. It then marks the document
 * changed and repaints. align measures the union of all tool bounds first and then moves each tool
 * by a delta: modes 0 to 5 line an edge or centre up with the union, and modes 6 and 7 spread
 * centres evenly between the two outermost tools.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.gui.ModalDialog;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Align / Distribute...: lines the selected tools up by their left, centre, right, top,
 * middle or bottom edges (to the outermost one), or spaces them evenly across or down.
 */
public class AlignDistributeAction extends WBAbstractAction
{
    /**
     * Screen whose selection is used; setScreen replaces it, and null makes the action do nothing.
     */
    private ScreenModel screen;

    public AlignDistributeAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "AlignDistributeAction");
        this.screen = screen;
    }

    public void setScreen(ScreenModel screen)
    {
        this.screen = screen;
    }

    public void actionPerformed(ActionEvent e)
    {
        // With fewer than two selected tools there is nothing to line up.
        if (screen == null || screen.getSelectedToolCount() < 2)
            return;
        // The position of each entry is the mode number passed to align: index 0 is left and index
        // 7 is down.
        String[] choices = {
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_LEFT),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_CENTER),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_RIGHT),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_TOP),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_MIDDLE),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_BOTTOM),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_ACROSS),
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_DOWN)};
        JOptionPane pane = new JOptionPane(i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_PROMPT),
            JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.setSelectionValues(choices);
        pane.setInitialSelectionValue(choices[0]);
        pane.setWantsInput(true);
        ModalDialog.showCustomDialog(context.getFrame(), pane,
            i18n.getString(StringsProperties.ALIGNDISTRIBUTEACTION_TITLE), null, false);
        // A value that matches no entry leaves the tools and the document flag untouched.
        Object value = pane.getInputValue();
        for (int i = 0; i < choices.length; i++)
        {
            if (choices[i].equals(value))
            {
                // A copy is passed because align sorts the list for modes 6 and 7.
                align(new ArrayList<AbstractToolModel>(screen.getSelectedToolList()), i);
                context.getBean().setDocumentChanged(true);
                context.getController().repaint();
                return;
            }
        }
    }

    /**
     * @param tools the tools to move
     * @param mode  0 left, 1 centre, 2 right, 3 top, 4 middle, 5 bottom, 6 spread across,
     *              7 spread down
     */
    static void align(List<AbstractToolModel> tools, final int mode)
    {
        // The union is taken before any tool moves, so every tool aligns to the same outermost
        // edge or centre; the centre used is the union's, not the average of the tools' centres.
        Rectangle2D all = null;
        for (AbstractToolModel t : tools)
            all = (all == null) ? t.getDoubleBounds() : all.createUnion(t.getDoubleBounds());
        // An empty list has no union, so nothing moves.
        if (all == null)
            return;
        if (mode >= 6)
        {
            Collections.sort(tools, new Comparator<AbstractToolModel>()
            {
                public int compare(AbstractToolModel a, AbstractToolModel b)
                {
                    return Double.compare(mode == 6 ? a.getDoubleBounds().getCenterX() : a.getDoubleBounds().getCenterY(),
                        mode == 6 ? b.getDoubleBounds().getCenterX() : b.getDoubleBounds().getCenterY());
                }
            });
            double first = mode == 6 ? tools.get(0).getDoubleBounds().getCenterX() : tools.get(0).getDoubleBounds().getCenterY();
            Rectangle2D lastB = tools.get(tools.size() - 1).getDoubleBounds();
            double last = mode == 6 ? lastB.getCenterX() : lastB.getCenterY();
            // The first and last tools stay where they are. Centres 0, 10 and 40 give a step of
            // 20, so the middle tool moves by +10 to 20.
            double step = (last - first) / (tools.size() - 1);
            for (int i = 1; i < tools.size() - 1; i++)
            {
                Rectangle2D b = tools.get(i).getDoubleBounds();
                double target = first + step * i;
                if (mode == 6)
                    tools.get(i).moveTool(target - b.getCenterX(), 0);
                else
                    tools.get(i).moveTool(0, target - b.getCenterY());
            }
            return;
        }
        for (AbstractToolModel t : tools)
        {
            Rectangle2D b = t.getDoubleBounds();
            switch (mode)
            {
                // Example for left: a union minX of 5 and a tool minX of 30 give a move of -25,
                // and a tool already on the edge moves by 0.
                case 0: t.moveTool(all.getMinX() - b.getMinX(), 0); break;
                case 1: t.moveTool(all.getCenterX() - b.getCenterX(), 0); break;
                case 2: t.moveTool(all.getMaxX() - b.getMaxX(), 0); break;
                case 3: t.moveTool(0, all.getMinY() - b.getMinY()); break;
                case 4: t.moveTool(0, all.getCenterY() - b.getCenterY()); break;
                // default covers bottom (5) and also any other mode below 6, including negative
                // ones.
                default: t.moveTool(0, all.getMaxY() - b.getMaxY()); break;
            }
        }
    }
}
