/*
 * Holds an agenda as a tree of top-level attached files and nodes, where topics nest nodes and
 * actions nest sub-actions, with every item registered by integer ID in one map. Adds and removes
 * route through addItemNotify and removeItemNotify, which keep IDs unique, fire numbered events to
 * AgendaListeners and flag the agenda modified. It persists as a ZIP archive of a pretty-printed
 * XML definition plus a Files folder; load parses the definition, then extracts attachments to a
 * temporary directory, and save builds a new archive and swaps it in. Navigation walks the tree in
 * outline order, and one NodeTimer at a time counts down a node's duration.
 */
package com.dormelio.groupware.agenda;

import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.ShortList;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.event.EventListenerList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Agenda extends AgendaObject
{
	/**
	 * Written into the root element's version attribute; a loaded definition replaces it with
	 * whatever version it parses.
	 */
	public static final float CURRENT_VERSION = 1.0f;
	public static final String FILENAME_EXTENSION = ".elpx";
	public static final String FILENAME_EXTENSION_V1 = ".elp";
	public static final String DEFINITION_EXTENSION = ".ead";
	/**
	 * Name of the archive entry holding the XML definition; readDefinitionFromFile fails when the
	 * archive lacks it.
	 */
	public static final String DEFINITION_NAME = "Agenda" + DEFINITION_EXTENSION;
	/**
	 * Serves both as the archive folder and as the cache subfolder for attachments; entries are
	 * stored as Files/ followed by the file's bare name.
	 */
	public static final String FILES_DIRECTORY_NAME = "Files";
	public static final String INFORMATION_NAME = "Info.txt";

	/**
	 * Label styles accepted by setLabelType; definitionToDocument and documentToDefinition map
	 * each one to a fixed attribute word.
	 */
	public static final int LABEL_NONE = 0;
	public static final int LABEL_LEADER = 1;
	public static final int LABEL_BULLET = 2;
	public static final int LABEL_NUMBER = 3;
	public static final int LABEL_LEGAL = 4;
	public static final int LABEL_LETTER_LOWERCASE = 5;
	public static final int LABEL_LETTER_UPPERCASE = 6;

	/**
	 * Property name of the PropertyChangeEvent fired by setModified.
	 */
	public static final String MODIFIED_PROPERTY = "modified";

	public static final String ID_ATTR = "id";
	public static final String FILE_NAME = "filename";

	public static final String DOC_TYPE_SYSTEM = "http://www.agenda-vendor.example/plan.dtd";

	public static final String ROOT_ELEMENT = "agenda";
	public static final String ROOT_AUTO_TIME_TRACKING_ATTR = "autotimetracking";
	public static final String ROOT_LABEL_TYPE_ATTR = "labeltype";
	public static final String ROOT_SHOW_ICONS_ATTR = "showicons";
	public static final String ROOT_VERSION_ATTR = "version";
	public static final String ROOT_CURRENT_NODE_ATTR = "currentitem";

	/**
	 * Defaults shared by writer and reader: an attribute equal to its default is omitted on save,
	 * and a missing attribute falls back to the same value on load.
	 */
	public static final boolean ROOT_AUTO_TIME_TRACKING_DEFAULT = false;
	public static final int ROOT_LABEL_TYPE_DEFAULT = LABEL_NONE;
	public static final boolean ROOT_SHOW_ICONS_DEFAULT = true;

	public static final String FILE_ELEMENT = "file";
	public static final String FILE_AUTO_LOAD_ATTR = "autoload";
	public static final String FILE_COMMAND_ATTR = "command";
	public static final String FILE_NAME_ATTR = "name";
	public static final String FILE_PATH_ATTR = "path";
	public static final String FILE_SIZE_ATTR = "size";
	public static final String FILE_PARAMETER_ATTR = "parameter";
	public static final String FILE_PARAMETERS_ATTR = "parameters";

	public static final String NODE_COVERED_ATTR = "covered";
	public static final boolean NODE_COVERED_DEFAULT = false;
	public static final String NODE_DURATION_ATTR = "duration";
	public static final int NODE_DURATION_DEFAULT = 0;

	public static final boolean FILE_AUTO_LOAD_DEFAULT = true;
	/**
	 * With null defaults, any non-null command, path or parameter string differs from its default
	 * and is therefore always written.
	 */
	public static final String FILE_COMMAND_DEFAULT = null;
	public static final String FILE_PATH_DEFAULT = null;
	public static final String FILE_PARAMETERS_DEFAULT = null;

	public static final String TOPIC_ELEMENT = "topic";
	public static final String TOPIC_NAME_ATTR = "name";
	public static final String TOPIC_NOTE_ATTR = "note";

	public static final String TOPIC_NOTE_DEFAULT = null;

	public static final String TEXT_ELEMENT = "text";
	public static final String TEXT_TEXT_ATTR = "text";

	public static final String ACTION_ELEMENT = "action";
	public static final String ACTION_COMMAND_ATTR = "command";
	public static final String ACTION_DESCRIPTION_ATTR = "description";
	public static final String ACTION_NOTE_ATTR = "note";
	public static final String ACTION_PARAMETER_ATTR = "parameter";
	public static final String ACTION_PARAMETERS_ATTR = "parameters";

	public static final String ACTION_COMMAND_DEFAULT = null;
	public static final String ACTION_NOTE_DEFAULT = null;
	public static final String ACTION_PARAMETERS_DEFAULT = null;

	private String name;
	/**
	 * Archive on disk; null or a path that does not exist means the agenda has not been saved
	 * there (isNew).
	 */
	private File file;
	/**
	 * Temporary directory made by load to hold extracted attachments; unload deletes it.
	 */
	private File cache;

	private float version = CURRENT_VERSION;
	private boolean timeTrackingAutomatic = ROOT_AUTO_TIME_TRACKING_DEFAULT;
	private int labelType = ROOT_LABEL_TYPE_DEFAULT;
	private boolean showingIcons = ROOT_SHOW_ICONS_DEFAULT;

	private ArrayList files = new ArrayList();
		/* All agenda files */
	private ArrayList nodes = new ArrayList();
		/* Top-level nodes */
	private TreeMap itemMap = new TreeMap();
	/**
	 * itemMap above maps each Integer ID to its item across the whole tree, and its sorted keys
	 * let the loader find the largest ID. This counter is the next ID handed to an item with no ID
	 * or a clashing one; after a load it sits one above the largest ID read, and unload resets it
	 * to 1.
	 */
	private int nextItemID = 1;

	/**
	 * Set by load and cleared by unload; a load call while it is set does nothing.
	 */
	private boolean loaded = false;
	private boolean modified = false;
	private EventListenerList listenerList = new EventListenerList();

	private short editor = -32767;
	/**
	 * Viewer IDs boxed through ShortList.get; duplicates are allowed, so each removeViewer call
	 * takes away one occurrence.
	 */
	private ArrayList viewers = new ArrayList();
	private AgendaNode currentNode = null;

	/**
	 * Definition built by writeDefinition and reused until setModified(true) clears it.
	 */
	private Document cachedDocument;
	/**
	 * The single active countdown; startTimer replaces it and cancelTimer sets it back to null.
	 */
	private NodeTimer timer;

	private ArrayList transfers = new ArrayList();

	//~ Constructors ---------------------------------------------------------------------

	public Agenda( String name )
	{
		this( name, null );
	}

	public Agenda( String name, File file )
	{
		this.name = name;
		this.file = file;
	}

	//~ Methods --------------------------------------------------------------------------

	public void setName( String name )
	{
		this.name = name;

		// Event 2 reaches agendaPropertyChanged with property FILE_NAME; renaming alone does not
		// mark the agenda modified.
		fireAgendaEvent( 2, null, FILE_NAME, -1, null );
	}

	public String getName()
	{
		return name;
	}

	public void setFile( File file )
	{
		this.file = file;

		// The display name becomes the first element AgendaUtils.parseFileName returns for the new
		// file, and setName then fires the property event.
		setName( AgendaUtils.parseFileName( file )[ 0 ] );
	}

	public File getFile()
	{
		return file;
	}

	public float getVersion()
	{
		return version;
	}

	public void setTimeTrackingAutomatic( boolean timeTrackingAutomatic )
	{
		// Guarded so a call with the current value fires no event and leaves the modified flag
		// alone; the loader goes through these setters and relies on setModified(false) afterwards
		// to undo the flag they raise.
		if (this.timeTrackingAutomatic != timeTrackingAutomatic) {
			this.timeTrackingAutomatic = timeTrackingAutomatic;

			fireAgendaEvent(2, null, ROOT_AUTO_TIME_TRACKING_ATTR, -1, null);

			setModified( true );
		}
	}

	public boolean isTimeTrackingAutomatic()
	{
		return timeTrackingAutomatic;
	}

	public void setLabelType( int labelType )
	{
		// Only the seven LABEL_ constants are accepted; any other value, such as 7, leaves the
		// type unchanged without an error.
		switch (labelType) {
			case LABEL_NONE:
			case LABEL_LEADER:
			case LABEL_BULLET:
			case LABEL_NUMBER:
			case LABEL_LEGAL:
			case LABEL_LETTER_LOWERCASE:
			case LABEL_LETTER_UPPERCASE:
				if (this.labelType != labelType) {
					this.labelType = labelType;

					fireAgendaEvent(2, null, ROOT_LABEL_TYPE_ATTR, -1, null);

					setModified( true );
				}

				break;
		}
	}

	public int getLabelType()
	{
		return labelType;
	}

	public void setShowingIcons( boolean showingIcons )
	{
		if (this.showingIcons != showingIcons) {
			this.showingIcons = showingIcons;

			fireAgendaEvent(2, null, ROOT_SHOW_ICONS_ATTR, -1, null);

			setModified( true );
		}
	}

	public boolean isShowingIcons()
	{
		return showingIcons;
	}

	public void setEditor( short editor )
	{
		// Editor changes fire event 1 (editorChanged) but never mark the agenda modified.
		if (this.editor != editor) {
			this.editor = editor;

			fireAgendaEvent( 1, null, null, -1, null );
		}
	}

	public short getEditor()
	{
		return editor;
	}

	public void addViewer( short viewer )
	{
		// Equality of the value ShortList.get returns decides both removal and membership below.
		viewers.add( ShortList.get( viewer ) );
	}

	public void removeViewer( short viewer )
	{
		viewers.remove( ShortList.get( viewer ) );
	}

	public int getViewerCount()
	{
		return viewers.size();
	}

	public boolean isViewer( short viewer )
	{
		return viewers.contains( ShortList.get( viewer ) );
	}

	public void setCurrentNode( AgendaNode currentNode )
	{
		// Accepts null or an item registered in itemMap, so a node from another agenda or one
		// already removed is ignored; it fires event 2 but does not mark the agenda modified.
		if ((currentNode == null || containsItem( currentNode )) && this.currentNode != currentNode) {
			this.currentNode = currentNode;

			fireAgendaEvent( 2, null, ROOT_CURRENT_NODE_ATTR, -1, null );
		}
	}

	public AgendaNode getCurrentNode()
	{
		return currentNode;
	}

	public boolean isCurrentNode( AgendaNode node )
	{
		// A null argument is never current, even while no node is current.
		return node != null && node == currentNode;
	}

	public AgendaFile getFileBefore( AgendaFile file )
	{
		int index = getFileIndex( file );

		// Index -1 means the file is not in this agenda; both that and the first position yield
		// null.
		if (index == -1 || index == 0) {
			return null;
		} else {
			return getFile( index - 1 );
		}
	}

	public AgendaFile getFileAfter( AgendaFile file )
	{
		int index = getFileIndex( file );

		// For a file not in the list the -1 test returns null before the last-position check is
		// reached.
		if (index == -1 || index == getFileCount() - 1) {
			return null;
		} else {
			return getFile( index + 1 );
		}
	}

	/**
	 * Finds the node preceding node in outline order: the deepest last descendant of the previous
	 * sibling, or the parent when node is first. Example: top-level [A, B] with topic A holding
	 * [A1, A2] and topic A2 holding [x]; the node before B is x, and the node before A1 is A.
	 * Actions are only descended into or used as parents when withCompoundActions is set.
	 */
	public AgendaNode getNodeBefore( AgendaNode node, boolean withCompoundActions )
	{
		AgendaNode parent = node.getParent();

		if (parent == null) {
			/* This is a top-level node */

			int index = getNodeIndex( node );

			if (index == -1) {
				/* Node not found (just in case) */

				return null;
			} else if (index == 0) {
				/* This is the first node */

				return null;
			} else {
				/* Return the last sub-node or compound action of
				   the previous top-level item */

				AgendaNode n = getNode( index - 1 );

				// Descends through last children until it reaches an empty topic, an empty action
				// or, without the flag, any action, or a text node.
				loop: for (;;) {
					if (n instanceof AgendaTopic) {
						/* Topic */

						AgendaTopic topic = (AgendaTopic) n;
						int count = topic.getNodeCount();

						if (count == 0) {
							return n;
						} else {
							n = topic.getNode( count - 1 );

							continue loop;
						}
					} else if (withCompoundActions && n instanceof AgendaAction) {
						/* Compound action */

						AgendaAction action = (AgendaAction) n;
						int count = action.getActionCount();

						if (count == 0) {
							return n;
						} else {
							n = action.getAction( count - 1 );

							continue loop;
						}
					} else {
						/* Some other item type */

						return n;
					}
				}
			}
		} else {
			/* This node has a parent */

			if (parent instanceof AgendaTopic) {
				/* AgendaTopic */

				AgendaTopic parentTopic = (AgendaTopic) parent;
				int index = parentTopic.getNodeIndex( node );

				if (index == -1) {
					/* Node not found (just in case) */

					return null;
				} else if (index == 0) {
					/* This is the first node */

					return parentTopic;
				} else {
					/* Return the last sub-node or compound action
					   of the previous node in the topic */

					AgendaNode n = parentTopic.getNode( index - 1 );

					// Same descent as for top-level nodes, starting from the previous sibling
					// inside the topic.
					loop: for (;;) {
						if (n instanceof AgendaTopic) {
							/* Topic */

							AgendaTopic topic = (AgendaTopic) n;
							int count = topic.getNodeCount();

							if (count == 0) {
								return n;
							} else {
								n = topic.getNode( count - 1 );

								continue loop;
							}
						} else if (withCompoundActions && n instanceof AgendaAction) {
							/* Compound action */

							AgendaAction action = (AgendaAction) n;
							int count = action.getActionCount();

							if (count == 0) {
								return n;
							} else {
								n = action.getAction( count - 1 );

								continue loop;
							}
						} else {
							/* Some other item type */

							return n;
						}
					}
				}
			} else if (withCompoundActions) {
				/* AgendaAction */

				if (parent instanceof AgendaAction && node instanceof AgendaAction) {
					// Without withCompoundActions a node under an action falls to the final null,
					// as does an action parent whose child is not an action.
					AgendaAction parentAction = (AgendaAction) parent;
					int index = parentAction.getActionIndex( (AgendaAction) node );

					if (index == -1) {
						/* Node not found (just in case) */

						return null;
					} else if (index == 0) {
						/* This is the first action */

						return parentAction;
					} else {
						/* Return the last sub-node of the previous
						   action */

						AgendaAction n = parentAction.getAction( index - 1 );

						// Sub-actions contain only actions, so this descent needs no type checks.
						loop: for (;;) {
							int count = n.getActionCount();

							if (count == 0) {
								return n;
							} else {
								n = n.getAction( count - 1 );

								continue loop;
							}
						}
					}
				}
			}
		}

		/* Not handled */

		return null;
	}

	public AgendaNode getPreviousNode( boolean withCompoundActions )
	{
		// Reads the field once so the check and the call see the same node.
		AgendaNode node = currentNode;

		if (node != null) {
			return getNodeBefore( node, withCompoundActions );
		} else {
			return null;
		}
	}

	/**
	 * Finds the successor in outline order: the first child when there is one, otherwise the next
	 * sibling, otherwise the next sibling of the nearest ancestor that has one. Example: top-level
	 * [T, U] with topic T holding [a, b]; after T comes a, after a comes b, after b comes U, and
	 * after U comes null.
	 */
	public AgendaNode getNodeAfter( AgendaNode node, boolean withCompoundActions )
	{
		if (node instanceof AgendaTopic && ((AgendaTopic) node).getNodeCount() != 0) {
			/* If node is an AgendaTopic, then the next node is its
			   first sub-node, if there is one */

			return ((AgendaTopic) node).getNode( 0 );
		} else if (withCompoundActions && node instanceof AgendaAction &&
			((AgendaAction) node).getActionCount() != 0) {
			/* If node is an AgendaAction, then the next node is its
			   first sub-action, if there is one */

			return ((AgendaAction) node).getAction( 0 );
		} else {
			/* Advance through nested nodes, collapsing as necessary,
			   but only up the tree */

			AgendaNode parent = node.getParent();

			if (parent == null) {
				/* This is a top-level node */

				int index = getNodeIndex( node );

				if (index == -1) {
					/* Node not found (just in case) */

					return null;
				} else if (index == getNodeCount() - 1) {
					/* This is the last node */

					return null;
				} else {
					/* Return the node after this one */

					return getNode( index + 1 );
				}
			} else {
				// A last child leaves this if/else without returning and continues into the climb
				// below.
				if (parent instanceof AgendaTopic) {
					/* This is a node within a topic */

					AgendaTopic parentTopic = (AgendaTopic) parent;
					int index = parentTopic.getNodeIndex( node );

					if (index == -1) {
						/* Node not found (just in case) */

						return null;
					} else if (index == parentTopic.getNodeCount() - 1) {
						/* This is the last node of the topic */

						/* Drop through to parent */
					} else {
						/* Return the node after this one */

						return parentTopic.getNode( index + 1 );
					}
				} else if (withCompoundActions) {
					/* This is a node within a compound action */

					if (parent instanceof AgendaAction && node instanceof AgendaAction) {
						AgendaAction parentAction = (AgendaAction) parent;
						int index = parentAction.getActionIndex( (AgendaAction) node );

						if (index == -1) {
							/* Node not found (just in case) */

							return null;
						} else if (index == parentAction.getActionCount() - 1) {
							/* This is the last action of the
							   compound action */

							/* Drop through to parent */
						} else {
							/* Return the action after this one */

							return parentAction.getAction( index + 1 );
						}
					}
				}

				/* Move up a level in the tree */

				AgendaNode n = parent;

				// Each pass checks n's position within its own parent; a top-level n either has a
				// following node or ends the walk with null. When the parent is an action and
				// withCompoundActions is false, no sibling is tried and n simply becomes the
				// parent, so the result is whatever follows the whole compound action.
				loop: for (;;) {
					parent = n.getParent();

					if (parent == null) {
						/* This is a top-level node */

						int index = getNodeIndex( n );

						if (index == -1) {
							/* Node not found (just in case) */

							return null;
						} else if (index == getNodeCount() - 1) {
							/* This is the last node */

							return null;
						} else {
							/* Return the next top-level node */

							return getNode( index + 1 );
						}
					}

					// A topic parent always decides here, either returning the next sibling or
					// climbing with continue.
					if (parent instanceof AgendaTopic) {
						/* This is a node within a topic */

						AgendaTopic parentTopic = (AgendaTopic) parent;
						int index = parentTopic.getNodeIndex( n );

						if (index == -1) {
							/* Node not found (just in case) */

							return null;
						} else if (index == parentTopic.getNodeCount() - 1) {
							/* This is the last node of the topic */

							/* Move up another level in the tree */

							n = parent;

							continue loop;
						} else {
							/* Return the node after this one */

							return parentTopic.getNode( index + 1 );
						}
					}
					if (withCompoundActions && parent instanceof AgendaAction && n instanceof AgendaAction) {
						/* This is a node within a compound action */

						AgendaAction parentAction = (AgendaAction) parent;
						int index = parentAction.getActionIndex( (AgendaAction) n );

						if (index == -1) {
							/* Node not found (just in case) */

							return null;
						} else if (index == parentAction.getActionCount() - 1) {
							/* This is the last action of the
							   compound action */

							/* Move up another level in the tree */

							n = parent;

							continue loop;
						} else {
							/* Return the action after this one */

							return parentAction.getAction( index + 1 );
						}
					}

					/* Move up another level in the tree */

					n = parent;
				}
			}
		}
	}

	public AgendaNode getNextNode( boolean withCompoundActions )
	{
		// With no current node, the next node is the first top-level node, or null on an empty
		// agenda.
		AgendaNode node = currentNode;

		if (node != null) {
			return getNodeAfter( node, withCompoundActions );
		} else if (getNodeCount() == 0) {
			return null;
		} else {
			return getNode( 0 );
		}
	}

	/**
	 * Return the sibling node before the given node, which shares the same parent
	 * node. If <code>node</code> is the initial node in its sibling set, null is
	 * returned.
	 */
	public AgendaNode getSiblingNodeBefore( AgendaNode node )
	{
		// The sibling set is the agenda's top-level list, a topic's children or an action's
		// sub-actions; index 0 and -1 both fall through to null.
		AgendaNode p = node.getParent();
		if (p == null) {
			// top-level See if it has a previous sibling.
			int index = getNodeIndex( node );
			if (index > 0) {
				return getNode( index - 1 );
			}
		} else if (p instanceof AgendaTopic) {
			AgendaTopic top = (AgendaTopic) p;
			int index = top.getNodeIndex( node );
			if (index > 0) {
				return top.getNode( index - 1 );
			}
		} else if (p instanceof AgendaAction && node instanceof AgendaAction) {
			AgendaAction act = (AgendaAction) p;
			int index = act.getActionIndex( (((AgendaAction) node)) );
			if (index > 0) {
				return act.getAction( index - 1 );
			}
		}
		return null;
	}

	/**
	 * Not implemented; always returns null.
	 */
	public AgendaNode getSiblingNodeAfter( AgendaNode node )
	{
		return null;
	}

	public void startTimer( AgendaNode node )
	{
		// Passing -1 tells the two-argument form to use the node's own duration.
		startTimer( node, -1 );
	}

	public synchronized void startTimer( AgendaNode node, int duration )
	{
		// A running timer is stopped first through stopTimer, so its listeners hear timerStopped
		// even when the new node then gets no timer.
		if (timer != null) {
			stopTimer( timer.getNode() );
		}

		if (!containsItem( node )) {
			/* The node has been removed from the agenda */

			return;
		}

		int dur = duration;

		if (dur == -1) {
			dur = node.getDuration();
		}

		// Zero or negative durations mean no countdown, so nothing is scheduled and no
		// timerStarted event is fired.
		if (dur <= 0) {
			return;
		}

		timer = new NodeTimer( node );

		// Seconds become milliseconds: a duration of 90 schedules the end 90000 ms from now.
		timer.scheduleIn( dur * 1000 );

		// Event 6 reaches timerStarted.
		fireAgendaEvent( 6, node, null, -1, null );
	}

	public boolean stopTimer( AgendaNode node )
	{
		// Event 7 (timerStopped) is fired only when a scheduled timer for this node was actually
		// cancelled.
		if (cancelTimer( node )) {
			fireAgendaEvent( 7, node, null, -1, null );

			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean cancelTimer( AgendaNode node )
	{
		// Both the node match and isScheduled must hold; otherwise the timer field is left as it
		// is and false is returned.
		if (isRunningNode( node )) {
			timer.cancel();

			timer = null;

			return true;
		} else {
			return false;
		}
	}

	public int getTimeLeft( AgendaNode node )
	{
		// Copying the field into a local means a cancelTimer on another thread, which nulls the
		// field, cannot cause a NullPointerException between the check and the call. A result of
		// -1 means this node is not being timed.
		NodeTimer t = timer;

		if (t != null && t.getNode() == node) {
			return t.getTimeLeft();
		} else {
			return -1;
		}
	}

	public AgendaNode getRunningNode()
	{
		NodeTimer t = timer;

		return (t != null) ? t.getNode() : null;
	}

	public boolean isRunningNode( AgendaNode node )
	{
		NodeTimer t = timer;

		// A timer for the node that is no longer scheduled does not count as running.
		return (t != null && node == t.getNode()) && (t.isScheduled());
	}

	public void addFile( AgendaFile file )
	{
		addFile( file, -1 );
	}

	public void addFile( AgendaFile file, int index )
	{
		addFile( file, index, true );
	}

	/**
	 * Holding itemMap's lock makes detaching, inserting and registering one step with respect to
	 * other adds and removes that take the same lock. A negative index appends, and the index is
	 * passed on unchanged as the event's index.
	 */
	private void addFile( AgendaFile file, int index, boolean fireEvents )
	{
		synchronized( itemMap ) {
			AgendaObject p = file.parent;

			// A file still in another agenda is first removed there, so that agenda unregisters it
			// and fires its own removal event.
			if (p != null && p instanceof Agenda) {
				/* Remove from old agenda */

				((Agenda) p).removeFile( file );
			}

			file.parent = this;

			if (index >= 0) {
				files.add( index, file );
			} else {
				files.add( file );
			}

			addItemNotify( file, index, fireEvents );
		}
	}

	public void removeFile( AgendaFile file )
	{
		removeFile( file, true );
	}

	private void removeFile( AgendaFile file, boolean fireEvents )
	{
		// Nothing happens for a file not in the list, so removing the same file twice fires only
		// one event.
		if (files.remove( file )) {
			file.parent = null;

			removeItemNotify( file, fireEvents );
		}
	}

	public AgendaFile[] getFiles()
	{
		// Returns a new array, so callers can change it without touching the agenda's list.
		return (AgendaFile[]) files.toArray( new AgendaFile[ 0 ] );
	}

	public int getFileCount()
	{
		return files.size();
	}

	public AgendaFile getFile( int index )
	{
		return (AgendaFile) files.get( index );
	}

	public int getFileIndex( AgendaFile file )
	{
		return files.indexOf( file );
	}

	public AgendaFile getFileByName( String name )
	{
		// Returns the first file whose name equals name; later files with the same name are not
		// reachable this way.
		synchronized( files ) {
			for (Iterator itr = files.iterator(); itr.hasNext();) {
				AgendaFile file = (AgendaFile) itr.next();

				if (file.getName().equals( name )) {
					return file;
				}
			}
		}

		return null;
	}

	public void addNode( AgendaNode node )
	{
		addNode( node, -1 );
	}

	public void addNode( AgendaNode node, int index )
	{
		addNode( node, index, true );
	}

	private void addNode( AgendaNode node, int index, boolean fireEvents )
	{
		synchronized( itemMap ) {
			// Detaches the node from any current parent before this agenda takes ownership of it.
			if (node.parent != null) {
				node.removeFromParent();
			}

			node.parent = this;

			if (index >= 0) {
				nodes.add( index, node );
			} else {
				nodes.add( node );
			}

			addItemNotify( node, index, fireEvents );
		}
	}

	public void removeNode( AgendaNode node )
	{
		removeNode( node, true );
	}

	private void removeNode( AgendaNode node, boolean fireEvents )
	{
		// Only a node actually in the top-level list is detached and unregistered.
		if (nodes.remove( node )) {
			node.parent = null;

			removeItemNotify( node, fireEvents );
		}
	}

	public int getNodeCount()
	{
		return nodes.size();
	}

	public AgendaNode getNode( int index )
	{
		return (AgendaNode) nodes.get( index );
	}

	public int getNodeIndex( AgendaNode node )
	{
		return nodes.indexOf( node );
	}

	public AgendaNode getFirstNode()
	{
		return (nodes.size() != 0) ? (AgendaNode) nodes.get( 0 ) : null;
	}


	/**
	 * The map holds every registered item in the tree, nested nodes and sub-actions included,
	 * because addItemNotify recurses.
	 */
	public AgendaItem getItemByID( int id )
	{
		return (AgendaItem) itemMap.get( new Integer( id ) );
	}

	public boolean containsItem( AgendaItem item )
	{
		// A linear search over the map's values, unlike the keyed lookup by ID.
		return itemMap.containsValue( item );
	}

	void addItemNotify( AgendaItem item, int index )
	{
		addItemNotify( item, index, true );
	}

	/**
	 * Registers an item and then, recursively, its nested nodes or sub-actions after its own
	 * event, so listeners see a parent added before its children. Example: with nextItemID 5, an
	 * item carrying ID 3 while 3 is taken gets 5 and the counter moves to 6; an item with an
	 * unused ID keeps it. With fireEvents false, as during loading, nothing is fired and the
	 * modified flag is untouched.
	 */
	void addItemNotify( AgendaItem item, int index, boolean fireEvents )
	{
		synchronized( itemMap ) {
			int id = item.getID();

			if ((id == -1) || (itemMap.containsKey( new Integer( id ) ))) {
				/* No ID or ID is already in use, set new ID */

				id = nextItemID;

				nextItemID++;

				item.setID( id );
			}

			itemMap.put( new Integer( id ), item );

			if (fireEvents) {
				fireAgendaEvent( 3, item, null, index, null );

				setModified( true );
			}

			if (item instanceof AgendaTopic) {
				/* Register sub-items */

				AgendaTopic topic = (AgendaTopic) item;

				for (int i = 0; i < topic.getNodeCount(); i++) {
					AgendaNode node = topic.getNode( i );

					// Children carry index -1 because their position lies within the parent, not
					// in the agenda's lists.
					addItemNotify( node, -1, fireEvents );
				}
			} else if (item instanceof AgendaAction) {
				/* Register sub-actions */

				AgendaAction action = (AgendaAction) item;

				for (int i = 0; i < action.getActionCount(); i++) {
					AgendaAction act = action.getAction( i );

					addItemNotify( act, -1, fireEvents );
				}
			}
		}
	}

	void changeItemNotify( AgendaItem item, String property )
	{
		changeItemNotify( item, property, true );
	}

	/**
	 * Event 5 reaches itemPropertyChanged with the property name passed through as given.
	 */
	void changeItemNotify( AgendaItem item, String property, boolean fireEvents )
	{
		if (fireEvents) {
			fireAgendaEvent( 5, item, property, -1, null );

			setModified( true );
		}
	}

	void removeItemNotify( AgendaItem item )
	{
		removeItemNotify( item, true );
	}

	/**
	 * Unregisters children before their parent, the reverse of registration, so removal events
	 * arrive bottom-up; each map entry is found by the item's current ID.
	 */
	void removeItemNotify( AgendaItem item, boolean fireEvents )
	{
		synchronized( itemMap ) {
			if (item instanceof AgendaTopic) {
				/* Unregister sub-items */

				AgendaTopic topic = (AgendaTopic) item;

				for (int i = 0; i < topic.getNodeCount(); i++) {
					AgendaNode node = topic.getNode( i );

					removeItemNotify( node, fireEvents );
				}
			} else if (item instanceof AgendaAction) {
				/* Unregister sub-actions */

				AgendaAction action = (AgendaAction) item;

				for (int i = 0; i < action.getActionCount(); i++) {
					AgendaAction act = action.getAction( i );

					removeItemNotify( act, fireEvents );
				}
			}

			itemMap.remove( new Integer( item.getID() ) );

			if (fireEvents) {
				fireAgendaEvent( 4, item, null, -1, null );

				setModified( true );
			}
		}
	}

	public boolean isNew()
	{
		// True both before the first save and when the archive has since disappeared from disk.
		return file == null || !file.exists();
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Only a true argument clears the cached XML, so the next writeDefinition rebuilds it.
	 * PropertyChangeSupport fires nothing when the old and new values are equal, so setting the
	 * same value twice notifies once.
	 */
	void setModified( boolean modified )
	{
		boolean oldModified = this.modified;

		this.modified = modified;

		if (modified) {
			cachedDocument = null;
		}

		changeSupport.firePropertyChange( MODIFIED_PROPERTY, oldModified, modified );
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	void setLoaded( boolean loaded )
	{
		this.loaded = loaded;
	}

	void setCache( File cache )
	{
		this.cache = cache;
	}

	public void load()
		throws IOException
	{
		// A second call on a loaded agenda does nothing; unload must run first to reload.
		if (loaded) {
			return;
		}

		try {
			String name = AgendaUtils.filterFileName( this.name );

			// The cache directory name is built from the filtered agenda name, and it is created
			// even for an agenda with no file, which then loads empty.
			cache = AgendaUtils.createTempDirectory( "plan-" + name );

			cache.deleteOnExit();

			if (file != null) {
				// The definition must be read first because it fills the files list that readFiles
				// extracts.
				readDefinitionFromFile();

				readFiles();
			}

			loaded = true;

			// Parsing goes through the public setters, which mark the agenda modified, so the flag
			// is reset once everything is in.
			setModified( false );
		} catch (IOException ex) {
			// On failure the cache directory is deleted and the field cleared before the exception
			// continues to the caller.
			if (cache != null) {
				if (cache.exists()) {
					AgendaUtils.deleteRecursively( cache );
				}

				cache = null;
			}

			throw ex;
		}
	}

	/**
	 * Reads a bare definition only: no cache directory is made and file paths are kept as written,
	 * since there is no archive to extract from. The caller keeps ownership of in and must close
	 * it.
	 */
	public void load( InputStream in )
		throws IOException
	{
		if (loaded) {
			return;
		}

		readDefinition( in, true );

		loaded = true;

		setModified( false );
	}

	void readDefinitionFromFile()
		throws IOException
	{
		ZipFile f = null;
		BufferedInputStream in = null;

		try {
			// Opens the archive read-only just to pull the definition entry; readFiles opens it
			// again for the attachments.
			f = new ZipFile( file, ZipFile.OPEN_READ );

			ZipEntry e = f.getEntry( DEFINITION_NAME );

			if (e == null) {
				throw new IOException( "Agenda does not contain a definition" );
			}

			in = new BufferedInputStream( f.getInputStream( e ) );

			// false makes elementToFile keep only the name part of each stored path, matching the
			// entry names save writes.
			readDefinition( in, false );
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}

			if (f != null) {
				try {
					f.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	private void readDefinition( InputStream in, boolean preserveFilePaths )
		throws IOException
	{
		try {
			SAXBuilder b = new SAXBuilder();

			/* Do not resolve external entities */

			b.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			b.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

			// The wrapper turns close into a no-op, so a close by the parser never reaches in,
			// which stays with the caller.
			Document doc = b.build( new FilterInputStream( in ) {
				public void close()
					throws IOException
				{
					/* Prevent close */
				}
			} );

			documentToDefinition( this, doc, preserveFilePaths );
		} catch (JDOMException ex) {
			// JDOM parse errors become an IOException so callers handle one exception type; the
			// parser's own message is not carried over.
			throw new IOException( "Invalid data in agenda definition" );
		}
	}

	/**
	 * Extracts each listed attachment from Files/ plus its path in the archive into the cache,
	 * then points the AgendaFile at the extracted copy and records its real size. Listed files
	 * whose entry is missing or whose resolved target lies outside the cache's Files folder are
	 * dropped from the list.
	 */
	private void readFiles()
		throws IOException
	{
		ZipFile zf = null;
		BufferedInputStream in = null;

		try {
			zf = new ZipFile( file, ZipFile.OPEN_READ );

			/* Create Files folder if necessary */

			File filesCache = new File( cache, FILES_DIRECTORY_NAME );

			if (!filesCache.exists()) {
				filesCache.mkdir();

				filesCache.deleteOnExit();
			}

			/* Extract all files listed in the agenda */

			for (Iterator itr = files.iterator(); itr.hasNext();) {
				AgendaFile af = (AgendaFile) itr.next();
				// af.getPath() is still the bare name read from the definition here; it becomes an
				// absolute path only after extraction.
				ZipEntry e = zf.getEntry( FILES_DIRECTORY_NAME + "/" + af.getPath() );
				File f = new File( filesCache, af.getPath() );

				if (e == null || !isWithinDirectory( filesCache, f )) {
					/* File is missing from the archive or lies
					   outside the Files folder */

					itr.remove();

					continue;
				}

				in = new BufferedInputStream( zf.getInputStream( e ) );

				readFile( in, f );

				// Extracted copies are scheduled for deletion at JVM exit along with their folder.
				f.deleteOnExit();

				af.setPath( f.getAbsolutePath() );
				af.setSize( f.length() );

				// Closed per entry and then nulled so the finally block only closes a stream left
				// open by a failure.
				in.close();

				in = null;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}

			if (zf != null) {
				try {
					zf.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so dot-dot segments and symbolic links are resolved before the
	 * prefix test. The added separator keeps a sibling from matching: with base /tmp/c/Files, the
	 * path /tmp/c/Files2/x would pass a bare prefix test but fails against /tmp/c/Files/.
	 */
	private static boolean isWithinDirectory( File directory, File file )
		throws IOException
	{
		String base = directory.getCanonicalPath();
		String path = file.getCanonicalPath();

		if (!base.endsWith( File.separator )) {
			base = base + File.separator;
		}

		return path.startsWith( base );
	}

	/**
	 * Copies the stream into file in 1024-byte chunks, creating or overwriting it; the input
	 * stream is left open for the caller.
	 */
	static void readFile( InputStream inputStream, File file )
		throws IOException
	{
		BufferedOutputStream out = null;

		try {
			out = new BufferedOutputStream( new FileOutputStream( file ) );

			byte[] buf = new byte[ 1024 ];
			int bytesRead;

			while ((bytesRead = inputStream.read( buf )) != -1) {
				out.write( buf, 0, bytesRead );
			}
			// Closing inside the try lets a flush or close error reach the caller; exceptions from
			// the close in finally are swallowed.
			out.close();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Fills agenda from a parsed definition while holding the agenda's lock. Root settings go
	 * through the setters, items are added with fireEvents false, the current node is resolved
	 * only after every item is registered so its ID can be found, and nextItemID is then moved
	 * past the largest ID.
	 */
	private static void documentToDefinition( Agenda agenda, Document document, boolean preserveFilePaths )
		throws IOException
	{
		synchronized( agenda ) {
			Element root = document.getRootElement();

			if (!root.getName().equals( ROOT_ELEMENT )) {
				throw new IOException( "Invalid root element in agenda definition: " + root.getName() );
			}

			/* Get root attributes */

			try {
				// A missing attribute parses the current version back; an unparsable one keeps it.
				agenda.version = Float.parseFloat( root.getAttributeValue( ROOT_VERSION_ATTR, String.valueOf( agenda.version ) ) );
			} catch (NumberFormatException ex) {
				/* Leave default value in place */
			}

			String value = root.getAttributeValue( ROOT_AUTO_TIME_TRACKING_ATTR, String.valueOf( ROOT_AUTO_TIME_TRACKING_DEFAULT ) );

			// Only the exact lowercase string true enables a flag; TRUE or yes read as false.
			agenda.setTimeTrackingAutomatic( value.equals( "true" ) );

			int type = ROOT_LABEL_TYPE_DEFAULT;

			// Unrecognised words leave type at LABEL_NONE.
			value = root.getAttributeValue( ROOT_LABEL_TYPE_ATTR, "none" );

			if (value.equals( "uppercaseletter" )) {
				type = LABEL_LETTER_UPPERCASE;
			} else if (value.equals( "lowercaseletter" )) {
				type = LABEL_LETTER_LOWERCASE;
			} else if (value.equals( "legal" )) {
				type = LABEL_LEGAL;
			} else if (value.equals( "number" )) {
				type = LABEL_NUMBER;
			} else if (value.equals( "bullet" )) {
				type = LABEL_BULLET;
			} else if (value.equals( "leader" )) {
				type = LABEL_LEADER;
			} else if (value.equals( "none" )) {
				type = LABEL_NONE;
			}

			agenda.setLabelType( type );

			value = root.getAttributeValue( ROOT_SHOW_ICONS_ATTR, String.valueOf( ROOT_SHOW_ICONS_DEFAULT ) );

			agenda.setShowingIcons( value.equals( "true" ) );

			/* Get the current node ID */

			int currentNodeID = -1;

			try {
				value = root.getAttributeValue( ROOT_CURRENT_NODE_ATTR, String.valueOf( -1 ) );
				// A non-numeric value leaves currentNodeID at -1, meaning no current node.
				currentNodeID = Integer.parseInt( value );
			} catch (NumberFormatException ex) {
			}

			/* Get root-level files and nodes */

			for (Iterator itr = root.getChildren().iterator(); itr.hasNext();) {
				// Unknown child elements of the root are skipped, unlike inside topics and
				// actions, where they abort the load.
				Element e = (Element) itr.next();
				String name = e.getName();

				if (name.equals( FILE_ELEMENT )) {
					agenda.addFile( elementToFile( e, preserveFilePaths ), -1, false );
				} else if (name.equals( TOPIC_ELEMENT )) {
					agenda.addNode( elementToTopic( e ), -1, false );
				} else if (name.equals( TEXT_ELEMENT )) {
					agenda.addNode( elementToText( e ), -1, false );
				} else if (name.equals( ACTION_ELEMENT )) {
					agenda.addNode( elementToAction( e ), -1, false );
				}
			}

			/* Update the current node */

			if (currentNodeID != -1) {
				AgendaItem it = agenda.getItemByID( currentNodeID );

				// The ID may name a file, which is not accepted as a current node; assigning the
				// field directly avoids the setter's event.
				if (it instanceof AgendaNode) {
					agenda.currentNode = (AgendaNode) it;
				}
			}

			/* Change the next item ID to one higher than the largest
			   ID in use */

			if (agenda.itemMap.size() != 0) {
				// lastKey is the largest ID because the TreeMap sorts its Integer keys: IDs 1, 4
				// and 7 give a nextItemID of 8.
				Integer id = (Integer) agenda.itemMap.lastKey();

				agenda.nextItemID = id.intValue() + 1;
			}
		}
	}

	/**
	 * Builds an AgendaFile from a file element; absent or unparsable numeric attributes leave the
	 * object's defaults.
	 */
	private static AgendaFile elementToFile( Element element, boolean preservePath )
		throws IOException
	{
		AgendaFile file = new AgendaFile();
		String value;

		/* Get attributes */

		try {
			// A missing id yields -1, which addItemNotify treats as no ID and replaces with a
			// fresh one.
			value = element.getAttributeValue( ID_ATTR, String.valueOf( -1 ) );

			if (value != null && value.length() != 0) {
				file.setID( Integer.parseInt( value ) );
			}
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		value = element.getAttributeValue( FILE_AUTO_LOAD_ATTR, String.valueOf( FILE_AUTO_LOAD_DEFAULT ) );

		file.setAutoload( value.equals( "true" ) );

		value = element.getAttributeValue( FILE_COMMAND_ATTR );

		if (value != null && value.length() != 0) {
			file.setCommandName( value );
		}

		value = element.getAttributeValue( FILE_PATH_ATTR );

		if (value != null && value.length() != 0) {
			if (!preservePath) {
				/* This document is from a saved plan, so reduce
				   filename to just the file's name */

				value = AgendaUtils.getNameFromPath( value );
			}

			file.setPath( value );
		}

		value = element.getAttributeValue( FILE_NAME_ATTR );

		if (value != null && value.length() != 0) {
			file.setName( value );
		}

		value = element.getAttributeValue( FILE_SIZE_ATTR );

		if (value != null && value.length() != 0) {
			try {
				file.setSize( Long.parseLong( value ) );
			} catch (NumberFormatException ex) {
				/* Leave default value in place */
			}
		}

		/* Get command parameters */

		String params = element.getAttributeValue( FILE_PARAMETERS_ATTR );

		// The string holds name:value pairs separated by semicolons, each split at its first
		// colon: a:1;b:x:y gives a=1 and b=x:y. Tokens without a colon are ignored, and
		// StringTokenizer skips the empty token between doubled semicolons.
		if (params != null) {
			StringTokenizer st = new StringTokenizer( params, ";" );

			while (st.hasMoreTokens()) {
				String param = st.nextToken();
				int pos = param.indexOf( ":" );

				if (pos != -1) {
					String name = param.substring( 0, pos );

					value = param.substring( pos + 1 );

					file.setCommandParameter( name, value );
				}
			}
		}

		return file;
	}

	/**
	 * Reads a topic and, recursively, its topic, text and action children; any other child name
	 * aborts with an IOException, and a missing name becomes the empty string.
	 */
	private static AgendaTopic elementToTopic( Element element )
		throws IOException
	{
		AgendaTopic topic = new AgendaTopic();
		String value;

		/* Get attributes */

		try {
			value = element.getAttributeValue( ID_ATTR, String.valueOf( -1 ) );

			if (value != null && value.length() != 0) {
				topic.setID( Integer.parseInt( value ) );
			}
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		value = element.getAttributeValue( NODE_COVERED_ATTR, String.valueOf( NODE_COVERED_DEFAULT ) );

		topic.setCovered( value.equals( "true" ) );

		value = element.getAttributeValue( TOPIC_NAME_ATTR, "" );

		topic.setName( value );

		value = element.getAttributeValue( TOPIC_NOTE_ATTR );

		if (value != null && value.length() != 0) {
			topic.setNote( value );
		}

		try {
			value = element.getAttributeValue( NODE_DURATION_ATTR, String.valueOf( NODE_DURATION_DEFAULT ) );

			topic.setDuration( Integer.parseInt( value ) );
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		/* Get child elements */

		for (Iterator itr = element.getChildren().iterator(); itr.hasNext();) {
			Element child = (Element) itr.next();
			String name = child.getName();

			if (name.equals( TOPIC_ELEMENT )) {
				topic.addNode( elementToTopic( child ) );
			} else if (name.equals( TEXT_ELEMENT )) {
				topic.addNode( elementToText( child ) );
			} else if (name.equals( ACTION_ELEMENT )) {
				topic.addNode( elementToAction( child ) );
			} else {
				throw new IOException( "Invalid child of topic element in agenda definition: " + name );
			}
		}

		return topic;
	}

	/**
	 * Reads a text node; its body comes from the element's text content rather than an attribute.
	 */
	private static AgendaText elementToText( Element element )
		throws IOException
	{
		AgendaText text = new AgendaText();
		String value;

		/* Get attributes */

		try {
			value = element.getAttributeValue( ID_ATTR, String.valueOf( -1 ) );

			if (value != null && value.length() != 0) {
				text.setID( Integer.parseInt( value ) );
			}
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		value = element.getAttributeValue( NODE_COVERED_ATTR, String.valueOf( NODE_COVERED_DEFAULT ) );

		text.setCovered( value.equals( "true" ) );

		try {
			value = element.getAttributeValue( NODE_DURATION_ATTR, String.valueOf( NODE_DURATION_DEFAULT ) );

			text.setDuration( Integer.parseInt( value ) );
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		/* Get element text */

		text.setText( element.getText() );

		return text;
	}

	/**
	 * Reads an action and its nested actions; parameters use the same semicolon-separated
	 * name:value format as files, and any non-action child aborts the load. A missing description
	 * or note is passed on as null.
	 */
	private static AgendaAction elementToAction( Element element )
		throws IOException
	{
		AgendaAction action = new AgendaAction();
		String value;

		/* Get attributes */

		try {
			value = element.getAttributeValue( ID_ATTR, String.valueOf( -1 ) );

			if (value != null && value.length() != 0) {
				action.setID( Integer.parseInt( value ) );
			}
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		value = element.getAttributeValue( ACTION_COMMAND_ATTR );

		if (value != null && value.length() != 0) {
			action.setCommandName( value );
		}

		value = element.getAttributeValue( NODE_COVERED_ATTR, String.valueOf( NODE_COVERED_DEFAULT ) );

		action.setCovered( value.equals( "true" ) );

		value = element.getAttributeValue( ACTION_DESCRIPTION_ATTR );

		action.setDescription( value );

		value = element.getAttributeValue( ACTION_NOTE_ATTR, ACTION_NOTE_DEFAULT );

		action.setNote( value );

		try {
			value = element.getAttributeValue( NODE_DURATION_ATTR, String.valueOf( NODE_DURATION_DEFAULT ) );

			action.setDuration( Integer.parseInt( value ) );
		} catch (NumberFormatException ex) {
			/* Leave default value in place */
		}

		/* Get command parameters */

		String params = element.getAttributeValue( ACTION_PARAMETERS_ATTR );

		if (params != null) {
			StringTokenizer st = new StringTokenizer( params, ";" );

			while (st.hasMoreTokens()) {
				String param = st.nextToken();
				int pos = param.indexOf( ":" );

				if (pos != -1) {
					String name = param.substring( 0, pos );

					value = param.substring( pos + 1 );

					action.setCommandParameter( name, value );
				}
			}
		}

		/* Get child elements */

		for (Iterator itr = element.getChildren().iterator(); itr.hasNext();) {
			Element child = (Element) itr.next();
			String name = child.getName();

			if (name.equals( ACTION_ELEMENT )) {
				action.addAction( elementToAction( child ) );
			} else {
				throw new IOException( "Invalid child of action element in agenda definition: " + name );
			}
		}

		return action;
	}

	/**
	 * Drops everything load built: the timer is cancelled without a timerStopped event, the cache
	 * directory is deleted, the item lists and ID registry are cleared, and the counter and loaded
	 * flag are reset. Name, file, root settings and currentNode keep their values.
	 */
	public synchronized void unload()
	{
		AgendaNode node = getRunningNode();

		if (node != null) {
			cancelTimer( node );
		}

		if (cache != null) {
			if (cache.exists()) {
				AgendaUtils.deleteRecursively( cache );
			}

			cache = null;
		}

		itemMap.clear();
		files.clear();
		nodes.clear();

		nextItemID = 1;
		loaded = false;

		setModified( false );
	}

	public boolean isFiled()
	{
		return file != null && file.exists();
	}

	/**
	 * Requires file to be set; the modified flag is cleared only when the write completes without
	 * an exception.
	 */
	public synchronized void save()
		throws IOException
	{
		writeAgendaFile( file );

		setModified( false );
	}

	/**
	 * Writes a complete archive to a separate save file first, so a failure part-way leaves the
	 * existing archive untouched. The definition entry precedes the attachments, each stored as
	 * Files/ plus the bare name of its current path, the same name fileToElement records. Only
	 * after the stream is closed is the old archive deleted and the new one renamed over it.
	 */
	private synchronized void writeAgendaFile( File file )
		throws IOException
	{
		File f = null;
		ZipOutputStream out = null;

		try {
			f = AgendaUtils.createSaveFile( file );
			out = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( f ) ) );

			ZipEntry en = new ZipEntry( DEFINITION_NAME );

			out.putNextEntry( en );

			writeDefinition( out );

			out.closeEntry();

			/* Copy stored files */

			for (Iterator itr = files.iterator(); itr.hasNext();) {
				AgendaFile af = (AgendaFile) itr.next();

				en = new ZipEntry( FILES_DIRECTORY_NAME + "/" + new File( af.getPath() ).getName() );

				out.putNextEntry( en );

				writeFile( out, af );

				out.closeEntry();
			}

			out.finish();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}

		// Deleting first is needed because File.renameTo does not replace an existing file on
		// every platform.
		if (file.exists()) {
			if (!file.delete()) {
				throw new IOException( "Could not delete original file for replacement" );
			}
		}

		if (!f.renameTo( file )) {
			throw new IOException( "Could not rename temporary file to original file" );
		}

		f.delete();
	}

	/**
	 * Builds the document under the agenda's lock but writes it outside, so slow output does not
	 * hold the lock. The cached document is reused until setModified(true) clears it; changes that
	 * do not call it, such as setCurrentNode or setName, leave the cache as it was.
	 */
	public void writeDefinition( OutputStream outputStream )
		throws IOException
	{
		Document doc;

		synchronized( this ) {
			if (cachedDocument == null) {
				cachedDocument = definitionToDocument( this );
			}

			doc = cachedDocument;
		}

		XMLOutputter xout = new XMLOutputter();

		xout.setFormat( Format.getPrettyFormat() );
		xout.output( doc, outputStream );
	}

	/**
	 * Writes a plain outline, one line per node with one tab per level of depth. Example: topic
	 * Plan holding text Intro gives Plan, a newline, a tab, Intro and a newline; sub-actions
	 * appear only when expandCompoundActions is set.
	 */
	synchronized void writeDefinitionAsText( BufferedWriter writer, boolean expandCompoundActions )
		throws IOException
	{
		for (int i = 0; i < getNodeCount(); i++) {
			writeNodeAsText( writer, getNode( i ), 0, expandCompoundActions );
		}
	}

	private static void writeNodeAsText( BufferedWriter writer, AgendaNode node, int depth, boolean expandCompoundActions )
		throws IOException
	{
		for (int i = 0; i < depth; i++) {
			writer.write( "\t" );
		}

		// Topics print their name, actions their description and texts their text; any other node
		// type prints only the indentation.
		if (node instanceof AgendaTopic) {
			writer.write( ((AgendaTopic) node).getName() );
		} else if (node instanceof AgendaAction) {
			writer.write( ((AgendaAction) node).getDescription() );
		} else if (node instanceof AgendaText) {
			writer.write( ((AgendaText) node).getText() );
		}

		writer.newLine();

		if (node instanceof AgendaTopic) {
			AgendaTopic top = (AgendaTopic) node;

			for (int i = 0; i < top.getNodeCount(); i++) {
				writeNodeAsText( writer, top.getNode( i ), depth + 1, expandCompoundActions );
			}
		} else if (node instanceof AgendaAction && expandCompoundActions) {
			AgendaAction act = (AgendaAction) node;

			for (int i = 0; i < act.getActionCount(); i++) {
				writeNodeAsText( writer, act.getAction( i ), depth + 1, expandCompoundActions );
			}
		}
	}

	/**
	 * Copies the attachment at file's current path into outputStream in 1024-byte chunks, leaving
	 * outputStream open so the caller can close the ZIP entry. A missing file fails before
	 * anything is written to the entry.
	 */
	static void writeFile( OutputStream outputStream, AgendaFile file )
		throws IOException
	{
		File f = new File( file.getPath() );

		if (!f.exists()) {
			throw new FileNotFoundException( "File not found: " + f.getPath() );
		}

		/* Copy file contents */

		BufferedInputStream in = null;

		try {
			in = new BufferedInputStream( new FileInputStream( f ) );

			byte[] buf = new byte[ 1024 ];
			int bytesRead;

			while ((bytesRead = in.read( buf )) != -1) {
				outputStream.write( buf, 0, bytesRead );
			}
		} catch (IOException ex) {
			// Reports the failing path on standard error, then rethrows so the save aborts.
			System.err.println( "IOException reading " + f );

			throw ex;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Converts the agenda into a JDOM document under its lock, writing only attributes that differ
	 * from their defaults; files come before nodes, each in list order, which is the order load
	 * adds them back.
	 */
	private static Document definitionToDocument( Agenda agenda )
	{
		Document doc;

		synchronized( agenda ) {
			Element root = new Element( ROOT_ELEMENT );

			/* Make root component */

			NumberFormat fmt = NumberFormat.getNumberInstance();

			// The default locale's number format with at least one integer and one fraction digit
			// turns 1.0f into 1.0 in an English locale.
			fmt.setMinimumIntegerDigits( 1 );
			fmt.setMinimumFractionDigits( 1 );

			root.setAttribute( ROOT_VERSION_ATTR, fmt.format( agenda.getVersion() ) );

			boolean auto = agenda.isTimeTrackingAutomatic();

			if (auto != ROOT_AUTO_TIME_TRACKING_DEFAULT) {
				root.setAttribute( ROOT_AUTO_TIME_TRACKING_ATTR, (auto) ? "true" : "false" );
			}

			int type = agenda.getLabelType();

			if (type != ROOT_LABEL_TYPE_DEFAULT) {
				switch (type) {
					case LABEL_NONE:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "none" );

						break;

					case LABEL_LEADER:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "leader" );

						break;

					case LABEL_BULLET:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "bullet" );

						break;

					case LABEL_NUMBER:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "number" );

						break;

					case LABEL_LEGAL:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "legal" );

						break;

					case LABEL_LETTER_LOWERCASE:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "lowercaseletter" );

						break;

					case LABEL_LETTER_UPPERCASE:
						root.setAttribute( ROOT_LABEL_TYPE_ATTR, "uppercaseletter" );

						break;
				}
			}

			boolean show = agenda.isShowingIcons();

			if (show != ROOT_SHOW_ICONS_DEFAULT) {
				root.setAttribute( ROOT_SHOW_ICONS_ATTR, (show) ? "true" : "false" );
			}

			AgendaNode cur = agenda.getCurrentNode();

			if (cur != null) {
				root.setAttribute( ROOT_CURRENT_NODE_ATTR, String.valueOf( cur.getID() ) );
			}

			// IDs are written only when a current node exists, since the currentitem attribute
			// needs them to resolve; without them every item gets a fresh ID on the next load.
			boolean includeID = (cur != null);

			doc = new Document( root );

			/* Store top-level files */

			for (int i = 0; i < agenda.getFileCount(); i++) {
				AgendaFile file = agenda.getFile( i );
				Element e = fileToElement( file, includeID );

				root.addContent( e );
			}

			/* Store top-level nodes */

			for (int i = 0; i < agenda.getNodeCount(); i++) {
				AgendaNode node = agenda.getNode( i );

				/* Convert node to element */

				Element e = null;

				if (node instanceof AgendaTopic) {
					e = topicToElement( (AgendaTopic) node, includeID );
				} else if (node instanceof AgendaText) {
					e = textToElement( (AgendaText) node, includeID );
				} else if (node instanceof AgendaAction) {
					e = actionToElement( (AgendaAction) node, includeID );
				}

				// Node types other than topic, text and action are left out of the document.
				if (e != null) {
					root.addContent( e );
				}
			}
		}

		return doc;
	}

	/**
	 * Produces a file element; the name and size attributes are always written.
	 */
	private static Element fileToElement( AgendaFile file, boolean includeID )
	{
		Element e = new Element( FILE_ELEMENT );

		if (includeID) {
			int id = file.getID();

			if (id != -1) {
				e.setAttribute( ID_ATTR, String.valueOf( id ) );
			}
		}

		boolean auto = file.isAutoload();

		if (auto != FILE_AUTO_LOAD_DEFAULT) {
			e.setAttribute( FILE_AUTO_LOAD_ATTR, (auto) ? "true" : "false" );
		}

		String cmd = file.getCommandName();

		if (cmd != null && !cmd.equals( FILE_COMMAND_DEFAULT )) {
			e.setAttribute( FILE_COMMAND_ATTR, cmd );
		}

		String path = file.getPath();

		if (path != null) {
			// Only the last path part is kept, matching the Files/ entry name the archive uses.
			path = AgendaUtils.getNameFromPath( path );
		}

		if (path != null && !path.equals( FILE_PATH_DEFAULT )) {
			e.setAttribute( FILE_PATH_ATTR, path );
		}

		e.setAttribute( FILE_NAME_ATTR, file.getName() );
		e.setAttribute( FILE_SIZE_ATTR, String.valueOf( file.getSize() ) );

		/* Collect command parameters into a single string */

		String params = "";
		String[] paramNames = file.getCommandParameterNames();

		for (int i = 0; i < paramNames.length; i++) {
			if (params.length() != 0) {
				params = params + ";";
			}

			params = params + paramNames[i] + ":" + file.getCommandParameter( paramNames[i] );
		}

		// FILE_PARAMETERS_DEFAULT is null, so this attribute is always written, as an empty string
		// when there are no parameters. Example: names a and b with values 1 and 2 give a:1;b:2.
		if (!params.equals( FILE_PARAMETERS_DEFAULT )) {
			e.setAttribute( FILE_PARAMETERS_ATTR, params );
		}

		return e;
	}

	/**
	 * Produces a topic element with its children in order, recursing through nested topics; the
	 * name is always written, the note only when present.
	 */
	private static Element topicToElement( AgendaTopic topic, boolean includeID )
	{
		Element e = new Element( TOPIC_ELEMENT );

		if (includeID) {
			int id = topic.getID();

			if (id != -1) {
				e.setAttribute( ID_ATTR, String.valueOf( id ) );
			}
		}

		boolean cov = topic.isCovered();

		if (cov != NODE_COVERED_DEFAULT) {
			e.setAttribute( NODE_COVERED_ATTR, (cov) ? "true" : "false" );
		}

		int dur = topic.getDuration();

		if (dur != NODE_DURATION_DEFAULT) {
			e.setAttribute( NODE_DURATION_ATTR, String.valueOf( dur ) );
		}

		e.setAttribute( TOPIC_NAME_ATTR, topic.getName() );

		String note = topic.getNote();

		if (note != null && !note.equals( TOPIC_NOTE_DEFAULT )) {
			e.setAttribute( TOPIC_NOTE_ATTR, note );
		}

		for (int i = 0; i < topic.getNodeCount(); i++) {
			Element child = null;
			AgendaNode node = topic.getNode( i );

			if (node instanceof AgendaTopic) {
				child = topicToElement( (AgendaTopic) node, includeID );
			} else if (node instanceof AgendaText) {
				child = textToElement( (AgendaText) node, includeID );
			} else if (node instanceof AgendaAction) {
				child = actionToElement( (AgendaAction) node, includeID );
			}

			if (child != null) {
				e.addContent( child );
			}
		}

		return e;
	}

	/**
	 * Produces a text element whose body is the node's text as character content.
	 */
	private static Element textToElement( AgendaText text, boolean includeID )
	{
		Element e = new Element( TEXT_ELEMENT );

		if (includeID) {
			int id = text.getID();

			if (id != -1) {
				e.setAttribute( ID_ATTR, String.valueOf( id ) );
			}
		}

		boolean cov = text.isCovered();

		if (cov != NODE_COVERED_DEFAULT) {
			e.setAttribute( NODE_COVERED_ATTR, (cov) ? "true" : "false" );
		}

		int dur = text.getDuration();

		if (dur != NODE_DURATION_DEFAULT) {
			e.setAttribute( NODE_DURATION_ATTR, String.valueOf( dur ) );
		}

		e.addContent( text.getText() );

		return e;
	}

	/**
	 * Produces an action element with its sub-actions nested in order; the description is always
	 * set, and parameters are joined as for files, present even when empty.
	 */
	private static Element actionToElement( AgendaAction action, boolean includeID )
	{
		Element e = new Element( ACTION_ELEMENT );

		if (includeID) {
			int id = action.getID();

			if (id != -1) {
				e.setAttribute( ID_ATTR, String.valueOf( id ) );
			}
		}

		String cmd = action.getCommandName();

		if (cmd != null && !cmd.equals( ACTION_COMMAND_DEFAULT )) {
			e.setAttribute( ACTION_COMMAND_ATTR, cmd );
		}

		boolean cov = action.isCovered();

		if (cov != NODE_COVERED_DEFAULT) {
			e.setAttribute( NODE_COVERED_ATTR, (cov) ? "true" : "false" );
		}

		e.setAttribute( ACTION_DESCRIPTION_ATTR, action.getDescription() );

		int dur = action.getDuration();

		if (dur != NODE_DURATION_DEFAULT) {
			e.setAttribute( NODE_DURATION_ATTR, String.valueOf( dur ) );
		}

		String note = action.getNote();

		if (note != null && !note.equals( ACTION_NOTE_DEFAULT )) {
			e.setAttribute( ACTION_NOTE_ATTR, note );
		}

		/* Collect command parameters into a single string */

		String params = "";
		String[] paramNames = action.getCommandParameterNames();

		for (int i = 0; i < paramNames.length; i++) {
			if (params.length() != 0) {
				params = params + ";";
			}

			params = params + paramNames[i] + ":" + action.getCommandParameter( paramNames[i] );
		}

		if (!params.equals( ACTION_PARAMETERS_DEFAULT )) {
			e.setAttribute( ACTION_PARAMETERS_ATTR, params );
		}

		/* Add sub-actions */

		for (int i = 0; i < action.getActionCount(); i++) {
			AgendaAction act = action.getAction( i );
			Element child = actionToElement( act, includeID );

			e.addContent( child );
		}

		return e;
	}

	/**
	 * Every add fires event 8 (transferAdded), even for a transfer already in the list.
	 */
	public void addTransfer( Transfer transfer )
	{
		transfers.add( transfer );

		fireAgendaEvent( 8, null, null, -1, transfer );
	}

	public void removeTransfer( Transfer transfer )
	{
		// Removal fires event 9 (transferRemoved) only when the transfer was present.
		if (transfers.remove( transfer )) {
			fireAgendaEvent( 9, null, null, -1, transfer );
		}
	}

	public Transfer[] getTransfers()
	{
		return (Transfer[]) transfers.toArray( new Transfer[ 0 ] );
	}

	public Transfer[] getTransfers( int type )
	{
		// Returns a new array of the transfers whose getType equals type, in list order.
		synchronized( transfers ) {
			ArrayList list = new ArrayList();

			for (Iterator itr = transfers.iterator(); itr.hasNext();) {
				Transfer tfr = (Transfer) itr.next();

				if (tfr.getType() == type) {
					list.add( tfr );
				}
			}

			return (Transfer[]) list.toArray( new Transfer[ 0 ] );
		}
	}

	public boolean isTransferring( int type )
	{
		Transfer[] tfrs = getTransfers( type );

		// The array is never null here, so the test reduces to whether any transfer of that type
		// exists.
		return tfrs != null && tfrs.length != 0;
	}

	public void addAgendaListener( AgendaListener l )
	{
		listenerList.add( AgendaListener.class, l );
	}

	public void removeAgendaListener( AgendaListener l )
	{
		listenerList.remove( AgendaListener.class, l );
	}

	/**
	 * Builds one AgendaEvent and hands it to every AgendaListener. EventListenerList stores class
	 * and listener pairs, so the loop steps by two from the end and the most recently added
	 * listener hears first. The event ID picks the callback: 1 editorChanged, 2
	 * agendaPropertyChanged, 3 itemAdded, 4 itemRemoved, 5 itemPropertyChanged, 6 timerStarted, 7
	 * timerStopped, 8 transferAdded, 9 transferRemoved; any other ID reaches no callback.
	 */
	protected void fireAgendaEvent( int eventID, AgendaItem item, String property, int index, Transfer transfer )
	{
		AgendaEvent e = new AgendaEvent( this, eventID, item, property, index, transfer );
		Object[] ls = listenerList.getListenerList();

		for (int i = ls.length - 2; i >= 0; i -= 2) {
			if (ls[ i ] == AgendaListener.class) {
				AgendaListener l = (AgendaListener) ls[ i + 1 ];

				switch (eventID) {
					case 3:
						l.itemAdded( e );

						break;

					case 4:
						l.itemRemoved( e );

						break;

					case 5:
						l.itemPropertyChanged( e );

						break;

					case 2:
						l.agendaPropertyChanged( e );

						break;

					case 1:
						l.editorChanged( e );

						break;

					case 6:
						l.timerStarted( e );

						break;

					case 7:
						l.timerStopped( e );

						break;

					case 8:
						l.transferAdded( e );

						break;

					case 9:
						l.transferRemoved( e );

						break;
				}
			}
		}
	}

	/**
	 * Carries the modified property events fired by setModified; as an initialized field it exists
	 * before any method runs.
	 */
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

	public void addPropertyChangeListener( PropertyChangeListener l )
	{
		changeSupport.addPropertyChangeListener( l );
	}

	public void removePropertyChangeListener( PropertyChangeListener l )
	{
		changeSupport.removePropertyChangeListener( l );
	}

	/**
	 * Adds the name and editor to the superclass description.
	 */
	protected String paramString()
	{
		StringBuffer b = new StringBuffer();

		b.append( super.paramString() );
		b.append( ",name=" );
		b.append( name );
		b.append( ",editor=" );
		b.append( editor );

		return b.toString();
	}

	/**
	 * Runnable handed to the timer's superclass; running it calls stopTimer for its node, which
	 * cancels the timer and fires timerStopped.
	 */
	private class TimerStopper
		implements Runnable
	{
		private AgendaNode node;

		public TimerStopper( AgendaNode node )
		{
			this.node = node;
		}

		public void run()
		{
			stopTimer( node );
		}
	}

	/**
	 * Countdown for one node that remembers its deadline so the remaining time can be reported in
	 * whole seconds.
	 */
	private class NodeTimer
		extends LightweightTimer
	{
		private AgendaNode node;
		private long endTime;
		/**
		 * Stays -1 until cancel freezes the remaining milliseconds here.
		 */
		private long timeLeft = -1;

		public NodeTimer( AgendaNode node )
		{
			super( new TimerStopper( node ) );

			this.node = node;
		}

		public AgendaNode getNode()
		{
			return node;
		}

		/**
		 * Rounds milliseconds to the nearest second: 1499 ms left reports 1 and 1500 ms reports 2.
		 * Before cancel the value comes from the deadline and never drops below 0.
		 */
		public int getTimeLeft()
		{
			double t = (double) timeLeft;

			if (t == -1) {
				t = Math.max( endTime - System.currentTimeMillis(), 0 );
			}

			return (int) Math.round( t / 1000 );
		}

		public void scheduleIn( long delta )
		{
			// The deadline is recorded before delta is handed to the superclass's scheduleEvery.
			endTime = System.currentTimeMillis() + delta;

			super.scheduleEvery( delta );
		}

		public boolean cancel()
		{
			// Freezes the remaining time before cancelling, so getTimeLeft keeps answering with
			// the value at cancellation.
			timeLeft = Math.max( endTime - System.currentTimeMillis(), 0 );

			return super.cancel();
		}
	}
}
