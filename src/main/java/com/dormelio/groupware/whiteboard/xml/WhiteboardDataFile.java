package com.dormelio.groupware.whiteboard.xml;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.util.log.LogSupport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes whiteboard documents (.wbd, and .wbp, the same content
 * protected): XML with the root "Whiteboard" whose children are screens,
 * each node an element named by its template. Reading first parses the
 * document ({@link #readDataStream}) and then converts it into a model
 * ({@link #processJDOM}).
 */
public class WhiteboardDataFile
{
	/** The name of the document's root element. */
	public static final String ROOT_NAME = "Whiteboard";

	private final WhiteboardContext context;
	private Document document = null;
	private int maxInstances = 0;
	private volatile boolean canceled = false;

	public WhiteboardDataFile(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Parses a document. Each element is numbered in document order.
	 * @param in the document's bytes
	 * @return true if a document was read
	 */
	public boolean readDataStream(InputStream in) throws JDOMException, IOException
	{
		canceled = false;
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		builder.setFactory(new org.jdom.DefaultJDOMFactory()
		{
			private int count = 0;

			public Element element(String name)
			{
				WBElement element = new WBElement(name);
				element.setInstanceCount(++count);
				maxInstances = count;
				return element;
			}

			public Element element(String name, org.jdom.Namespace namespace)
			{
				return element(name);
			}

			public Element element(String name, String uri)
			{
				return element(name);
			}

			public Element element(String name, String prefix, String uri)
			{
				return element(name);
			}
		});
		maxInstances = 0;
		document = builder.build(in);
		return document != null && document.getRootElement() instanceof WBElement;
	}

	/**
	 * @return the count of elements of the document read
	 */
	public int getMaxInstances()
	{
		return maxInstances;
	}

	public Document getDocument()
	{
		return document;
	}

	/**
	 * Converts a parsed document into a model.
	 * @param file the file holding the parsed document
	 * @param context the context the model is for
	 * @param progress progress receiver, or null
	 * @return the model, or null if the file holds no whiteboard document
	 */
	public WhiteboardModel processJDOM(WhiteboardDataFile file, WhiteboardContext context,
		ProgressUpdate progress)
	{
		if (file.document == null)
			return null;
		WBElement root = (WBElement)file.document.getRootElement();
		if (!ROOT_NAME.equalsIgnoreCase(root.getName()))
		{
			LogSupport.error(this, "processJDOM", "Not a whiteboard document: " + root.getName());
			return null;
		}
		WhiteboardModel model = new WhiteboardModel(context, root, progress);
		file.document = null;
		return model;
	}

	/**
	 * Writes screens to a file. A whiteboard model given among the screens
	 * stands for its screens.
	 * @param file the file
	 * @param screens the screens
	 * @param progress progress receiver, or null
	 */
	public void writeData(File file, ScreenModel[] screens, ProgressUpdate progress)
		throws Exception
	{
		if (progress != null)
			progress.setFilename(file.getName());
		File temp = new File(file.getPath() + ".part");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		boolean written = false;
		try
		{
			written = writeData(out, screens, progress);
		}
		finally
		{
			out.close();
			if (written)
			{
				if (file.exists() && !file.delete())
					throw new IOException("Cannot replace " + file);
				if (!temp.renameTo(file))
					throw new IOException("Cannot write " + file);
			}
			else
				temp.delete();
		}
	}

	/**
	 * Writes screens as a document to a stream.
	 * @return false if the operation was canceled
	 */
	public boolean writeData(OutputStream out, ScreenModel[] screens, ProgressUpdate progress)
		throws Exception
	{
		canceled = false;
		WBElement root = new WBElement(ROOT_NAME);
		if (progress != null)
			progress.setMaximum(countNodes(screens));
		for (int i = 0; i < screens.length && !canceled; i++)
		{
			if (screens[i] instanceof WhiteboardModel)
			{
				for (Iterator iter = screens[i].iterateScreens(); iter.hasNext() && !canceled; )
					((ScreenModel)iter.next()).objectToElement(root, progress);
			}
			else if (screens[i] != null)
				screens[i].objectToElement(root, progress);
		}
		if (canceled)
			return false;
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		outputter.output(new Document(root), out);
		out.flush();
		return true;
	}

	private static int countNodes(ScreenModel[] screens)
	{
		int count = 0;
		for (int i = 0; i < screens.length; i++)
			if (screens[i] != null)
				count += countNodes(screens[i]);
		return count;
	}

	/**
	 * @return the count of the node and of the tools and screens below it,
	 * each of which writing advances the progress by one
	 */
	private static int countNodes(WBNode node)
	{
		int count = 1;
		for (Iterator iter = node.iterateTools(); iter.hasNext(); )
			count += countNodes((WBNode)iter.next());
		for (Iterator iter = node.iterateScreens(); iter.hasNext(); )
			count += countNodes((WBNode)iter.next());
		return count;
	}

	/**
	 * Stops a write in progress; the file is left as it was.
	 */
	public void cancel()
	{
		canceled = true;
	}

	/**
	 * Ends the operation in progress.
	 */
	public void endOperation()
	{
		cancel();
	}
}
