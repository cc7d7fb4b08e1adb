package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.GUIDebug;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.ProgressSteps;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.image.PngEncoder;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A panel of options for capturing a desktop image. The panel lets the user select an image format and an area of the screen. The
 * application windows may optionally be hidden before the image is captured.
 * 
 * The captured image is encoded into a byte buffer, which may then be retrieved.
 */
public class ImageCapturePanel extends JPanel
{

   /**
    * The Window.getWindows() method, looked up reflectively because it exists only from Java 6 on. It is <b>null</b> if unavailable.
    */
   private static final Method getWindowsMethod;

   private I18n i18n = I18n.create(this);

   private Dialog parentDialog;

   private Frame appFrame;

   private ImageInputDialog cancelListener;

   private static final boolean ENABLE_SCALE_UP = false;

   /** Image data may not be wider than this. */
   private int maxWidth;

   /** Image data may not be taller than this. */
   private int maxHeight;

   /** The last known rectangle that defines the user selected image data. */
   private Rectangle selectRectangle = null;

   /**
    * The location of a previous SelectFrame window, if any. It is static so that it is remembered across multiple invocations within
    * a single user session.
    */
   private static Point lastSelectLocation = null;

   /**
    * The size of a previous SelectFrame window, if any. It is static so that it is remembered across multiple invocations within a
    * single user session.
    */
   private static Dimension lastSelectSize = null;

   /** The window for selecting the image data to import. */
   private SelectFrame selectFrame;

   /** Where the encoded image data is written. */
   private ByteArrayOutputStream imageOutputStream;

   /** The panel which controls the type of image encoding. */
   private JPanel selectTypePanel = new JPanel();

   /** The title on the encoding option panel. */
   private TitledBorder selectTypeTitle;

   /** Groups the image encoding radio buttons. */
   private ButtonGroup selectButtonGroup = new ButtonGroup();

   /** Use PNG encoding. */
   private JRadioButton encodeAsPNG = new JRadioButton();

   /** Use JPEG encoding. */
   private JRadioButton encodeAsJPEG = new JRadioButton();

   /** Use JPEG encoding. */
   private static final int ENCODE_AS_JPEG = 1;

   /** Use PNG encoding. */
   private static final int ENCODE_AS_PNG = 2;

   /** The initial state of the encoding options radio group. */
   private static int selectButtonDefault = ENCODE_AS_PNG;

   /** The panel which presents the image encoding controls. */
   private JPanel ImageEncodePanel = new JPanel();

   /** The panel which presents controls for selection of areas of the screen. */
   private JPanel areaPanel = new JPanel();

   /** Ensures that only one type of area selection will be done. */
   private ButtonGroup areaButtonGroup = new ButtonGroup();

   /** Allow selection of a custom area. */
   private JRadioButton selectedAreaButton = new JRadioButton();

   /** Specify that the entire screen is always to be snapped. */
   private JRadioButton entireButton = new JRadioButton();

   /** Specify that the entire screen is always to be snapped after a delay. */
   private JRadioButton entireDelayedButton = new JRadioButton();

   /** Allow selection of a custom area. */
   private static final int SELECT_AREA = 1;

   /** Snap the entire screen. */
   private static final int SELECT_ENTIRE = 2;

   /** Snap the entire screen after a delay. */
   private static final int SELECT_ENTIRE_DELAYED = 3;

   /** The initial state of the area selection options radio group. */
   private static int areaButtonDefault = SELECT_AREA;

   /** The panel for controlling JPEG encoding. */
   private JPanel jpegPanel = new JPanel();

   /** The title on the JPEG encoding panel. */
   private TitledBorder jpegEncodeSettings;

   /** Ensures that only one JPEG encoding will be done. */
   private ButtonGroup jpegButtonGroup = new ButtonGroup();

   /** Use low quality JPEG encoding. */
   private JRadioButton lowQualityButton = new JRadioButton();

   /** Use medium quality JPEG encoding. */
   private JRadioButton mediumQualityButton = new JRadioButton();

   /** Use high quality JPEG encoding. */
   private JRadioButton highQualityButton = new JRadioButton();

   /** Use low quality JPEG encoding. */
   private static final int LOW_QUALITY_JPEG = 1;

   /** Use medium quality JPEG encoding. */
   private static final int MEDIUM_QUALITY_JPEG = 2;

   /** Use high quality JPEG encoding. */
   private static final int HIGH_QUALITY_JPEG = 3;

   /** The initial state of the JPEG encoding options radio group. */
   private static int jpegEncodeDefault = MEDIUM_QUALITY_JPEG;

   /** The panel for controlling PNG encoding. */
   private JPanel pngPanel = new JPanel();

   /** The title on the PNG encoding panel. */
   private TitledBorder pngPanelTitle;

   /** Ensures that only one PNG compression encoding will be done. */
   private ButtonGroup pngButtonGroup = new ButtonGroup();

   /** Use default PNG encoding. */
   private JRadioButton pngDefaultCompression = new JRadioButton();

   /** Use uncompressed PNG encoding. */
   private JRadioButton pngNoCompression = new JRadioButton();

   /** Use fast PNG encoding. */
   private JRadioButton pngFastCompression = new JRadioButton();

   /** Use maximum compression PNG encoding. */
   private JRadioButton pngMaxCompression = new JRadioButton();

   /** Use default PNG compression level. */
   private static final int DEFAULT_COMP_PNG = 1;

   /** Use no PNG compression level. */
   private static final int NO_COMP_PNG = 2;

   /** Use fast PNG compression level. */
   private static final int FAST_COMP_PNG = 3;

   /** Use maximum PNG compression level. */
   private static final int MAX_COMP_PNG = 4;

   /** The initial state of the PNG encoding options radio group. */
   private static int pngEncodeDefault = MAX_COMP_PNG;

   /** The panel which presents controls for snapping desktop images. */
   private JPanel actuatePanel = new JPanel();

   /** Begins the image capture process. */
   private JButton captureButton = new JButton();

   /** Allows activation of the Application Hiding feature. */
   private JCheckBox hideApplicationCheckbox = new JCheckBox();

   /** Allows activation of the Scale Image Up feature. */
   private JCheckBox scaleUpToFitCheckbox = new JCheckBox();

   /** Allows activation of the Scale Image Down feature. */
   private JCheckBox scaleDownToFitCheckbox = new JCheckBox();

   /** The remembered state of the hide application windows checkbox. */
   private static boolean hideDefault = true;

   /** The remembered state of the scale image up checkbox. */
   private static boolean scaleUpDefault = ENABLE_SCALE_UP;

   /** The remembered state of the scale image down checkbox. */
   private static boolean scaleDownDefault = true;

   private BorderLayout borderLayout2 = new BorderLayout();

   private GridBagLayout gridBagLayout1 = new GridBagLayout();

