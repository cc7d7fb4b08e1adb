package com.dormelio.groupware.imps;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A component that shows its content scaled and can paint it at its own size.
 */
public interface ScalableComponent
{
	void paintUnscaled(Graphics g);

	Dimension getUnscaledSize();

	double getScaleFactorX();

	double getScaleFactorY();
}
