package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JVM-dependent thread dumper.  The dump output
 * is normally sent to the default output, but you can
 * choose any character output stream you like.
 */
public class ThreadDump {

	/**
	 * Indicate whether thread dumping is available.
	 */
	public static boolean isAvailable() {
		// Currently available in all JREs
		return true;
	}
	
	/**
	 * Print a dump of all the threads to the default output.
	 */
	public static void print() {
		// This Printer has neither a stream nor a writer, so each line goes to the log.
		printDump(new Printer(), null);
	}
	
	/**
	 * Print a dump of those threads started from or under
	 * the given group to the default output.
	 * @param group The ThreadGroup for which to print threads.
	 */
	public static void print(ThreadGroup group) {
		printDump(new Printer(), new GroupFilter(group));
	}
	
	/**
	 * Print a dump of those threads passed by the given filter.
	 * @param filter   The filter to use, or <code>null</code>. 
	 */
	public static void print(ThreadDumpFilter filter) {
		printDump(new Printer(), filter);
	}
	
	/**
	 * Print the stack frames of of the given thread to the default output.
	 * @param t        The thread to dump.
	 */
	public static void print(Thread t) {
		printThread(new Printer(), t);
	}
	
	/**
	 * Print a dump of all the threads to the given output stream.
	 * @param stream   A stream to print all threads to.
	 */
	public static void print(PrintStream stream) {
		printDump(new Printer(stream), null);
	}
	
	/**
	 * Print a dump of those threads started from or under
	 * the given group to a given output stream.
	 * @param stream   A stream to print all threads to.
	 * @param group    The ThreadGroup for which to print threads.
	 */
	public static void print(PrintStream stream, ThreadGroup group) {
		printDump(new Printer(stream), new GroupFilter(group));
	}
	
	/**
	 * Print a dump of those threads passed by the given filter to
	 * a given output stream.
	 * @param stream   The stream to print all threads to.
	 * @param filter   The filter to use, or <code>null</code>. 
	 */
	public static void print(PrintStream stream, ThreadDumpFilter filter) {
		printDump(new Printer(stream), filter);
	}
	
	/**
	 * Print the stack frames of of the given thread to a given output stream.
	 * @param stream   The stream to print the thread's stack to.
	 * @param t        The thread to dump.
	 */
	public static void print(PrintStream stream, Thread t) {
		printThread(new Printer(stream), t);
	}
	
	/**
	 * Print a dump of all the threads to the given writer.
	 * @param wrt      A writer to print the threads to.
	 */
	public static void print(PrintWriter wrt) {
		printDump(new Printer(wrt), null);
	}
	
	/**
	 * Print a dump of those threads started from or under
	 * the given group to a given writer.
	 * @param wrt      A writer to print the threads to.
	 * @param group    The ThreadGroup for which to print threads.
	 */
	public static void print(PrintWriter wrt, ThreadGroup group) {
		printDump(new Printer(wrt), new GroupFilter(group));
	}
	
	/**
	 * Print a dump of those threads passed by the given filter to
	 * a given writer.
	 * @param wrt      The writer to print all threads to.
	 * @param filter   The filter to use, or <code>null</code>. 
	 */
	public static void print(PrintWriter wrt, ThreadDumpFilter filter) {
		printDump(new Printer(wrt), filter);
	}
	
	/**
	 * Print the stack frames of of the given thread to a given writer.
	 * @param wrt      The writer to print the thread's stack to.
	 * @param t        The thread to dump.
	 */
	public static void print(PrintWriter wrt, Thread t) {
		printThread(new Printer(wrt), t);
	}
	
	/**
	 * Print a dump of all the threads to the given file.
	 * @param f        A file to print all threads to.
	 */
	public static void print(File f) throws IOException {
		// FileWriter truncates an existing file. PrintWriter records write errors instead of
		// throwing, so only opening the file can throw IOException.
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		print(pw);
		pw.close();
	}
	
