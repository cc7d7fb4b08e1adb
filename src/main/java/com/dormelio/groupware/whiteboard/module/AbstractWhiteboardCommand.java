package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Base class for whiteboard commands.  This class provides some methods that
 * are common to two or more of the whiteboard commands.
 */
public abstract class AbstractWhiteboardCommand extends AbstractCommand
{
	/** The string used to separate parent and child screen names in complex screen names */
	public static final String PARENT_CHILD_SEPARATOR = ":";

	/**
	 * Creates a new instance of the AbstractWhiteboardCommand class.
	 *
	 * @param mod
	 */
	public AbstractWhiteboardCommand( Module mod )
	{
		super( mod );
	}

	/**
	 * Locates a screen based on a string key.  The Name is interpreted as a complex
	 * name with support for a main room search.  
	 * <LI> Complex names such as 1:2 are resolved based on their children so
	 *      if you structure a room as:
	 * <LI><blockquote><pre>
	 *         1 - Outline
	 *         2 - Problem
	 *              1 - List of problems
	 *              2 - Past whiteboard solutions
	 * </pre></blockquote>
	 * <LI> Calling this method with the key of 1:1 and a rootSearch value of
	 *      true and a searchChildren of false will always return null.
	 * <LI> Calling the method with the key of 2:1 and a rootSearch of true
	 *      will return ScreenModel "List of problems."
	 * @param screenKey
	 *      The numeric order of the screen or the screen name that should be found.
	 * @param rootSearch
	 *      If true, then this method will search all screens in the 0 index of the
	 * DataModel starting from the root
	 * @param searchChildren
	 *      Whether to search for screens recursively (flat search) or in the current
	 * level only.
	 *
	 * @return null if no search results were found, or the screen model of the
	 * result found.
	 */
	public ScreenModel findScreenInMainGroup( String screenKey, boolean rootSearch, boolean searchChildren )
	{
		// This stays null if the main group info or its screen cannot be resolved. The exception
		// at the lookup below is swallowed.
		ScreenModel currentScreen = null;
		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );
		GroupManager.GroupInfo grp = bean.getContext().getGroupManager().getGroupInfo( GroupManager.MAIN_GROUP_ID );

		// Obtain the main group's current screen; failures leave it null
		try { 
			currentScreen = ( ScreenModel )bean.getContext().getObjectManager().getObjectFromMap( grp.getScreenUID() );
		} catch ( Exception e ) {
		}
	
