package com.dormelio.groupware.whiteboard.module.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that lets a field hold digits only, at most a given number of them.
 */
public class SizedNumericFilter extends DocumentFilter
{
    private final int maxDigits;

    /**
     * @param maxDigits the most digits the field may hold
     */
    public SizedNumericFilter(int maxDigits)
    {
        this.maxDigits = maxDigits;
    }

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
        throws BadLocationException
    {
        replace(fb, offset, 0, text, attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException
    {
        if (text == null)
            text = "";
        for (int i = 0; i < text.length(); i++)
            if (!Character.isDigit(text.charAt(i)))
                return;
        if (fb.getDocument().getLength() - length + text.length() > maxDigits)
            return;
        fb.replace(offset, length, text, attrs);
    }
}
