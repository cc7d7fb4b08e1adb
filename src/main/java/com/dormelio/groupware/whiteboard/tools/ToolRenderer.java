package com.dormelio.groupware.whiteboard.tools;

/**
 * A tool that keeps a component of its own to draw itself.
 */
public interface ToolRenderer
{
	/**
	 * Drops the tool's component, when the tool leaves its screen.
	 */
	public void removeRenderer();

	/**
	 * @return the class of the tool's component; it has a constructor that
	 * takes the tool
	 */
	public String getRendererClassName();
}
