package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

/**
 * Counts how many attributes of one group (one name) a quick editor holds.
 */
public class RefCount
{
    private int count = 0;

    public void addRef()
    {
        count++;
    }

    public void removeRef()
    {
        if (count > 0)
            count--;
    }

    public boolean isEmpty()
    {
        return count == 0;
    }
}
