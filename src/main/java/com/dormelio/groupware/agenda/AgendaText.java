package com.dormelio.groupware.agenda;

/**
 * A node of free text in an agenda.
 */
public class AgendaText extends AgendaNode
{
    private String text;

    public AgendaText()
    {
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        // Only a real change is notified.
        if (!AgendaFile.equal(this.text, text)) {
            this.text = text;
            changeItemNotify(this, "text");
        }
    }

    @Override
    protected String paramString()
    {
        StringBuffer b = new StringBuffer();
        b.append(super.paramString());
        b.append(",text=");
        b.append(text);
        return b.toString();
    }
}
