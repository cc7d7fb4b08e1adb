/*
 * Pairs a screen with a paste index that getIndexIncrement hands out and then advances.
 */
package com.dormelio.groupware.whiteboard.dataModel;

public class ScreenPasteEntry
{
	public ScreenModel screen;
	public int index;
	
	
	public ScreenPasteEntry (ScreenModel screen, int index)
	{
		this.screen = screen;
		this.index = index;
	}
	
	public ScreenModel getScreen()
	{
		return screen;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public int getIndexIncrement()
	{
		// Post-increment: with index 3 it returns 3 and leaves index at 4.
		return index++;
	}
	
	public String toString()
	{
		return screen.toString()+"\n   at index: "+index;
	}
	
}
