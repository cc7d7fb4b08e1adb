package com.dormelio.groupware.whiteboard.interfaces;

/**
 * What the parts of the whiteboard's view ask of the controller pane.
 */
public interface ControllerPaneUIInterface
{
	public void repaint();

	/**
	 * @return the panel of the selected tools' properties
	 */
	public Object getPropertiesPanel();
}
