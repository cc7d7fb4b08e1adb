package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.Debug;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdom.JDOMException;

/**
 * Implements a progress dialog for loading the whiteboard file.
 */
public class WBDLoadDialog extends CDialog implements ProgressUpdate
{

	//i18n ========================================================================================
	private final I18n i18n = I18n.create(this);

	//instance vars ===============================================================================
	private WhiteboardContext context = null;
	private File fileToLoad = null;

	/**
	 * Passed through the life of the dialog unchanged; nothing in this class reads it.
	 */
	private int modalReturn = 64;

	private WhiteboardDataFile jdom = null;
	private JProgressBar progress = null;
	private WhiteboardModel modelRead = null;

	/**
	 * Smallest rise in value that setValue passes on to the bar, one hundredth of the last
	 * maximum. A maximum of 5000 gives 50.
	 */
	private int delta = 0;

	/**
     * The commons JComponents for this class
     */
	JPanel panel = new JPanel();
	GridBagLayout progressLayout = new GridBagLayout();
	JLabel fileName = new JLabel();
	JLabel readLabel = new JLabel();
	JProgressBar readProgress = new JProgressBar();
	JLabel convertLabel = new JLabel();
	JProgressBar conversionProgress = new JProgressBar();
	String progressName;
	int nameWidth = 0;

	/**
	 * Set by processFile. With a visible dialog it is started from windowOpened, otherwise
	 * straight from processFile.
	 */
	Thread jdomLoader = null;

