package com.dormelio.extra;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Exception tracking and reporting. The program hands ExTRA its name, versions and other
 * fields; every exception posted (util.Debug posts those it is told of) is sent as a report
 * to the report URL as an HTTP form post, on a worker thread. The user is then told with the
 * message resource. The property save file keeps this installation's id and the number of
 * reports sent.
 */
public final class ExTRA
{
	private static final int TIMEOUT = 30000;

	private static boolean initialized = false;
	private static Frame owner;
	private static URL reportURL;
	private static String appName;
	private static Map<String, String> versions = new LinkedHashMap<String, String>();
	private static final Map<String, String> fields = new LinkedHashMap<String, String>();
	private static File saveFile;
	private static final Properties saved = new Properties();
	private static Icon icon;
	private static String messageResource;
	private static Method messageHandler;
	private static Method errorHandler;
	private static boolean noticeShowing = false;

	private ExTRA()
	{
	}

	/**
	 * Sets the file the installation id and report count are kept in, and reads it.
	 *
	 * @param file the property save file
	 */
	public static synchronized void setPropertySaveFile(File file)
	{
		saveFile = file;
		saved.clear();

		if (file != null && file.exists())
		{
			try
			{
				InputStream in = new FileInputStream(file);

				try
				{
					saved.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException ex)
			{
				error("setPropertySaveFile", ex.toString());
			}
		}
	}

	/**
	 * Starts reporting.
	 *
	 * @param parent the frame the notices belong to, or null
	 * @param url where reports are posted, or null to only record them
	 * @param name the program's name
	 */
	public static synchronized void init(Frame parent, URL url, String name)
	{
		owner = parent;
		reportURL = url;
		appName = name;

		if (saved.getProperty("id") == null)
		{
			saved.setProperty("id", UUID.randomUUID().toString());
			save();
		}

		initialized = true;
	}

	/**
	 * Returns whether {@link #init} was called.
	 *
	 * @return true once ExTRA is initialised
	 */
	public static synchronized boolean isInitialized()
	{
		return initialized;
	}

	public static synchronized void setIcon(Icon i)
	{
		icon = i;
	}

	/**
	 * Sets the text shown to the user when a report was sent.
	 *
	 * @param message the text
	 */
	public static synchronized void setMessageResource(String message)
	{
		messageResource = message;
	}

	/**
	 * Sets a field that every report carries.
	 *
	 * @param name the field name
	 * @param value the value
	 */
	public static synchronized void setField(String name, String value)
	{
		fields.put(name, value);
	}

	/**
	 * Sets the program's name and the versions of its components.
	 *
	 * @param name the program's name
	 * @param componentVersions component name to version
	 */
	public static synchronized void setApplication(String name, Map<String, String> componentVersions)
	{
		appName = name;
		versions = new LinkedHashMap<String, String>(componentVersions);
	}

	/**
	 * Sets the static method (Object, String, String) ExTRA logs its messages with.
	 *
	 * @param m the method
	 */
	public static synchronized void setMessageHandler(Method m)
	{
		messageHandler = m;
	}

	/**
	 * Sets the static method (Object, String, String) ExTRA logs its errors with.
	 *
	 * @param m the method
	 */
	public static synchronized void setErrorHandler(Method m)
	{
		errorHandler = m;
	}

	/**
	 * Records an exception and posts a report of it.
	 *
	 * @param where where the exception was caught
	 * @param ex the exception
	 * @param msg a message about it, or null
	 * @param extra further fields, or null
	 */
	public static void postException(String where, Throwable ex, String msg, Map extra)
	{
		final Map<String, String> report = new LinkedHashMap<String, String>();
		final URL url;

		synchronized (ExTRA.class)
		{
			report.put("application", appName);
			report.put("id", saved.getProperty("id"));

			for (Iterator i = versions.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry e = (Map.Entry) i.next();
				report.put("version." + e.getKey(), String.valueOf(e.getValue()));
			}

			report.putAll(fields);
			report.put("java.version", System.getProperty("java.version"));
			report.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version")
				+ " " + System.getProperty("os.arch"));
			report.put("where", where);
			report.put("message", msg);

			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			report.put("exception", trace.toString());

			if (extra != null)
			{
				for (Iterator i = extra.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry e = (Map.Entry) i.next();
					report.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}

			url = reportURL;
		}

		if (url == null)
		{
			return;
		}

		Thread t = new Thread("ExTRA Reporter")
		{
			public void run()
			{
				try
				{
					send(url, report);
					reportSent();
				}
				catch (IOException e)
				{
					error("postException", "Report not sent to " + url + ": " + e);
				}
			}
		};

		t.setDaemon(true);
		t.start();
	}

	/**
	 * Posts a report as an HTML form.
	 */
	private static void send(URL url, Map<String, String> report) throws IOException
	{
		StringBuilder body = new StringBuilder();

		for (Map.Entry<String, String> e : report.entrySet())
		{
			if (e.getValue() == null)
			{
				continue;
			}

			if (body.length() > 0)
			{
				body.append('&');
			}

			body.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			body.append('=');
			body.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}

		byte[] data = body.toString().getBytes("UTF-8");
		URLConnection con = url.openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		OutputStream out = con.getOutputStream();

		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}

		if (con instanceof HttpURLConnection)
		{
			int code = ((HttpURLConnection) con).getResponseCode();

			if (code / 100 != 2)
			{
				throw new IOException("HTTP " + code);
			}
		}

		InputStream in = con.getInputStream();

		try
		{
			while (in.read() != -1)
			{
			}
		}
		finally
		{
			in.close();
		}

		message("send", "Report sent to " + url);
	}

	/**
	 * Counts the report and tells the user.
	 */
	private static void reportSent()
	{
		final String text;
		final Icon i;
		final Frame parent;

		synchronized (ExTRA.class)
		{
			int n = Integer.parseInt(saved.getProperty("reports", "0")) + 1;
			saved.setProperty("reports", Integer.toString(n));
			save();

			if (messageResource == null || noticeShowing)
			{
				return;
			}

			noticeShowing = true;
			text = messageResource;
			i = icon;
			parent = owner;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					JOptionPane.showMessageDialog(parent, text, appName,
						JOptionPane.INFORMATION_MESSAGE, i);
				}
				finally
				{
					synchronized (ExTRA.class)
					{
						noticeShowing = false;
					}
				}
			}
		});
	}

	private static synchronized void save()
	{
		if (saveFile == null)
		{
			return;
		}

		try
		{
			OutputStream out = new FileOutputStream(saveFile);

			try
			{
				saved.store(out, "ExTRA");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			error("save", ex.toString());
		}
	}

	private static void message(String method, String text)
	{
		log(messageHandler, method, text);
	}

	private static void error(String method, String text)
	{
		if (!log(errorHandler, method, text))
		{
			System.err.println("ExTRA." + method + ": " + text);
		}
	}

	private static boolean log(Method handler, String method, String text)
	{
		if (handler == null)
		{
			return false;
		}

		try
		{
			handler.invoke(null, new Object[] { ExTRA.class, method, text });
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
