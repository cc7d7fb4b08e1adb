/*
 * Every method hands its arguments unchanged to the Debug method of the same name and signature,
 * adding no filtering or formatting of its own. INSTANCE offers three of those calls through the
 * Logger interface, for code that takes a logger object instead of calling static methods.
 */
package com.dormelio.util.log;

import com.dormelio.util.Debug;

/**
 * Static logging front end on {@link Debug}: log lines, debugging messages,
 * application errors and exceptions, each also in a "proxy" form that names
 * the thread group and thread it is logged for. Exceptions reach Debug's
 * exception listeners and error reporting as Debug's own do.
 */
public final class LogSupport
{
	/**
	 * One stateless logger shared by all callers; setShowThreadMask through it changes Debug's
	 * setting for the whole program.
	 */
	private static final Logger INSTANCE = new Logger() {
		public void message(Object src, String method, String msg)
		{
			Debug.message(src, method, msg);
		}

		public void exception(Object src, String method, Throwable ex, boolean trace)
		{
			Debug.exception(src, method, ex, trace);
		}

		public void setShowThreadMask(byte show)
		{
			Debug.setShowThreadMask(show);
		}
	};

	/**
	 * Not instantiable; all use is through the static methods.
	 */
	private LogSupport()
	{
	}

	/**
	 * @return the logger that writes through Debug.
	 */
	public static Logger getInstance()
	{
		// The same object on every call.
		return INSTANCE;
	}

	/**
	 * The log, message and error families differ only in the Debug method they reach.
	 */
	public static void log(String msg)
	{
		Debug.log(msg);
	}

	public static void log(Object src, String method, String msg)
	{
		Debug.log(src, method, msg);
	}

	public static void proxyLog(String forGrp, String forThread, String msg)
	{
		Debug.proxyLog(forGrp, forThread, msg);
	}

	/**
	 * The proxy forms pass the thread group and thread names first, ahead of the same arguments as
	 * the plain forms.
	 */
	public static void proxyLog(String forGrp, String forThread, Object src, String method, String msg)
	{
		Debug.proxyLog(forGrp, forThread, src, method, msg);
	}

	public static void message(String msg)
	{
		Debug.message(msg);
	}

	public static void message(Object src, String method, String msg)
	{
		Debug.message(src, method, msg);
	}

	public static void proxyMessage(String forGrp, String forThread, String msg)
	{
		Debug.proxyMessage(forGrp, forThread, msg);
	}

	public static void proxyMessage(String forGrp, String forThread, Object src, String method, String msg)
	{
		Debug.proxyMessage(forGrp, forThread, src, method, msg);
	}

	public static void error(String msg)
	{
		Debug.error(msg);
	}

	public static void error(Object src, String method, String msg)
	{
		Debug.error(src, method, msg);
	}

	public static void proxyError(String forGrp, String forThread, String msg)
	{
		Debug.proxyError(forGrp, forThread, msg);
	}

	public static void proxyError(String forGrp, String forThread, Object src, String method, String msg)
	{
		Debug.proxyError(forGrp, forThread, src, method, msg);
	}

	public static void exception(Object src, String method, Throwable ex, boolean trace)
	{
		Debug.exception(src, method, ex, trace);
	}

	/**
	 * The extra msg goes to Debug along with the exception.
	 */
	public static void exception(Object src, String method, Throwable ex, boolean trace, String msg)
	{
		Debug.exception(src, method, ex, trace, msg);
	}

	public static void proxyException(String forGrp, String forThread, Object src, String method,
			Throwable ex, boolean trace)
	{
		Debug.proxyException(forGrp, forThread, src, method, ex, trace);
	}

	public static void proxyException(String forGrp, String forThread, Object src, String method,
			Throwable ex, boolean trace, String msg)
	{
		// Takes both the thread names and the extra message, passed through in the same order.
		Debug.proxyException(forGrp, forThread, src, method, ex, trace, msg);
	}
}