		// Without a key there is nothing to search for, so the main group's
		// current screen is the result.
		if (( screenKey == null ) || ( screenKey.length() == 0 )){
			// This can be null when the main group's screen lookup failed.
			return currentScreen;

		} else {
			ScreenModel rootScreen = null;
			if ( rootSearch ) {
				// A root search always starts at the public screens, whichever screen is current.
				rootScreen = bean.getContext().getDataModel().getPublicScreens();
			} else if(currentScreen != null)
			{
				// Without a root search, the search covers the current screen's level, meaning its
				// siblings. With no current screen, rootScreen stays null and the result is null.
				rootScreen = currentScreen.getScreenParent(); 
			}
			
			// fromScreen is null here, so name matching starts at the first child rather than at
			// the current screen.
			return ( findScreen( screenKey, null, rootScreen, searchChildren ) );
		}
	}
	
	/**
	 * Locates a screen based on a string key.  The Name is interpreted as a complex
	 * name with support for one main room search.
	 * <LI> Complex names such as 1:2 are resolved based on their children so
	 *      if you structure a room as:
	 * <LI><blockquote><pre>
	 *         1 - Outline
	 *         2 - Problem
	 *              1 - List of problems
	 *              2 - Past whiteboard solutions
	 * </pre></blockquote>
	 * <LI> Calling this method with the key of 1:1 and a rootSearch value of
	 *      true and a searchChildren of false will always return null.
	 * <LI> Calling the method with the key of 2:1 and a rootSearch of true 
	 *      will return ScreenModel "List of problems."
	 * <LI> Calling the method with the an empty key and a rootSearch of false
	 *      will return the current screen obtained from module.getBean().getContext().getController().getScreen()
	 * @param screenKey 
	 *		The name or ordinal of the screen that you are looking for
	 * @param rootSearch
	 *		If true, then this method will search all screens in the 0 index of the
	 * DataModel starting from the root
	 * @param searchChildren
	 *		Whether to search for screens in child slides to the one specified,
	 * or if the search is to be flat (one level only)
	 * @return ScreenModel of the result found in the search.  This method will
	 * return null if there are no search results.
	 */
	public ScreenModel findScreenInCurrentGroup( String screenKey, boolean rootSearch, boolean searchChildren )
	{
		// Get the currently-active screen
		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );
		// When a key is given, this must be non-null, because getRoot and getScreenParent are
		// called on it outside any catch.
		ScreenModel currentScreen = bean.getContext().getController().getScreen();
	
		// No key to find?  Just return the current screen
		if (( screenKey == null ) || ( screenKey.length() == 0 )){
			return currentScreen;

		// Key is not null, find the node it mentions.
		} else {
			ScreenModel rootScreen;
			if ( rootSearch ) {
				rootScreen = currentScreen.getRoot();
			} else {
				rootScreen = currentScreen.getScreenParent();
			}
			// Passing the current screen makes name matches at that level start at its position
			// and wrap around.
			return ( findScreen( screenKey, currentScreen, rootScreen, searchChildren ) );
		}
	}

	/**
	 * Does the actual search work for findScreenInMainGroup and findScreenInCurrentGroup.
	 */
	private ScreenModel findScreen( String screenKey, ScreenModel fromScreen, 
			ScreenModel rootScreen, boolean searchChildren )
	{
		// Null parent?  Something is wrong but handle it gracefully.
		if ( rootScreen == null ){
			return null;
		}

		// A NullPointerException anywhere in the tree walk is logged and turns the whole search
		// into a null result.
		try {
			// Make sure that we break these up into parts.  The first
			// ArrayList holds the whole key as a single screen name and the
			// second (if any) holds the key split at every delimiter.
			// For example, for the screen "my screen : name" 
			// it will contain a first index
			// of [my screen : name] and a second index of [my screen , name].

			ArrayList<ArrayList<String>> possibilities = getTokenPossibilities( screenKey );
		
			ScreenModel scr;
			String key;
			boolean recursive;
			ScreenModel baseScreen = rootScreen;

			// Candidates are tried in order: first the whole key as one name, then the key split
			// into a path. The first one that resolves wins.
			for ( int i = 0; i < possibilities.size(); i++ )
			{
				ArrayList<String> toks = possibilities.get( i );
				scr = null;
				key = null;
				rootScreen = baseScreen;
				
				// Only search recursively when the key is a single token;
				// paths are resolved level by level.
				recursive = searchChildren;
				if ( toks.size() != 1 ){
					// A multi-token path is resolved level by level, so recursion is turned off
					// for it.
					recursive = false;
				}
				
				// Find the correct lineage in the screen tree by looking for
				// screens in each token
				for ( Iterator<String> it = toks.iterator(); it.hasNext(); )
				{
					key = it.next();
					// At levels below the first, fromScreen is not a child of rootScreen, so the
					// search there starts at index 0.
					scr = findScreenByName( rootScreen, fromScreen, key, recursive );
					
					// No screen of that name?  Try the token as a
					// one-based ordinal instead.
					if ( scr == null ){
						int index = 0;
						try {
							// Ordinals are one-based, so "2" becomes index 1 and "0" becomes -1.
							index = Integer.parseInt( key ) - 1;
							scr = findScreenByIndex( rootScreen, index, recursive );
						} catch ( NumberFormatException nfe ){
							scr = null;
						}
					}
					// The next token is looked up under the screen this token matched.
					rootScreen = scr;	
				}

				// This is now considered the base, so return it as the result
				// of a strict search.
				if ( scr != null ){
					return scr;
				}
			}

		} catch ( NullPointerException npe ){
			LogSupport.message(this, "findScreenInCurrentGroup", "Caught null pointer " +
				"exception, returning null from this method");
		}
	
		return null;
	}
	
	/**
	 * Returns all possible term splits for a complex screen name and returns them
	 * as ArrayLists in an array.  For example, the screen name bat:ball:foot is stored as:
	 * <blockquote><pre>
	 * [0][bat:ball:foot]
	 * [1][bat, ball, foot]
	 * </pre></blockquote>
	 * 
	 * <LI> The first index 0 is always the parameter <code>key</code> passed in the method.
	 * <LI> The second index is only present when the key splits into more than one token.
	 * @param key A key delimited with the ':' split character.
	 * @return [0] is the whole key and [1] (if present) holds the separate
	 * tokens of the key; empty if the key has no tokens.
	 */
	private ArrayList<ArrayList<String>> getTokenPossibilities( String key )
	{
		// StringTokenizer skips empty tokens. "a::b" gives [a, b], and ":" alone gives no tokens
		// and therefore an empty result.
		StringTokenizer toks = new StringTokenizer( key, PARENT_CHILD_SEPARATOR );
		if (( toks == null ) || ( toks.countTokens() == 0 ))
		{	
			// Nothing to search for
			return ( new ArrayList<ArrayList<String>> ( 0 ));
		}
		else 
		{
			ArrayList<ArrayList<String>> container = new ArrayList<ArrayList<String>>();
			
			// Build an arraylist with the screen as one piece of text
			ArrayList<String> allDelimitersInName = new ArrayList<String>( 1 );
			// The unsplit key is always the first candidate, so a screen literally named "a:b" is
			// found before the path a, then b.
			allDelimitersInName.add( key );
			container.add( allDelimitersInName );
			
			// Counted before any token is consumed, so the count covers the whole key.
			int tokenCount = toks.countTokens();
			
			// Return if there be no split pieces because it has been resolved
			if ( tokenCount == 1 ){
				return container;
			}
			
			// If there are tokens found then put them in order
			ArrayList allDelimitersAsDelimiters = new ArrayList( tokenCount );
			while ( toks.hasMoreElements() ){
				allDelimitersAsDelimiters.add( toks.nextToken() );
			}
			container.add( allDelimitersAsDelimiters );
			
			return container;
		} 
	}
	
	/**
	 * Locate a screen by name in the whiteboard document data model.
	 *
	 * @param parent  The target group that this screen should live in
	 * @param from  The current screen that we are navigating from
	 * @param screenName  The name of the target screen.
	 * @param searchChildren  If <code>true</code> then try to traverse subscreens
	 * @return The desired screen model, or <code>null</code> if it is not possible to
	 *      find the appropriate screen.
	 */
	private static ScreenModel findScreenByName( ScreenModel parent, 
			ScreenModel from, String screenName, boolean searchChildren )
	{

		int scrCount = parent.getScreenCount();

		// Finds from's position among the children. The loops below then scan from there to the
		// end and wrap to the start. For example, with from at index 3 of 5 children, the order is
		// 3, 4, 0, 1, 2.
		int start = 0;
		if(from != null) {
			for ( int i = 0; i < scrCount; i++ )
				if (parent.getScreenAt( i ) == from) {
					start = i;
					break;
				}
		}
		
		ScreenModel scr;
		for ( int i = start; i < scrCount; i++ )
		{
			if ( parent.getScreenAt( i ) instanceof ScreenModel )
			{
				scr = ( ScreenModel )parent.getScreenAt( i );
	
				if ( scr.getScreenName().equalsIgnoreCase( screenName )){
					return scr;
				} 
				else if ( searchChildren ){
					// Depth-first: a match in an earlier sibling's subtree wins over a name match
					// on a later sibling.
					scr = findScreenByName( scr, from, screenName, searchChildren );
	
					if ( scr != null ){
						return scr;
					}
				} 
			}
		}
		// continue the search by checking at this level from the begining up to where we should have started
		if (start != 0) {
			for ( int i = 0; i < start; i++ )
			{
				if ( parent.getScreenAt( i ) instanceof ScreenModel )
				{
					scr = ( ScreenModel )parent.getScreenAt( i );
		
					if ( scr.getScreenName().equalsIgnoreCase( screenName )){
						return scr;
					} 
					else if ( searchChildren ){
						scr = findScreenByName( scr, from, screenName, searchChildren );
		
						if ( scr != null ){
							return scr;
						}
					} 
				}
			}
		}

		// No match found
		return null;
	}
	
	/**
	 * Locate a screen by its numerical index (ordinal number where it
	 * occurs) in the given document data model.
	 *
	 * @param parent  The target group that this screen should live in
	 * @param screenIndex  The zero (0) based screen number that is to be retrieved
	 * @param searchChildren   If <code>true</code> then try to traverse subscreens
	 * @return The desired screen model, or <code>null</code> if it is not possible to
	 *      find the appropriate screen.
	 */
	private static ScreenModel findScreenByIndex( ScreenModel parent,
			final int screenIndex, final boolean searchChildren )
	{
		// Recursive mode counts every screen in pre-order. Non-recursive mode counts direct
		// children only.
		if ( searchChildren ) {
			return findScreenByFlatIndex( parent, new FindData( screenIndex )).screen;
		} 
		else if ( screenIndex < parent.getScreenCount() ){
			return ( ScreenModel )parent.getScreenAt( screenIndex );
		} else {
			return null;
		}
	}
	
	/**
	 * Walks in pre-order, decrementing the shared index once per screen visited. For the
	 * Outline/Problem example above, flat indexes are 0 Outline, 1 Problem, 2 List of problems, 3
	 * Past whiteboard solutions. The screen stays null if the index exceeds the count.
	 */
	private static FindData findScreenByFlatIndex( final ScreenModel parent,
			final FindData data )
	{
		ScreenModel scr;
	
		for ( int i = 0; i < parent.getScreenCount(); i++ )
		{
			if ( parent.getScreenAt( i ) instanceof ScreenModel )
			{
				scr = ( ScreenModel )parent.getScreenAt( i );
	
				// Uses <= so a negative index selects the first screen.
				if ( data.index <= 0 ){
					data.screen = scr;
					return data;
				}
				data.index--;
	
				if ( scr.getScreenCount() != 0 ){
					FindData child = findScreenByFlatIndex( scr, data );
					if ( child.screen != null ){
						return child;
					}
				}
			}
		}
	
		return data;
	}
	
	/**
	 * Mutable holder shared across recursion, so the remaining count carries from one subtree into
	 * the next.
	 */
	private static class FindData {
		public int index;
		public ScreenModel screen;
	
		public FindData( int index )
		{
			this.index = index;
		}
	}
	
}
