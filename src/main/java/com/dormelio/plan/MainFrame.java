/*
 * Builds the Plan main window: a tab bar at the top, hidden at first, and a card-layout panel in
 * the centre. populate() takes the "Agenda", "Quiz" and "Whiteboard" modules from the shared
 * ConferencingEngine, adds each module's component as a card named after the module, and adds a
 * grouped toggle button for each; it then selects the plan tab and fills the menu bar.
 * setCurrentTab keeps the selected button, the shown card and the currentTab field in step and
 * fires a property change. populate() must run before setCurrentTab, because the tab buttons are
 * null until then. canClose asks the three modules in turn to close their documents and stops at
 * the first refusal.
 */
package com.dormelio.plan;

import com.dormelio.app.ApplicationFrame;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.ConferencingModule;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * The mainframe class for Plan.
 */
class MainFrame extends ApplicationFrame {
    /** Boolean bound property - true: tabs are visible, false: tabs are hidden. */
    public static final String TABS_VISIBLE_PROP = "tabsVisible";

    /** String bound property - currently displayed tab. e.g. {@link #PLAN_TAB} */
    public static final String CURRENT_TAB_PROP = "currentTab";

    /** Plan tab identifier */
    public static final String PLAN_TAB = "plan";

    /** Quiz tab identifier */
    public static final String QUIZ_TAB = "quiz";

    /** Whiteboard tab identifier */
    public static final String WHITEBOARD_TAB = "whiteboard";

    /**
     * Supplies the tab labels and is handed to the menu bar.
     */
    private I18n i18n;
    private TabBar tabBar;
    private TabButton planButton;
    private TabButton quizButton;
    private TabButton whiteboardButton;
    private JPanel modulePanel;
    private CardLayout cardLayout;
    /**
     * Holds PLAN_TAB, QUIZ_TAB or WHITEBOARD_TAB once a tab is set, and null before the first
     * setCurrentTab call.
     */
    private String currentTab;

    /**
     * Constructor
     *
     * @param i18n reference to the I18n object
     */
    public MainFrame(I18n i18n) {
        super("Dormelio Plan!");
        this.i18n = i18n;

        // The menu bar is created here but only filled at the end of populate().
        setJMenuBar(new MenuBar(i18n));
        setSize(500, 500);

        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());

        tabBar = new TabBar();
        // The tab bar starts hidden; only setTabBarVisible(true) shows it.
        tabBar.setVisible(false);
        contentPane.add(tabBar, BorderLayout.NORTH);

