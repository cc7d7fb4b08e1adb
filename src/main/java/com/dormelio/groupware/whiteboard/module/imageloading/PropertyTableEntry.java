package com.dormelio.groupware.whiteboard.module.imageloading;

/**
 * A row of the palette builder's table: an image and the text shown for it.
 */
public class PropertyTableEntry
{
    private final ImageData data;
    private String text;

    public PropertyTableEntry(ImageData data)
    {
        this.data = data;
        this.text = data.getToolTipString() != null ? data.getToolTipString() : data.getName();
    }

    public ImageData getData()
    {
        return data;
    }

    /**
     * @return the image's name, the key of its text in the palette properties
     */
    public String getKey()
    {
        return data.getName();
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        data.setToolTipString(text);
    }
}
