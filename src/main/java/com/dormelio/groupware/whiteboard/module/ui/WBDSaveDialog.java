package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.SaveProcessor;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This is a progress dialog used for saving whiteboard data files.
 */
public class WBDSaveDialog extends CDialog implements ProgressUpdate
{

	//i18n =================================================================================
	private final I18n i18n = I18n.create(this);

	//instance vars ====================================================================================
	private WhiteboardContext context;

	private int modalReturn = 64;

	private Point origin;

	private int delta = 0;

	/**
	 * The common JComponents for this class.
	 */
	JPanel panel = new JPanel();
	GridBagLayout progressLayout = new GridBagLayout();
	JLabel fileName = new JLabel();
	JButton cancelButton = new JButton();
	JLabel readLabel = new JLabel();
	JProgressBar writeProgress = new JProgressBar();
	JProgressBar progress = null;
	String progressName;
	int nameWidth = 0;
	/**
	 * Last value handed to setValue, kept even when the bar update is skipped. getValue returns
	 * this instead of the bar's value, which can lag behind.
	 */
	int progressValue = 0;

	SaveProcessor saveProcessor;

	Thread saveThread = null;

	/**
	 * Creates a dialog.
	 * @param cXt the whiteboard context
	 * @param parent the parent frame
	 * @param title the dialog title
	 * @param file the name of the file to be saved.
	 * @param modal true if this is a modal dialog.
	 */
	public WBDSaveDialog(WhiteboardContext cXt, Frame parent, String title,
		String file, boolean modal)
	{
		super(parent, title, modal);
		getRootPane().putClientProperty("Window.style", "small");
		// getLocationOnScreen throws IllegalComponentStateException unless the parent is showing,
		// so the parent must already be on screen.
		origin = parent.getLocationOnScreen();
		context = cXt;

		fileName.setText(file);

		try
		{
			jbInit();
			pack();
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "constructor", ex, true);
		}
	}

	/**
	 * Init the dialog.
	 * @throws Exception throws on any problem.
	 */
	void jbInit() throws Exception
	{
		panel.setLayout(progressLayout);
		readLabel.setText(i18n.getString(StringsProperties.WBDDIALOG_FILEWRITING));
		writeProgress.setMinimumSize(new Dimension(300, 16));
		writeProgress.setPreferredSize(new Dimension(300, 16));
		writeProgress.setStringPainted(true);

		getContentPane().add(panel);
		panel.add(fileName,
			new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(readLabel,
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(writeProgress,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(cancelButton,
			new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		cancelButton.setText(i18n.getString(StringsProperties.WBDDIALOG_CANCEL));
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only asks the processor to stop. The dialog is hidden by the save thread's
					// finally block.
					if (saveProcessor != null)
					{
						saveProcessor.endOperation();
					}
				}
			});
		// Closing the window does not hide it. processWindowEvent ends the operation, and the save
		// thread hides the dialog when it returns.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					if (saveThread != null)
					{
						saveThread.start();
					}
				}
			});
	}

	/**
	 * Writes the data file to disk.
	 * @param visible is the progress dialog visible?
	 * @param saveProcessor the processor task for formatting the data
	 */
	public void processFile(boolean visible, final SaveProcessor saveProcessor)
	{
		// Create a runnable for writing out the data file
		Runnable saver = new Runnable()
			{
				public void run()
				{
					// Until this point progress is null, so ProgressUpdate calls are ignored and
					// getValue returns 0.
					progress = writeProgress;

					try
					{
						saveProcessor.saveProcessor(WBDSaveDialog.this);
					}
					catch (final Throwable e)
					{
						WBDSaveDialog.this.setVisible(false);
						System.gc();

						StringBuffer details = new StringBuffer();

						details.append(e.toString());

						for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
						{
							details.append("\n" + cause.toString());
						}
						File f = saveProcessor.getFileToSave();
						// With no file, the text "null" is shown in place of a name.
						String fn = (f == null) ? (f + "") : (f.getName());
						String title = i18n.getString(StringsProperties.WBDDIALOG_ERRORWRITINGWBDTITLE);
						String msg = i18n.getString(StringsProperties.WBDDIALOG_ERRORWRITINGWBDMSG,
							fn, details);
						ModalDialog.showMessageDialog(context.getComponent(),
							msg, title, 0);

						// Out-of-memory errors only get the message. Any other error is also
						// logged with its stack trace.
						if (!(e instanceof OutOfMemoryError))
						{
							LogSupport.exception(this, "run", e, true);
						}
					}
					finally
					{
						// Runs on success, failure and cancellation alike.
						WBDSaveDialog.this.setVisible(false);
					}
				}
			};
		// Set before the save thread exists, so the cancel button and the close box can reach the
		// processor.
		this.saveProcessor = saveProcessor;
		saveThread = new WorkerThread(saver, "Whiteboard Saver");
		saveThread.setDaemon(true);
		Dimension paneSize = getSize();
		Frame appFrame = context.getFrame();
		Point screenLocation = appFrame.getLocation();
		Dimension screenSize = appFrame.getSize();
		setLocation(screenLocation.x + (screenSize.width - paneSize.width) / 2,
			screenLocation.y + (screenSize.height - paneSize.height) / 2);

		if (visible)
		{
			setVisible(visible);
		}
		else
		{
			saveThread.start();
		}
	}

	/**
	 * Ends the save operation when the window is closing.
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		int id = e.getID();

		// Closing the window ends the save just as the cancel button does.
		if (id == WindowEvent.WINDOW_CLOSING && saveProcessor != null)
		{
			saveProcessor.endOperation();
		}
		super.processWindowEvent(e);
	}

	/**
	 * See comment on setValue(int value).
	 * @param value the ProgressUpdate value
	 */
	public void setMaximum(final int value)
	{
		delta = value / 100;

		if (progress != null)
		{
			SwingRunnerSupport.invokeLater(
				new Runnable()
				{
					public void run()
					{
						progress.setMaximum(value);
					}
				});
		}
	}

	/**
	 * Used by elements to update the progress bar maximum.
	 * @param increment the amount to increment the maximum
	 * @see ProgressUpdate
	 */
	public void incrementMaximum(final int increment)
	{
		if (progress != null)
		{
			SwingRunnerSupport.invokeLater(
				new Runnable()
				{
					public void run()
					{
						progress.setMaximum(progress.getMaximum() + increment);
					}
				});
		}
	}

	/**
	 * Used by elements to get the current progress value.
	 * @return the current progress bar value
	 * @see ProgressUpdate
	 */
	public int getValue()
	{
		return (progress != null) ? progressValue : 0;
	}

	/**
	 * For rapid increments, don't call the progress bar every time.
	 * Here we update the progress bar only 100 times per run.
	 * @param value The new value.
	 * @see ProgressUpdate
	 */
	public void setValue(final int value)
	{
		// The extra test lets the bar move backwards. With the bar at 400, a value of 10 is posted
		// even though it is far below delta.
		if (progress != null
			&& ((value - delta) >= progress.getValue() || value >= progress.getMaximum()
			|| value < progress.getValue()))
		{
			SwingRunnerSupport.invokeLater(
				new Runnable()
				{
					public void run()
					{
						progress.setValue(value);
					}
				});
		}
		// Updated whether or not the bar was changed.
		progressValue = value;
	}

	/**
	 * Updates the progress bar with current element info.
	 * @param element the whiteboard model current Element
	 * @see ProgressUpdate
	 */
	public void setValue(WBElement element)
	{
		setValue(element.getInstanceCount());
	}

	/**
	 * Returns the current max.
	 * @return the current progress bar maximum.
	 */
	public int getMaximum()
	{
		return (progress != null) ? progress.getMaximum() : 0;
	}

	/**
	 * Sets the filename text in the dialog.
	 * @param name the new file name.
	 */
	public void setFilename(String name)
	{
		progressName = name;
		SwingRunnerSupport.invokeLater(
			new Runnable()
			{
				public void run()
				{
					fileName.setText(progressName);
				}
			});
	}
}
