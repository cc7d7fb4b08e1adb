/*
 * Shows a see-through, optionally undecorated dialog that the user moves with the mouse or arrow
 * keys, or resizes from its corners, to mark a screen area; it then captures a screen snapshot and
 * hands back the chosen rectangle and its cropped image. showModal resets the flags and expects
 * setVisible(true) to return only after the dialog is hidden, and the window-opened event starts
 * the first capture. Each capture runs on a worker thread that hides the dialog, retries the
 * snapshot, restores the dialog, and then re-lays out the buttons or snaps on the Swing side.
 * Snap, cancel, Escape, closing and the delayed-snap countdown all end by setting the shared done
 * and cancelled flags and, except for closing, hiding the window. setButtonLocation places the
 * four translucent buttons inside the part of the panel that is visible on the desktop.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.component.SeeThruPane;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that allows interactive selection of a screen area to snapshot. The user can move the dialog
 * or drag its corners to position the selection rectangle over the screen.
 */
class SelectFrame extends CDialog
{
   /** Set true on a platform and JVM combination with broken drag support. */

   private static final boolean DRAG_BUG = ((Platform.getOS() == 300)
                                                && Platform.checkJVMVersion("1.5+") && !Platform.checkJVMVersion("1.6.0_12+"));

   /** Set true to allow mouse dragging of this window regardless of the environment details. */

   private static final boolean ALLOW_DRAG = Boolean.getBoolean("elive.appSnap.allowDrag");

   /** Initial delay time for countdown in seconds. */

   private static final int DELAY_TIME = 10;

   /** Minimum width and height of the dialog. */

   private static final int MINIMUM_WIDTH = 64;
   /**
    * Only corner resizing in doDrag enforces these two minimums; moving with the mouse or keys
    * keeps the current size.
    */
   private static final int MINIMUM_HEIGHT = 64;

   /** Opacity value for button backgrounds. */

   private static final int BUTTON_ALPHA = 127;

   /** Square of distance from corners for drag resizing. */

   private static final int RESIZE_DISTANCE_SQ = 9 * 9;

   /** Constants for drag modes. */

   private static final int DRAG_MODE_NONE = 0;
   /**
    * The mode values double as indexes into POINT_CURSOR and DRAG_CURSOR, so their order must
    * match the order of those arrays.
    */
   private static final int DRAG_MODE_MOVE = 1;
   private static final int DRAG_MODE_RESIZE_TL = 2;
   private static final int DRAG_MODE_RESIZE_TR = 3;
   private static final int DRAG_MODE_RESIZE_BL = 4;
   private static final int DRAG_MODE_RESIZE_BR = 5;

   /** Cursors for drag modes. */

   private static final int[] POINT_CURSOR = { Cursor.DEFAULT_CURSOR,
                                               Cursor.HAND_CURSOR,
                                               Cursor.NW_RESIZE_CURSOR,
                                               Cursor.NE_RESIZE_CURSOR,
                                               Cursor.SW_RESIZE_CURSOR,
                                               Cursor.SE_RESIZE_CURSOR };

   /**
    * Differs from POINT_CURSOR only for the move mode: a hand while hovering, a move cursor while
    * a drag is in progress.
    */
   private static final int[] DRAG_CURSOR = { Cursor.DEFAULT_CURSOR,
                                              Cursor.MOVE_CURSOR,
                                              Cursor.NW_RESIZE_CURSOR,
                                              Cursor.NE_RESIZE_CURSOR,
                                              Cursor.SW_RESIZE_CURSOR,
                                              Cursor.SE_RESIZE_CURSOR };

   /** Distance outside the drag component within which drag events are still honored. */

   private static final int DRAG_BOUNDS_TOLERANCE = (Platform.getPlatform() == 3 ? 16 : 64);

   /** Key movement amounts. */

   private static final int BASE_KEY_MOTION = 1;
   /**
    * The large step is used while Shift is held; see the key listener in initComponents.
    */
   private static final int LARGE_KEY_MOTION = 16;

   /** I18N support object. */

   private I18n i18n = I18n.create(this);

   /** Overall dialog layout panel. */

   private JPanel mainPanel = new JPanel(new BorderLayout());

   /** Panel which needs to be seen through to the whiteboard. */

   private WbImagePanel imgPanel = new WbImagePanel();

   /** Snap button. */

   private JButton snap = new JButton();

   /** Cancel button. */

   private JButton cancel = new JButton();

   /** Refresh button. */

   private JButton refresh = new JButton();

   /** Delayed snap button. */

   private JButton delaySnap = new JButton();

   /** Completion flag. Set to true when snap or cancel occurs. */

   private boolean done = false;

   /** Cancel flag, if true no valid data is available. */

   private boolean cancelled = false;

   /** True to snap as soon as the initial capture completes. */

   private boolean fullScreenHack = false;

   /** Rectangle in which the snap selection occurs. */

   private Rectangle selectRect = new Rectangle();

   /** Size of the whiteboard area. */

   private int wbHeight = 0;
   /**
    * Both stay zero until setWbBounds is called; in that state the bottom strip in
    * WbImagePanel.paintComponent covers the whole panel, so the entire selection is tinted.
    */
   private int wbWidth = 0;

   /** Current drag mode. */

   private int dragMode = DRAG_MODE_NONE;

   /** Color used to fill the region outside the bounds of the whiteboard. */

   private Color outSizedColor = new Color(0xFF, 0x00, 0x00, 30);

   /** Pending buttons repaint timer. Only created on some platforms. */

   private LightweightTimer btnTimer = null;

   /** Countdown timer for delayed snap. */

   private LightweightTimer countdown = null;

   /** <p>Determines if graphical snap support is present.</p>
    *
    * @return true if snap can be taken
    */

   public static boolean isAvailable()
   {
      // Graphical snapping depends entirely on the see-through pane support.
      return SeeThruPane.isAvailable();
   }

   /** <p>Create the dialog that controls the graphical snap process.</p> */

   public SelectFrame(Frame parent)
   {
      super(parent, true);
      // On one OS value, relayout after a move or resize is deferred through btnTimer instead of
      // running at once; updateDisplay chooses between the two paths.
      if (Platform.getOS() == 202)
         btnTimer = new LightweightTimer((byte) 2, new Runnable()
                                         {
                                            public void run()
                                            {
                                               // The deferred action does the same work as the
                                               // immediate path in updateDisplay: reposition the
                                               // buttons, then repaint the panel.
                                               setButtonLocation();
                                               imgPanel.repaint();
                                            }
                                         });
      initComponents();
   }

   /** <p>Check for cancellation after call to showModal.</p>
    *
    * @return true if cancelled
    *
    * @see #showModal() */

   public boolean isCancelled()
   {
      return cancelled;
   }

   /** <p>Show the dialog modally. Returns when the dialog is closed.</p>
    *
    * @return the bounds of the selection area
    *
    * @see #isCancelled()
    * @see #getSelectedImage() */

