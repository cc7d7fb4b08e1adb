package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Iterator;

/**
 * This is a transient element that is used for converting whiteboard
 * documents to the valid data structures.  It is never used to hold
 * data or exist in the real whiteboard structure.
 *
 */
public class WhiteboardModel extends ScreenModel implements Cloneable
{
	/**
	 * Construct an empty whiteboard model.
	 * @param context
	 */
	public WhiteboardModel(WhiteboardContext context)
	{
		super(context, "Whiteboard Root");
		setName("Whiteboard");
		// The root model is visible to everyone.
		visibleACL.addAcceptEntry(ACLTerm.ALL_ENTRY);
	}
	
	/**
	 * Create a whiteboardModel from an element.  This also removes the
	 * media cache element from the transient model as well, which is not
	 * parsed within the elementToObject.
	 * 
	 * @param context
	 * @param element
	 * @param updater
	 */
	public WhiteboardModel(WhiteboardContext context, WBElement element,
		ProgressUpdate updater)
  {
		this(context);

		try
		{
			// The media cache is loaded first and then removed, so the child loop in
			// elementToObject never processes it as a node.
			WBElement mediaElement = 
				(WBElement)element.getChild("_MediaCache");
			if(mediaElement != null)
			{
				context.getMediaCache().elementToMediaCache(mediaElement, updater);
				element.removeChild("_MediaCache");
			}
			elementToObject(element, updater);
  	}
  	catch(Exception e)
  	{
  		LogSupport.exception(this, "WhiteboardModel", e, true);
  	}
  	finally
  	{
  		// Runs whether or not parsing succeeded, and drops cached media that nothing references.
  		context.getMediaCache().pruneUnreferenced();
  	}
  }
	
  /** 
   * This constructor attempts to stream, which is disabled, so that
   * the root document will not be constructed from one of these.
   *
   * @param context
   * @param istr
   */
	public WhiteboardModel(WhiteboardContext context, DataInputStream istr)
	{
  	this(context);
  	try
		{
  		// streamToObject always throws. The exception is logged and the model is left empty.
  		streamToObject(istr);
		}
  	catch(Exception e)
  	{
  		LogSupport.exception(this, "WhiteboardModel", e, true);
  	}
	}

  /**
   * All stream and XML output paths throw, so this model exists only while converting a document.
   */
  public RegisteredTemplate streamToObject(DataInputStream istr)
    throws Exception
  {
    throw new Exception("WhiteboardModel should not be streamed out.");
  }

  public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
  	throws Exception
	{
  	super.elementToObject(element, progress);
  	
		/* Now process all of the child elements of this parent.
		 */
		Iterator iter = element.getChildren().iterator();
  	// Each child is processed independently, so one bad child does not stop the rest.
  	// MediaFullException is dropped without logging.
  	while(iter.hasNext())
  	{
  		WBElement nextEl = (WBElement)iter.next();
  		try
  		{
  			processElement(nextEl, this, progress);
  		}
			catch(Exception e)
			{
				/* One reason for an exception here is that we have a
				 * full media cache an no idea about it.
				 */
				if (!(e instanceof MediaFullException))
					LogSupport.exception(this, "elementToObject", e, true);
			}  		
  	}
		
		return this;
	}
  
  public String streamToString(DataInputStream istr)
  {
    throw new RuntimeException("WhiteboardModel should not be streamed in.");
  }

  public void objectToStream(DataOutputStream ostr)
    throws Exception
  {
    throw new Exception("WhiteboardModel should not be streamed in.");
  }
  
  public WBElement objectToElement(WBElement parent)
  	throws Exception
  {
		throw new Exception("WhiteboardModel should not be sent to JDOM.");
  }

  /* This method recursively creates TreeNodes for child nodes and assigns
   * the given node as the parent.
   */
  private WBNode processElement(WBElement element, WBNode node, 
  	ProgressUpdate progress)
   	throws Exception
	{
  	if (progress != null)
  		progress.setValue(element.getInstanceCount());
  	
    // The element name is lower-cased before lookup, so tag case does not affect which template is
    // used.
    RegisteredTemplate newNode = context.getTemplateRegistry().
    	templateFactory(element.getName().toLowerCase(), element, progress);
    
    /* If the WhiteboardModel has a WhiteboardModel child, then this document
     * is invalid and will cause serious problems.
     */
    if(newNode instanceof WhiteboardModel)
    	throw new Exception("Whiteboard element cannot be recursive."); 
    // A null result is allowed. Its children are still created, but with a null parent they are
    // not attached anywhere.
    if(newNode != null && !(newNode instanceof WBNode))
    	throw new RuntimeException("WhiteboardModel.processElement: " + 
    		"new Element is not a WBNode: " + newNode); 
    
    /* Add the new object to whatever parent this module was passed.
     */
    if(node != null && newNode != null)
      node.add((WBNode)newNode);
    
		/* Now process all of the child elements of this parent.
		 * We need to do this because we have a real model and
		 * we are going to keep the child objects as children of 
		 * parent objects.
		 */
		WBElement[] elements = new WBElement[element.getChildren().size()];
		// The children are copied to an array before recursing, so the recursion walks a fixed
		// snapshot.
		elements = (WBElement[])element.getChildren().toArray(elements);
  	for(int i = 0; i < elements.length; i++)
  	    processElement(elements[i], (WBNode)newNode, progress);
		
		return (WBNode)newNode;
	}
}
