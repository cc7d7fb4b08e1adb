package com.dormelio.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that truncates inserted text so that its length never
 * exceeds a fixed limit.
 */
public class FixedLengthDocument extends PlainDocument
{
    private int limit;

    public FixedLengthDocument(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {
        // Room left, e.g. limit 10 with 8 chars held: inserting "abcd" keeps only "ab". With no
        // room left, the insert is dropped silently.
        int max = limit - getLength();

        if (str.length() > max) {
            if (max > 0) {
                super.insertString(offs, str.substring(0, max), a);
            }
        }
        else {
            super.insertString(offs, str, a);
        }
    }
}