   public Rectangle showModal()
   {
      // The flags are reset on every show so a result from an earlier session cannot leak into
      // this one.
      done = false;
      cancelled = false;
      fullScreenHack = false;
      // pack sizes the dialog around the preferred size that setFrameSize gave the image panel.
      pack();
      setVisible(true);
      // Stops a pending deferred relayout so it cannot fire against a dialog that has already been
      // closed.
      if (btnTimer != null)
         btnTimer.cancel();
      // doClosed only sets the flags and does not hide the window itself, so the close path relies
      // on this step.
      if (isVisible())
         setVisible(false);
      // The same Rectangle instance is returned on every call, so a caller that keeps it will see
      // later changes made by this dialog.
      return selectRect;
   }

   /** <p>Grab a snapshot of the whole desktop.</p>
    *
    * @return the desktop bounds */

   public Rectangle grabDesktop()
   {
      // fullScreenHack makes the refresh triggered by the window-opened event call doSnap as soon
      // as its capture completes; pack is not called here.
      done = false;
      cancelled = false;
      fullScreenHack = true;
      setVisible(true);
      // After the dialog returns, the selection is replaced by the full snapshot bounds, which
      // overrides whatever doSnap computed.
      selectRect.setBounds(imgPanel.getSnapshot().getBounds());
      return selectRect;
   }

   /** Set the location of the dialog frame for the next showModal() call.
    *
    * @param x integer coordinate
    * @param y integer coordinate */

   public void setFrameLocation(int x, int y)
   {
      // The dialog position and the stored selection are moved together so they agree before the
      // next showModal.
      super.setLocation(x, y);
      selectRect.setLocation(x, y);
   }

   /** Set the size of the dialog frame for the next showModal() call.
    *
    * @param w integer dimension
    * @param h integer dimension */

   public void setFrameSize(int w, int h)
   {
      // The preferred size is what pack uses in showModal; the selection size is updated in step
      // with it.
      imgPanel.setPreferredSize(new Dimension(w, h));
      selectRect.setSize(w, h);
   }

   /** <p>Set the size of the whiteboard so the snap range can be calculated.</p>
    *
    * @param w whiteboard width
    * @param h whiteboard height */

   public void setWbBounds(int w, int h)
   {
      wbWidth = w;
      wbHeight = h;
   }

   /** <p>Return the selected rectangle. Valid only if the dialog was not cancelled.</p>
    *
    * @return the selected rectangle */

   public Rectangle getSelectRect()
   {
      return selectRect;
   }

   /** <p>Return the image that was selected. Valid only if the dialog was not cancelled.</p>
    *
    * @return the rectangular image that was selected */

   public Image getSelectedImage()
   {
      // Only the part of the selection that lies inside the snapshot can be copied. For example, a
      // selection of (100,100,200,200) against a snapshot of (0,0,250,250) gives a clip of
      // (100,100,150,150).
      Rectangle clip = imgPanel.getSnapshot().getBounds().intersection(selectRect);
      // Returns null when the selection lies completely outside the snapshot.
      if (clip.isEmpty()) return null;  // use return value to trigger failure

      Image img = imgPanel.getImage(clip);
      // When the clip is the whole selection, the cropped image is returned as is, with no extra
      // copy.
      if (clip.equals(selectRect))
         return img;
      else
      {
         // A full-size black canvas is built so that parts of the selection outside the snapshot
         // come out black. In the example above, the 150x150 piece is drawn at offset (0,0) of a
         // 200x200 image; a selection starting at x = -50 would put its piece at x = 50.
         Image result = createImage(selectRect.width, selectRect.height);
         Graphics g = result.getGraphics();
         g.setColor(Color.black);
         g.fillRect(0, 0, selectRect.width, selectRect.height);
         g.drawImage(img, clip.x - selectRect.x, clip.y - selectRect.y, null);
         g.dispose();
         return result;
      }
   }

   /** <p>Requests the removal of all image resources related to this dialog.</p> */

   public void dispose()
   {
      // Any failure while clearing the snapshot is swallowed so that super.dispose still runs.
      try
      {
         disposeImage();
      }
      catch (Throwable t) {}
      super.dispose();
   }

   /**
    * Clears the captured snapshot; the cancel and close paths also call it, so no image stays in
    * memory after an abort.
    */
   public void disposeImage()
   {
      imgPanel.clearSnapshot();
   }

   /** Initialize the various dialog components. */

   private void initComponents()
   {
      setTitle(i18n.getString(StringsProperties.SELECTFRAME_SELECT_AREA));

      // use an undecorated, mouse draggable window where dragging works

      DragListener dragster = null;
      // The undecorated, mouse-draggable form is used unless the platform/JVM check sets DRAG_BUG;
      // the system property forces it on anyway.
      if (!DRAG_BUG || ALLOW_DRAG)
      {
         try
         {
            setUndecorated(true);
            dragster = new DragListener();
         }
         catch (Throwable t)  // also catches undecorated unsupported
         {
            // If the window cannot be made undecorated, no drag listener is installed and only the
            // keyboard can move the window.
            dragster = null;
         }
      }

      // adjust button text and mnemonic as necessary and determine overall size

      Mnemonic.setTextAndMnemonic(snap, i18n.getString(StringsProperties.SELECTFRAME_SNAP));
      Mnemonic.setTextAndMnemonic(cancel, i18n.getString(StringsProperties.SELECTFRAME_CANCEL));
      Mnemonic.setTextAndMnemonic(refresh, i18n.getString(StringsProperties.SELECTFRAME_REFRESH));
      Mnemonic.setTextAndMnemonic(delaySnap, i18n.getString(StringsProperties.SELECTFRAME_DELAYEDSNAP));
      Dimension ps1 = snap.getPreferredSize();
      Dimension ps2 = cancel.getPreferredSize();
      Dimension ps3 = refresh.getPreferredSize();
      Dimension ps4 = delaySnap.getPreferredSize();
      // Every button gets the widest of the four preferred widths and the snap button's height, so
      // all four end up the same size.
      Dimension buttonSize = new Dimension(Math.max(ps1.width, Math.max(ps2.width, Math.max(ps3.width, ps4.width))), ps1.height);

      // configure the snap button

      boolean useTransButtons = true;
      // The snap button's own background colour at half opacity, so the snapshot stays visible
      // behind all four buttons.
      Color transBkg = new Color(snap.getBackground().getRed(), snap.getBackground().getGreen(),
                                 snap.getBackground().getBlue(), BUTTON_ALPHA);
      snap.setToolTipText(i18n.getString(StringsProperties.SELECTFRAME_SNAPTIP));
      snap.setSize(buttonSize);
      if (useTransButtons)
         snap.setBackground(transBkg);
      else
         snap.setOpaque(false);
      snap.addActionListener(new ActionListener()
                             {
                                public void actionPerformed(ActionEvent e)
                                {
                                   doSnap();
                                }
                             });
      // When the button is released or disarmed, the whole image panel beneath the translucent
      // button is repainted, not just the button.
      snap.getModel().addChangeListener(new ChangeListener()
                                        {
                                           public void stateChanged(ChangeEvent e)
                                           {
                                              ButtonModel model = snap.getModel();
                                              if (!model.isPressed() && !model.isArmed())
                                                 imgPanel.repaint();
                                           }
                                        });

      // configure the cancel button

      cancel.setToolTipText(i18n.getString(StringsProperties.SELECTFRAME_CANCELTIP));
      cancel.setSize(buttonSize);
      if (useTransButtons)
         cancel.setBackground(transBkg);
      else
         cancel.setOpaque(false);
      cancel.addActionListener(new ActionListener()
                               {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                     doCancel();
                                  }
                               });
      cancel.getModel().addChangeListener(new ChangeListener()
                                          {
                                             public void stateChanged(ChangeEvent e)
                                             {
                                                ButtonModel model = cancel.getModel();
                                                if (!model.isPressed() && !model.isArmed())
                                                   imgPanel.repaint();
                                             }
                                          });

