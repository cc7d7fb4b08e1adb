/*
 * Swing panel that lets the user choose a screen size, either from a fixed list of presets in a
 * combo box or as a typed width and height, and reports each user change to a
 * ScreenSizePanelListener. Preset sizes live in parallel static arrays indexed by combo position,
 * with SIZE_FROM_CANVAS marking the entry that takes its size from the controller pane's current
 * view extent. Callers seed the panel through setDefaultSize or populateScreenSize, and read the
 * result through isSizeValid and getSize. They can snapshot and roll back the choice with
 * saveSettings and then restoreSettings. The maskChangeNotify flag suppresses listener callbacks
 * while the panel changes its own fields.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

public class ScreenSizePanel
	extends JPanel
{
	private static I18n i18n = I18n.create(new Object() { });
	/**
	 * Resource keys for the combo entries, in the same order as displayWidths and displayHeights;
	 * the combo index is used directly as an index into all three arrays.
	 */
	public final static String[] displayComboStrings =
		new String[] { "ScreenSizePanel.800X600",
					   "ScreenSizePanel.1024X768",
					   "ScreenSizePanel.1280X1024",
					   "screenSizePanel.1600X1200",
					   "ScreenSizePanel.CurrentCanvas"
	};

	/**
	 * Sentinel stored in both size arrays for the last combo entry; getComboSize and
	 * setSizeTipText replace it with the live view extent size.
	 */
	public final static int SIZE_FROM_CANVAS = -1;
	public final static int[] displayWidths =
		new int[] { 494, 651, 830, 1054, SIZE_FROM_CANVAS };
	public final static int[] displayHeights =
		new int[] { 383, 551, 807, 983, SIZE_FROM_CANVAS };

	/**
	 * Static, so the preset last picked or matched is shared by every panel instance and becomes
	 * the initial combo selection of the next panel built.
	 */
	private static int comboSelection = 1; // remember the last selection

	private JRadioButton canvasRadioButton    = new JRadioButton();
	private JRadioButton displayRadioButton   = new JRadioButton();
	private JComboBox displaySizeCombo        = new JComboBox();
	private ButtonGroup radioGroup            = new ButtonGroup();

	private JLabel widthLabel                 = new JLabel();
	private JTextField screenWidthText        = new JTextField( 5 );

	private JLabel heightLabel                = new JLabel();
	private JTextField screenHeightText       = new JTextField( 5 );

	private boolean enabled  = true;
	/**
	 * Starts true, so no listener callback fires until setSelections or populateScreenSize first
	 * clears it; those methods raise it again around their own text and radio updates.
	 */
	boolean maskChangeNotify = true;

	ScreenSizePanelListener listener;
	/**
	 * Snapshot written by saveSettings and applied by restoreSettings; restoreSettings calls
	 * setSelected on lastSizeSource, so it needs an earlier saveSettings call made while a radio
	 * button was selected.
	 */
	private ButtonModel lastSizeSource;
	private String lastScreenWidth;
	private String lastScreenHeight;
	/**
	 * Inclusive upper bounds for the typed width and height; the lower bound is the fixed 50 used
	 * by isWidthValid, isHeightValid and the field tooltips.
	 */
	private int maxWidth;
	private int maxHeight;
	private Color disabledColor = java.awt.Color.lightGray;

	WhiteboardContext context;

	public ScreenSizePanel( WhiteboardContext context, ScreenSizePanelListener listener, int maxWidth, int maxHeight )
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;

		this.context = context;
		this.listener = listener;
		setLayout( new GridLayout( 0, 1, 0, 4 ) );
		setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( i18n.getString( StringsProperties.SCREENSIZEPANEL_SIZEPANELTITLE ) ),
													   BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) ) );

		displayRadioButton.setText( i18n.getString( StringsProperties.SCREENSIZEPANEL_COMBORADIOTEXT ) );
		canvasRadioButton.setText( i18n.getString( StringsProperties.SCREENSIZEPANEL_CANVASRADIOTEXT ) );
		widthLabel.setText( i18n.getString( StringsProperties.SCREENSIZEPANEL_WIDTHTEXT ) );
		heightLabel.setText( i18n.getString( StringsProperties.SCREENSIZEPANEL_HEIGHTTEXT ) );

		JPanel p = new JPanel( new GridBagLayout() );
		p.add( displayRadioButton,
			   new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( displaySizeCombo,
			   new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 6, 0, 0 ), 0, 0 ) );
		p.add( Box.createHorizontalGlue(),
			   new GridBagConstraints( 2, 0, 1, 1, 1, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.HORIZONTAL,
									   new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( p );
		p = new JPanel( new GridBagLayout() );
		p.add( canvasRadioButton,
			   new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		p.add( widthLabel,
			   new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 6, 0, 0 ), 0, 0 ) );
		p.add( screenWidthText,
			   new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 6, 0, 0 ), 0, 0 ) );
		p.add( heightLabel,
			   new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 6, 0, 0 ), 0, 0 ) );
		p.add( screenHeightText,
			   new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.NONE,
									   new Insets( 0, 6, 0, 0 ), 0, 0 ) );
		p.add( Box.createHorizontalGlue(),
			   new GridBagConstraints( 5, 0, 1, 1, 1, 0.0, GridBagConstraints.CENTER,
									   GridBagConstraints.HORIZONTAL,
									   new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( p );

		DocumentListener dl = new DocumentListener()
		{
		     public void insertUpdate( DocumentEvent e )
		     {
		    	 handleEvent( e );
		     }
		     public void removeUpdate( DocumentEvent e )
		     {
		    	 handleEvent( e );
		     }
		     public void changedUpdate( DocumentEvent e )
		     {
		    	 handleEvent( e );
		     }
		     // Shared by both text fields: any edit recolours both fields, because either may have
		     // just become valid or invalid, and then notifies the listener unless notifications
		     // are masked.
		     private void handleEvent( DocumentEvent e )
		     {
		    	 setColor( screenWidthText, !isWidthValid() );
		    	 setColor( screenHeightText, !isHeightValid() );
		    	 if ( !maskChangeNotify )
		    		 ScreenSizePanel.this.listener.onScreenSizePanelChange();
		     }
		};

		screenWidthText.setHorizontalAlignment( JTextField.RIGHT );
		// The initial text is set before the document listener is attached, so it triggers no
		// validation colouring or notification.
		screenWidthText.setText( "0" );
		AbstractDocument doc = ( ( AbstractDocument ) screenWidthText.getDocument() );
		doc.addDocumentListener( dl );
		doc.setDocumentFilter( new SizedNumericFilter( 4 ) );
		setToolTipText( screenWidthText, "ScreenSizePanel.widthRangeTip", 50, maxWidth );

        screenHeightText.setHorizontalAlignment( JTextField.RIGHT );
        screenHeightText.setText( "0" );
        doc = ( ( AbstractDocument ) screenHeightText.getDocument() );
        doc.addDocumentListener( dl );
        doc.setDocumentFilter( new SizedNumericFilter( 4 ) );
        setToolTipText( screenHeightText, "ScreenSizePanel.heightRangeTip", 50, maxHeight );

		radioGroup.add( displayRadioButton );
		radioGroup.add( canvasRadioButton );

		for ( int i = 0; i < displayComboStrings.length; i++ )
			displaySizeCombo.addItem( i18n.getStringLegacy( displayComboStrings[i] ) );
		// Restores the shared last selection before the action listener is added, so this
		// selection does not notify.
		displaySizeCombo.setSelectedIndex( comboSelection );
		displaySizeCombo.addActionListener( new ActionListener()
			{
			     public void actionPerformed( ActionEvent e )
			     {
			    	 setSizeTipText();
			    	 if ( !maskChangeNotify )
			    		 ScreenSizePanel.this.listener.onScreenSizePanelChange();
			     }
			});

		// Read here, before any setColor call, so it holds the field's default background and
		// setColor can restore it for non-editable fields.
		disabledColor = screenWidthText.getBackground();
		canvasRadioButton.addActionListener( new ActionListener()
			{
			     public void actionPerformed( ActionEvent e )
			     {
			    	 selectRadioButton( canvasRadioButton );
			    	 setSizeTipText();
			    	 if ( !maskChangeNotify )
			    		 ScreenSizePanel.this.listener.onScreenSizePanelChange();
			     }
			} );
		displayRadioButton.addActionListener( new ActionListener()
			{
			     public void actionPerformed( ActionEvent e )
			     {
			    	 selectRadioButton( displayRadioButton );
			    	 setSizeTipText();
			    	 if ( !maskChangeNotify )
			    		 ScreenSizePanel.this.listener.onScreenSizePanelChange();
			     }
			} );

		// Neither radio button has been selected at this point, so ButtonGroup.getSelection
		// returns null here; saveSettings replaces the value later.
		lastSizeSource = radioGroup.getSelection();
		setSizeTipText();
	}

	private void setToolTipText( JTextField textField, String tipKey, int min, int max )
	{
        textField.setToolTipText( i18n.getStringLegacy( tipKey, new Integer( min ), new Integer( max ) ) );
	}

	/**
	 * Shows the selected preset's pixel size as the combo tooltip. For the SIZE_FROM_CANVAS entry
	 * both values are negative, so the size is taken from the controller pane's view extent
	 * instead. It is called on every combo or radio change because that extent can differ between
	 * calls.
	 */
	private void setSizeTipText()
	{
        int index = displaySizeCombo.getSelectedIndex();
        Integer width = new Integer( displayWidths[ index ] );
        Integer height = new Integer( displayHeights[ index ] );

        if ( ( width.intValue() < 0 ) || ( height.intValue() < 0 ) )
        {
            Dimension size = ( ( ControllerPane ) context.getController() ).getViewExtentSize().getSize();
            width = new Integer( size.width );
            height = new Integer( size.height );
        }
        displaySizeCombo.setToolTipText( i18n.getString( StringsProperties.SCREENSIZEPANEL_SIZETIP, width, height ) );
	}

	public void setDefaultSize( Dimension size )
	{
		setSelections( size );
	}

	/**
	 * Seeds the panel from several screens: the first size picks the radio and preset, then a
	 * width or height that differs in any later entry is cleared, so that field shows no common
	 * value. For example {800x600, 800x700} leaves width 800 and an empty height field. The array
	 * needs at least one entry.
	 */
	public void populateScreenSize( Dimension[] sizes )
	{
		// show the first screen's size, then blank any dimension the other screens don't share
		setSelections( sizes[ 0 ] );

		// setSelections has already cleared the flag, so it is raised again to keep the blanking
		// edits from notifying the listener.
		maskChangeNotify = true;
		for ( int i = 1; i < sizes.length; i++ )
		{
			if ( sizes[ 0 ].width != sizes[ i ].width )
				screenWidthText.setText( "" );
			if ( sizes[ 0 ].height != sizes[ i ].height )
				screenHeightText.setText( "" );
		}
		maskChangeNotify = false;
	}

	/**
	 * Writes the size into both fields and picks the radio. A size matching a preset pair selects
	 * the preset radio and that combo index, also stored in comboSelection. A size above 50 in
	 * both dimensions selects the custom radio. Anything else falls back to the preset radio with
	 * the combo unchanged. For example 651x551 selects preset index 1, 700x500 selects the custom
	 * fields, and 40x500 selects the preset radio.
	 */
	private void setSelections( Dimension size )
	{
		maskChangeNotify = true;
		screenWidthText.setText( Integer.toString( size.width ) );
		screenHeightText.setText( Integer.toString( size.height ) );

		boolean canvasSelected = false;

		if ( size.height > 50 && size.width > 50 )
			canvasSelected = true;

		// The SIZE_FROM_CANVAS entry only matches a size of -1 by -1.
		for ( int i = 0; i < displayHeights.length; i++ )
		{
			if ( size.width == displayWidths[ i ] && size.height == displayHeights[ i ] )
			{
				canvasSelected = false;
				displaySizeCombo.setSelectedIndex( i );
				comboSelection = i;
			}
		}

		if ( canvasSelected )
			selectRadioButton( canvasRadioButton );
		else
			selectRadioButton( displayRadioButton );
		maskChangeNotify = false;
	}

	/**
	 * Selects the given radio, then enables the combo only under the preset radio and the labels
	 * and fields only under the custom radio, and recolours the fields. Passing any other button
	 * only refreshes that state from the current selection.
	 */
	private void selectRadioButton( JRadioButton button )
	{
		if ( button == displayRadioButton )
		{
			displayRadioButton.setSelected( true );
		}
		else if ( button == canvasRadioButton )
		{
			canvasRadioButton.setSelected( true );
		}

		boolean en = displayRadioButton.isSelected();
		displaySizeCombo.setEnabled( en );

		en = canvasRadioButton.isSelected();
		heightLabel.setEnabled( en );
		screenHeightText.setEnabled( en );
		widthLabel.setEnabled( en );
		screenWidthText.setEnabled( en );

		setColor( screenHeightText, !isHeightValid() );
		setColor( screenWidthText, !isWidthValid() );
		repaint();

		if ( !maskChangeNotify )
			listener.onScreenSizePanelChange();
	}

	/**
	 * Resolves the selected preset to pixels, replacing each SIZE_FROM_CANVAS half with the
	 * matching half of the controller pane's view extent. It also records the index in the shared
	 * comboSelection.
	 */
	private Dimension getComboSize()
	{
		comboSelection = displaySizeCombo.getSelectedIndex();
		Dimension d = new Dimension( displayWidths[ comboSelection ],
									 displayHeights[ comboSelection ] );

		Dimension size = ( ( ControllerPane ) context.getController() ).getViewExtentSize().getSize();

		d.width = checkFromCanvas( d.width, size.width );
		d.height = checkFromCanvas( d.height, size.height );

		return d;
	}

	private int checkFromCanvas( int value, int override )
	{
		return value != SIZE_FROM_CANVAS ? value : override;
	}

	/**
	 * Presets need no check; the custom choice is valid only if both fields parse and fall within
	 * 50 to the matching maximum.
	 */
	public boolean isSizeValid()
	{
		if ( displayRadioButton.isSelected() )
			return true;
		else
			return ( isWidthValid() && isHeightValid() );
	}

	private boolean isWidthValid()
	{
		return validateInput( screenWidthText, 50, maxWidth );
	}

	private boolean isHeightValid()
	{
		return validateInput( screenHeightText, 50, maxHeight );
	}

	private int getIntValue( JTextField textField )
	{
		return getIntValue( textField, -1 );
	}

	/**
	 * Parses the field text as is and returns the default (-1 in the one-argument form) for blank
	 * or non-numeric text, such as a field emptied by populateScreenSize.
	 */
	private int getIntValue( JTextField textField, int defaultValue )
	{
		try
		{
			return Integer.parseInt( textField.getText() );
		}
		catch ( NumberFormatException e )
		{
			return defaultValue;
		}
	}

	/**
	 * Range check on the trimmed text, inclusive at both ends: with max 1600, "49" and "1601"
	 * fail, "50" and "1600" pass, and blank or non-numeric text fails.
	 */
	private boolean validateInput( JTextField textField, int min, int max )
	{
		String input = textField.getText().trim();
		if ( input.length() == 0 )
		{
			return false;
		}
		else
		{
			try
			{
				int raw = Integer.parseInt( input );
				if ( raw < min || raw > max )
				{
					return false;
				}
				else
					return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	private int limitValue( int x, int min, int max )
	{
		if ( x < min )
		{
			return min;
		}
		else if ( x > max )
		{
			return max;
		}
		return x;
	}

	/**
	 * Pink marks an invalid value; otherwise editable fields turn white and non-editable ones get
	 * the background saved in disabledColor.
	 */
	private void setColor( JTextField field, boolean bad )
	{
		if ( bad )
		{
			field.setBackground( java.awt.Color.pink );
		}
		else
		{
			if ( field.isEditable() )
			{
				field.setBackground( java.awt.Color.white );
			}
			else
			{
				field.setBackground( disabledColor );
			}
		}
	}

	/**
	 * Returns the size implied by the current radio choice, or null when it equals oldSize, so
	 * callers can treat null as no change. A custom field that does not parse contributes -1.
	 */
	public Dimension getSize( Dimension oldSize )
	{
		Dimension returnSize = null;
		if ( displayRadioButton.isSelected() )
		{
			returnSize = getComboSize();
		}
		else
		{
			returnSize = getCustomSize();
		}
		if ( returnSize.equals( oldSize ) )
		{
			return null;
		}

		return returnSize;
	}

	private Dimension getCustomSize()
	{
		return new Dimension( getIntValue( screenWidthText ),
							  getIntValue( screenHeightText ) );
	}

	/**
	 * Keeps its own flag instead of calling the inherited setEnabled, and isEnabled reports that
	 * flag. When enabling, the child controls follow the radio selection as in selectRadioButton;
	 * when disabling, every control is switched off.
	 */
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		canvasRadioButton.setEnabled( enabled );
		displayRadioButton.setEnabled( enabled );
		if ( enabled )
        {
            boolean en = displayRadioButton.isSelected();
            displaySizeCombo.setEnabled( en );

            en = canvasRadioButton.isSelected();
            heightLabel.setEnabled( en );
            screenHeightText.setEnabled( en );
            widthLabel.setEnabled( en );
            screenWidthText.setEnabled( en );
        } else
        {
            displaySizeCombo.setEnabled( false );
            heightLabel.setEnabled( false );
            screenHeightText.setEnabled( false );
            widthLabel.setEnabled( false );
            screenWidthText.setEnabled( false );
        }
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Snapshot of the radio choice and the raw field text, which restoreSettings puts back
	 * verbatim.
	 */
	public void saveSettings()
	{
		lastSizeSource = radioGroup.getSelection();
		lastScreenWidth = screenWidthText.getText();
		lastScreenHeight = screenHeightText.getText();
	}

	/**
	 * Setting the button model selects it within its group. The setText calls go through the
	 * document listener, so they recolour the fields and notify the listener unless notifications
	 * are masked.
	 */
	public void restoreSettings()
	{
		lastSizeSource.setSelected( true );
		screenWidthText.setText( lastScreenWidth );
		screenHeightText.setText( lastScreenHeight );
		isWidthValid();
		isHeightValid();
	}
}