   private GridBagLayout gridBagLayout2 = new GridBagLayout();

   private GridBagLayout gridBagLayout3 = new GridBagLayout();

   private GridBagLayout gridBagLayout4 = new GridBagLayout();

   private GridBagLayout gridBagLayout5 = new GridBagLayout();

   /** The suffix to append to the name of the file being exported. */
   private String suffix = ".jpeg";

   /** Used to number names for captured images. */
   private static int nextCaptureNumber = 0;

   /** Are image capture facilities supported on this platform? */
   private static boolean isSupported = false;

   /** Enable the hide application feature for this platform? */
   private static boolean enableHideApp = true;

   /** High image quality. */
   final double imageQualityHigh = 0.75;

   /** Medium image quality. */
   final double imageQualityMedium = 0.55;

   /** Low image quality. */
   final double imageQualityLow = 0.35;

   private TitledBorder areaTitle;

   private GridBagLayout gridBagLayout6 = new GridBagLayout();

   /**
    * Starts true, so isCancelled reports a cancel until a capture has cleared it.
    */
   private boolean cancelled = true;

   private JButton cancelButton = new JButton();

   /** Contains the original state of windows and widgets before being hidden. */
   private ArrayList origWinState = new ArrayList(64);

   /** Timer driving the delayed capture countdown. */
   private LightweightTimer countdownTimer = null;

   static
   {
      /* Initialize the method we will use to get the current set of windows. */
      Method m = null;

      try
      {
         // getWindows is looked up only on Java 6 or later. Any failure leaves the method null,
         // and getWindowList walks the frames instead.
         if (Platform.checkJavaVersion("1.6+"))
            m = Window.class.getMethod("getWindows");
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         m = null;
      }

      getWindowsMethod = m;

      lastSelectLocation = null;
      lastSelectSize = null;
      // encodeAsPNG
      selectButtonDefault = ENCODE_AS_PNG;
      // selectedAreaButton
      areaButtonDefault = SELECT_AREA;
      // mediumQualityButton
      jpegEncodeDefault = MEDIUM_QUALITY_JPEG;
      // pngMaxCompression
      pngEncodeDefault = MAX_COMP_PNG;
      // hideApplicationCheckbox
      hideDefault = true;
      // scaleUpToFitCheckbox
      scaleUpDefault = ENABLE_SCALE_UP;
      // scaleDownToFitCheckbox
      scaleDownDefault = true;
      nextCaptureNumber = 0;
      isSupported = false;
      enableHideApp = true;

      // Whether the panel can be offered at all depends on SelectFrame being available.
      isSupported = SelectFrame.isAvailable();
      enableHideApp = true;
      if (!enableHideApp)
         hideDefault = false;
   }

   /**
    * @param parentDialog the dialog containing this panel
    * @param maxWidth the maximum width of an image
    * @param maxHeight the maximum height of an image
    */
   public ImageCapturePanel
   (
      Dialog parentDialog,
      int maxWidth,
      int maxHeight
   )
   {
      this.parentDialog = parentDialog;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;

      try {
         jbInit();
      } catch (Exception ex) {
         // A failure while building the controls is logged, not thrown, so construction still
         // completes.
         LogSupport.exception(this, "<init>", ex, true);
      }
   }