      // configure the refresh button

      refresh.setToolTipText(i18n.getString(StringsProperties.SELECTFRAME_REFRESHTIP));
      refresh.setSize(buttonSize);
      if (useTransButtons)
         refresh.setBackground(transBkg);
      else
         refresh.setOpaque(false);
      refresh.addActionListener(new ActionListener()
                                {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                      // Ignored while the dialog is hidden, for example while a
                                      // capture has it temporarily hidden.
                                      if (isVisible())
                                         doRefresh("AppSnap Refresh");
                                   }
                                });
      refresh.getModel().addChangeListener(new ChangeListener()
                                           {
                                              public void stateChanged(ChangeEvent e)
                                              {
                                                 ButtonModel model = refresh.getModel();
                                                 if (!model.isPressed() && !model.isArmed())
                                                    imgPanel.repaint();
                                              }
                                           });

      // configure the delayed snap button

      delaySnap.setToolTipText(i18n.getString(StringsProperties.SELECTFRAME_DELAYEDSNAPTIP));
      delaySnap.setSize(buttonSize);
      if (useTransButtons)
         delaySnap.setBackground(transBkg);
      else
         delaySnap.setOpaque(false);
      delaySnap.addActionListener(new ActionListener()
                                  {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                        doDelayedSnap();
                                     }
                                  });
      delaySnap.getModel().addChangeListener(new ChangeListener()
                                             {
                                                public void stateChanged(ChangeEvent e)
                                                {
                                                   ButtonModel model = delaySnap.getModel();
                                                   if (!model.isPressed() && !model.isArmed())
                                                      imgPanel.repaint();
                                                }
                                             });

      // monitor dialog events

      addWindowListener(new WindowAdapter()
                        {
                           public void windowClosing(WindowEvent e)
                           {
                              // Window-manager close; the window is hidden afterwards by
                              // showModal.
                              doClosed();
                           }

                           public void windowOpened(WindowEvent e)
                           {
                              // The first capture only starts once the window is actually open, so
                              // the capture can hide and restore a real window.
                              doOpened();
                           }
                        });
      addComponentListener(new ComponentAdapter()
                           {
                              public void componentMoved(ComponentEvent e)
                              {
                                 // Moves and resizes from dragging, arrow keys or the window
                                 // manager all reach this point; with btnTimer present the
                                 // relayout is deferred.
                                 updateDisplay(false);
                              }

                              public void componentResized(ComponentEvent e)
                              {
                                 updateDisplay(false);
                              }

                              public void componentShown(ComponentEvent ev)
                              {
                                 // Focus goes to the snap button because the arrow-key listener is
                                 // attached only to the buttons.
                                 snap.requestFocus();
                              }
                           });
      // Starts with no drag and the hover cursor set for that state.
      dragMode = DRAG_MODE_NONE;
      updateCursor(dragMode, false);
      if (dragster != null)
      {
         // The drag listener sits on the content pane, which is also the component whose size
         // getDragMode measures corners against.
         getContentPane().addMouseListener(dragster);
         getContentPane().addMouseMotionListener(dragster);
      }

      // allow moving the form using arrow keys

      KeyListener keyMover = new KeyAdapter()
      {
         public void keyPressed(KeyEvent ev)
         {
            int code = ev.getKeyCode();
            // Shift selects the 16-pixel step; otherwise the step is 1 pixel. Keys other than the
            // four arrows are ignored.
            int val = (ev.isShiftDown() ? LARGE_KEY_MOTION : BASE_KEY_MOTION);
            int dx = 0, dy = 0;
            switch (code)
            {
               case KeyEvent.VK_LEFT:
                  dx = -val;
                  break;
               case KeyEvent.VK_RIGHT:
                  dx = val;
                  break;
               case KeyEvent.VK_DOWN:
                  dy = val;
                  break;
               case KeyEvent.VK_UP:
                  dy = -val;
                  break;
               default:
                  return;
            }

            // A move is refused when the new bounds would not touch the desktop shrunk by 16
            // pixels on each side. For a 1920x1080 desktop at the origin, the window must still
            // overlap (16,16,1888,1048).
            Rectangle desktop = GuiUtils.getDesktopBounds();
            desktop.grow(-16, -16);
            Rectangle b = new Rectangle(getBounds());
            b.translate(dx, dy);
            if (!desktop.intersects(b))
               return;

            // setBounds fires componentMoved, which re-lays out the buttons through updateDisplay.
            setBounds(b);
         }
      };
      // Arrow keys work only while one of the four buttons has focus.
      snap.addKeyListener(keyMover);
      cancel.addKeyListener(keyMover);
      refresh.addKeyListener(keyMover);
      delaySnap.addKeyListener(keyMover);

      // escape cancellation request handler

      ActionListener escaper = new ActionListener()
                               {
                                  public void actionPerformed(ActionEvent ev)
                                  {
                                     doEscape();
                                  }
                               };
      // Registered window-wide on the panel, so Escape works whichever child has focus; doEscape
      // first stops a running countdown before it cancels.
      imgPanel.registerKeyboardAction(escaper, "escape",
                                      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                                      JComponent.WHEN_IN_FOCUSED_WINDOW);

      // snap and cancel key handlers

      ActionListener snapper = new ActionListener()
                               {
                                  public void actionPerformed(ActionEvent ev)
                                  {
                                     doSnap();
                                  }
                               };
      // Enter triggers a snap from anywhere in the window, not just while the snap button has
      // focus.
      snap.registerKeyboardAction(snapper, "snap",
                                  KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                                  JComponent.WHEN_IN_FOCUSED_WINDOW);
      // Also lets the snap mnemonic key work on its own or together with Shift, Ctrl or Meta.
      bindAlternateModifiers(snap, snapper, "snap");

      ActionListener canceller = new ActionListener()
                                 {
                                    public void actionPerformed(ActionEvent ev)
                                    {
                                       doCancel();
                                    }
                                 };
      // Registers the cancel key stroke window-wide, plus the cancel mnemonic with each of the
      // extra modifiers.
      cancel.registerKeyboardAction(canceller, "cancel",
                                    KeyStroke.getKeyStroke(KeyEvent.VK_CANCEL, 0, false),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
      bindAlternateModifiers(cancel, canceller, "cancel");

      // refresh and delayed snap mnemonic handlers

      ActionListener refresher = new ActionListener()
                                 {
                                    public void actionPerformed(ActionEvent ev)
                                    {
                                       doRefresh("AppSnap Refresh");
                                    }
                                 };
      // Refresh and delayed snap are bound only through their mnemonic keys.
      bindAlternateModifiers(refresh, refresher, "refresh");

      ActionListener delayedSnapper = new ActionListener()
                                      {
                                         public void actionPerformed(ActionEvent ev)
                                         {
                                            doDelayedSnap();
                                         }
                                      };
      bindAlternateModifiers(delaySnap, delayedSnapper, "delayedSnap");

      // build the dialog contents

      imgPanel.setLayout(null);
      imgPanel.add(snap);
      imgPanel.add(cancel);
      imgPanel.add(refresh);
      imgPanel.add(delaySnap);

      // A 2-pixel border in the system window-border colour frames the selection area.
      mainPanel.setBorder(new LineBorder(SystemColor.windowBorder, 2));
      mainPanel.add(imgPanel, BorderLayout.CENTER);

      getContentPane().add(mainPanel);

      // register the image panel

      imgPanel.register();
   }

   /** Bind a button mnemonic handler to all possible modifier keys. */

   private void bindAlternateModifiers(AbstractButton btn, ActionListener action, String cmd)
   {
      int mnemonicKey = btn.getMnemonic();
      // A mnemonic of 0 means the button has none, so nothing is bound.
      if (mnemonicKey == 0) return;
      // Four window-wide bindings are added: the bare key and the Shift, Ctrl and Meta variants.
      // Typing the plain letter anywhere in the dialog therefore fires the action.
      btn.registerKeyboardAction(action, cmd,
                                 KeyStroke.getKeyStroke(mnemonicKey, 0, false),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
      btn.registerKeyboardAction(action, cmd,
                                 KeyStroke.getKeyStroke(mnemonicKey, InputEvent.SHIFT_MASK, false),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
      btn.registerKeyboardAction(action, cmd,
                                 KeyStroke.getKeyStroke(mnemonicKey, InputEvent.CTRL_MASK, false),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
      btn.registerKeyboardAction(action, cmd,
                                 KeyStroke.getKeyStroke(mnemonicKey, InputEvent.META_MASK, false),
                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   /** Refresh the display when something about the window changes. */

   private void updateDisplay(boolean immediate)
   {
      // The deferred path asks btnTimer to run 150 ms later; immediate callers, and platforms
      // without the timer, relocate and repaint through SwingRunnerSupport.invokeAndWait. An
      // interruption there silently skips the update.
      if (btnTimer != null && !immediate)
         btnTimer.scheduleIn(150L);
      else
      {
         try
         {
            SwingRunnerSupport.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  setButtonLocation();
                  imgPanel.repaint();
               }
            });
         }
         catch (InterruptedException ignored)
         {
         }
      }
   }

   /** Return the drag mode for a given point. */

   private int getDragMode(int x, int y)
   {
      // Points within 9 pixels of a content-pane corner (squared distance at most 81) resize from
      // that corner, and all others move the window. On a 200x100 pane, (190,99) is exactly 81
      // from (199,99) and gives bottom-right resize, while (189,99) is 100 away and gives move.
      // Corners are tested top-left, top-right, bottom-left, bottom-right, so the earlier one wins
      // if two circles overlap.
      Dimension dim = getContentPane().getSize();
      int mode;
      if (distanceSq(x, y, 0, 0) <= RESIZE_DISTANCE_SQ)
         mode = DRAG_MODE_RESIZE_TL;
      else if (distanceSq(x, y, dim.width - 1, 0) <= RESIZE_DISTANCE_SQ)
         mode = DRAG_MODE_RESIZE_TR;
      else if (distanceSq(x, y, 0, dim.height - 1) <= RESIZE_DISTANCE_SQ)
         mode = DRAG_MODE_RESIZE_BL;
      else if (distanceSq(x, y, dim.width - 1, dim.height - 1) <= RESIZE_DISTANCE_SQ)
         mode = DRAG_MODE_RESIZE_BR;
      else
         mode = DRAG_MODE_MOVE;
      return mode;
   }

   /** Change the cursor icon. */

   private void updateCursor(int mode, boolean isDrag)
   {
      // Any mode outside the array range falls back to the default cursor; the cursor is set on
      // the image panel, not on the dialog.
      int[] cursorList = (isDrag ? DRAG_CURSOR : POINT_CURSOR);
      Cursor curs = null;
      if (cursorList != null && mode >= 0 && mode < cursorList.length)
         curs = Cursor.getPredefinedCursor(cursorList[mode]);
      if (curs == null)
         curs = Cursor.getDefaultCursor();
      imgPanel.setCursor(curs);
   }

   /** Handle window opening event. */

   private void doOpened()
   {
      // This is the initial capture; with fullScreenHack set it ends in an automatic snap.
      doRefresh("AppSnap Initial Capture");
   }

   /** Handle window closing event. */

   private void doClosed()
   {
      // Does not call setVisible(false); showModal hides the window after setVisible returns.
      disposeImage();
      cancelled = true;
      done = true;
   }

   /** Handle cancel button. */

   private void doCancel()
   {
      // The snapshot is cleared before the flags are set, so getSelectedImage has nothing to crop
      // after a cancel.
      disposeImage();
      cancelled = true;
      setVisible(false);
      done = true;
   }

   /** Handle escape key requests. */

   public void doEscape()
   {
      // While a countdown is running, Escape only stops the countdown; a second Escape cancels the
      // dialog.
      LightweightTimer ctimer = countdown;
      if (ctimer != null)
         cancelDelayedSnap(ctimer);
      else
         doCancel();
   }

   /** Handle snap button. */

   private void doSnap()
   {
      // The rectangle has to be computed before hiding, because computeSelectRect returns without
      // change once the dialog is no longer showing.
      computeSelectRect();
      cancelled = false;
      setVisible(false);
      done = true;
   }

   /** Handle delayed snap button. */

   private void doDelayedSnap()
   {
      LightweightTimer ctimer = countdown;
      // The same button starts the countdown and, if pressed again during it, aborts it.
      if (ctimer != null)
         cancelDelayedSnap(ctimer);
      else
      {
         // disable all buttons except delay snap...

         snap.setEnabled(false);
         // delaySnap stays enabled so the countdown can still be stopped from it.
         cancel.setEnabled(false);
         refresh.setEnabled(false);

         // start the countdown

         String s = null;
         try
         {
            // Labels are looked up by the legacy key "SelectFrame.Delay" plus the remaining
            // seconds; if the lookup throws, the bare number is used instead.
            s = i18n.getStringLegacy("SelectFrame.Delay" + DELAY_TIME);
         }
         catch (Throwable t)
         {
            s = Integer.toString(DELAY_TIME);
         }
         // setText replaces the mnemonic-processed label; cancelDelayedSnap restores it through
         // Mnemonic.
         delaySnap.setText(s);
         delaySnap.requestFocus();

         Runnable timerAction = new Runnable()
         {
            // initialize the counter value

            private int count = DELAY_TIME;

            // Runs once a second. Starting from 10, the first tick shows 9 and the tenth tick
            // reaches 0, so the snap happens about 10 seconds after the click.
            public void run()
            {
               // fetch next count value

               count--;

               // update the countdown label

               String s = null;
               try
               {
                  s = i18n.getStringLegacy("SelectFrame.Delay" + count);
               }
               catch (Throwable t)
               {
                  s = Integer.toString(count);
               }
               delaySnap.setText(s);
               imgPanel.repaint();

               // if the countdown has expired stop the timer,
               // capture the current snapshot and snap it

               if (count <= 0)
               {
                  // The field is read and cleared before anything else, so an Escape or click
                  // arriving after this point sees no countdown. If the countdown was already
                  // cleared, no snap happens.
                  LightweightTimer ctimer = countdown;
                  countdown = null;
                  if (ctimer != null)
                  {
                     ctimer.cancel();
                     // The rectangle is taken while the dialog is still showing; the fresh capture
                     // then snaps without a button relayout, because updateWhenDone is false.
                     computeSelectRect();
                     doRefresh("AppSnap Delayed Capture", true, false);
                  }
               }
            }
         };

         // schedule the countdown timer

         countdown = new LightweightTimer((byte) 2, timerAction);
         // Ticks every 1000 ms until the action cancels the timer at zero or cancelDelayedSnap
         // stops it.
         countdown.scheduleEvery(1000L);
      }
   }

   /** Cancel an active delayed snap countdown. */

   private void cancelDelayedSnap(LightweightTimer ctimer)
   {
      // The field is cleared first so the expiry branch of the timer action, if it still runs,
      // finds null and does not snap.
      countdown = null;
      ctimer.cancel();

      // Restores the normal label and mnemonic that the countdown text had replaced.
      Mnemonic.setTextAndMnemonic(delaySnap, i18n.getString(StringsProperties.SELECTFRAME_DELAYEDSNAP));
      snap.setEnabled(true);
      cancel.setEnabled(true);
      refresh.setEnabled(true);
      imgPanel.repaint();
   }

   /** Capture a new snapshot on a worker thread. */

   private void doRefresh(String threadName)
   {
      // The single-argument form always re-lays out afterwards, and snaps only in the full-screen
      // case set by grabDesktop.
      doRefresh(threadName, fullScreenHack, true);
   }

   /** Capture a new snapshot on a worker thread, then optionally update the display and/or snap. */

   private void doRefresh(String threadName, final boolean snapWhenDone, final boolean updateWhenDone)
   {
      // The capture runs off the Swing thread. The dialog is hidden through GuiUtils.hideWindow on
      // the Swing side, the snapshot is taken, the dialog is restored, and only then are the
      // follow-up steps queued.
      Thread t = new WorkerThread(threadName)
      {
         public void run()
         {
            // A one-element array lets the anonymous Runnable pass the undo action back out, since
            // inner classes can only capture final locals.
            final Runnable[] undo = new Runnable[] {null};
            try
            {
               SwingRunnerSupport.invokeAndWait(new Runnable()
               {
                  public void run()
                  {
                     undo[0] = GuiUtils.hideWindow(SelectFrame.this);
                  }
               });
            }
            catch (InterruptedException ignored)
            {
            }

            boolean ok = false;
            // Up to three attempts, with a 250 ms pause before the second and third, add at most
            // 500 ms. A failure is only logged and the steps below still run.
            for (int ix = 0; ix < 3 && !ok; ix++)
            {
               if (ix > 0)
               {
                  LogSupport.message(this, "run (for SelectFrame.doRefresh)",
                                     "Snap retry " + ix);
                  try
                  {
                     Thread.sleep(250L);
                  }
                  catch (Throwable t)
                  {
                     // ignore
                  }
               }
               ok = imgPanel.refresh();
            }
            if (!ok)
               LogSupport.message(this, "run (for SelectFrame.doRefresh)",
                                  "Failed to acquire snapshot.");

            try
            {
               // The dialog is restored whether or not the capture succeeded.
               SwingRunnerSupport.invokeAndWait(undo[0]);
            }
            catch (InterruptedException ignored)
            {
            }

            if (updateWhenDone || snapWhenDone)
            {
               // Queued with invokeLater so the relayout runs before doSnap; updateDisplay(true)
               // bypasses btnTimer.
               SwingRunnerSupport.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     if (updateWhenDone)
                        updateDisplay(true);
                     if (snapWhenDone)
                        doSnap();
                  }
               });
            }
         }
      };
      // Daemon status keeps a stuck capture from holding the JVM open.
      t.setDaemon(true);
      t.start();
   }

   /** Compute the select rectangle. */

   private void computeSelectRect()
   {
      // A hidden dialog leaves the previous selection untouched; doSnap relies on calling this
      // while the dialog is still visible.
      if (!isShowing())
         return;

      // set the selectRect dimensions to the image panel dimensions

      getLocationOnScreen();
      selectRect.setBounds(imgPanel.getDisplayBounds());
   }

   /** Try to calculate the best location for the buttons. */

   private void setButtonLocation()
   {
      // Places the four buttons in a 2x2 grid around the centre of the part of the panel visible
      // on the desktop, clamped by makePoint. With several screens the visible part is narrowed to
      // one chosen screen, and when the grid's buttons would overlap, a vertical or horizontal
      // stack with a smaller overlap estimate is used instead.
      if (!isVisible())
         return;

      // get desktop info

      Rectangle desktopArea = new Rectangle();
      // desktopArea is handed to the call and afterwards serves as the overall clip area.
      Rectangle[] screens = GuiUtils.getScreenBounds(desktopArea);

      // reserve space for the menu bar on the first screen

      if (Platform.getPlatform() == 2 && screens.length > 0)
      {
         final int MBAR_HEIGHT = 22;
         screens[0] = new Rectangle(screens[0]);
         screens[0].y += MBAR_HEIGHT;
         screens[0].height -= MBAR_HEIGHT;
         desktopArea.setBounds(screens[0]);
         for (int ix = 1; ix < screens.length; ix++)
            desktopArea.add(screens[ix]);
      }

      // get screen locations

      Point scrnLoc = imgPanel.getScreenLocation();
      Rectangle panelRect = new Rectangle(scrnLoc, imgPanel.getSize());

      // p is the panel centre in screen coordinates.
      Point p = new Point(panelRect.x + panelRect.width / 2, panelRect.y + panelRect.height / 2);
      Rectangle clipRect = new Rectangle(desktopArea);

      // if multiple screens are present, select the best one

      if (screens.length > 1)
      {
         // determine the screen the panel is centered on, and the screen the panel
         // overlaps most

         int midScreen = -1, hitScreen = -1, hitArea = 0;
         // These are the least screen overlap that still fits buttons: the snap height plus 2, and
         // half the snap and cancel widths plus 5. Buttons 80x24 give 26 and 85.
         int minHeight = snap.getSize().height + 2;
         int minWidth = (snap.getSize().width + cancel.getSize().width) / 2 + 5;
         boolean isMin = false;
         for (int ix = 0; ix < screens.length; ix++)
         {
            if (screens[ix].contains(p))
               midScreen = ix;
            Rectangle isect = screens[ix].intersection(panelRect);
            int area = isect.width*isect.height;
            // A larger overlap always wins. Before any screen has met both minimums, a screen
            // whose overlap meets them also wins even with a smaller area. Once one has, only a
            // larger area replaces it, and isMin is recomputed for the new winner.
            if (area > hitArea || (!isMin && isect.width >= minWidth && isect.height >= minHeight))
            {
               hitScreen = ix;
               hitArea = area;
               isMin = isect.width >= minWidth && isect.height >= minHeight;
            }
         }

         // peel back the bounds of the panel wrt the intersecting screen,
         // based on how much panel data is also covered by another screen

         if (hitScreen >= 0)
         {
            Rectangle scrn = screens[hitScreen];
            Rectangle isect = scrn.intersection(panelRect);
            int midx = isect.x + isect.width / 2;
            int midy = isect.y + isect.height / 2;
            // Each flag says the panel extends past that edge of the chosen screen.
            boolean offLeft = (panelRect.x < scrn.x);
            boolean offRight = (panelRect.x + panelRect.width > scrn.x + scrn.width);
            boolean offTop = (panelRect.y < scrn.y);
            boolean offBottom = (panelRect.y + panelRect.height > scrn.y + scrn.height);
            // A flag is cleared when another screen touching the panel lies beside that edge and
            // covers the overlap midpoint plus or minus the minimum extent, because buttons could
            // still sit on that neighbour.
            for (int ix = 0; ix < screens.length; ix++)
            {
               if (ix == hitScreen || !screens[ix].intersects(panelRect))
                  continue;
               if (offLeft &&
                      (screens[ix].x + screens[ix].width >= scrn.x) &&
                      (midy - minHeight >= screens[ix].y) &&
                      (midy + minHeight < screens[ix].y + screens[ix].height))
                  offLeft = false;
               if (offRight &&
                      (screens[ix].x <= scrn.x + scrn.width) &&
                      (midy - minHeight >= screens[ix].y) &&
                      (midy + minHeight < screens[ix].y + screens[ix].height))
                  offRight = false;
               if (offTop &&
                      (screens[ix].y + screens[ix].height >= scrn.y) &&
                      (midx - minWidth >= screens[ix].x) &&
                      (midx + minWidth < screens[ix].x + screens[ix].width))
                  offTop = false;
               if (offBottom &&
                      (screens[ix].y <= scrn.y + scrn.height) &&
                      (midx - minWidth >= screens[ix].x) &&
                      (midx + minWidth < screens[ix].x + screens[ix].width))
                  offBottom = false;
            }
            // For each edge that is still flagged, clipRect is pulled in to the chosen screen's
            // edge. With a 3840-wide desktop, a chosen screen at x 1920 and a panel starting at x
            // 1800, clipRect becomes x 1920, width 1920.
            if (offLeft && scrn.x > clipRect.x)
            {
               clipRect.width -= scrn.x - clipRect.x;
               clipRect.x = scrn.x;
            }
            if (offRight && scrn.x + scrn.width < clipRect.x + clipRect.width)
            {
               clipRect.width -= (clipRect.x + clipRect.width) - (scrn.x + scrn.width);
            }
            if (offTop && scrn.y > clipRect.y)
            {
               clipRect.height -= scrn.y - clipRect.y;
               clipRect.y = scrn.y;
            }
            if (offBottom && scrn.y + scrn.height < clipRect.y + clipRect.height)
            {
               clipRect.height -= (clipRect.y + clipRect.height) - (scrn.y + scrn.height);
            }
         }
      }

      // compute the effective visible rectangle and relative offset point

      Rectangle onScreen = clipRect.getBounds().intersection(panelRect);
      // With no part of the panel visible, the buttons keep their current positions.
      if (onScreen.isEmpty())
         return;
      // The centre is in panel coordinates: how far the clip starts inside the panel (0 if it
      // starts before the panel) plus half the visible size. A panel at x 1800, 400 wide, clipped
      // at 1920 shows 280 pixels, so centre.x = 120 + 140 = 260, the middle of 1920..2200 on
      // screen.
      Point center = new Point(Math.max(0, clipRect.x - scrnLoc.x) + onScreen.getSize().width / 2,
                               (Math.max(0, clipRect.y - scrnLoc.y)) + onScreen.getSize().height / 2);

      // distribute corner buttons with default configuration (snap on left)...

      final int PAD = 5;
      // The gaps are a third of the space left after the wider button of each column or row,
      // clamped to 0..5. A 300-pixel width with 90-pixel buttons gives (300 - 180) / 3 = 40,
      // clamped to 5.
      int padX = (onScreen.getSize().width - Math.max(snap.getSize().width, delaySnap.getSize().width)
                  - Math.max(cancel.getSize().width, refresh.getSize().width)) / 3;
      int padY = (onScreen.getSize().height - Math.max(snap.getSize().height, cancel.getSize().height)
                  - Math.max(delaySnap.getSize().height, refresh.getSize().height)) / 3;
      if (padX < 0) padX = 0;
      if (padX > PAD) padX = PAD;
      if (padY < 0) padY = 0;
      if (padY > PAD) padY = PAD;
      // Snap goes top-left, cancel top-right, delayed snap bottom-left and refresh bottom-right,
      // each half a gap from the centre and then clamped into the panel.
      Point snapLocation = makePoint(center.x - snap.getSize().width - padX / 2,
                                     center.y - snap.getSize().height - padY / 2,
                                     snap.getSize(), true, true);
      Point cancelLocation = makePoint(center.x + (padX + 1) / 2,
                                       center.y - cancel.getSize().height - padY / 2,
                                       cancel.getSize(), true, true);
      Point delayLocation = makePoint(center.x - delaySnap.getSize().width - padX / 2,
                                      center.y + (padY + 1) / 2,
                                      delaySnap.getSize(), true, true);
      Point refreshLocation = makePoint(center.x + (padX + 1) / 2,
                                        center.y + (padY + 1) / 2,
                                        refresh.getSize(), true, true);

      // check for 2 x 2 overlap

      Rectangle a = null, b = null, c = null;
      // Sums the overlap areas of four pairs: snap with cancel, snap with delayed snap, cancel
      // with delayed snap, and cancel with refresh.
      int overlapArea = 0;
      a = new Rectangle(snapLocation, snap.getSize());
      b = new Rectangle(cancelLocation, cancel.getSize());
      c = a.intersection(b);
      if (!c.isEmpty())
         overlapArea += (c.width * c.height);
      b.setLocation(delayLocation);
      b.setSize(delaySnap.getSize());
      c = a.intersection(b);
      if (!c.isEmpty())
         overlapArea += (c.width * c.height);
      a.setLocation(cancelLocation);
      a.setSize(cancel.getSize());
      c = a.intersection(b);
      if (!c.isEmpty())
         overlapArea += (c.width * c.height);
      b.setLocation(refreshLocation);
      b.setSize(refresh.getSize());
      c = a.intersection(b);
      if (!c.isEmpty())
         overlapArea += (c.width * c.height);

      // switch to a vertical or horizontal stack as necessary

      if (overlapArea > 0)
      {
         int vOverlap = 0, hOverlap = 0;

         // The vertical estimate takes the height shortfall of a four-high stack, splits it into
         // thirds and multiplies each third by the narrower width of an adjacent pair. With four
         // 24-pixel buttons and 60 visible pixels, the shortfall of 36 gives thirds of 12.
         int tmp = snap.getSize().height + cancel.getSize().height + delaySnap.getSize().height + refresh.getSize().height - onScreen.height;
         if (tmp > 0)
            vOverlap = ((tmp / 3) * Math.min(snap.getSize().width, cancel.getSize().width)) +
                       (((tmp + 1) / 3) * Math.min(cancel.getSize().width, delaySnap.getSize().width)) +
                       (((tmp + 1) / 3) * Math.min(delaySnap.getSize().width, refresh.getSize().width));
         tmp = snap.getSize().width + cancel.getSize().width + delaySnap.getSize().width + refresh.getSize().width - onScreen.width;
         if (tmp > 0)
            hOverlap = ((tmp / 3) * Math.min(snap.getSize().height, cancel.getSize().height)) +
                       (((tmp + 1) / 3) * Math.min(cancel.getSize().height, delaySnap.getSize().height)) +
                        (((tmp + 1) / 3) * Math.min(delaySnap.getSize().height, refresh.getSize().height));

         // use minimal overlap stack

         if (vOverlap <= hOverlap && vOverlap < overlapArea)
         {
            // The gaps are a fifth of the leftover height, clamped to 0..5. Snap and cancel go
            // above the centre and the other two below; buttons are centred horizontally and only
            // y is clamped.
            padY = (onScreen.getSize().height - snap.getSize().height - cancel.getSize().height
                    - delaySnap.getSize().height - refresh.getSize().height) / 5;
            if (padY < 0) padY = 0;
            if (padY > PAD) padY = PAD;
            snapLocation = makePoint(center.x - snap.getSize().width / 2,
                                     center.y - snap.getSize().height - cancel.getSize().height - ((padY * 3) / 2),
                                     snap.getSize(), false, true);
            cancelLocation = makePoint(center.x - cancel.getSize().width / 2,
                                       center.y - cancel.getSize().height - (padY / 2),
                                       cancel.getSize(), false, true);
            delayLocation = makePoint(center.x - delaySnap.getSize().width / 2,
                                      center.y + (padY + 1) / 2,
                                      delaySnap.getSize(), false, true);
            refreshLocation = makePoint(center.x - refresh.getSize().width / 2,
                                        center.y + delaySnap.getSize().height + ((3 * padY + 1) / 2),
                                        refresh.getSize(), false, true);
         }
         else if (hOverlap < vOverlap && hOverlap < overlapArea)
         {
            // Same scheme sideways: snap and cancel left of the centre, delayed snap and refresh
            // to the right, and only x is clamped.
            padX = (onScreen.getSize().width - snap.getSize().width - cancel.getSize().width
                    - delaySnap.getSize().width - refresh.getSize().width) / 5;
            if (padX < 0) padX = 0;
            if (padX > PAD) padX = PAD;
            snapLocation = makePoint(center.x - snap.getSize().width - cancel.getSize().width - ((padX * 3) / 2),
                                     center.y - snap.getSize().height / 2,
                                     snap.getSize(), true, false);
            cancelLocation = makePoint(center.x - cancel.getSize().width - (padX / 2),
                                       center.y - cancel.getSize().height / 2,
                                       cancel.getSize(), true, false);
            delayLocation = makePoint(center.x + (padX + 1) / 2,
                                      center.y - cancel.getSize().height / 2,
                                      delaySnap.getSize(), true, false);
            refreshLocation = makePoint(center.x + delaySnap.getSize().width + ((3 * padX + 1) / 2),
                                        center.y - cancel.getSize().height / 2,
                                        refresh.getSize(), true, false);
         }
      }

      // move the buttons

      if (snap.getLocation().distance(snapLocation) > 0.01)
      {
         snap.repaint();
         snap.setLocation(snapLocation);
         snap.repaint();
      }
      if (cancel.getLocation().distance(cancelLocation) > 0.01)
      {
         cancel.repaint();
         cancel.setLocation(cancelLocation);
         cancel.repaint();
      }
      if (delaySnap.getLocation().distance(delayLocation) > 0.01)
      {
         delaySnap.repaint();
         delaySnap.setLocation(delayLocation);
         delaySnap.repaint();
      }
      if (refresh.getLocation().distance(refreshLocation) > 0.01)
      {
         refresh.repaint();
         refresh.setLocation(refreshLocation);
         refresh.repaint();
      }
   }

   /** Determine a legal location for one of the buttons, keeping a 2 pixel border and centering buttons
    * that do not fit. */

   private Point makePoint(int x, int y, Dimension siz, boolean checkX, boolean checkY)
   {
      // If the button plus 2 pixels on each side does not fit, it is centred; otherwise it is
      // clamped into [2, size - width - 2]. On a 100-wide panel, a 90-wide button at x -3 moves to
      // 2 and one at x 10 moves to 8, while a 98-wide button is centred at x 1.
      Point pt = new Point(x, y);
      Dimension mySize = imgPanel.getSize();
      if (checkX)
      {
         if (siz.width + 4 > mySize.width)
            pt.x = (mySize.width / 2) - (siz.width / 2);
         else if (pt.x < 2)
            pt.x = 2;
         else if (pt.x + siz.width > mySize.width - 2)
            pt.x = mySize.width - siz.width - 2;
      }
      if (checkY)
      {
         if (siz.height + 4 > mySize.height)
            pt.y = (mySize.height / 2) - (siz.height / 2);
         else if (pt.y < 2)
            pt.y = 2;
         else if (pt.y + siz.height > mySize.height - 2)
            pt.y = mySize.height - siz.height - 2;
      }
      return pt;
   }

   /** Compute the squared integer distance between 2 points. */

   private static int distanceSq(int x1, int y1, int x2, int y2)
   {
      // Integer arithmetic is enough for on-screen distances.
      int dx = (x2 - x1), dy = (y2 - y1);
      return (dx*dx) + (dy*dy);
   }

   /**
    * Tracks the last pointer position in screen coordinates, because the dragged window moves
    * under the pointer and component-relative positions would shift with it. Each drag event
    * applies the change since the previous one.
    */
   class DragListener implements MouseListener, MouseMotionListener
   {
      private int dragPosX = 0, dragPosY = 0;
      private Component dragComponent = null;
      private Rectangle desktop = null;
      private Point curPos = new Point();

      private void registerDrag(Component cmp, int x, int y)
      {
         // The desktop bounds are captured once at press time and reused for every check during
         // the drag.
         desktop = GuiUtils.getDesktopBounds();

         curPos.setLocation(x, y);
         SwingUtilities.convertPointToScreen(curPos, cmp);
         // A press outside the desktop leaves dragComponent unset, so mouseDragged ignores the
         // drag.
         if (!desktop.contains(curPos)) return;

         dragComponent = cmp;
         dragPosX = curPos.x;
         dragPosY = curPos.y;
      }

      private void abortDrag()
      {
         // Cancels the drag; the cursor is then updated for mode NONE.
         dragComponent = null;
         desktop = null;
         dragMode = DRAG_MODE_NONE;
         updateCursor(dragMode, true);
      }

      public void mousePressed(MouseEvent mev)
      {
         registerDrag(mev.getComponent(), mev.getX(), mev.getY());
         // The mode is fixed at the press point for the whole drag.
         dragMode = getDragMode(mev.getX(), mev.getY());
         updateCursor(dragMode, true);
      }

      public void mouseReleased(MouseEvent mev)
      {
         abortDrag();
         // After release the cursor shows what a drag would do from the release point.
         updateCursor(getDragMode(mev.getX(), mev.getY()), false);
         // A double-click forces an immediate button relayout.
         if (mev.getClickCount() == 2)
         {
            setButtonLocation();
            imgPanel.repaint();
         }
      }

      public void mouseEntered(MouseEvent mev)
      {
         // If the pointer comes back without button 1 held, the drag ended outside the window, so
         // the mode is reset.
         if (dragMode != DRAG_MODE_NONE && (mev.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            dragMode = DRAG_MODE_NONE;
         if (dragMode != DRAG_MODE_NONE)
            updateCursor(dragMode, true);
         else
            updateCursor(getDragMode(mev.getX(), mev.getY()), false);
      }

      public void mouseExited(MouseEvent mev)
      {
         if (dragMode == DRAG_MODE_NONE)
            imgPanel.setCursor(Cursor.getDefaultCursor());
      }

      public void mouseClicked(MouseEvent mev)
      {
      }

      public void mouseDragged(MouseEvent mev)
      {
         // Events are ignored without an active mode, without a registered press, or from a
         // different component.
         if (dragMode == DRAG_MODE_NONE) return;
         if (dragComponent == null) return;
         if (dragComponent != mev.getComponent()) return;

         int x = mev.getX();
         int y = mev.getY();
         // Points outside the component are still used within the tolerance band around its
         // bounds; points farther away are dropped.
         if (!dragComponent.contains(x, y))
         {
            Rectangle b = dragComponent.getBounds();
            if (x < b.x - DRAG_BOUNDS_TOLERANCE ||
                   y < b.y - DRAG_BOUNDS_TOLERANCE ||
                   x > b.x + b.width + DRAG_BOUNDS_TOLERANCE ||
                   y > b.y + b.height + DRAG_BOUNDS_TOLERANCE)
               return;
         }

         curPos.setLocation(x, y);
         SwingUtilities.convertPointToScreen(curPos, mev.getComponent());
         // A point off the desktop is skipped without updating the last position, so the next
         // accepted event applies the whole accumulated change.
         if (!desktop.contains(curPos)) return;

         // The change since the last accepted point is applied, and that point becomes the new
         // reference.
         doDrag(curPos.x - dragPosX, curPos.y - dragPosY);
         dragPosX = curPos.x;
         dragPosY = curPos.y;
         updateCursor(dragMode, true);
      }

      public void mouseMoved(MouseEvent mev)
      {
         if (dragMode != DRAG_MODE_NONE)
            updateCursor(dragMode, false);
         else
            updateCursor(getDragMode(mev.getX(), mev.getY()), false);
      }

      private void doDrag(int dx, int dy)
      {
         // Zero movement does nothing.
         if (dx == 0 && dy == 0) return;

         Rectangle bounds = getBounds();
         switch (dragMode)
         {
            case DRAG_MODE_MOVE:
               bounds.x += dx;
               bounds.y += dy;
               break;
            // Width and height are clamped so they never fall below the minimum. A width of 100
            // dragged in by 50 would leave 50 < 64, so dx becomes 36: x moves by 36 and the width
            // is 64.
            case DRAG_MODE_RESIZE_TL:
               if (bounds.width - dx < MINIMUM_WIDTH) dx = bounds.width - MINIMUM_WIDTH;
               if (bounds.height - dy < MINIMUM_HEIGHT) dy = bounds.height - MINIMUM_HEIGHT;
               if (dx == 0 && dy == 0) return;
               bounds.x += dx;
               bounds.y += dy;
               bounds.width -= dx;
               bounds.height -= dy;
               break;
            // The left edge stays fixed; the width grows by dx and the top edge moves by dy.
            case DRAG_MODE_RESIZE_TR:
               if (bounds.width + dx < MINIMUM_WIDTH) dx = MINIMUM_WIDTH - bounds.width;
               if (bounds.height - dy < MINIMUM_HEIGHT) dy = bounds.height - MINIMUM_HEIGHT;
               if (dx == 0 && dy == 0) return;
               bounds.y += dy;
               bounds.width += dx;
               bounds.height -= dy;
               break;
            // The top edge stays fixed; the left edge moves by dx and the height grows by dy.
            case DRAG_MODE_RESIZE_BL:
               if (bounds.width - dx < MINIMUM_WIDTH) dx = bounds.width - MINIMUM_WIDTH;
               if (bounds.height + dy < MINIMUM_HEIGHT) dy = MINIMUM_HEIGHT - bounds.height;
               if (dx == 0 && dy == 0) return;
               bounds.x += dx;
               bounds.width -= dx;
               bounds.height += dy;
               break;
            // Only width and height change; the top-left corner stays put.
            case DRAG_MODE_RESIZE_BR:
               if (bounds.width + dx < MINIMUM_WIDTH) dx = MINIMUM_WIDTH - bounds.width;
               if (bounds.height + dy < MINIMUM_HEIGHT) dy = MINIMUM_HEIGHT - bounds.height;
               if (dx == 0 && dy == 0) return;
               bounds.width += dx;
               bounds.height += dy;
               break;
            default:
               return;
         }
         // Bounds that would leave the desktop entirely end the drag and are not applied.
         if (!bounds.intersects(desktop))
         {
            abortDrag();
            return;
         }
         // setBounds fires the component listener, which re-lays out the buttons.
         setBounds(bounds);
      }
   }

   /** See-through panel that tints the area lying outside the whiteboard bounds. */

   class WbImagePanel extends SeeThruPane
   {
      public void paintComponent(Graphics g)
      {
         // A painting failure in the see-through pane is swallowed so the tint below is still
         // drawn.
         try
         {
            super.paintComponent(g);
         }
         catch (Exception ex)
         {
            // ignore painting failures
         }

         if (!isShowing()) return;
         // These are the panel's inner area in its own coordinates, inside the insets.
         Rectangle bounds = super.getBounds();
         Insets ins = super.getInsets();
         bounds.x = ins.left;
         bounds.y = ins.top;
         bounds.width -= (ins.left + ins.right);
         bounds.height -= (ins.top + ins.bottom);
         Graphics2D g2 = (Graphics2D)g;
         // The right strip stops at wbHeight so it does not overlap the bottom strip. For an
         // 800x600 area and a 640x480 whiteboard, it is (640,0,160,480) and the bottom strip is
         // (0,480,800,120).
         if (bounds.width > wbWidth)
         {
            try
            {
               g2.setColor(outSizedColor);
               g2.fillRect(bounds.x + wbWidth, bounds.y, bounds.width - wbWidth,
                           Math.min(wbHeight, bounds.height));
            }
            catch (Throwable t)
            {
               // ignore
            }
         }
         if (bounds.height > wbHeight)
         {
            try
            {
               g2.setColor(outSizedColor);
               g2.fillRect(bounds.x, bounds.y + wbHeight, bounds.width,
                           bounds.height - wbHeight);
            }
            catch (Throwable t)
            {
               // ignore
            }
         }
      }
   }
}
