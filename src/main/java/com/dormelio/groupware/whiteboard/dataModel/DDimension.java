package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

/**
 * A size of double width and height.
 */
public class DDimension extends Dimension2D
{
	private double width;
	private double height;

	public DDimension(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public void setSize(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the size rounded up to whole pixels
	 */
	public Dimension getIntSize()
	{
		return new Dimension((int)Math.ceil(width), (int)Math.ceil(height));
	}

	public String toString()
	{
		return "DDimension(" + width + "," + height + ")";
	}
}
