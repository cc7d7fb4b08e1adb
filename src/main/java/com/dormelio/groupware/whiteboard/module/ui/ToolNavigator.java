/*
 * Navigator window for one ScreenModel's tool tree, which it builds on demand and rewires whenever
 * the screen changes. It listens to the tree model to refresh the window title and node layout,
 * and to tool selection callbacks to add or remove tree selections. Client-ID events make it
 * rebuild the whole tree through displayUpdateRunnable. Key events in the tree go to the
 * controller pane's mouse adapter as accelerator keys. Closing the window only asks the controller
 * to take the navigator down.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ClientIDListener;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Navigator window that shows the tools of the controller pane's active screen
 * and keeps the tree selection in step with the tool selection.
 */
public class ToolNavigator extends AbstractNavigator implements ClientIDListener,
		TreeModelListener, ToolSelectionListener
{
	private ScreenModel screen;
	private boolean displayUpdating = false;

	ControllerPaneMouseAdapter keyProcessor;

	/**
	 * Rebuilds the displayed tree from the model root, then runs the inherited node-change
	 * processing; updateDisplay queues it on each client-ID event.
	 */
	Runnable displayUpdateRunnable = new Runnable()
	{
		public void run()
		{
			DisplayModel model = (DisplayModel) navigatorTree.getModel();
			model.nodeStructureChanged( (TreeNode) model.getRoot() );
            processNodeChange();
		}
	};

	public ToolNavigator( WhiteboardContext context, ScreenModel screen, ControllerPaneMouseAdapter keyProcessor )
	{
		super( context, context.getFrame(), "" );
		this.keyProcessor = keyProcessor;

		// The window does not close itself; frameClosing and canClose hand the decision to the
		// controller.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		setScreen( screen );

		// The tree follows Whiteboard > Show Thumbnails as it is turned on and off.
		( ( WhiteboardBean ) context.getBean() ).addShowThumbnailListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				navigatorTree.setShowThumbnails( context.getBean().areThumbnailsShowing() );
			}
		} );
	}

	/**
	 * Moves this navigator's model listener from the previous model to the new one, so events from
	 * a former screen's tree stop arriving; on the first call there is no previous model.
	 */
	public void setModel( DisplayModel model )
	{
		if ( super.getModel() != null )
			super.getModel().removeTreeModelListener( this );
		super.setModel( model );
		model.addTreeModelListener( this );
	}

	void frameClosing( WindowEvent e )
	{
		canClose();
	}

	/**
	 * Always answers false; when the controller has the tool navigator posted, it asks the
	 * controller to take it down instead.
	 */
	boolean canClose()
	{
		if ( context != null && context.getController() != null && ( ( ControllerPane ) context.getController() ).getPostToolNavigator() )
			context.getController().postNavigator( false );

		return false;
	}

	/**
	 * Returns early for the current screen. Otherwise it creates the screen's tool tree model if
	 * there is none, installs a new mouse adapter, renderer and editor bound to this screen, and
	 * then restores the screen's tool selections into the tree.
	 */
	public void setScreen( ScreenModel screen )
	{
		if ( this.screen == screen )
			return;
		this.screen = screen;

		if ( screen.getToolTreeModel() == null )
			DisplayUtilities.createToolTreeModel( screen, context );

		ToolEditMouseAdapter mouseAdapter = new ToolEditMouseAdapter( context, this );

		setModel( screen.getToolTreeModel() );
		// Removing first keeps repeated setScreen calls from registering this key listener more
		// than once.
		navigatorTree.removeKeyListener( this );
		navigatorTree.addKeyListener( this );
		setMotionAdapter( mouseAdapter );
		navigatorTree.setShowsRootHandles( true );
		ToolCellRenderer toolRenderer = new ToolCellRenderer( context );

		navigatorTree.setCellRenderer( toolRenderer );
		TreeCellEditor editor = new ToolCellEditor( navigatorTree, toolRenderer, context );

		navigatorTree.setCellEditor( editor );
		navigatorTree.setShowThumbnails( context.getBean().areThumbnailsShowing() );
		mouseAdapter.setScreen( screen, navigatorTree );

		setTitle( i18n.getString( StringsProperties.TOOLNAVIGATOR_ITEM, screen.getScreenName() ) );

		setSelections( true );

		processNodeChange();

		navigatorTree.repaint();
	}

	/**
	 * Walks the screen's selected tools while holding the data model's lock, and selects and
	 * expands the tree path of each tool that has a display peer; tools without a peer are
	 * skipped. The root row is expanded afterwards.
	 */
	public void setSelections( boolean visible )
	{
		synchronized ( context.getDataModel() )
		{
			java.util.Iterator iter = screen.getSelectedToolListIterator();
			while ( iter.hasNext() )
			{
				DisplayNode peer = ( ( WBNode ) iter.next() ).getDisplayPeer();
				if ( peer != null )
				{
					TreePath path = new TreePath( peer.getDisplayModel().getPathToRoot( peer ) );
					addSelectionPath( path );
				}
			}
		}
		navigatorTree.expandRow( 0 );
	}

    /**
     * Adds the tool's tree path only when it is not already selected, so repeated selection
     * callbacks do not add it again; tools without a display peer are ignored.
     */
    public void onSelectTool( AbstractToolModel tool )
	{
		if ( tool.getDisplayPeer() != null )
		{
			TreePath path = new TreePath( tool.getDisplayPeer().getPath() );
			if ( path != null && !navigatorTree.isPathSelected( path ) )
				addSelectionPath( path );
		}
	}

    /**
     * Counterpart of onSelectTool: removes the path only while it is selected.
     */
    public void onDeSelectTool( AbstractToolModel tool )
	{
		if ( tool.getDisplayPeer() != null )
		{
			TreePath path = new TreePath( tool.getDisplayPeer().getPath() );
			if ( path != null && navigatorTree.isPathSelected( path ) )
				navigatorTree.removeSelectionPath( path );
		}
	}
	private void addSelectionPath( final TreePath path )
	{
		navigatorTree.addSelectionPath( path );
		navigatorTree.expandPath( path );
	}

	public void setPopup( JPopupMenu popup )
	{
		this.popup = popup;
	}

	/**
	 * A changed node whose user object is a String is taken as the screen name and retitles the
	 * window. Any exception from re-expanding the root row is ignored.
	 */
	public void treeNodesChanged( TreeModelEvent e )
	{
		if ( e.getTreePath().getLastPathComponent() instanceof DisplayNode )
		{
			DisplayNode node = ( DisplayNode ) e.getTreePath().getLastPathComponent();
			if ( node.getUserObject() instanceof String )
			{
				setScreenName( ( String ) node.getUserObject() );
			}
		}
		try
		{
			navigatorTree.expandRow( 0 );
		}
		catch ( Exception ex )
		{}
	}

	public void setScreenName( String screenName )
	{
		setTitle( i18n.getString( StringsProperties.TOOLNAVIGATOR_ITEM, screenName ) );
	}

	public void treeNodesInserted( TreeModelEvent e )
	{
		processNodeChange();
	}

	@SuppressWarnings( "unused" )
	private String pathToString( TreePath path )
	{
		StringBuffer buf = new StringBuffer();
		Object[] components = path.getPath();
		for (int i = 0; i < components.length; i++)
		{
			buf.append( components[ i ].toString() );
			if ( i < components.length - 1 )
				buf.append( ", " );
		}
		return buf.toString();
	}

    /**
     * The arguments are not used; any client-ID event triggers a full tree refresh through
     * updateDisplay.
     */
    public void onClientID( int type, Short clientId, Short clientAddress )
	{
		updateDisplay();
	}

	private void updateDisplay()
	{
		SwingRunnerSupport.invokeLater( displayUpdateRunnable );
	}

	/**
	 * Removals need no action here.
	 */
	public void treeNodesRemoved( TreeModelEvent e )
	{}

	public void treeStructureChanged( TreeModelEvent e )
	{
        processNodeChange();
	}

    /**
     * controlDown is true when the platform's menu shortcut modifier is held. keyPressed and
     * keyReleased forward here too, so processAcceleratorKey receives the pressed, typed and
     * released events of one keystroke.
     */
    public void keyTyped( KeyEvent e )
	{
		boolean controlDown = ( Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() &
								e.getModifiers() ) != 0;
		keyProcessor.processAcceleratorKey( e, controlDown );
	}
    public void keyPressed( KeyEvent e )
    {
        keyTyped( e );
    }

    public void keyReleased( KeyEvent e )
    {
        keyTyped( e );
    }
}
