package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Point;

/**
 * A point of double coordinates that can be changed in place.
 */
public class DPoint
{
	private double x;
	private double y;

	public DPoint()
	{
		this(0, 0);
	}

	public DPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	/**
	 * @return the point rounded to whole pixels
	 */
	public Point getIntLocation()
	{
		return new Point((int)Math.round(x), (int)Math.round(y));
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof DPoint))
			return false;
		DPoint other = (DPoint)obj;
		return x == other.x && y == other.y;
	}

	public int hashCode()
	{
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	public String toString()
	{
		return "DPoint(" + x + "," + y + ")";
	}
}
