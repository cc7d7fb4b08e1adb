/*
 * Shows a fixed label followed by the latest value taken from property change events, so it can be
 * registered as a listener and placed in a status pane through getComponent.
 */
package com.dormelio.groupware.module;

import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class SimpleStatusMonitor
	extends JLabel
	implements PropertyChangeListener
{
	String labelText = null;

	public SimpleStatusMonitor(String label)
	{
		super();

		labelText = label;
	}

	public Component getComponent()
	{
		return (this);
	}

	public void setValue(Object v)
	{
		// A null value is shown as "null" after the label and a space.
		final String newLabel = labelText + " " + v;

		SwingRunnerSupport.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					setText(newLabel);
				}
			});
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		setValue(e.getNewValue());
	}
}