        cardLayout = new CardLayout();
        // Cards are keyed by module name, so cardLayout.show must later be given the same
        // getName() value.
        modulePanel = new JPanel(cardLayout);
        contentPane.add(modulePanel, BorderLayout.CENTER);
    }

    /**
     * Initial surface population
     */
    void populate() {
        ConferencingEngine engine = ConferencingEngine.getInstance();
        ButtonGroup grp = new ButtonGroup();

        // One constraints object is shared by every tab-bar child: with the default RELATIVE gridx
        // each child goes to the right of the last one, and weight 0 keeps the buttons at their
        // preferred width.
        GridBagConstraints gbc = new GridBagConstraints();

        // The card's name comes from the module, and setCurrentTab looks it up again the same way,
        // so both calls must use the same module key.
        ConferencingModule m = engine.getModule("Agenda");
        modulePanel.add(m.getComponent(), m.getName());

        planButton = new TabButton(i18n.getString(StringsProperties.MAINFRAME_PLANTAB));
        planButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentTab(PLAN_TAB);
            }
        });
        // The ButtonGroup keeps at most one tab button selected, so selecting one in setCurrentTab
        // deselects the others.
        grp.add(planButton);
        tabBar.add(planButton, gbc);

        m = engine.getModule("Quiz");
        modulePanel.add(m.getComponent(), m.getName());

        quizButton = new TabButton(i18n.getString(StringsProperties.MAINFRAME_QUIZTAB));
        quizButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentTab(QUIZ_TAB);
            }
        });
        grp.add(quizButton);
        tabBar.add(quizButton, gbc);

        m = engine.getModule("Whiteboard");
        modulePanel.add(m.getComponent(), m.getName());

        whiteboardButton = new TabButton(i18n.getString(StringsProperties.MAINFRAME_WHITEBOARDTAB));
        whiteboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentTab(WHITEBOARD_TAB);
            }
        });
        grp.add(whiteboardButton);
        tabBar.add(whiteboardButton, gbc);

        // Only the trailing glue gets horizontal weight, so it takes all spare width and the
        // buttons stay packed to the left.
        gbc.weightx = 1f;
        tabBar.add(Box.createGlue(), gbc);

        // Runs after all three buttons exist; on first use this moves currentTab from null to
        // "plan" and fires CURRENT_TAB_PROP.
        setCurrentTab(PLAN_TAB);

        MenuBar mb = (MenuBar)getJMenuBar();
        mb.populate();
    }

    /**
     * Make the tab buttons visible if {@code visible} is {@code true} or hide them if {@code false}. Fires a
     * {@link #TABS_VISIBLE_PROP} property change event if the visible state changes.
     *
     * @param visible true - make the tabs visible
     */
    void setTabBarVisible(boolean visible) {
        // The old state is read before the change so the event can carry both values; Swing drops
        // the event when old and new are equal.
        boolean oldVisible = isTabBarVisible();
        tabBar.setVisible(visible);
        firePropertyChange(TABS_VISIBLE_PROP, oldVisible, visible);
    }

    /**
     * Return whether the tab buttons are visible.
     *
     * @return true - tab buttons are visible
     */
    boolean isTabBarVisible() {
        return tabBar.isVisible();
    }

    /**
     * Set the current active tab to {@code currentTab} ({@link #PLAN_TAB}, {@link #QUIZ_TAB} or {@link
     * #WHITEBOARD_TAB}). Fires a {@link #CURRENT_TAB_PROP} property change event if the current tab changes.
     *
     * @param currentTab tab name
     */
    synchronized void setCurrentTab(String currentTab) {
        // Re-selecting the current tab returns early and fires nothing; a null argument throws
        // NullPointerException here.
        if (currentTab.equals(this.currentTab)) {
            return;
        }

        String oldTab = this.currentTab;
        ConferencingEngine engine = ConferencingEngine.getInstance();

        // An unknown name matches no branch, so the field, the buttons and the card stay as they
        // were, and the event below carries equal values.
        if (currentTab.equals(PLAN_TAB)) {
            this.currentTab = PLAN_TAB;
            planButton.setSelected(true);
            cardLayout.show(modulePanel, engine.getModule("Agenda").getName());
        } else if (currentTab.equals(QUIZ_TAB)) {
            this.currentTab = QUIZ_TAB;
            quizButton.setSelected(true);
            cardLayout.show(modulePanel, engine.getModule("Quiz").getName());
        } else if (currentTab.equals(WHITEBOARD_TAB)) {
            this.currentTab = WHITEBOARD_TAB;
            whiteboardButton.setSelected(true);
            cardLayout.show(modulePanel, engine.getModule("Whiteboard").getName());
        }

        // Fired only after the field, the button and the card have all been updated, so listeners
        // see a consistent state.
        firePropertyChange(CURRENT_TAB_PROP, oldTab, this.currentTab);
    }

    /**
     * Return the currently active tab.
     *
     * @return the tab name
     */
    String getCurrentTab() {
        return currentTab;
    }

    /**
     * Prompt for close to all modules.
     *
     * @param appQuitting true if the user wants to quit Plan
     * @return true - all modules can close
     */
    protected boolean canClose(boolean appQuitting) {
        boolean ok = true;
        ConferencingEngine engine = ConferencingEngine.getInstance();
        // Modules are asked in a fixed order: Agenda, then Quiz, then Whiteboard.
        ConferencingModule m = engine.getModule("Agenda");

        // A refusal ends the check at once, so the later modules are never asked to close.
        if (!m.closeDocuments()) {
            return false;
        }

        m = engine.getModule("Quiz");

        if (!m.closeDocuments()) {
            return false;
        }

        m = engine.getModule("Whiteboard");

        return m.closeDocuments();
    }

    /////////////////////////////////////////////// inner classes //////////////////////////////////////////////////////

    /**
     * A panel to represent the tab bar.
     */
    private class TabBar extends JPanel {
        public TabBar() {
            super(new GridBagLayout());
            setBackground(Color.GRAY);
        }

        /** Paint the tab bar background using a gradient fill. */
        protected void paintComponent(Graphics graphics) {
            // A 10% darker top and a 10% lighter bottom; for the GRAY background (128,128,128) the
            // top is (115,115,115) and the bottom is 128 + (int)(127 * 0.1) = 140 per channel.
            final float factor = 0.1f;
            Color background = getBackground();
            int r = background.getRed();
            int g = background.getGreen();
            int b = background.getBlue();

            Color topColor = new Color((int)(r * (1.0f - factor)),
                                       (int)(g * (1.0f - factor)),
                                       (int)(b * (1.0f - factor)));
            Color bottomColor = new Color(r + (int)((255 - r) * factor),
                                          g + (int)((255 - g) * factor),
                                          b + (int)((255 - b) * factor));

            Graphics2D g2 = (Graphics2D)graphics;
            Dimension s = getSize();
            // The gradient runs vertically, from y = 0 to the panel height.
            g2.setPaint(new GradientPaint(0.0f, 0.0f, topColor, 0.0f, s.height, bottomColor));
            g2.fillRect(0, 0, s.width, s.height);
            g2.setColor(Color.DARK_GRAY);
            // A dark gray line along the bottom pixel row separates the bar from the content
            // below.
            g2.drawLine(0, s.height - 1, s.width - 1, s.height - 1);
        }
    }

    /**
     * A button for the tab bar.
     */
    private static class TabButton extends JToggleButton {
        public TabButton(String text) {
            super(text);

            // 4 pixels of padding above and below the text, 16 to the left and right.
            setBorder(BorderFactory.createEmptyBorder(4, 16, 4, 16));
            // Colours come from the look-and-feel panel defaults, not from the tab bar's gray.
            setBackground(UIManager.getColor("Panel.background"));
            setForeground(UIManager.getColor("Panel.foreground"));
        }

        /** Paint the button with a two-tone fill, edge lines and shadowed text. */
        protected void paintComponent(Graphics graphics) {
            ButtonModel model = getModel();
            Color fill;

            // Pressed buttons are darkest (30% darker), selected ones use the plain background,
            // and other buttons are 15% darker.
            if (model.isPressed()) {
                fill = darkenColor(getBackground(), 0.3);
            } else if (model.isSelected()) {
                fill = getBackground();
            } else {
                fill = darkenColor(getBackground(), 0.15);
            }

            // The top half is lightened 40% toward white; for a fill channel of 200 that gives 200
            // + (int)(55 * 0.4) = 222.
            Color topColor = lightenColor(fill, 0.4);
            Color bottomColor = fill;
            Dimension s = getSize();
            int midy = s.height / 2;

            graphics.setColor(topColor);
            // Both halves are filled to width - 1, which leaves the rightmost column for the gray
            // edge line.
            graphics.fillRect(0, 0, s.width - 1, midy);

            graphics.setColor(bottomColor);
            graphics.fillRect(0, midy, s.width - 1, s.height - midy);

            // Both edge lines use the average of the two halves, for example (222 + 200) / 2 =
            // 211.
            graphics.setColor(midColor(topColor, bottomColor));
            graphics.drawLine(0, 0, 0, s.height - 1);
            graphics.drawLine(s.width - 2, 0, s.width - 2, s.height - 1);

            graphics.setColor(Color.GRAY);
            graphics.drawLine(s.width - 1, 0, s.width - 1, s.height - 1);

            // Only unselected buttons get a bottom line, so the selected button has no bottom
            // edge.
            if (!model.isSelected()) {
                graphics.drawLine(0, s.height - 1, s.width - 1, s.height - 1);
            }

            String txt = getText();
            FontMetrics fm = graphics.getFontMetrics(getFont());
            int w = fm.stringWidth(txt);
            int x = (s.width - w) / 2;
            // Centres the text vertically: with height 24, font height 16 and ascent 12, the
            // baseline is (24 - 16) / 2 + 12 = 16.
            int y = (s.height - fm.getHeight()) / 2 + fm.getAscent();

            // A light gray copy of the text drawn 1 pixel lower acts as a shadow under the
            // foreground text.
            graphics.setColor(new Color(0xe0, 0xe0, 0xe0));
            graphics.drawString(txt, x, y + 1);

            graphics.setColor(getForeground());
            graphics.drawString(txt, x, y);
        }

        /**
         * Each channel is the integer average, rounded down, so the result stays within 0 to 255.
         */
        private static Color midColor(Color color1, Color color2) {
            return new Color((color2.getRed() + color1.getRed()) / 2,
                             (color2.getGreen() + color1.getGreen()) / 2,
                             (color2.getBlue() + color1.getBlue()) / 2);
        }

        /**
         * Moves each channel toward 255 by the factor of its distance; factors from 0 to 1 keep
         * channels in range.
         */
        private static Color lightenColor(Color color, double factor) {
            return new Color(color.getRed() + (int)((255 - color.getRed()) * factor),
                             color.getGreen() + (int)((255 - color.getGreen()) * factor),
                             color.getBlue() + (int)((255 - color.getBlue()) * factor));
        }

        /**
         * Scales each channel toward 0 by the factor, truncating to an int; for example 200 * (1 -
         * 0.15) = 170.
         */
        private static Color darkenColor(Color color, double factor) {
            return new Color((int)(color.getRed() * (1.0 - factor)),
                             (int)(color.getGreen() * (1.0 - factor)),
                             (int)(color.getBlue() * (1.0 - factor)));
        }
    }
}
