package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * Receives the progress of a long whiteboard operation, such as reading,
 * converting or writing a whiteboard document.
 */
public interface ProgressUpdate
{
	/**
	 * Sets the maximum value of the progress.
	 * @param value the new maximum
	 */
	public void setMaximum(int value);

	/**
	 * Raises the maximum value of the progress.
	 * @param increment the amount to add to the maximum
	 */
	public void incrementMaximum(int increment);

	/**
	 * @return the current progress value
	 */
	public int getValue();

	/**
	 * Sets the current progress value.
	 * @param value the new value
	 */
	public void setValue(int value);

	/**
	 * Sets the progress from the element being processed.
	 * @param element the element that is processed now
	 */
	public void setValue(WBElement element);

	/**
	 * Names the file the operation works on.
	 * @param name the file name
	 */
	public void setFilename(String name);
}