	/**
	* Creates a dialog.
	* @param cXt The Whiteboard Context
	* @param parent The parent frame object.
	* @param title The dialog title.
	* @param file The file to be loaded.
	* @param modal Is this modal?
	*/
	public WBDLoadDialog(WhiteboardContext cXt, Frame parent, String title, File file, boolean modal)
	{
		super(parent, title, modal);

		getRootPane().putClientProperty("Window.style", "small");

		context = cXt;
		fileToLoad = file;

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
	 * Init the commons JComponents.
	 * @throws Exception Throws on any problem.
	 */
	void jbInit() throws Exception
	{
		panel.setLayout(progressLayout);
		fileName.setText(fileToLoad.getName());
		readLabel.setText(i18n.getString(StringsProperties.WBDDIALOG_FILEREADING));
		convertLabel.setText(i18n.getString(StringsProperties.WBDDIALOG_DATACONVERSION));
		readProgress.setMinimumSize(new Dimension(300, 16));
		readProgress.setPreferredSize(new Dimension(300, 16));
		conversionProgress.setMinimumSize(new Dimension(300, 16));
		conversionProgress.setPreferredSize(new Dimension(300, 16));
		getContentPane().add(panel);
		panel.add(fileName,
			new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(readLabel,
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(readProgress,
			new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panel.add(convertLabel,
			new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 2, 2), 0, 0));
		panel.add(conversionProgress,
			new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		readProgress.setStringPainted(true);
		conversionProgress.setStringPainted(true);

		addWindowListener(
			new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					// windowOpened fires the first time the dialog is shown. The loader therefore
					// starts only once the dialog is on screen, so its setVisible(false) cannot
					// come before the dialog appears. If processFile has not been called, nothing
					// starts.
					if (jdomLoader != null)
					{
						jdomLoader.start();
					}
				}
			});
	}

	/**
	 * Frees the dialog's resources.
	 */
	public void dispose()
	{
		jdom = null;
		modelRead = null;
		super.dispose();
	}

	/**
	 * Reads the data file into a whiteboard model on a worker thread.
	 * @param visible is the dialog visible?
	 */
	public void processFile(boolean visible)
	{
		// Create a runnable for reading the data file
		Runnable loader = new Runnable()
			{
				public void run()
				{
					Runtime rt = Runtime.getRuntime();

					// Heap still obtainable: free space plus room the heap may still grow into.
					// With max 512 MB, total 256 MB and free 100 MB, this gives 356 MB.
					long avail = (rt.freeMemory()
								+ rt.maxMemory() - rt.totalMemory());

					// Loading is expected to need about three times the file size. A 200 MB file
					// wants 600 MB, so a full collection is tried first and the figure measured
					// again.
					if (avail < 3 * fileToLoad.length())
					{
						fullGC();
					}
					avail = (rt.freeMemory()
								+ rt.maxMemory() - rt.totalMemory());

					// Tell user they may have trouble loading big files
					if (avail < 3 * fileToLoad.length())
					{
						String title = i18n.getString(StringsProperties.WBDDIALOG_MEMORYWARNINGTITLE);
						String msg = i18n.getString(StringsProperties.WBDDIALOG_MEMORYWARNINGMSG,
							fileToLoad.getName());
						int which = ModalDialog.showConfirmDialog(context.getComponent()
							, msg, title, 0);

						// Answering 1 hides the dialog without reading. modelRead stays null, so
						// getModel returns null.
						if (which == 1)
						{
							WBDLoadDialog.this.setVisible(false);
							return;
						}
						System.gc();
					}

					// Route ProgressUpdate calls to the read bar while the file is parsed.
					progress = readProgress;

					try
					{
						BufferedInputStream in = new BufferedInputStream(
							new ProgressInputStream(readProgress,
								new FileInputStream(fileToLoad)));
						jdom.readDataStream(in);
					}
					catch (final Throwable e)
					{
						// On any read failure the dialog is hidden before the message is shown,
						// and getModel stays null.
						jdom = null;
						WBDLoadDialog.this.setVisible(false);
						System.gc();

						// Log JDOM parse errors with their stack trace
						if (e instanceof JDOMException)
						{
							LogSupport.message(this, "run", Debug.getStackTrace(e));
						}

						StringBuffer details = new StringBuffer();

						details.append(e.toString());

						for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
						{
							details.append("\n" + cause.toString());
						}

						String title = i18n.getString(StringsProperties.WBDDIALOG_ERRORREADINGWBD);
						String msg = "";

						// An out-of-memory message carries only the file name, not the cause
						// chain.
						if (e instanceof OutOfMemoryError)
						{
							msg = i18n.getString(StringsProperties.WBDDIALOG_MEMORYERRORREADINGWBDMSG,
								fileToLoad.getName());
						}
						else
						{
							msg = i18n.getString(StringsProperties.WBDDIALOG_ERRORREADINGWBDMSG,
								fileToLoad.getName(), details);
						}
						ModalDialog.showMessageDialog(context.getComponent(),
							msg, title, 0);
						return;
					}

					// Reserve some to be used getting it into the model
					int reserve = jdom.getMaxInstances() / 10;

					// From here on, ProgressUpdate calls from processJDOM drive the conversion
					// bar.
					progress = conversionProgress;
					// Ten percent is added on top of the instance count. With 2000 instances,
					// reserve is 200 and the maximum is 2200.
					WBDLoadDialog.this.setMaximum(jdom.getMaxInstances() + reserve);

					try
					{
						// Convert the JDOM to the internal representation
						modelRead = jdom.processJDOM(jdom, context, WBDLoadDialog.this);
						// Drop the parsed tree as soon as the model exists, so its memory can be
						// reclaimed.
						jdom = null;

						if (progress != null)
						{
							// Advance by the reserved share at the end of conversion.
							WBDLoadDialog.this.setValue((progress.getValue() + reserve));
						}
					}
					catch (Throwable e)
					{
						jdom = null;

						// Log JDOM parse errors with their stack trace
						if (e instanceof JDOMException)
						{
							LogSupport.message(this, "run", Debug.getStackTrace(e));
						}

						StringBuffer details = new StringBuffer();

						details.append(e.toString());

						for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
						{
							details.append("\n" + cause.toString());
						}

						String title = i18n.getString(StringsProperties.WBDDIALOG_ERRORCONVERTINGWBD);
						String msg = i18n.getString(StringsProperties.WBDDIALOG_ERRORCONVERTINGWBDMSG,
							fileToLoad.getName(), details);
						WBDLoadDialog.this.setVisible(false);
						System.gc();
						ModalDialog.showMessageDialog(context.getComponent(),
							msg, title, 0);
						return;
					}
					// Hiding the dialog lets a modal setVisible(true) in processFile return, after
					// which getModel holds the result.
					WBDLoadDialog.this.setVisible(false);
				}
			};
		// Must exist before the loader thread starts, because the runnable reads it.
		jdom = new WhiteboardDataFile(context);
		jdomLoader = new WorkerThread(loader, "Whiteboard Loader");
		// A daemon loader does not keep the JVM alive on exit.
		jdomLoader.setDaemon(true);
		Dimension paneSize = getSize();
		Frame appFrame = context.getFrame();
		Point screenLocation = appFrame.getLocation();
		Dimension screenSize = appFrame.getSize();
		// Centre on the application frame, using the size set by pack in the constructor. A frame
		// at (100,50) of 800x600 with a 400x100 dialog gives (300,300).
		setLocation(screenLocation.x + (screenSize.width - paneSize.width) / 2,
			screenLocation.y + (screenSize.height - paneSize.height) / 2);

		if (visible)
		{
			// The loader is started by windowOpened. For a modal dialog this call blocks until the
			// loader hides the dialog.
			setVisible(visible);
		}
		else
		{
			jdomLoader.start();
		}
	}

	/**
	 * Returns the whiteboard model converted from the data file.
	 * @return the Whiteboard Model.
	 */
	public WhiteboardModel getModel()
	{
		return modelRead;
	}

	/**
	 * Sets the progress bar maximum.
	 * The value passed in should be the approximate maximum value for the progress bar.
	 * @param value the new maximum value
	 * @see ProgressUpdate
	 */
	public void setMaximum(final int value)
	{
		// Below 100, delta is 0, so every increase is passed on.
		delta = value / 100;

		if (progress != null)
		{
			// Called from the loader thread, so the bar itself is changed only on the event
			// thread.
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
		SwingRunnerSupport.invokeLater(
			new Runnable()
			{
				public void run()
				{
					// Adds to the bar's current maximum. delta is not recomputed.
					progress.setMaximum(progress.getMaximum() + increment);
				}
			});
	}

	/**
	 * Used by elements to get the current progress value.
	 * @return the current progress bar value
	 * @see ProgressUpdate
	 */
	public int getValue()
	{
		return (progress != null) ? progress.getValue() : 0;
	}

	/**
	 * For rapid increments, don't call the progress bar every time.
	 * Here we update the progress bar only 100 times per run.
	 * @param value The new value.
	 * @see ProgressUpdate
	 */
	public void setValue(final int value)
	{
		// Pass a value on only when it has moved at least delta past the bar's value, or reached
		// the maximum. With delta 50 and the bar at 100, 149 is dropped and 150 is posted.
		if (progress != null
			&& ((value - delta) >= progress.getValue() || value >= progress.getMaximum()))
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
	}

	/**
	 * Used by elements to update the current progress bar value.
	 * @param element the current whiteboard element
	 * @see ProgressUpdate
	 */
	public void setValue(WBElement element)
	{
		setValue(element.getInstanceCount());
	}

	/**
	 * Used to set the filename in the progresslabel.
	 * @param name the new filename.
	 * @see ProgressUpdate
	 */
	public void setFilename(String name)
	{
		// The runnable reads the field when it runs, so after quick successive calls the last name
		// is shown.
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

	/**
	 * Attempt to get as much work done with the garbage collector as is
	 * possible.
	 */
	public static void fullGC()
	{
		Runtime rt = Runtime.getRuntime();
		long isFree = rt.freeMemory();
		long wasFree;
		// Repeat finalization and collection while each pass still frees more memory. The loop
		// stops after the first pass that frees nothing more.
		do
		{
			wasFree = isFree;
			rt.runFinalization();
			rt.gc();
			isFree = rt.freeMemory();
		}
		while (isFree > wasFree);
	}

}
