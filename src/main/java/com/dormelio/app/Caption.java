package com.dormelio.app;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

/**
 * This class is used to keep track of generated captions which 
 * include specific support for the assignment of menumonics.  It
 * can be generated from a text based string where the mnemonic is
 * identified by the '&amp;' sign.
 *
 */

public class Caption
{
    /**
     * This is the text to assign to the caption.  This is also
     * the caption without the mnemonic marker in it.
     */
    
    private String text;

    /**
     * This is the character associated with a mnemonic, or
     * KeyEvent.VK_UNDEFINED if no mnemonic exists.
     */
    
    private int mnemonic;

    /**
     * This represents the position within the string where the
     * mnemonic is found (or -1).
     */
    
    private int mnemonicPosition;

    /**
     * private constructor
     */

    private Caption(String text, int mnemonic, int mnemonicPosition)
    {
        this.text=text;
        this.mnemonic=mnemonic;
        this.mnemonicPosition=mnemonicPosition;
    }

    /**
     * This returns the caption without the mnemonic identifier (&amp;)
     * in it.
     */
    
    public String getText()
    {
        return(text);
    }

    /**
     * Returns the mnemonic character associated with this caption or
     * KeyEvent.VK_UNDEFINED if no mnemonic exists.
     */
    
    public int getMnemonic()
    {
        return(mnemonic);
    }

    /**
     * Returns the mnemonic position.  This is the position within
     * the string representing the character that represents the
     * mnemonic.  This is the value passed to setDisplayedMnemonicIndex.
     */
    
    public int getMnemonicPosition()
    {
        return(mnemonicPosition);
    }

    /**
     * This parses a caption string which can (but does not need to)
     * include the Mnemonic character identifier.
     */
    
    public static Caption parse(String string)
    {
        int pos=-1;
        /* Scan for a mnemonic using the hot key of '&'.  Also, look for
         * the next character, if that is also a hot key, then it's an
         * escape.
         */
        int amp;
        // Each pass resumes just past the last '&' or '&&' pair. A '&' at the very end never marks
        // a mnemonic, and one directly followed by another '&' is passed over along with it.
        for(int i=0; i<string.length(); i=amp+1)
        {
            amp=string.indexOf('&', i);
            if(amp==-1)
            {
                break;
            }
            if(amp!=string.length()-1 && string.charAt(amp+1)!='&')
            {
                pos=amp;
                break;
            }
            amp++;
        }
        
        /* If we have a mnemonic character, the position will be set (this
         * how we determine the if there is a mnemonic or not anyway).
         */
        
        int vk=0;
        if(pos!=-1)
        {
            // Only ASCII letters produce a key code, upper-cased to match the VK_A to VK_Z values.
            // For any other character vk stays 0, VK_UNDEFINED, while the position is still kept.
            // Example: "&file" gives 'f' (102) - 32 = 70, 'F'.
            char ch=string.charAt(pos+1);
            if(ch>='A' && ch<='Z')
            {
                vk=(int)ch;
            }
            else if(ch>='a' && ch<='z')
            {
                vk=(int)ch-32;
            }
        }
        
        /* Filter out the marker before we create the returnable object.
         */
        String txt=string;
        if(pos!=-1)
        {
            // Dropping the marker makes pos the index of the mnemonic character in the stripped
            // text: "E&xit" becomes "Exit" with index 1 on 'x'.
            StringBuffer b=new StringBuffer();
            if(pos!=0)
            {
                b.append(string.substring(0, pos));
            }
            b.append(string.substring(pos+1));
            txt=b.toString();
        }
        
        return(new Caption(txt, vk, pos));
    }

    /**
     * This takes a parsed Caption and applies it to the specified button.
     */
    
    public void apply(AbstractButton button)
    {
        button.setText(text);
        
        /* Mnemonics are not applied under the Aqua Look and Feel.
         */
        
        if(!UIManager.getLookAndFeel().getID().equals("Aqua"))
        {
            // With no mnemonic the index passed is -1, which underlines nothing.
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicPosition);
        }
    }

    /**
     * This takes a caption and applies it to the specified button.
     */
    
    public static void apply(AbstractButton button, String caption)
    {
        parse(caption).apply(button);
    }
}
