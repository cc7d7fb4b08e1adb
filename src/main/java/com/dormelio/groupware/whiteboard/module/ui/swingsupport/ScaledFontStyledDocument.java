package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.dataModel.DPoint;

import java.awt.Font;

import javax.swing.text.AttributeSet;

/**
 * The document of a text editor tool: its fonts are drawn scaled by the canvas zoom.
 */
public class ScaledFontStyledDocument extends TextEditorStyledDocument
{
    private DPoint scaleFactor = new DPoint(1.0, 1.0);

    public ScaledFontStyledDocument(boolean parseSmileys)
    {
        super(parseSmileys);
    }

    /**
     * @param scaleFactor the zoom; null stands for no zoom
     */
    public void setScaleFactor(DPoint scaleFactor)
    {
        this.scaleFactor = scaleFactor == null ? new DPoint(1.0, 1.0) : scaleFactor;
    }

    public DPoint getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * @return the font of the attributes, scaled by the zoom
     */
    public Font getFont(AttributeSet attr)
    {
        Font font = super.getFont(attr);
        double scale = scaleFactor.getY();
        if (scale == 1.0 || scale <= 0)
            return font;
        return font.deriveFont((float)(font.getSize2D() * scale));
    }

    /**
     * Parses the text again (smileys and links) after it was set as a whole.
     */
    public void parse()
    {
        try
        {
            String text = getText(0, getLength());
            AttributeSet attr = getLength() > 0 ? getCharacterElement(0).getAttributes() : null;
            remove(0, getLength());
            insertString(0, text, attr);
        }
        catch (javax.swing.text.BadLocationException e)
        {
            // the whole range is always valid
        }
    }
}