   /**
    * Initialize the components of the panel.
    * 
    * @exception Exception if a problem initializing the GUI.
    */
   private void jbInit() throws Exception
   {
      pngPanelTitle = new TitledBorder("");
      jpegEncodeSettings = new TitledBorder("");
      selectTypeTitle = new TitledBorder("");
      areaTitle = new TitledBorder("");
      actuatePanel.setLayout(gridBagLayout1);
      this.setLayout(borderLayout2);
      // The checkbox is usable when hiding is enabled for the platform or the debug flag is on.
      hideApplicationCheckbox.setEnabled(enableHideApp || GUIDebug.APP_SNAP_HIDE.isEnabled());
      hideApplicationCheckbox.setToolTipText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_HIDEAPPLICATIONCHECKBOX_TOOLTIPTEXT));
      hideApplicationCheckbox.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_HIDEAPPLICATIONCHECKBOX_TEXT));
      hideApplicationCheckbox.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The checkbox and radio listeners write the static defaults that setDefaults reads
            // for the next panel.
            hideDefault = hideApplicationCheckbox.isSelected();
         }
      });
      scaleUpToFitCheckbox.setToolTipText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SCALEUPTOFIT_TOOLTIPTEXT));
      scaleUpToFitCheckbox.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SCALEUPTOFIT_TEXT));
      scaleUpToFitCheckbox.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            scaleUpDefault = scaleUpToFitCheckbox.isSelected();
         }
      });
      /* Scaling up is not offered to the user. */
      scaleUpToFitCheckbox.setVisible(false);
      scaleDownToFitCheckbox.setToolTipText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SCALEDOWNTOFIT_TOOLTIPTEXT));
      scaleDownToFitCheckbox.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SCALEDOWNTOFIT_TEXT));
      scaleDownToFitCheckbox.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            scaleDownDefault = scaleDownToFitCheckbox.isSelected();
         }
      });
      captureButton.setToolTipText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SNAPIMAGE_TOOLTIPTEXT));
      captureButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SNAPIMAGE_TEXT));
      captureButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            snapImage();
         }
      });
      encodeAsPNG.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEASPNG_TEXT));
      encodeAsPNG.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            selectButtonDefault = ENCODE_AS_PNG;
            enableEncodeButtons(false);
         }
      });
      ImageEncodePanel.setAlignmentX((float) 0.0);
      ImageEncodePanel.setAlignmentY((float) 0.0);
      ImageEncodePanel.setLayout(gridBagLayout2);
      encodeAsJPEG.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEASJPEG_TEXT));
      encodeAsJPEG.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            selectButtonDefault = ENCODE_AS_JPEG;
            enableEncodeButtons(true);
         }
      });
      pngPanel.setBorder(BorderFactory.createCompoundBorder(pngPanelTitle, BorderFactory
         .createEmptyBorder(4, 10, 10, 10)));
      pngPanel.setLayout(gridBagLayout3);
      jpegPanel.setBorder(BorderFactory.createCompoundBorder(jpegEncodeSettings, BorderFactory
         .createEmptyBorder(4, 10, 10, 10)));
      jpegPanel.setPreferredSize(new Dimension(131, 80));
      jpegPanel.setLayout(gridBagLayout4);
      selectTypePanel.setBorder(BorderFactory.createCompoundBorder(selectTypeTitle, BorderFactory
         .createEmptyBorder(4, 10, 10, 10)));
      selectTypePanel.setLayout(gridBagLayout5);
      pngFastCompression.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_PNGFASTCOMPRESSION_TEXT));
      pngFastCompression.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            pngEncodeDefault = FAST_COMP_PNG;
         }
      });
      pngPanelTitle.setTitle(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_PNGPANELTITLE_TITLE));
      if (Platform.getPlatform() != 2)
         selectedAreaButton.setMnemonic('u');
      selectedAreaButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SELECTEDAREABUTTON_TEXT));
      selectedAreaButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            areaButtonDefault = SELECT_AREA;
         }
      });
      if (Platform.getPlatform() != 2)
         highQualityButton.setMnemonic('h');
      highQualityButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_HIGHQUALITYBUTTON_TEXT));
      highQualityButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jpegEncodeDefault = HIGH_QUALITY_JPEG;
         }
      });
      if (Platform.getPlatform() != 2)
         mediumQualityButton.setMnemonic('m');
      mediumQualityButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_MEDIUMQUALITYBUTTON_TEXT));
      mediumQualityButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jpegEncodeDefault = MEDIUM_QUALITY_JPEG;
         }
      });
      if (Platform.getPlatform() != 2)
         lowQualityButton.setMnemonic('l');
      lowQualityButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_LOWQUALITYBUTTON_TEXT));
      lowQualityButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            jpegEncodeDefault = LOW_QUALITY_JPEG;
         }
      });
      if (Platform.getPlatform() != 2)
         entireButton.setMnemonic('e');
      entireButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENTIREBUTTON_TEXT));
      entireButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            areaButtonDefault = SELECT_ENTIRE;
         }
      });
      if (Platform.getPlatform() != 2)
         entireDelayedButton.setMnemonic('d');
      entireDelayedButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENTIREDELAYEDBUTTON_TEXT));
      entireDelayedButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            areaButtonDefault = SELECT_ENTIRE_DELAYED;
         }
      });
      jpegEncodeSettings.setTitle(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_JPEGENCODESETTINGS_TITLE));
      selectTypeTitle.setTitle(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_SELECTTYPETITLE_TITLE));
      this.setAlignmentX((float) 0.0);
      this.setAlignmentY((float) 0.0);
      areaPanel.setBorder(BorderFactory.createCompoundBorder(areaTitle, BorderFactory
         .createEmptyBorder(4, 10, 10, 10)));
      areaPanel.setLayout(gridBagLayout6);
      areaTitle.setTitle(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_AREATITLE_TITLE));
      pngMaxCompression.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_PNGMAXCOMPRESSION_TEXT));
      pngMaxCompression.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            pngEncodeDefault = MAX_COMP_PNG;
         }
      });
      pngNoCompression.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_PNGNOCOMPRESSION_TEXT));
      pngNoCompression.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            pngEncodeDefault = NO_COMP_PNG;
         }
      });
      pngDefaultCompression.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_PNGDEFAULTCOMPRESSION_TEXT));
      pngDefaultCompression.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            pngEncodeDefault = DEFAULT_COMP_PNG;
         }
      });
      cancelButton.setText(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_CAPTURECANCEL_TEXT));
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Marks the capture cancelled and lets the owning dialog close itself.
            cancelled = true;
            if (cancelListener != null)
            {
               cancelListener.cancelDialog();
            }
         }
      });
      actuatePanel.add(hideApplicationCheckbox, new GridBagConstraints(0, 0, 1, 1, 50.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
      actuatePanel.add(scaleUpToFitCheckbox, new GridBagConstraints(1, 0, 1, 1, 50.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
      actuatePanel.add(scaleDownToFitCheckbox, new GridBagConstraints(2, 0, 1, 1, 50.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
      actuatePanel.add(captureButton, new GridBagConstraints(3, 0, 1, 1, 50.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
      actuatePanel.add(cancelButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0));
      selectTypePanel.add(encodeAsJPEG, new GridBagConstraints(0, 0, 1, 1, 50.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      selectTypePanel.add(encodeAsPNG, new GridBagConstraints(1, 0, 1, 1, 50.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      pngPanel.add(pngMaxCompression, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      pngPanel.add(pngFastCompression, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      pngPanel.add(pngNoCompression, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      pngPanel.add(pngDefaultCompression, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      jpegPanel.add(lowQualityButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      jpegPanel.add(mediumQualityButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      jpegPanel.add(highQualityButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      ImageEncodePanel.add(areaPanel, new GridBagConstraints(0, 0, 2, 1, 100.0, 0.0, GridBagConstraints.NORTH,
         GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      areaPanel.add(entireButton, new GridBagConstraints(0, 0, 1, 1, 33.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      areaPanel.add(entireDelayedButton, new GridBagConstraints(1, 0, 1, 1, 33.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      areaPanel.add(selectedAreaButton, new GridBagConstraints(2, 0, 1, 1, 33.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      ImageEncodePanel.add(pngPanel, new GridBagConstraints(1, 2, 1, 1, 50.0, 100.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      ImageEncodePanel.add(jpegPanel, new GridBagConstraints(0, 2, 1, 1, 50.0, 100.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      ImageEncodePanel.add(selectTypePanel, new GridBagConstraints(0, 1, 2, 1, 100.0, 0.0, GridBagConstraints.NORTH,
         GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.add(actuatePanel, BorderLayout.SOUTH);
      this.add(ImageEncodePanel, BorderLayout.CENTER);
      // appFrame may be null; hideApplicationWindows checks for that before its fallback.
      appFrame = GuiUtils.getFrame(parentDialog);

      // Group The buttons
      selectButtonGroup.add(encodeAsJPEG);
      selectButtonGroup.add(encodeAsPNG);
      areaButtonGroup.add(selectedAreaButton);
      areaButtonGroup.add(entireButton);
      areaButtonGroup.add(entireDelayedButton);
      jpegButtonGroup.add(lowQualityButton);
      jpegButtonGroup.add(mediumQualityButton);
      jpegButtonGroup.add(highQualityButton);
      pngButtonGroup.add(pngDefaultCompression);
      pngButtonGroup.add(pngNoCompression);
      pngButtonGroup.add(pngFastCompression);
      pngButtonGroup.add(pngMaxCompression);
      setDefaults();
   }

   /**
    * Can this class be instantiated with enough support for the facilities required?
    * 
    * @return <b>true</b> if yes or <b>false</b> if not
    */
   public static boolean canInstantiate()
   {
      return isSupported;
   }

   /**
    * Show or hide the capture and cancel buttons on the bottom region of the panel.
    * 
    * @param visible
    *           <b>true</b> if the user can see and use them or <b>false</b> otherwise.
    */
   public void setButtonsVisible
   (
      boolean visible
   )
   {
      captureButton.setVisible(visible);
      cancelButton.setVisible(visible);
   }

   /**
    * Set the dialog to notify when the cancel button is pressed.
    * 
    * @param myDialogParent
    *           the dialog to notify.
    */
   public void setCancelListener
   (
      ImageInputDialog myDialogParent
   )
   {
      cancelListener = myDialogParent;
   }

   /**
    * Clamp the remembered selection bounds to the desktop, and forget them if their top edge is not reasonably placed on some screen.
    * 
    * @param screenBounds
    *           the union of all screen bounds
    * @param screens
    *           the bounds of all the screens available to the application.
    */
   private void checkPrevBounds
   (
      Rectangle screenBounds,
      Rectangle[] screens
   )
   {
      // Both values are set and cleared together; if either is missing there is nothing to vet.
      // The checks below change the shared static Point and Dimension in place.
      if (lastSelectSize == null || lastSelectLocation == null)
      {
         /* Nothing more to do. */
         return;
      }

      // Size is clamped before location, so the location pass can rely on the size fitting the
      // union. Example: with a union of 0,0 1920x1080, a remembered location of 1800,100 with size
      // 400x300 moves to 1520,100.
      if (lastSelectSize.width > screenBounds.width)
         lastSelectSize.width = screenBounds.width;
      if (lastSelectSize.height > screenBounds.height)
         lastSelectSize.height = screenBounds.height;
      if (lastSelectLocation.x < screenBounds.x)
         lastSelectLocation.x = screenBounds.x;
      if (lastSelectLocation.y < screenBounds.y)
         lastSelectLocation.y = screenBounds.y;

      int screenEndX = screenBounds.x + screenBounds.width;
      int screenEndY = screenBounds.y + screenBounds.height;
      if ((lastSelectLocation.x + lastSelectSize.width) > screenEndX)
         lastSelectLocation.x = screenEndX - lastSelectSize.width;
      if ((lastSelectLocation.y + lastSelectSize.height) > screenEndY)
         lastSelectLocation.y = screenEndY - lastSelectSize.height;
      if (GUIDebug.APP_SNAP.show() == true)
      {
         LogSupport.message(this, "checkPrevBounds", "Vetting window location vs. screens: loc=" + lastSelectLocation + " dim= "
            + lastSelectSize);
      }

      Point topLeft = new Point(lastSelectLocation);
      // The top-right point is the last pixel column of the selection's top row, hence the -1.
      Point topRight = new Point(lastSelectLocation.x + lastSelectSize.width - 1, lastSelectLocation.y);
      boolean hasTopLeft = false;
      boolean hasTopRight = false;

      // Check that the top corners of the window lie on some screen,
      // far enough from its edges or continued by a neighbouring screen.
      int dEdgeX;
      int dEdgeY;

      for (int sno = 0; sno < screens.length; sno++)
      {
         if (screens[sno].contains(topLeft))
         {
            // These are the distances from the corner to the right edge and to the bottom edge of
            // the screen that contains it.
            dEdgeX = screens[sno].x + screens[sno].width - 1 - topLeft.x;
            dEdgeY = screens[sno].y + screens[sno].height - topLeft.y;

            if (GUIDebug.APP_SNAP.show() == true)
               LogSupport.message(this, "checkPrevBounds", "TopLeft found in " + screens[sno] + " dEdgeX=" + dEdgeX + " dEdgeY="
                  + dEdgeY);

            boolean extendX = false;
            boolean extendY = false;
            for (int ix = 0; ix < screens.length; ix++)
            {
               if (ix != sno)
               {
                  // Probes one pixel past this screen's right edge, and below one past its bottom
                  // edge, to find a neighbouring screen that continues it.
                  if (screens[ix].contains(screens[sno].x + screens[sno].width + 1, topLeft.y))
                  {
                     extendX = true;
                     if (GUIDebug.APP_SNAP.show() == true)
                        LogSupport.message(this, "checkPrevBounds", "TopLeft X extension by " + screens[ix]);
                  }
                  if (screens[ix].contains(topLeft.x, screens[sno].y + screens[sno].height + 1))
                  {
                     extendY = true;
                     if (GUIDebug.APP_SNAP.show() == true)
                        LogSupport.message(this, "checkPrevBounds", "TopLeft Y extension by " + screens[ix]);
                  }
               }
            }
            // The top-left corner counts only if it is more than 8 pixels from its screen's right
            // edge and more than 3 from its bottom edge, unless another screen continues past that
            // edge. When several screens contain the corner, the last one in the array decides.
            hasTopLeft = !(dEdgeX <= 8 && !extendX || dEdgeY <= 3 && !extendY);
         }
         // The same test is made for the top-right corner, looking for a neighbouring screen to
         // the left of the one containing it.
         if (screens[sno].contains(topRight))
         {
            dEdgeX = topRight.x - screens[sno].x;
            dEdgeY = screens[sno].y + screens[sno].height - topRight.y;
            if (GUIDebug.APP_SNAP.show() == true)
               LogSupport.message(this, "checkPrevBounds", "TopLeft found in " + screens[sno] + " dEdgeX=" + dEdgeX + " dEdgeY="
                  + dEdgeY);

            boolean extendX = false;
            boolean extendY = false;
            for (int ix = 0; ix < screens.length; ix++)
            {
               if (ix != sno)
               {
                  if (screens[ix].contains(screens[sno].x - 2, topLeft.y))
                  {
                     extendX = true;
                     if (GUIDebug.APP_SNAP.show() == true)
                        LogSupport.message(this, "checkPrevBounds", "TopRight X extension by " + screens[ix]);
                  }
                  if (screens[ix].contains(topLeft.x, screens[sno].y + screens[sno].height + 1))
                  {
                     extendY = true;
                     if (GUIDebug.APP_SNAP.show() == true)
                        LogSupport.message(this, "checkPrevBounds", "TopRight Y extension by " + screens[ix]);
                  }
               }
            }
            hasTopRight = !(dEdgeX <= 8 && !extendX || dEdgeY <= 3 && !extendY);
         }

      }
      if (GUIDebug.APP_SNAP.show() == true)
      {
         LogSupport.message(this, "checkPrevBounds", "Top left: " + topLeft + " " + hasTopLeft);
         LogSupport.message(this, "checkPrevBounds", "Top right: " + topRight + " " + hasTopRight);
      }

      // Keeping either corner is enough. Otherwise both remembered values are forgotten, and the
      // next select frame uses the default placement.
      if (hasTopLeft || hasTopRight)
      {
         // The selection is on screen; keep it.
      }
      else
      {
         // Settings not on screen, lose them.
         lastSelectLocation = null;
         lastSelectSize = null;
      }
   }

   /**
    * Try to hide all the application windows.
    */
   private void hideApplicationWindows()
   {
      Window[] windows = getWindowList();
      // Without any window list, only the application frame and the parent dialog are hidden. With
      // no frame, nothing is hidden.
      if (windows == null)
      {
         if (appFrame == null)
            return;

         windows = new Window[2];
         windows[0] = appFrame;
         windows[1] = parentDialog;
      }

      for (int ix = 0; ix < windows.length; ix++)
      {
         if (windows[ix] != null && windows[ix].isShowing())
         {
            if (GUIDebug.APP_SNAP.show())
            {
               LogSupport.message(this, "hideApplicationWindows", "Hiding " + windows[ix]);
            }
            // The application frame's undo action is appended, and every other window's is put at
            // the front. unhideApplicationWindows runs the list from the end, so the frame comes
            // back first and the others follow in the order they were hidden. Example: hiding A,
            // the frame F, then B gives [B, A, F], restored as F, A, B.
            Runnable undo = GuiUtils.hideWindow(windows[ix]);
            // A window whose hide yields no undo action is not recorded and is not restored later.
            if (undo != null)
            {
               if (windows[ix] == appFrame)
                  origWinState.add(undo);
               else
                  origWinState.add(0, undo);
            }
         }
      }
   }

   /**
    * Try to restore any application windows which we have hidden. Execute the Runnables in the orig list in reverse order.
    */
   private void unhideApplicationWindows()
   {
      if (origWinState.isEmpty())
         return;

      for (int ix = origWinState.size() - 1; ix >= 0; ix--)
      {
         // Each undo runs in its own try, so one failing restore does not leave the remaining
         // windows hidden.
         try
         {
            Runnable undo = (Runnable) origWinState.get(ix);
            if (undo != null)
            {
               if (GUIDebug.APP_SNAP.show())
               {
                  LogSupport.message(this, "unhideApplicationWindows", "Restoring " + undo);
               }
               undo.run();
            }
         }
         catch (Throwable t)
         {
            LogSupport.exception(this, "unhideApplicationWindows", t, true);
         }
      }
      // Cleared so that a later call, or the other cleanup path in snapImage, does not run the
      // same undo actions twice.
      origWinState.clear();
   }

   /**
    * Return a list of the application's windows. Uses Window.getWindows() when available, otherwise collects all frames and the
    * windows they own.
    * 
    * @return the application's windows, or <b>null</b> if none were found.
    */
   private Window[] getWindowList()
   {
      // getWindows is static, hence the null target. If the call fails, the frame walk below is
      // used instead.
      if (getWindowsMethod != null)
      {
         try
         {
            return (Window[]) getWindowsMethod.invoke(null);
         }
         catch (Exception ex)
         {
            LogSupport.exception(this, "getWindowList", ex, true);
         }
      }

      // The fallback collects each frame and the windows it directly owns; windows owned by those
      // are not walked. The contains checks keep each window once.
      ArrayList windows = new ArrayList(64);

      Frame[] list = Frame.getFrames();
      if (list == null)
         return null;

      for (int ix = 0; ix < list.length; ix++)
      {
         if (list[ix] != null && !windows.contains(list[ix]))
         {
            windows.add(list[ix]);

            Window[] subWindows = list[ix].getOwnedWindows();
            if (subWindows != null)
            {
               for (int jx = 0; jx < subWindows.length; jx++)
               {
                  if (subWindows[jx] != null && !windows.contains(subWindows[jx]))
                  {
                     windows.add(subWindows[jx]);
                  }
               }
            }
         }
      }
      // Returning null rather than an empty array tells hideApplicationWindows to use its
      // two-window fallback.
      if (windows.size() < 1)
         return null;

      return (Window[]) windows.toArray(new Window[windows.size()]);
   }

   /**
    * Capture a desktop image according to the selected options and start encoding it.
    */
   public void snapImage()
   {
      Runnable action = null;
      final Rectangle screenBounds = new Rectangle();
      Rectangle[] screens = GuiUtils.getScreenBounds(screenBounds);
      // Without screen information the remembered selection is dropped. This also means
      // checkPrevBounds is never called with a null screen array.
      if (screens == null || screens.length < 1)
      {
         lastSelectLocation = null;
         lastSelectSize = null;
      }

      // Undo actions from any earlier capture are dropped before new windows are hidden.
      origWinState.clear();
      // The delayed countdown and the select frame can set the flag again below.
      cancelled = false;

      try
      {
         selectFrame = new SelectFrame(appFrame);

         // With hiding off, only the dialog holding this panel is hidden. Its undo is recorded the
         // same way, so the common cleanup restores it.
         if (hideApplicationCheckbox.isSelected())
         {
            hideApplicationWindows();
         }
         else
         {
            Runnable undo = GuiUtils.hideWindow(parentDialog);
            if (undo != null)
               origWinState.add(undo);
         }

         imageOutputStream = new ByteArrayOutputStream();

         try
         {
            if (selectedAreaButton.isSelected())
            {
               if (lastSelectSize != null && lastSelectLocation != null)
               {
                  if (GUIDebug.APP_SNAP.show() == true)
                  {
                     LogSupport.message(this, "snapImage", "Desktop bounds: " + screenBounds);
                     LogSupport.message(this, "snapImage", "Vetting window location vs. bounds: loc=" + lastSelectLocation
                        + " dim=" + lastSelectSize);
                  }
                  // May clear both remembered values when the previous selection's top corners are
                  // no longer well placed.
                  checkPrevBounds(screenBounds, screens);
               }

               /*
                * The location and size of the next SelectFrame to be created. If there is a valid location or size from a previous
                * SelectFrame, we want our frame to have that as an initial location.
                */
               int x = 0, y = 0, w = maxWidth, h = maxHeight;

               // A remembered selection is reused only if it overlaps some screen by more than 4
               // pixels each way and by more than 256 square pixels. For example, 17 x 17 = 289
               // qualifies and 16 x 16 = 256 does not. A remembered selection that fails this
               // keeps the frame at 0,0 with the maximum size. With nothing remembered, the frame
               // starts at the first screen's origin.
               if (lastSelectSize != null && lastSelectLocation != null)
               {
                  if (lastSelectSize.width > 0 && lastSelectSize.height > 0 && screens != null)
                  {
                     Rectangle r = new Rectangle(lastSelectLocation, lastSelectSize);
                     for (int ix = 0; ix < screens.length; ix++)
                     {
                        // The -1 keeps an empty intersection from passing the area test.
                        int area = -1;
                        Rectangle isect = screens[ix].intersection(r);
                        if (!isect.isEmpty())
                           area = isect.width * isect.height;
                        if (isect.width > 4 && isect.height > 4 && area > 256)
                        {
                           /*
                            * Enough of the previous selection is visible to reuse it.
                            */
                           x = lastSelectLocation.x;
                           y = lastSelectLocation.y;
                           w = lastSelectSize.width;
                           h = lastSelectSize.height;
                           break;
                        }
                     }
                  }
               }
               else if (screens != null && screens.length > 0)
               {
                  x = screens[0].x;
                  y = screens[0].y;
               }

               if (GUIDebug.APP_SNAP.show() == true)
               {
                  LogSupport.message(this, "snapImage", "Placing select frame: " + x + "," + y + " " + w + "x" + h);
               }
               selectFrame.setFrameLocation(x, y);
               selectFrame.setFrameSize(w, h);
               selectFrame.setWbBounds(maxWidth, maxHeight);

               // Blocks until the user finishes with the select frame. The result is kept in the
               // static fields, so the next capture in this session opens at the same place and
               // size.
               selectRectangle = selectFrame.showModal();
               lastSelectSize = selectRectangle.getSize();
               lastSelectLocation = selectRectangle.getLocation();
               if (GUIDebug.APP_SNAP.show() == true)
                  LogSupport.message(this, "snapImage", "Saved position: " + lastSelectLocation + " " + lastSelectSize);
            }
            else
            {
               if (entireDelayedButton.isSelected())
               {
                  int timeDelay = 10;
                  final JLabel countdownLabel = new JLabel(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_DELAYCOUNTDOWN,
                     new Integer(timeDelay)));
                  final JDialog countdownDialog;

                  // The countdown dialog is owned by this panel's window when that is a JFrame or
                  // JDialog; otherwise it has no owner.
                  Window win = SwingUtilities.windowForComponent(this);
                  if (win instanceof JFrame)
                  {
                     countdownDialog = new CDialog((JFrame) win, i18n.getString(StringsProperties.IMAGECAPTUREPANEL_DELAYTITLE),
                        true);
                  }
                  else if (win instanceof JDialog)
                  {
                     countdownDialog = new CDialog((JDialog) win, i18n.getString(StringsProperties.IMAGECAPTUREPANEL_DELAYTITLE),
                        true);
                  }
                  else
                  {
                     countdownDialog = new CDialog();
                     countdownDialog.setTitle(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_DELAYTITLE));
                     countdownDialog.setModal(true);
                  }
                  countdownDialog.getRootPane().putClientProperty("Window.style", "small");

                  // The countdown closes itself early. The timer fires every 1000 ms and snapCount
                  // starts at 10, so the label shows 9 down to 3. On the eighth tick, about 8 s
                  // in, the dialog is hidden. The rest of the 10 s delay is waited out after the
                  // dialog returns.
                  Runnable countdownAction = new Runnable()
                  {
                     int snapCount = 10;

                     public void run()
                     {
                        snapCount--;
                        if (snapCount <= 2)
                        {
                           LightweightTimer timer = countdownTimer;
                           if (timer != null)
                              timer.cancel();
                           // Finishing the countdown is the only step on the delayed path that
                           // clears the cancelled flag set before the dialog opened.
                           cancelled = false;
                           if (countdownDialog.isVisible())
                           {
                              countdownDialog.setVisible(false);
                           }
                        }
                        else
                        {
                           String msg = i18n.getString(StringsProperties.IMAGECAPTUREPANEL_DELAYCOUNTDOWN, new Integer(snapCount));
                           countdownLabel.setText(msg);
                        }
                     }
                  };

                  countdownTimer = new LightweightTimer((byte) 2, countdownAction);
                  countdownTimer.scheduleEvery(1000);

                  JPanel countdownPanel = new JPanel(new BorderLayout());
                  countdownPanel.add(Box.createHorizontalStrut(24), BorderLayout.WEST);
                  countdownPanel.add(Box.createVerticalStrut(18), BorderLayout.NORTH);
                  countdownPanel.add(countdownLabel, BorderLayout.CENTER);
                  countdownPanel.add(Box.createVerticalStrut(18), BorderLayout.SOUTH);
                  countdownPanel.add(Box.createHorizontalStrut(24), BorderLayout.EAST);
                  JButton countdownCancelBtn = new JButton(i18n.getString(StringsProperties.IMAGECAPTUREPANEL_CANCELCOUNTDOWNBUTTON));

                  ActionListener countdownCancelAction = new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent ev)
                     {
                        // The field is cleared before the timer is stopped, so the code after the
                        // dialog sees null and skips a second cancel.
                        cancelled = true;
                        LightweightTimer timer = countdownTimer;
                        countdownTimer = null;
                        if (timer != null)
                           timer.cancel();
                        countdownDialog.setVisible(false);
                     }
                  };

                  countdownCancelBtn.addActionListener(countdownCancelAction);
                  // Escape anywhere in the dialog cancels the countdown, just like the button.
                  countdownCancelBtn.registerKeyboardAction(countdownCancelAction, "cancel", KeyStroke.getKeyStroke(
                     KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

                  JPanel countdownButtonPanel = new JPanel(new FlowLayout());
                  countdownButtonPanel.add(countdownCancelBtn);

                  // With cancel as the default button, Enter also cancels the countdown.
                  countdownDialog.getRootPane().setDefaultButton(countdownCancelBtn);
                  countdownDialog.getContentPane().setLayout(new BorderLayout());
                  countdownDialog.getContentPane().add(countdownPanel, BorderLayout.CENTER);
                  countdownDialog.getContentPane().add(countdownButtonPanel, BorderLayout.SOUTH);

                  // Treated as cancelled unless the countdown completes.
                  cancelled = true;

                  countdownDialog.pack();
                  countdownDialog.setLocationRelativeTo(null);

                  // The deadline is fixed before the modal dialog blocks, 10000 ms from now,
                  // matching the 10 counts of the countdown. The dialog closes itself about 8 s
                  // in, so roughly 2 s are left to sleep before the grab.
                  long snapTime = System.currentTimeMillis() + 10000L;
                  // The dialog is modal, so this call blocks until the countdown, the cancel
                  // button or Escape hides it.
                  countdownDialog.setVisible(true);
                  countdownDialog.dispose();

                  // Whichever way the dialog closed, the timer is stopped here and the field
                  // cleared. The countdown action only cancels the timer; it never clears the
                  // field.
                  LightweightTimer timer = countdownTimer;
                  countdownTimer = null;
                  if (timer != null)
                     timer.cancel();

                  // Wait out any remaining delay before grabbing the desktop.
                  long dt = snapTime - System.currentTimeMillis();
                  // A remaining delay under 50 ms is not slept. For example, a dialog hidden at
                  // 8.0 s leaves dt of about 2000 ms.
                  if (dt >= 50L)
                  {
                     try
                     {
                        Thread.sleep(dt);
                     }
                     catch (InterruptedException ignored)
                     {
                     }
                  }
               }

               if (!cancelled)
               {
                  // The whole-screen paths pass the same image limits as area selection.
                  selectFrame.setWbBounds(maxWidth, maxHeight);
                  selectRectangle = selectFrame.grabDesktop();
               }
            }
            // The select frame can report a cancel of its own even when this panel did not cancel.
            if (!cancelled)
            {
               cancelled = selectFrame.isCancelled();
            }

            // An encoder is prepared only for an uncancelled capture that has a rectangle.
            if (!cancelled && selectRectangle != null)
            {

               // Encoding runs on a worker thread. Its finally block restores the hidden windows
               // and hides the parent dialog, so on this path the windows reappear only after
               // encoding has finished or failed.
               action = new Runnable()
               {
                  public void run()
                  {
                     try
                     {
                        try
                        {
                           imageOutputStream = encodeImage(selectRectangle.width, selectRectangle.height, maxWidth, maxHeight);
                        }
                        catch (OutOfMemoryError oom)
                        {
                           cancelled = true;
                           imageOutputStream = null;
                           ModalDialog.showMessageDialog(null,
                              i18n.getString(StringsProperties.IMAGECAPTUREPANEL_MEMORYERRORMSG),
                              i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ERRORTITLE), 0);
                        }
                        catch (Throwable t)
                        {
                           // Any other failure is only logged. cancelled stays false and whatever
                           // the stream holds is kept.
                           LogSupport.exception(this, "run (for ImageCapturePanel.snapImage)", t, true);
                        }
                        // Release the select frame and its image.
                        if (selectFrame != null)
                        {
                           // The worker releases the select frame and its image whether or not
                           // encoding succeeded.
                           selectFrame.disposeImage();
                           selectFrame.dispose();
                        }
                     }
                     finally
                     {
                        unhideApplicationWindows();
                        // This runs after the restore, so the parent dialog ends up hidden even if
                        // an undo action showed it again.
                        parentDialog.setVisible(false);
                     }
                  }
               };
            }
         }
         catch (Throwable t)
         {
            LogSupport.exception(this, "snapImage", t, true);

            // Clearing the rectangle makes getImageBytes return an empty array for this capture.
            selectRectangle = null;
         }
      }
      catch (Throwable t)
      {
         LogSupport.exception(this, "snapImage", t, true);
      }

      // If the worker cannot be started, action is set back to null so the cleanup below still
      // runs on this thread.
      if (action != null)
      {
         Thread doIt = new WorkerThread(action, "AppSnap Image Encoder");
         // A daemon thread does not keep the JVM alive if the application exits while encoding.
         doIt.setDaemon(true);
         try
         {
            doIt.start();
         }
         catch (Throwable t)
         {
            action = null;
            LogSupport.exception(this, "snapImage", t, true);
         }
      }

      // Reached when no encoding will run: the capture was cancelled, there is no rectangle, an
      // exception was thrown, or the thread failed to start. The select frame is released and the
      // windows are restored here instead of in the worker.
      if (action == null)
      {
         if (selectFrame != null)
         {
            // Release the select frame and its image.
            selectFrame.disposeImage();
            selectFrame.dispose();
         }
         unhideApplicationWindows();
         parentDialog.setVisible(false);
      }
   }

   /**
    * Get a name for the captured image based on the current state of the GUI. The user may or may not wish to modify the name.
    * 
    * @return a default name for the captured image.
    */
   public String getCaptureName()
   {
      String result;
      // Each call uses up a number. The counter is static and starts at 0, so numbering continues
      // across panels for the session.
      result = i18n.getString(StringsProperties.IMAGECAPTUREPANEL_CAPTURE) + nextCaptureNumber++ + suffix;
      return result;
   }

   /**
    * Get the suffix for the captured image based on the current state of the GUI.
    * 
    * @return the suffix for the captured image.
    */
   public String getCaptureSuffix()
   {
      return suffix;
   }

   /**
    * Was the set of image data obtained from the user canceled?
    * 
    * @return <b>true</b> if canceled up to this time or <b>false</b> otherwise.
    */
   public boolean isCancelled()
   {
      return cancelled;
   }

   /**
    * Encode the image selected by the user.
    * 
    * @param encodeWidth
    *           the unscaled width of the image to encode.
    * @param encodeHeight
    *           the unscaled height of the image to encode.
    * @param maxWidth
    *           the maximum desired width of the image to encode.
    * @param maxHeight
    *           the maximum desired height of the image to encode.
    * @return a stream with the encoded image data.
    */
   public ByteArrayOutputStream encodeImage
   (
      int encodeWidth,
      int encodeHeight,
      int maxWidth,
      int maxHeight
   )
   {
      double widthScale = 1.0;
      double heightScale = 1.0;
      double scale = 1.0;

      // Only one direction of scaling applies, and the smaller factor keeps the aspect ratio.
      // Example: 2000x1000 into a limit of 1000x800 gives factors 0.5 and 0.8, so 0.5 is used and
      // the image becomes 1000x500. With scaling down unchecked, the image is encoded at full size
      // even above the limits.
      if (encodeWidth > maxWidth || encodeHeight > maxHeight)
      {
         if (scaleDownDefault)
         {
            widthScale = (double) maxWidth / encodeWidth;
            heightScale = (double) maxHeight / encodeHeight;
            scale = Math.min(widthScale, heightScale);
         }
      }
      else
      {
         // scaleUpDefault starts from ENABLE_SCALE_UP, and its checkbox is hidden.
         if (scaleUpDefault)
         {
            widthScale = (double) maxWidth / encodeWidth;
            heightScale = (double) maxHeight / encodeHeight;
            scale = Math.min(widthScale, heightScale);
         }
      }

      // This replaces the field. Every early return hands back this same stream, still empty.
      imageOutputStream = new ByteArrayOutputStream();
      ProgressSteps prg = null;
      try
      {
         try
         {
            prg = new ProgressSteps(null, i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEPROGRESS_TITLE), null,
               new String[]
               {
                  i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEPROGRESS_IMAGING),
                  i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEPROGRESS_SCALING),
                  i18n.getString(StringsProperties.IMAGECAPTUREPANEL_ENCODEPROGRESS_ENCODING)
               });
         }
         catch (Throwable ex)
         {
            // A progress window that cannot be created is only logged. Encoding then continues
            // without progress steps or cancel checks.
            LogSupport.exception(this, "encodeImage", ex, true);
         }

         Image img = selectFrame.getSelectedImage();
         // With no selected image, the empty stream is returned.
         if (img == null)
            return imageOutputStream;

         if (prg != null)
         {
            if (prg.isCanceled())
               return imageOutputStream;

            // advance to the next progress step
            prg.nextStep();
         }

         // Scaled sizes are truncated; for example, a width of 1001 at scale 0.5 becomes 500.
         if (scale != 1.0)
            img = img.getScaledInstance((int) (encodeWidth * scale), (int) (encodeHeight * scale), Image.SCALE_SMOOTH);

         if (prg != null)
         {
            if (prg.isCanceled())
               return imageOutputStream;

            // advance to the next progress step
            prg.nextStep();
         }

         // If neither format button is selected, nothing is written and the stream stays empty.
         if (encodeAsJPEG.isSelected())
         {
            encodeJPEG(img, imageOutputStream);
         }
         else if (encodeAsPNG.isSelected())
         {
            encodePNG(img, imageOutputStream);
         }

         if (prg != null)
         {
            if (prg.isCanceled())
            {
               // A cancel after encoding discards the bytes already written.
               imageOutputStream.reset();
               return imageOutputStream;
            }
            // advance to the next progress step
            prg.nextStep();
         }
      }
      finally
      {
         // The progress window is closed on every path, including the early returns.
         if (prg != null)
            prg.close();
      } // progress steps

      return imageOutputStream;
   }

   /**
    * Encode the image as JPEG with the selected quality.
    * 
    * @param img
    *           the selected image to turn into JPEG encoding.
    * @param imageOutputStream
    *           the place to write the encoded image data.
    */
   private void encodeJPEG
   (
      Image img,
      ByteArrayOutputStream imageOutputStream
   )
   {
      suffix = ".jpeg";

      if (img == null)
         return;

      // quality as a percentage
      int quality = (int) (imageQualityMedium * 100);
      // Medium (55) applies unless high (75) or low (35) is selected.
      if (highQualityButton.isSelected())
         quality = (int) (imageQualityHigh * 100);
      else if (lowQualityButton.isSelected())
         quality = (int) (imageQualityLow * 100);

      try
      {
         ImageSupport.saveToStream(img, imageOutputStream, "image/jpeg", quality);
      }
      catch (Exception ex)
      {
         LogSupport.exception(this, "encodeJPEG", ex, true);
      }
   }

   /**
    * Encode the image with the PNG algorithm.
    * 
    * @param img
    *           the selected image to turn into PNG encoding.
    * @param imageOutputStream
    *           the place to write the encoded image data.
    */
   private void encodePNG
   (
      Image img,
      ByteArrayOutputStream imageOutputStream
   )
   {
      // From here on, until a JPEG encoding, getCaptureSuffix and getCaptureName report ".png".
      // Before any PNG encoding by this panel they report ".jpeg".
      suffix = ".png";

      int compressionLevel = 0;

      try
      {
         // Levels 0, 3, 9 and 5 are used for no, fast, maximum and default compression. With no
         // button selected, the level stays 0.
         if (pngNoCompression.isSelected())
            compressionLevel = 0;
         else if (pngFastCompression.isSelected())
            compressionLevel = 3;
         else if (pngMaxCompression.isSelected())
            compressionLevel = 9;
         else if (pngDefaultCompression.isSelected())
            compressionLevel = 5;

         PngEncoder encoder = new PngEncoder(img, false, 0, compressionLevel);
         byte[] bytes = encoder.pngEncode(false);
         // A null result writes nothing, leaving the stream empty.
         if (bytes != null)
            imageOutputStream.write(bytes, 0, bytes.length);
      }
      catch (Exception e)
      {
         LogSupport.exception(this, "encodePNG", e, true);
      }
   }

   /**
    * Return the last known rectangle of the user selected image data.
    * 
    * @return the rectangle that identifies the source and size of the captured image data.
    */
   public Rectangle getSelectRectangle()
   {
      return selectRectangle;
   }

   /**
    * Return the encoded image bytes of the last capture.
    * 
    * @return the byte data produced by the last encoding process. It has length 0 if there is no image data.
    */
   public byte[] getImageBytes()
   {
      byte[] imageBytes;

      if (selectRectangle == null || selectFrame == null || imageOutputStream == null)
      {
         if (GUIDebug.APP_SNAP.show())
         {
            LogSupport.message(this, "getImageBytes", "No image bytes to get.");
         }
         imageBytes = new byte[0];
      }
      else
      {
         // The bytes can be taken once. The stream is then reset and dropped, so a second call
         // returns a zero-length array until the next capture.
         imageBytes = imageOutputStream.toByteArray();

         imageOutputStream.reset();
         imageOutputStream = null;
         if (GUIDebug.APP_SNAP.show())
         {
            LogSupport.message(this, "getImageBytes", "Returning " + imageBytes.length + " bytes of " + suffix + " image data.");
         }
      }

      return imageBytes;
   }

   /** Set the defaults. */
   private void setDefaults()
   {
      // The defaults are static and updated by the button listeners, so a new panel opens with the
      // choices last made in this session. Unknown values fall back to PNG, area selection, medium
      // quality and default compression.
      switch (selectButtonDefault)
      {
         case ENCODE_AS_JPEG:
         {
            enableEncodeButtons(true);
            encodeAsJPEG.setSelected(true);
            break;
         }
         case ENCODE_AS_PNG:
         default:
         {
            enableEncodeButtons(false);
            encodeAsPNG.setSelected(true);
            break;
         }
      }

      switch (areaButtonDefault)
      {
         case SELECT_AREA:
            selectedAreaButton.setSelected(true);
            break;
         case SELECT_ENTIRE:
            entireButton.setSelected(true);
            break;
         case SELECT_ENTIRE_DELAYED:
            entireDelayedButton.setSelected(true);
            break;
         default:
            selectedAreaButton.setSelected(true);
            break;
      }

      switch (jpegEncodeDefault)
      {
         case LOW_QUALITY_JPEG:
            lowQualityButton.setSelected(true);
            break;
         case HIGH_QUALITY_JPEG:
            highQualityButton.setSelected(true);
            break;
         case MEDIUM_QUALITY_JPEG:
         default:
            mediumQualityButton.setSelected(true);
            break;
      }

      switch (pngEncodeDefault)
      {
         case NO_COMP_PNG:
            pngNoCompression.setSelected(true);
            break;
         case FAST_COMP_PNG:
            pngFastCompression.setSelected(true);
            break;
         case MAX_COMP_PNG:
            pngMaxCompression.setSelected(true);
            break;
         case DEFAULT_COMP_PNG:
         default:
            pngDefaultCompression.setSelected(true);
            break;
      }

      // The hide checkbox is preselected only while hiding is enabled for the platform.
      hideApplicationCheckbox.setSelected(hideDefault && enableHideApp);

      scaleUpToFitCheckbox.setSelected(scaleUpDefault);

      scaleDownToFitCheckbox.setSelected(scaleDownDefault);

      return;
   }

   /**
    * Enable or disable the encoding choice buttons.
    * 
    * @param en
    *           must be <b>true</b> if only to enable the JPEG buttons or <b>false</b> if only to enable the PNG buttons.
    */
   private void enableEncodeButtons
   (
      boolean en
   )
   {
      // Only the option buttons of the chosen format are left enabled.
      lowQualityButton.setEnabled(en);
      mediumQualityButton.setEnabled(en);
      highQualityButton.setEnabled(en);

      /* The PNG buttons get the opposite state. */
      en = !en;
      pngDefaultCompression.setEnabled(en);
      pngNoCompression.setEnabled(en);
      pngFastCompression.setEnabled(en);
      pngMaxCompression.setEnabled(en);
      return;
   }

}
