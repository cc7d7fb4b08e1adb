/*
 * Keeps the raw text at no more than 10000 characters. insertString cuts an incoming string to the
 * space left, and during a burst of over-limit inserts it queues one warning dialog through
 * SwingRunnerSupport.invokeLater that reports the total dropped. Both insert paths first pass
 * their attributes through validateFont.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.gui.FontUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.textparser.TextParserStyledDocument;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextEditorStyledDocument extends TextParserStyledDocument
{
    /** Internationalization support. */
    protected static final I18n I18N = I18n.create(TextEditorStyledDocument.class);
    int ignored = 0;
    /**
     * Set when a warning task is queued and cleared once that task has shown its dialog.
     * Over-limit inserts in between only add to the count instead of queuing another dialog.
     */
    boolean warningOverlimit = false;
    /**
     * Running total shown by the pending dialog. The task resets it to zero after the dialog.
     */
    int commulativeIgnored = 0;
    public static final int PAUSE_FOR_MULTIPLE_PASTES_MILLISECONDS = 20;


    public TextEditorStyledDocument(boolean parseSmileys)
    {
        super(parseSmileys);
    }


    public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
        int rawTextLength = getRawText().length();
        // The limit is measured on getRawText(), not on offset. Example: 9990 raw characters plus
        // a 25-character paste gives availableSpace 10 and ignored 15, so only the first 10
        // characters go in. If the text is already past 10000, availableSpace is clamped to 0 and
        // the whole string is dropped.
        if ((rawTextLength + text.length()) > 10000) {
            int availableSpace = 10000 - rawTextLength;
            if (availableSpace < 0) availableSpace = 0;
            ignored = text.length() - availableSpace;
            commulativeIgnored += ignored;
            text = text.substring(0, availableSpace);
            if(!warningOverlimit){
                warningOverlimit = true;
                SwingRunnerSupport.invokeLater( new Runnable() {
                    public void run() {
                        try { Thread.sleep(PAUSE_FOR_MULTIPLE_PASTES_MILLISECONDS); }
                        catch (InterruptedException e) { e.printStackTrace(); }
                        ModalDialog.showMessageDialog(null,
                            I18N.getString(StringsProperties.DOC_CHARSOVERLIMIT,
                            new Long(10000L), new Integer(commulativeIgnored)),
                            I18N.getString(StringsProperties.DOC_CHARSOVERLIMITTITLE), JOptionPane.WARNING_MESSAGE);
                        warningOverlimit = false;
                        commulativeIgnored = 0;
                    }
                });
            }
        }
        super.insertString(offset, text, validateFont(attr));
    }

    /**
     * Skips the length cap but still applies the font check.
     */
    public void superInsertString(int offset, String text, AttributeSet attr) throws BadLocationException {
        super.superInsertString(offset, text, validateFont(attr));
    }


    /**
     * Copies attr into a fresh SimpleAttributeSet, so the caller's set is never changed. A family
     * missing from the FontUtils list becomes "Serif".
     */
    private AttributeSet validateFont(AttributeSet attr) {
        String fontName = StyleConstants.getFontFamily(attr);
        List availableFonts = Arrays.asList(FontUtils.getFontNames());
        MutableAttributeSet mAttr = new SimpleAttributeSet();
        mAttr.addAttributes(attr);
        if (!availableFonts.contains(fontName)) {
            StyleConstants.setFontFamily(mAttr, "Serif");
        }
        return mAttr;
    }


    /** Returns the extra padding of a pattern.
     * @return the extra padding (total smiley length - 1 for the space)
     */
    protected int getSmileySpacePadding(String smileyPattern)
    {
        // For ":-)" the padding is 3 - 1 = 2.
        return smileyPattern.length() - 1;
    }



}
