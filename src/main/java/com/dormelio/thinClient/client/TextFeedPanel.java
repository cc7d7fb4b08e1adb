package com.dormelio.thinClient.client;

import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * A subclass of {@link AbstractFeedPanel} that handles text input / output.
 */
public class TextFeedPanel
		extends AbstractFeedPanel {
	/**
	 * The default number of text rows.
	 */
	private static final int DEFAULT_TEXT_ROWS = 32;
	/**
	 * The default number of text columns.
	 */
	private static final int DEFAULT_TEXT_COLUMNS = 40;
	/**
	 * Text output area.
	 */
	private JTextArea textArea;
	/**
	 * Text input container.
	 */
	private JPanel textInputArea = new JPanel(new BorderLayout());
	/**
	 * Text sending field.
	 */
	private JTextField textInputField;
	/**
	 * Button that sends the text.
	 */
	private JButton textInputButton;
	/**
	 * The current document object.
	 */
	private Document doc;
	/**
	 * The rectangle used for viewing the text in the feed.
	 */
	private Rectangle viewRect;
	/**
	 * The style that to use when inserting text in the feed.
	 */
	private MutableAttributeSet normalStyle = new SimpleAttributeSet();
	/**
	 * Sends the typed text to the server.
	 */
	private ActionListener textAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String text = textInputField.getText();

			// Empty input sends nothing and leaves the field alone.
			if (text == null || text.length() <= 0) return;

			// The field is cleared before sending.
			textInputField.setText("");
			serverCommunications.writePacket(
				AttendeeIOPacketUtils.encodeTextData(text, feedIndex, 0L, (short) -1));
		}
	};
	private FocusAdapter textFocus = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			// The flag is set before opaquePanel so it sees the new focus state.
			focused = true;
			opaquePanel();
			textInputField.requestFocus();
		}

		public void focusLost(FocusEvent e) {
			focused = false;
			opaquePanel();
		}
	};

	/**
	 * Creates a new feed panel.
	 * <br>Note: The index is the key parameter here.  Although the name is unique as well
	 * typically it is really used by humans.
	 *
	 * @param feedName      Label with which the feed UI will associated itself
	 * @param feedType      numerical definition for this feed
	 * @param feedIndex     unique index used to communicate between server and clients
	 * @param sc            the server connection
	 * @param panelMode     indicates the feed's state
	 * @param data          object handling UI widgets
	 * @param outputOnly    Only a feed for display
	 * @param contentLayers the component hosting this panel
	 */
	public TextFeedPanel(String feedName, byte feedType, short feedIndex,
		ServerCommunications sc, byte panelMode, FeedData data, boolean outputOnly,
		JComponent contentLayers) {
		super(feedName, feedType, feedIndex, sc, panelMode, data, contentLayers);

		// Setup the individual text area
		textArea = new JTextArea("");
		doc = textArea.getDocument();
		scroller.getViewport().add(textArea);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setBackground(Color.white);

		// Add button and text field to text panel.
		textInputField = new JTextField();
		textInputButton = new JButton("Send");
		textInputButton.setMargin(new Insets(3, 0, 3, 0));

		textInputArea.add(textInputField, BorderLayout.CENTER);
		textInputArea.add(textInputButton, BorderLayout.EAST);

		// The input widgets and their listeners exist even for output-only feeds; they are just
		// not added to the panel.
		if (!outputOnly) {
			add(textInputArea, BorderLayout.SOUTH);
		}

		// Add listeners
		textInputField.addActionListener(textAction);
		textInputButton.addActionListener(textAction);
		textInputField.addFocusListener(textFocus);
		textArea.addMouseMotionListener(mouseAdapter);
		textArea.addMouseListener(mouseAdapter);
		textInputField.addMouseListener(mouseAdapter);
		textInputField.addMouseMotionListener(mouseAdapter);
		// Called after all widgets exist, because the override sets opacity on each of them.
		setAlpha(255);
	}

	/**
	 * Appends text to the output area.
	 */
	public void setFeedText(long time, String text) {
		try {
			// The caret position and view are captured before the insert so the old scroll
			// position can be restored.
			Rectangle caretRect = textArea.modelToView(textArea.getCaretPosition());
			Point textPoint = caretRect == null ? null : caretRect.getLocation();
			viewRect = scroller.getViewport().getViewRect();

			// Append text using on default style
			doc.insertString(doc.getLength(), text, normalStyle);

			// If the caret was not in view, keep the previous view position.
			if (textPoint != null && !viewRect.contains(textPoint)) {
				// Deferred so the restore runs after the event already being handled, which
				// includes any scrolling caused by the insert.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						scroller.getViewport().setViewPosition(viewRect.getLocation());
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Text subscription does nothing.
	 */
	public void setSubscribed(boolean isSubscribed) {
		//  Nothing to do
	}

	/**
	 * Clears text area and disposes.
	 */
	public void dispose() {
		super.dispose();
		textArea.selectAll();
		// Clears all shown text after the superclass cleanup.
		textArea.replaceRange("", 0, textArea.getSelectionEnd());
	}

	/**
	 * Sets transparency for all widget layers along with container
	 */
	public void setAlpha(int value) {
		super.setAlpha(value);
		// Uses the opaque flag updated by the superclass call above.
		textArea.setOpaque(opaque);
		textInputArea.setOpaque(opaque);
		textInputButton.setOpaque(opaque);
		textInputField.setOpaque(opaque);
	}

	/**
	 * When this panel is hidden, it is easiest to completely dispose
	 * of it.
	 */
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		if (!aFlag) {
			// Hiding the panel also clears its text through dispose.
			dispose();
		}
	}
}