	/**
	 * Print a dump of those threads started from or under
	 * the given group to a given file.
	 * @param f        A file to print all threads to.
	 * @param group    The ThreadGroup for which to print threads.
	 */
	public static void print(File f, ThreadGroup group) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		print(pw, group);
		pw.close();
	}
	
	/**
	 * Print a dump of those threads passed by the given filter to a given file
	 * @param f        The file to print all threads to.
	 * @param filter   The filter to use, or <code>null</code>. 
	 */
	public static void print(File f, ThreadDumpFilter filter) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		print(pw, filter);
		pw.close();
	}
	
	/**
	 * Print the stack frames of of the given thread to a given file.
	 * @param f        A file to print the thread's stack to.
	 * @param t        The thread to dump.
	 */
	public static void print(File f, Thread t) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		print(pw, t);
		pw.close();
	}
	
	private static void printDump(Printer p, ThreadDumpFilter filter) {
		Map					map;
		Iterator			i;
		Thread 				t;
		Object[]			frames;
	
		// One snapshot of all stacks is taken up front, so every thread is shown as of the same
		// moment.
		map = getDump();
		// A filter's toString is appended to the header, for example "----- Thread Dump Deadlocked
		// threads: [12]".
		p.println("----- Thread Dump"+(filter == null ? "" : " "+filter));
		for (i = map.keySet().iterator(); i.hasNext();) {
			t = (Thread) i.next();
			frames = (Object[]) map.get(t);
			// A null filter includes every thread.
			if (filter != null && !filter.include(t)) {
				continue; // Filter it out
			}
			printThread(p, t, frames);
		}
		p.println("----- End Thread Dump");
	}
	
	private static void printThread(Printer p, Thread t) {
		Object[] frames = getFrames(t);
		printThread(p, t, frames);
	}
	
	/**
	 * Frames are typed as Object so both sources print through toString. A null thread info prints
	 * as "null".
	 */
	private static void printThread(Printer p, Thread t, Object[] dump) {
		// Print the thread
		p.println(t.toString()+"  "+ThreadUtils.getThreadInfo(t));
		// Print the frames
		for (int frm = 0; frm < dump.length; frm++) {
			p.println("    "+dump[frm]);
		}
	}
	
	/**
	 * On any failure an empty map is returned, so the dump shows only its header and footer lines.
	 */
	private static Map getDump() {
		try {
			return Thread.getAllStackTraces();
		} catch (Throwable t) {
			return new HashMap();
		}
	}
	
	/**
	 * On any failure the thread line is printed with no frames below it.
	 */
	private static Object [] getFrames(Thread t) {
		try {
			return t.getStackTrace();
		} catch (Throwable _ignored) {
		}
		return new Object[0];
	}
	
	static class Printer {
		private PrintWriter pw = null;
		private PrintStream ps = null;
		
		public Printer(PrintWriter pw) {
			this.pw = pw;
		}
		
		public Printer(PrintStream ps) {
			this.ps = ps;
		}
		
		public Printer() {
			
		}
		
		/**
		 * Print a line to the stream, the writer or, if neither is set, the log.
		 * @param s         The string to print.
		 */
		public void println(String s) {
			// The stream takes precedence over the writer. Each constructor sets at most one of
			// them.
			if (ps != null) {
				ps.println(s);
			} else if (pw != null) {
				pw.println(s);
			} else {
				LogSupport.message(s);
			}
		}
	}
	
	//
	// Nested classes
	//
	
	static class GroupFilter implements ThreadDumpFilter {
		ThreadGroup group = null;
		
		GroupFilter(ThreadGroup group) {
			this.group = group;
		}
		
		/**
		 * Determine if a thread is to be included
		 * @return true to include the thread, false to exclude it
		 */
		public boolean include(Thread t) {
			// parentOf is true for the group itself and any ancestor, so threads in the group or
			// in any subgroup pass.
			return (group.parentOf(t.getThreadGroup()));
		}
		
		/**
		 * Give a short descriptive string of the object.  This string will be
		 * included in a thread dump.
		 * @return a short description of the object 
		 */
		public String toString() {
			return (group == null ? getClass().getName()+"#"+hashCode() : group.toString());
		}
	}
	
	/**
	 * Used to filter out unwanted threads from a thread dump.
	 */
	public static interface ThreadDumpFilter {
		/**
		 * Determine if a thread is to be included
		 * @return true to include the thread, false to exclude it
		 */
		boolean include(Thread t);
	}
	
	/**
	 * The constructor is private because the class is used only through its static methods.
	 */
	private ThreadDump() {
	}
}
