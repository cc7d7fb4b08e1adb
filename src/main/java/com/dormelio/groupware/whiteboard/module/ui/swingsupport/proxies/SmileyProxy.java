/*
 * Maps a smiley sub-attribute to the attribute set that TextParser.getSmiley returns for its
 * pattern.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.SmileySubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.gui.textparser.TextParser;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class SmileyProxy extends StyleProxy{


    public SmileyProxy(StyleSubAttribute sa) {
        super(sa);
    }


    public MutableAttributeSet getAttributeSet() {
        MutableAttributeSet attributeSet = new SimpleAttributeSet();
        SmileySubAttribute ssa = ((SmileySubAttribute)sa);

        // With no pattern, the empty set created above is returned. Otherwise that set is
        // discarded and getSmiley's result is returned instead.
        if(ssa.getPattern() != null) {
            attributeSet = TextParser.getSmiley(ssa.getPattern());
        }

        return attributeSet;
    }

}
