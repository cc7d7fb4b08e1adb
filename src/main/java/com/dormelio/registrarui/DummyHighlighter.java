/*
 * Implements a Highlighter that records nothing and paints nothing, so a text component using it
 * shows no highlighted or selected text.
 */
package com.dormelio.registrarui;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Dummy implementation of Highlighter interface.
 */
class DummyHighlighter
    implements Highlighter
{
  public Object addHighlight(int p0, int p1,
                             Highlighter.HighlightPainter p)
    throws BadLocationException
  {
    // No highlight is stored, so the null tag is only ever passed back to methods that ignore it.
    return null;
  }


  public void changeHighlight(Object tag, int p0, int p1)
    throws BadLocationException
  {
  }


  public void deinstall(JTextComponent c)
  {
  }


  public Highlight[] getHighlights()
  {
    // Returns an empty array rather than null, so callers that loop over highlights simply do
    // nothing.
    return new Highlight[0];
  }


  public void install(JTextComponent c)
  {
  }


  public void paint(Graphics g)
  {
  }


  public void removeAllHighlights()
  {
  }


  public void removeHighlight(Object tag)
  {
  }
}
