package com.dormelio.groupware.whiteboard;

/**
 * What the whiteboard model asks of the bean that shows it.
 */
public interface WhiteboardBeanInterface
{
	/**
	 * Marks the document as changed or saved.
	 * @param changed true if the document has unsaved changes
	 */
	public void setDocumentChanged(boolean changed);

	/**
	 * @return true if the navigator shows the screens as thumbnails
	 */
	public boolean areThumbnailsShowing();
}
