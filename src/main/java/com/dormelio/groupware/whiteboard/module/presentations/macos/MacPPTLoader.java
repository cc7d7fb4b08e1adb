package com.dormelio.groupware.whiteboard.module.presentations.macos;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.presentations.PowerPointImport;
import com.dormelio.groupware.whiteboard.module.presentations.PowerPointLoader;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.ProgressDialog;
import com.dormelio.platform.MacOSXPlatform;
import com.dormelio.platform.Platform;
import com.dormelio.platform.VersionSupport;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.ProcessUtils;
import com.dormelio.util.Resource;
import com.dormelio.util.StringUtils;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * AppleScript driven loader for PowerPoint files on MacOS.<P>
 */
public class MacPPTLoader implements PowerPointLoader
{
    /**
     * Indexed by slideType - 1, so quality 1, 2 and 3 map to these names in order.
     */
    private static final String[] EXPORT_IMAGE_TYPE =
            {
                    "faster", "better", "best"
            };
    private static final String PPT_BUNDLE_ID = "com.microsoft.Powerpoint";
    private static final String PPT_CREATOR_CODE = "PPT3";
    private static final String SUPPORTED_VERSIONS = "11+";
    private static final String WFLOW_VERSION = "12+";
    private static final String IMPORT_SCRIPT = "PPTImporter.scpt";
    private static final String COMMON_WFLOW = "PPTImporterCommon.wflow";
    private static final String BKGRND_WFLOW = "PPTImporterBkg.wflow";
    private static final String SHAPE_DATA = "shapeData.txt";
    private static final String PNG_TYPE = "PNG";
    private static final String JPEG_TYPE = "JPEG";

    /**
     * Used by ProgressWatcherThread to give up when the progress file has not changed for this
     * long.
     */
    private static final long IMPORT_STALL_MILLIS = 120000L; // 2 minutes

    private static final I18n i18n = I18n.create(MacPPTLoader.class);

    private static boolean loadedOK = false;
    private static boolean hasPPT = false;
    private static boolean has2007Support = false;
    private static boolean useAutomator = false;
    private static File pptAppPath = null;
    private static String pptAppNative = null;
    private static String pptVersion = null;
    private static Icon pptIcon = null;

    private volatile boolean canceled = false;

    static
    {
        // The app is looked up first from the elive.pptPath property (used only if that path
        // exists), then by bundle id, then by creator code.
        String appPath = System.getProperty("elive.pptPath");
        if (appPath != null)
        {
            File f = new File(appPath);
            if (f.exists())
                pptAppPath = f;
        }

        if (pptAppPath == null)
            pptAppPath = MacOSXPlatform.findAppByBundle(PPT_BUNDLE_ID);

        if (pptAppPath == null)
            pptAppPath = MacOSXPlatform.findAppByCreator(PPT_CREATOR_CODE);

        if (pptAppPath == null)
        {
            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(MacPPTLoader.class, "<clinit>", "No installation of PowerPoint found.");
        } else if (!pptAppPath.exists())
        {
            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(MacPPTLoader.class, "<clinit>", "PPT installation does not exist: " + pptAppPath);
        } else
        {
            String rawVersion = getAppVersion(pptAppPath);
            pptVersion = stripAppVersion(rawVersion);

            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(MacPPTLoader.class, "<clinit>", pptAppPath + " '" + rawVersion + "' " + pptVersion);

            // Make sure this version is supported by the PPT importer.
            //
            hasPPT = isVersionSupported();
            if (!hasPPT)
            {
                LogSupport.message(MacPPTLoader.class, "<clinit>",
                        "Unsupported version for " + pptAppPath + ": " + rawVersion);
            } else
            {
                // Get the native path for scripting.
                pptAppNative = Platform.getNativePath(pptAppPath);
                if (pptAppNative == null)
                {
                    LogSupport.message(MacPPTLoader.class, "<clinit>", "Cannot get native path to " + pptAppPath);
                    // Without a native path the scripts cannot address the app, so PowerPoint
                    // counts as absent.
                    hasPPT = false;
                }
            }

            if (hasPPT)
            {
                // Succesfully identified a supported version of PowerPoint on this system.
                //
                pptIcon = GuiUtils.getFileIcon(pptAppPath);

                // pptx support is assumed only when the app that handles .pptx files is the same
                // one found above.
                File ppt2008 = Platform.findAppByExtension("pptx");
                has2007Support = pptAppPath.equals(ppt2008);
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(MacPPTLoader.class, "<clinit>", "PPTX path (pptx): " + ppt2008);

                // Use automator instead of AppleScript for PowerPoint versions 12+.
                //
                useAutomator = VersionSupport.matchVersion(pptVersion, WFLOW_VERSION);

            } else if (pptAppPath != null || WhiteboardDebug.POWERPOINT.show())
            {
                // This logs even without debug whenever an app was found but rejected.
                LogSupport.message(MacPPTLoader.class, "<clinit>", "No PPT support: " + pptAppPath + " " + rawVersion);
            }

        }
    }

    public boolean isCancelDisabledDuringLoad()
    {
        return false;
    }

    public boolean isAvailable()
    {
        // Both the OS version check and a supported PowerPoint install are required.
        if (!Platform.checkOSVersion(202, "10.3+"))
            return false;

        if (!hasPPT)
            return false;

        return true;
    }

    public boolean isXMLSupported()
    {
        return isAvailable() && has2007Support && isAvailable();
    }

    public void load(File exportPath, File pptFile, File metaData, int slideType, int wbWidth, int wbHeight)
    {
        canceled = false;

        // The directory is created if needed. A path that exists but is not a directory is
        // rejected.
        if (!exportPath.exists())
            exportPath.mkdirs();
        if (!exportPath.isDirectory())
            throw new IllegalArgumentException("Invalid export directory: " + exportPath);

        long t0 = System.currentTimeMillis();
        // err starts at -1 so an exception before the export returns still counts as a failure in
        // the finally block.
        int err = -1;
        boolean dumpLog = false;
        try
        {
            err = doExportPPT(exportPath, pptFile, metaData, slideType, "" + wbWidth, "" + wbHeight);
            if (err != 0)
                dumpLog = true;
        } catch (IOException iox)
        {
            dumpLog = true;
            throw new RuntimeException("Error processing presentation", iox);
        } finally
        {
            long dt = System.currentTimeMillis() - t0;
            if (WhiteboardDebug.POWERPOINT.show())
            {
                LogSupport.message(this, "load", "Exporter elapsed time: " + dt / 1000.0 + " seconds");
                LogSupport.message(this, "load", "Exporter exit code: " + err);
                try
                {
                    String[] cmd = {"ls", "-l", exportPath.getAbsolutePath()};
                    StringBuffer buf = new StringBuffer();
                    ProcessUtils.exec(cmd, buf, buf, 5000L, true);
                    LogSupport.message(this, "load", exportPath + ":\n" + buf);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }

                // In debug mode the export log is always dumped, not only on failure.
                dumpLog = true;
            }

            if (dumpLog)
            {
                File exportLog = new File(exportPath, "exportlog.txt");
                if (exportLog.exists())
                    dumpFileToConsole(exportLog);
            }


        }

        // Integer.MIN_VALUE is reported as a timeout warning and the import carries on with
        // whatever was exported. Any other non-zero status aborts.
        if (err == Integer.MIN_VALUE)
        {
            String msg = i18n.getString(StringsProperties.MACPPTLOADER_TIMEOUTWARNINGMSG);
            ModalDialog.showMessageDialog(findParent(), msg);
        } else if (err != 0)
        {
            throw new RuntimeException("Error calling AppleScript: " + err);
        }

        if (WhiteboardDebug.POWERPOINT.show())
        {
            File notesFile = new File(exportPath, "notesdat.tmp");
            if (notesFile.exists())
                dumpFileToConsole(notesFile);
        }

        // The shape pass runs only if the exporter wrote shapeData.txt. Without it, the exported
        // images are used as they are.
        File shapeFile = new File(exportPath, SHAPE_DATA);
        if (shapeFile.isFile())
        {
            if (WhiteboardDebug.POWERPOINT.show())
                dumpFileToConsole(shapeFile);

            // Post-process Shapes.
            //
            long t1 = System.currentTimeMillis();
            try
            {
                // The dialog is built on the event thread before post-processing starts. Its
                // cancel button only sets the flag, which postProcessShapes polls between lines.
                Runnable r = new Runnable()
                {
                    private ActionListener cancelHandler = new ActionListener()
                    {
                        public void actionPerformed(ActionEvent ev)
                        {
                            canceled = true;
                        }
                    };

                    public void run()
                    {
                        // Any earlier dialog is hidden first so only one is ever shown.
                        if (postProgress != null)
                            postProgress.setVisible(false);

                        Component parent = findParent();
                        postProgress = new ProgressDialog(parent,
                                i18n.getString(StringsProperties.MACPPTLOADER_POSTPROGRESSMESSAGE),
                                i18n.getString(StringsProperties.MACPPTLOADER_POSTPROGRESSTITLE),
                                i18n.getString(StringsProperties.MACPPTLOADER_POSTPROGRESSINITNOTE));
                        postProgress.setAutoHideEnabled(false);
                        postProgress.addCancelListener(cancelHandler);
                        postProgress.pack();
                        postProgress.setVisible(true);
                    }
                };
                SwingRunnerSupport.invokeOnEventThread(r);

                postProcessShapes(exportPath, shapeFile, slideType, wbWidth, wbHeight);

                if (WhiteboardDebug.POWERPOINT.show())
                {
                    long dt = System.currentTimeMillis() - t1;
                    LogSupport.message(this, "load", "Shape post-processing elapsed time: " + dt / 1000.0 + " seconds");

                    dt = System.currentTimeMillis() - t0;
                    LogSupport.message(this, "load", "Total elapsed time: " + dt / 1000.0 + " seconds");
                }

            } catch (IOException iox)
            {
                // The log is dumped here only if the finally block above has not already dumped
                // it.
                if (!dumpLog)
                {
                    dumpLog = true;
                    File exportLog = new File(exportPath, "exportlog.txt");
                    if (exportLog.exists())
                        dumpFileToConsole(exportLog);
                }

                throw new RuntimeException("Error post-processing shape file", iox);
            } finally
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        if (postProgress != null)
                        {
                            postProgress.setVisible(false);
                            postProgress = null;
                        }
                    }
                };
                // The dialog is hidden on every exit path, including cancellation, and the hiding
                // is queued rather than waited for.
                SwingRunnerSupport.invokeLater(r);
            }
        }

        // A cancel that lands after the last line is read still ends in CancelledException.
        if (canceled)
            throw new PowerPointImport.CancelledException();
    }

    /**
     * Dump the contents of a file to the console. The file is expected to be a text file.<P>
     *
     * @param f Points to the file in question.
     */
    private static void dumpFileToConsole(File f)
    {
        LogSupport.message("******** Contents of " + f.getName());

        FileReader fr = null;
        BufferedReader br = null;
        try
        {
            fr = new FileReader(f);
            br = new BufferedReader(fr);

            String text = null;
            while (true)
            {
                try
                {
                    text = br.readLine();
                } catch (EOFException eofx)
                {
                    break;
                }
                if (text == null)
                    break;

                LogSupport.message(text);
            }
        } catch (Throwable t)
        {
            LogSupport.message("Error processing output: " + Debug.getStackTrace(t));
        } finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch (Throwable t)
                {
                    ;
                }
            }
            if (fr != null)
            {
                try
                {
                    fr.close();
                } catch (Throwable t)
                {
                    ;
                }
            }
        }

        LogSupport.message("******** End of " + f.getName());
    }

    /**
     * Post-processes the shape list.<P>
     *
     * @param exportPath the path where our files live.
     * @param shapeFile  points to the shape data file.
     */
    private void postProcessShapes(File exportPath, File shapeFile, int quality, int wbWidth, int wbHeight)
            throws IOException
    {
        FileReader fr = null;
        BufferedReader br = null;
        String text = null;
        ArrayList shapeList = new ArrayList();
        SlideInfo slide = null;
        int nSlides;
        int curSlideNo = 0;

        try
        {
            fr = new FileReader(shapeFile);
            br = new BufferedReader(fr);

            // The first line carries the slide count. Parsing it is best effort, and -1 only means
            // the dialog gets no range.
            String header = br.readLine();
            nSlides = parseCountFromHeader(header);

            boolean setRange = false;

            while (true)
            {
                // Checked once per line so a cancel takes effect within one record.
                if (canceled)
                    throw new PowerPointImport.CancelledException();

                text = null;
                try
                {
                    text = br.readLine();
                } catch (EOFException eofx)
                {
                    break;
                }
                if (text == null)
                    break;
                if (text.trim().equals(""))
                    continue;

                StringTokenizer parser = new StringTokenizer(text);
                if (!parser.hasMoreTokens())
                    continue;

                String cmd = parser.nextToken();

                if (cmd.equalsIgnoreCase("slide"))
                {
                    // Parse the current slide record.
                    //
                    try
                    {
                        // A bad slide record aborts the whole pass. The logged number is one past
                        // the last good slide.
                        slide = parseSlide(parser);
                        curSlideNo = slide.slideNo;
                    } catch (Exception ex)
                    {
                        LogSupport.message(this, "postProcessShapes", "Error parsing slide " + (curSlideNo + 1));
                        throw new RuntimeException("Error parsing slide", ex);
                    }

                    // Clear the list to prepare for the new slide.
                    //
                    shapeList.clear();

                    //  Update the progress dialog.
                    //
                    ProgressDialog dlg = postProgress;
                    if (dlg != null)
                    {
                        // The range is set once, and only when the header gave a positive count.
                        if (!setRange && nSlides > 0)
                        {
                            dlg.setRange(0, nSlides);
                            setRange = true;
                        }
                        String note = i18n.getString(StringsProperties.MACPPTLOADER_POSTPROGRESSNOTE,
                                Integer.valueOf(slide.slideNo), Integer.valueOf(nSlides));
                        dlg.setProgress(slide.slideNo, note);
                    }

                } else if (cmd.equalsIgnoreCase("shape"))
                {
                    // Parse this shape and add it to the list used for compositing.
                    //
                    ShapeInfo si = null;
                    try
                    {
                        si = parseShape(parser, exportPath);
                    } catch (Exception ex)
                    {
                        int curShapeNo = shapeList.size() + 1;
                        LogSupport.message(this, "postProcessShapes", "Error parsing shape " + curShapeNo + " of slide " + (curSlideNo + 1));
                        throw new RuntimeException("Error parsing shape", ex);
                    }

                    if (si != null)
                    {
                        // Insert this shape in z-order.
                        //
                        int pos = shapeList.size();
                        for (int ix = 0; ix < shapeList.size(); ix++)
                        {
                            ShapeInfo s2 = (ShapeInfo) shapeList.get(ix);
                            if (si.z < s2.z)
                            {
                                pos = ix;
                                break;
                            }
                        }
                        shapeList.add(pos, si);
                    }

                } else if (cmd.equalsIgnoreCase("EndSlide"))
                {
                    // Compose the shapes on this slide.
                    //
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "postProcessShapes", "Compositing shapes: " + shapeList);

                    BufferedImage slideImage = null;
                    try
                    {
                        // EndSlide composites the shapes collected since the last slide record. An
                        // EndSlide before any slide record leaves slide null.
                        slideImage = compositeSlide(exportPath, slide, shapeList, quality, wbWidth, wbHeight);
                        File f;
                        // Quality 3 writes PNG only. Quality 2 writes PNG and also JPEG. Quality
                        // 1, and any other value, writes JPEG only.
                        switch (quality)
                        {
                            case 3:
                            case 2:
                                f = new File(exportPath, "Slide" + slide.slideNo + ".png");
                                saveSlideImage(slideImage, PNG_TYPE, f);
                                if (quality == 3)
                                    break;
                                // For quality 2, fall through and also generate a JPG.

                            default:
                                f = new File(exportPath, "Slide" + slide.slideNo + ".jpg");
                                saveSlideImage(slideImage, JPEG_TYPE, f);
                                break;
                        }
                    } finally
                    {
                        if (slideImage != null)
                            slideImage.flush();
                    }

                    shapeList.clear(); // end of slide.

                } else if (cmd.equalsIgnoreCase("end"))
                {
                    //  Nothing to do here.
                    //
                    ;
                } else
                {
                    // Unknown commands are logged and skipped, not treated as errors.
                    LogSupport.message(this, "postProcessShapes", "Invalid command '" + cmd + "' found in '" + text + "'");
                }
            }

        } finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                } catch (Throwable t)
                {
                    ;
                }
            }
            if (fr != null)
            {
                try
                {
                    fr.close();
                } catch (Throwable t)
                {
                    ;
                }
            }
        }

    }

    /**
     * Attempts to extract the slide count from the header line.<P>
     *
     * @param header The first line in the shape data file.
     * @return The total number of slides in the slide show or <CODE>-1</CODE>
     *         if this value cannot be easily extracted.
     */
    private int parseCountFromHeader(String header)
    {
        int result = -1;

        // Reads the leading digits of the header. Example: "12 slides" gives 12. A header that is
        // null or does not start with a digit gives -1.
        int pos = StringUtils.verify(header, "0123456789");
        if (pos < 0 && header != null)
            pos = header.length();
        if (pos > 0)
        {
            try
            {
                result = Integer.parseInt(header.substring(0, pos));
            } catch (Throwable t)
            {
                result = -1;
            }
        }

        return result;
    }

    /**
     * One slide record. The width and height are in slide units and are used to scale shape bounds
     * into pixels.
     */
    private static class SlideInfo
    {
        int slideNo = -1;
        int width = -1;
        int height = -1;
        Color bg = null;
        int nShapes = -1;

        public String toString()
        {
            return "slideInfo " + slideNo + " " + width + "x" + height +
                    " " + bg + " #shapes=" + nShapes;
        }
    }

    private static final int SHAPE_SOURCE_UNKNOWN = 0;
    private static final int SHAPE_SOURCE_SLIDE = 1;
    private static final int SHAPE_SOURCE_MASTER = 2;
    private static final int SHAPE_SOURCE_DESIGN = 3;

    private static final int SHAPE_TYPE_INVALID = 0;
    private static final int SHAPE_TYPE_TEXT = 1;
    private static final int SHAPE_TYPE_PICTURE = 2;
    private static final int SHAPE_TYPE_LINE = 3;
    private static final int SHAPE_TYPE_OTHER = 4;

    /**
     * One shape record. bounds is in slide units and is adjusted in place by parseShape and
     * realizeShapes. img holds the loaded image only while a slide is being composited.
     */
    private static class ShapeInfo
    {
        int slideNo = -1;
        int idx = -1;
        int z = -1;
        int src = SHAPE_SOURCE_UNKNOWN;
        int type = SHAPE_TYPE_INVALID;
        boolean isBackground = false;
        String name = "";
        File imgFile = null;
        Rectangle bounds = null;
        Insets crop = null;
        double rotation = 0;
        Image img = null;

        public String toString()
        {
            return "shapeInfo " + slideNo + "#" + idx + " " + (isBackground ? "BG " : "") +
                    src + "/" + type + " '" + name + "' z=" + z + " [" +
                    (bounds == null ? "" : "" + bounds.x + "," + bounds.y + " " +
                            bounds.width + "x" + bounds.height) + "]" +
                    " rot=" + rotation + " ins=[" +
                    (crop == null ? "" : "" + crop.top + " " + crop.left + " " +
                            crop.bottom + " " + crop.right) + "]" +
                    " " + imgFile.getName();
        }
    }

    /**
     * One parser per loader instance. NumberFormat keeps parse state, so it is not shared between
     * instances.
     */
    private final NumberFormat intParser = NumberFormat.getIntegerInstance();

    /**
     * Parses the information associated with the start of a new slide
     * from the current line in the shape data file.<P>
     * <p/>
     * A slide record has the form:
     * <pre>
     * Slide SLIDENUM SLIDEWIDTH SLIDEHEIGHT RGB_BG
     * </pre>
     * where each item is delimited by whitespace and
     *
     * <ul>
     * <li><code>SLIDENUM</code> is the slide number</li>
     * <li><code>SLIDEWIDTH</code> is the slide width</li>
     * <li><code>SLIDEHEIGHT</code> is the slide height</li>
     * <li><code>RGB_BG</code> is the slide background color (R:G:B
     * compenents ranging from 0:0:0 to 255:255:255)</li>
     * </ul>
     *
     * @param parser contains the tokens for this record.
     * @return a populated slide information object.
     * @throws ParseException if any of the values is invalid.
     */
    private SlideInfo parseSlide(StringTokenizer parser) throws ParseException
    {
        SlideInfo info = new SlideInfo();
        info.slideNo = intParser.parse(parser.nextToken()).intValue();
        info.width = intParser.parse(parser.nextToken()).intValue();
        info.height = intParser.parse(parser.nextToken()).intValue();
        info.bg = parseSlideColor(parser.nextToken());
        return info;
    }

    /**
     * Parses the slide color from the given text.<P>
     * The RGB components are assumed to be colon-delimited, e.g.
     * <code>255:128:0</code>for orange.
     *
     * @param s The color string.
     * @return The parsed color.
     * @throws ParseException if any of the values are invalid.
     */
    private Color parseSlideColor(String s) throws ParseException
    {
        StringTokenizer parser = new StringTokenizer(s, ":");

        int r = intParser.parse(parser.nextToken()).intValue();
        int g = intParser.parse(parser.nextToken()).intValue();
        int b = intParser.parse(parser.nextToken()).intValue();

        return new Color(r, g, b);
    }

    /**
     * Parses the information associated with a shape from the current line
     * in the shape data file.<P>
     * <p/>
     * A shape record has the form:
     * <pre>
     * shape SLIDENUM SHAPENUM SOURCE TYPE IMGFILE ZORDER BOUNDS CROP ROT NAME
     * </pre>
     * where each item is delimited by whitespace and
     *
     * <ul>
     * <li><code>SLIDENUM</code> is the slide number</li>
     * <li><code>SHAPENUM</code> is the shape number</li>
     * <li><code>SOURCE</code> ["slide" | "master" | "design"] indicates the
     * source design for the shape</li>
     * <li><code>TYPE</code> ["text" | "picture" | "line" | "other"] indicates the type
     * of the shape</li>
     * <li><code>IMGFILE</code> is the image for this shape.</li>
     * <li><code>ZORDER</code> is the z-order in ascending order.</li>
     * <li><code>BOUNDS</code> stores the bounds (X, Y, width and height).</li>
     * <li><code>CROP</code> stores the values (top, left, bottom, right)
     * associated with cropping for this shape.</li>
     * <li><code>ROT</code> indictates the shape orientation as the
     * rotation, in degrees, from the nominal position.</li>
     * <li><code>NAME</code> is the name of the shape.</li>
     * </ul>
     *
     * @param parser     contains the tokens for this record.
     * @param exportPath the export directory.
     * @return a populated shape information object, or <CODE>null</CODE> if
     *         the shape image file does not exist.
     * @throws ParseException if any of the values is invalid.
     */
    private ShapeInfo parseShape(StringTokenizer parser, File exportPath)
            throws ParseException
    {
        ShapeInfo info = new ShapeInfo();

        info.slideNo = intParser.parse(parser.nextToken()).intValue();
        info.idx = intParser.parse(parser.nextToken()).intValue();

        String src = parser.nextToken();
        // An unrecognised source leaves SHAPE_SOURCE_UNKNOWN with isBackground false, so the shape
        // is drawn with the foreground.
        if (src.equalsIgnoreCase("master"))
        {
            info.src = SHAPE_SOURCE_MASTER;
            info.isBackground = true;
        } else if (src.equalsIgnoreCase("design"))
        {
            info.src = SHAPE_SOURCE_DESIGN;
            info.isBackground = true;
        } else if (src.equalsIgnoreCase("slide"))
        {
            info.src = SHAPE_SOURCE_SLIDE;
            info.isBackground = false;
        }

        // An unrecognised type stays SHAPE_TYPE_INVALID. Only SHAPE_TYPE_LINE changes how the
        // bounds are treated later.
        String type = parser.nextToken();
        if (type.equalsIgnoreCase("text"))
            info.type = SHAPE_TYPE_TEXT;
        else if (type.equalsIgnoreCase("picture"))
            info.type = SHAPE_TYPE_PICTURE;

        if (type.equalsIgnoreCase("line"))
            info.type = SHAPE_TYPE_LINE;
        if (type.equalsIgnoreCase("other"))
            info.type = SHAPE_TYPE_OTHER;

        info.imgFile = new File(exportPath, parser.nextToken());
        info.z = intParser.parse(parser.nextToken()).intValue();

        // intParser accepts integers only, so a token such as "10.7" parses as 10. Parsing follows
        // the default locale's grouping rules. A missing token throws NoSuchElementException,
        // which the caller turns into a RuntimeException.
        double x = intParser.parse(parser.nextToken()).doubleValue();
        double y = intParser.parse(parser.nextToken()).doubleValue();
        double w = intParser.parse(parser.nextToken()).doubleValue();
        double h = intParser.parse(parser.nextToken()).doubleValue();

        int cropTop = intParser.parse(parser.nextToken()).intValue();
        int cropLeft = intParser.parse(parser.nextToken()).intValue();
        int cropBottom = intParser.parse(parser.nextToken()).intValue();
        int cropRight = intParser.parse(parser.nextToken()).intValue();

        info.rotation = intParser.parse(parser.nextToken()).doubleValue();

        // With an empty delimiter set, the rest of the line becomes one token, spaces included.
        // This lets a shape name contain spaces. The name then starts with the separating
        // whitespace.
        if (parser.hasMoreTokens())
            info.name = parser.nextToken("");

        // A shape whose image file was never written is dropped by returning null. This check runs
        // after all tokens are parsed, so a malformed line still fails even if its image is
        // missing.
        if (!info.imgFile.isFile())
            return null;

        // A rotation within one degree either way is treated as none. Otherwise the four corners
        // are rotated about the shape centre, and the axis-aligned box around them replaces the
        // bounds. Example: a 100x50 shape at 90 degrees becomes a 50x100 box with the same centre.
        if (Math.abs(info.rotation) > 1.0)
        {
            // Adjust the bounds to handle the shape rotation.
            //
            double rads = info.rotation * Math.PI / 180.0;
            double kSine = Math.sin(rads);
            double kCosine = Math.cos(rads);

            double xCentre = x + w / 2.0;
            double yCentre = y + h / 2.0;

            double[] x1 = {x - xCentre, x + w - xCentre, x + w - xCentre, x - xCentre};
            double[] y1 = {y - yCentre, y - yCentre, y + h - yCentre, y + h - yCentre};
            double[] x2 = new double[4];
            double[] y2 = new double[4];

            for (int ix = 0; ix < 4; ix++)
            {
                // This is a standard 2-D rotation of the corner offsets taken from the centre.
                // Signs for the other direction would flip kSine.
                x2[ix] = x1[ix] * kCosine + y1[ix] * kSine;
                y2[ix] = y1[ix] * kCosine - x1[ix] * kSine;
            }

            double minX = Double.MAX_VALUE;
            double maxX = Double.MIN_VALUE;
            double minY = Double.MAX_VALUE;
            double maxY = Double.MIN_VALUE;

            for (int ix = 0; ix < 4; ix++)
            {
                if (x2[ix] > maxX)
                    maxX = x2[ix];
                if (x2[ix] < minX)
                    minX = x2[ix];
                if (y2[ix] > maxY)
                    maxY = y2[ix];
                if (y2[ix] < minY)
                    minY = y2[ix];
            }

            x = minX + xCentre;
            y = minY + yCentre;
            w = maxX + xCentre - x;
            h = maxY + yCentre - y;
        }

        // Bounds are widened outward to whole pixels so no part of the shape is clipped. Example:
        // x = 10.4 and w = 20.2 give x0 = 10 and x1 = 31, so the width is 21.
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int x1 = (int) Math.ceil(x + w);
        int y1 = (int) Math.ceil(y + h);
        info.bounds = new Rectangle(x0, y0, x1 - x0, y1 - y0);

        // Negative crop values are treated as 0. crop stays null unless at least one side is
        // positive, and the null is what marks an uncropped shape.
        cropTop = Math.max(0, cropTop);
        cropLeft = Math.max(0, cropLeft);
        cropBottom = Math.max(0, cropBottom);
        cropRight = Math.max(0, cropRight);

        if (cropTop > 0 || cropLeft > 0 || cropBottom > 0 || cropRight > 0)
            info.crop = new Insets(cropTop, cropLeft, cropBottom, cropRight);

        return info;
    }

    /**
     * Composits a slide from the individual shape images.<P>
     *
     * @param exportPath the export directory.
     * @param slide      the slide descriptor.
     * @param shapeList  the list of shape files.
     * @param quality    the quality setting for the exported slide.
     * @param wbWidth    the width of the whiteboard (used for scaling).
     * @param wbHeight   the height of the whiteboard (used for scaling).
     * @return the composited slide image.
     */
    private BufferedImage compositeSlide(File exportPath, SlideInfo slide,
                                         ArrayList shapeList, int quality,
                                         int wbWidth, int wbHeight)
    {
        Graphics2D g = null;
        BufferedImage slideImage = null;

        // realizeShapes must run before loadBackground. It loads the images and also adjusts the
        // bounds that both background and foreground drawing use.
        try
        {
            // Load the images for this slide.
            //
            realizeShapes(shapeList, slide);

            // Create the image buffer for this slide and fill it with the background
            // and background image.
            //
            slideImage = loadBackground(exportPath, slide, shapeList, wbWidth, wbHeight);

            // Save the background image.
            //
            if (quality != 1)
            {
                // The background is saved before any foreground shape is drawn on the same buffer,
                // so SlideBG<n>.png holds only the background layer. A failure here is logged and
                // does not stop the slide. Quality 1 skips this file.
                File bkgFile = new File(exportPath, "SlideBG" + slide.slideNo + ".png");
                try
                {
                    saveSlideImage(slideImage, PNG_TYPE, bkgFile);
                } catch (Throwable t)
                {
                    LogSupport.message(this, "compositeSlide", "Failed to save background image " + bkgFile.getName() + "\n" +
                            Debug.getStackTrace(t));
                }
            }

            g = slideImage.createGraphics();
            // The same slide-to-pixel mapping as loadBackground, worked out from the buffer it
            // produced.
            double scaleX = (double) slideImage.getWidth() / (double) slide.width;
            double scaleY = (double) slideImage.getHeight() / (double) slide.height;
            AffineTransform scaler = AffineTransform.getScaleInstance(scaleX, scaleY);
            g.transform(scaler);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);


            // Compose the remaining shapes.
            //
            compositeShapes(shapeList, false, g);

        } finally
        {
            if (g != null)
                g.dispose();

            if (slideImage != null)
                slideImage.flush();

            // Shape images are released after every slide. The shape list is cleared at the next
            // slide record, so nothing is reused across slides.
            for (int ix = 0; ix < shapeList.size(); ix++)
            {
                ShapeInfo info = (ShapeInfo) shapeList.get(ix);
                if (info.img != null)
                    info.img.flush();
            }
        }

        return slideImage;
    }

    /**
     * Loads the slide background image based on its export name.<P>
     *
     * @param exportPath the export directory.
     * @param slide      the slide descriptor.
     * @param shapeList  the list of shape information objects.
     * @param wbWidth    the width of the whiteboard (used for scaling).
     * @param wbHeight   the height of the whiteboard (used for scaling).
     * @return the background image.
     */
    private BufferedImage loadBackground(File exportPath, SlideInfo slide, ArrayList shapeList,
                                         int wbWidth, int wbHeight)
    {
        Image img = null;
        int imgWidth = -1;
        int imgHeight = -1;

        File f = new File(exportPath, "Slide" + slide.slideNo + "_background.png");
        if (f.isFile())
        {
            try
            {
                img = ImageSupport.loadImage(f);
                if (img != null)
                {
                    imgWidth = img.getWidth(null);
                    imgHeight = img.getHeight(null);
                }
            } catch (IOException iox)
            {
                LogSupport.message(this, "loadBackground", Debug.getStackTrace(iox));
                img = null;
            }
        }

        // The scale fits the slide inside the whiteboard and never enlarges it. Example: a 720x540
        // slide on a 640x480 whiteboard gives min(0.889, 0.889) = 0.889, so the buffer is 640x480.
        // Math.max(1, ...) keeps a zero slide size from dividing by zero.
        double scale = Math.min((double) wbWidth / (double) Math.max(1, slide.width),
                (double) wbHeight / (double) Math.max(1, slide.height));
        if (scale > 1.0)
            scale = 1.0;

        int w = (int) Math.round((double) slide.width * scale);
        int h = (int) Math.round((double) slide.height * scale);

        BufferedImage bgImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = null;

        try
        {
            g = bgImage.createGraphics();

            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            // Before any potential image, always ensure the solid background colour is initially set
            g.setColor(slide.bg);
            g.fillRect(0, 0, w, h);

            // The exported background image is stretched to fill the whole buffer, whatever its
            // own aspect ratio.
            if (img != null)
                g.drawImage(img, 0, 0, w, h, null);

            // Shape bounds are in slide units. This transform maps them to buffer pixels, for
            // example 720 slide units onto 640 pixels.
            double scaleX = (double) w / (double) slide.width;
            double scaleY = (double) h / (double) slide.height;
            AffineTransform scaler = AffineTransform.getScaleInstance(scaleX, scaleY);
            g.transform(scaler);

            // Render all of the background shape images
            compositeShapes(shapeList, true, g);
        } finally
        {
            if (g != null)
                g.dispose();
        }

        return bgImage;
    }

    /**
     * Loads all of the shape images associated with the given shape list and
     * adjusts the bounds of the shapes to match the aspect ratio of their
     * images.<P>
     */
    private void realizeShapes(ArrayList shapeList, SlideInfo slide)
    {
        for (int ix = 0; ix < shapeList.size(); ix++)
        {
            ShapeInfo info = (ShapeInfo) shapeList.get(ix);

            // Load this image.
            //
            try
            {
                info.img = ImageSupport.loadImage(info.imgFile);
            } catch (ImageSupport.OversizeImageException osix)
            {
                LogSupport.message(this, "realizeShapes", "Image shape too large: " + info);
                info.img = null;
                continue;
            } catch (IOException iox)
            {
                LogSupport.message(this, "realizeShapes", "Error loading shape image: " + info + "\n" + Debug.getStackTrace(iox));
                info.img = null;
                continue;
            }
            if (info.img == null)
            {
                LogSupport.message(this, "realizeShapes", "Could not load image for shape: " + info);
                continue;
            }
            int imgWidth = info.img.getWidth(null);
            int imgHeight = info.img.getHeight(null);
            if (imgWidth <= 0 || imgHeight <= 0)
            {
                LogSupport.message(this, "realizeShapes", "Empty shape image: " + info);
                info.img = null;
                continue;
            }

            // Fix up size issues - particular to line shapes - and
            // verify that our shape bounds respect the natural
            // aspect ratio of the image.
            //
            double imgAspect = (double) imgHeight / (double) imgWidth;

            // A line shape may have zero width or zero height. The missing side is taken from the
            // image aspect. Example: a 200x10 image (aspect 0.05) with height 5 and width 0 gets
            // width 100.
            if (info.type == SHAPE_TYPE_LINE)
            {
                if (info.bounds.width <= 0)
                    info.bounds.width = (int) Math.round((double) info.bounds.height / imgAspect);
                if (info.bounds.height <= 0)
                    info.bounds.height = (int) Math.round((double) info.bounds.width * imgAspect);
            }
            // Shapes still without area are left unadjusted and are skipped when drawn.
            if (info.bounds.isEmpty())
                continue;

            double bndAspect = (double) info.bounds.height / (double) info.bounds.width;
            // Aspect ratios within 0.001 count as equal, which avoids one-pixel rounding churn.
            if (Math.abs(imgAspect - bndAspect) > 0.001)
            {
                int oldX = info.bounds.x;
                int oldY = info.bounds.y;
                int oldWidth = info.bounds.width;
                int oldHeight = info.bounds.height;
                boolean changed = false;

                if (imgAspect > bndAspect)
                {
                    // Image is too tall - increase height to match the native aspect ratio.
                    //
                    info.bounds.height = (int) Math.round((double) info.bounds.width * imgAspect);
                    int dY = oldHeight - info.bounds.height;
                    // The shape is moved back only if its old bounds were inside that slide edge
                    // and the new bounds cross it. A shape that already extended past the edge
                    // stays where it was.
                    if (dY != 0)
                    {
                        // Move the shape up or down to ensure it doesn't fall off the slide.
                        //
                        if (info.bounds.y < 0 && oldY >= 0)
                            info.bounds.y = 0;
                        else if (info.bounds.y + info.bounds.height > slide.height &&
                                oldY + oldHeight <= slide.height)
                            info.bounds.y = (slide.height - info.bounds.height);

                        changed = true;
                    }

                } else
                {
                    // Image is too wide - increase width to match the native aspect ratio.
                    //
                    info.bounds.width = (int) Math.round((double) info.bounds.height / imgAspect);
                    int dX = oldWidth - info.bounds.width;
                    if (dX != 0)
                    {
                        // Move the shape left or right to ensure it doesn't fall off the slide.
                        //
                        if (info.bounds.x < 0 && oldX >= 0)
                            info.bounds.x = 0;
                        else if (info.bounds.x + info.bounds.width > slide.width &&
                                oldX + oldWidth <= slide.width)
                            info.bounds.x = (slide.width - info.bounds.width);

                        changed = true;
                    }
                }

                if (WhiteboardDebug.POWERPOINT.show() && changed)
                {
                    LogSupport.message(this, "realizeShapes", "Warning: aspect ratio mismatch, adjusting bounds of " + info.imgFile.getName() +
                            " from " + oldX + "," + oldY + " " +
                            oldWidth + "x" + oldHeight +
                            " to " + info.bounds.x + "," + info.bounds.y + " " +
                            info.bounds.width + "x" + info.bounds.height);
                }
            }
        }
    }

    /**
     * Composits the shapes associated with the given shape list onto the
     * provided graphics context.<P>
     */
    private void compositeShapes(ArrayList shapeList, boolean onlyBkg, Graphics2D g)
    {
        // Draw only the shapes whose background flag matches onlyBkg,
        // in list (z) order.
        //
        for (int ix = 0; ix < shapeList.size(); ix++)
        {
            ShapeInfo info = (ShapeInfo) shapeList.get(ix);

            // Each call draws only one layer. Background shapes (master or design) go into
            // loadBackground, and the rest go into the slide pass.
            if (info.isBackground != onlyBkg)
                continue;

            // Shapes whose image failed to load, or whose bounds are empty, are skipped without
            // error.
            if (info.img != null && !info.bounds.isEmpty())
                g.drawImage(info.img, info.bounds.x, info.bounds.y, info.bounds.width, info.bounds.height, null);
        }
    }

    /**
     * Encodes the slide image and writes it to the given file.<P>
     *
     * @param img        the slide image.
     * @param outputType the output image type (e.g., <code>PNG</code>, ...)
     * @param f          the target file.
     */
    private void saveSlideImage(BufferedImage img, String outputType, File f) throws IOException
    {
        if (f.exists())
            LogSupport.message(this, "saveSlideImage", "***** WARNING: " + f + " already exists, it will be overwritten.");

        // Types are compared by reference. Only the PNG_TYPE and JPEG_TYPE constants, or identical
        // string literals, are accepted; an equal string built at run time throws.
        if (PNG_TYPE == outputType)
            ImageSupport.saveAsPNG(img, 9, f);
        else if (JPEG_TYPE == outputType)
            ImageSupport.saveAsJPEG(img, 85, f);
        else
            throw new IllegalArgumentException("Invalid image type: " + outputType);
    }

    /**
     * Utility function to check which export option will be used.
     */
    private int doExportPPT(File exportPath, File pptFile, File metaDataFile, int slideType, String scaleWidth,
                            String scaleHeight) throws IOException
    {
        // Check for debug override on which option we'll use.
        //
        boolean forceWflow = WhiteboardDebug.PPT_WRKFLOW.show();
        boolean forceAScpt = WhiteboardDebug.PPT_ASCRIPT.show();

        // This reads as forceWflow || (!forceAScpt && useAutomator). The workflow flag wins over
        // the AppleScript flag, and with neither flag set the detected version decides.
        if (forceWflow || !forceAScpt && useAutomator)
            return exportWFlow(exportPath, pptFile, metaDataFile, slideType);
        else
            return exportAScpt(exportPath, pptFile, metaDataFile, slideType, scaleWidth, scaleHeight);
    }

    /**
     * Extracts a resource to the given file.<P>
     *
     * @param rsrcName   the name of the resource to extract.
     * @param exportPath the directory into which the resource will be extracted.
     * @param fname      the name of the local resource file.
     * @return a reference to the extracted resource.
     */
    private File extractResourceFile(String rsrcName, File exportPath, String fname) throws IOException
    {
        if (WhiteboardDebug.POWERPOINT.show())
            LogSupport.message(this, "extractResourceFile", "Extracting " + rsrcName + " => " + fname);

        Resource scriptRsrc = new Resource(this, rsrcName);
        File scriptFile = new File(exportPath, fname);
        scriptRsrc.save(scriptFile.getPath());

        if (scriptFile.exists())
            return scriptFile;

        throw new RuntimeException("Failed to extract resource: " + rsrcName);
    }

    /**
     * Executes a command line using <code>Runtime.exec()</code>.<P>
     */
    private int executeCommand(String[] cmd, int timeout) throws IOException
    {
        return executeCommand(cmd, timeout, null);
    }

    /**
     * Executes a command line using <code>Runtime.exec()</code>.<P>
     * if the <CODE>proc</CODE> parameter is not null, then the first element
     * of the array will be made to reference the executing process until it
     * is complete or has timed out.
     *
     * @param cmd     the command line to execute.
     * @param timeout the timeout in milliseconds.
     * @param proc    a one element array into which the executing process
     *                will be placed (or <CODE>null</CODE> if the executing process
     *                is not of interest to the caller).
     * @return the exit status of the command.
     */
    private int executeCommand(String[] cmd, int timeout, Process[] proc) throws IOException
    {
        if (WhiteboardDebug.POWERPOINT.show())
            LogSupport.message(this, "executeCommand", StringUtils.getStringValue(cmd));

        StringBuffer output = new StringBuffer();
        Runtime rt = Runtime.getRuntime();
        Process p = rt.exec(cmd);

        // The process is published for the duration of the call so a cancel handler can destroy
        // it. The finally block clears it again, even on exception.
        if (proc != null && proc.length > 0)
            proc[0] = p;

        try
        {
            int status = ProcessUtils.getProcessOutput(p, output, output, timeout, true);
            if (status != 0)
            {
                // In debug mode the command was already logged above, so it is logged here only
                // when it was not.
                if (!WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "executeCommand", StringUtils.getStringValue(cmd));
                LogSupport.error(this, "executeCommand", "Command returned status=" + status);
            }
            if (output.length() > 0 && (WhiteboardDebug.POWERPOINT.show() || status != 0))
                LogSupport.message(this, "executeCommand", "Output: " + output.toString());

            return status;

        } finally
        {
            if (proc != null && proc.length > 0)
                proc[0] = null;
        }
    }

    /**
     * Copies the input file to the given output file.<P>
     *
     * @param from the input file.
     * @param to   the output file.
     */
    private void copyFile(File from, File to) throws IOException
    {
        // -R copies bundle-style documents that are directories, and -p keeps modes and times. The
        // copy is limited to 15 seconds.
        String[] cmd = {"cp", "-pR", from.getAbsolutePath(), to.getAbsolutePath()};
        int result = executeCommand(cmd, 15000);
        if (result != 0)
            throw new RuntimeException("Copy presentation failed");
    }

    /**
     * Opens the given presentation using AppleScript.<P>
     *
     * @param pptPath the ppt file to open (native format path).
     */
    private void openPresentation(String pptPath) throws IOException
    {
        // The script launches the application by its native path. It then polls the process list
        // up to 10 times, 3 seconds apart, hides the process once it appears, and finally opens
        // the presentation. The script raises an error if the process never appears.
        String[] openScript =
                {
                        "tell application \"" + escapeAppleScriptString(pptAppNative) + "\" to launch",
                        "tell application \"Finder\"",
                        "  set isRunningFlag to false",
                        "  repeat 10 times",
                        "    delay 3",
                        "    if (the name of every application process) contains \"Microsoft PowerPoint\" then",
                        "      set isRunningFlag to true",
                        "      exit repeat",
                        "    end if",
                        "  end repeat",
                        "  if not isRunningFlag then error \"PowerPoint failed to start\"",
                        "  set visible of (application process \"Microsoft PowerPoint\") to false",
                        "end tell",
                        "delay 1",
                        "tell application \"Microsoft PowerPoint\" to open \"" + escapeAppleScriptString(pptPath) + "\""
                };

        // The 60-second limit has to cover the up to 30 seconds of polling plus the delays and the
        // open itself.
        int result = executeOSAScript(openScript, 60000);
        if (result != 0)
            throw new RuntimeException("Opening presentation failed");
    }

    /**
     * Closes the PowerPoint presentation and quits PowerPoint if no
     * presentations remain open.<P>
     */
    private void shutdownPowerPoint(String presName)
    {
        // Closing the presentation is wrapped in try so that a presentation that is already gone
        // does not skip the quit check. PowerPoint quits only if no other presentations are open.
        // Failures are ignored.
        String[] shutdownScript =
                {
                        "tell application \"Microsoft PowerPoint\"",
                        "  activate",
                        "  try",
                        "    close presentation \"" + escapeAppleScriptString(presName) + "\" saving no",
                        "  end try",
                        "  if the number of presentations is 0 then quit",
                        "end tell"
                };
        try
        {
            executeOSAScript(shutdownScript, 10000);
        } catch (IOException ignored)
        {
        }
    }

    /**
     * Escapes a value for use inside a double-quoted AppleScript string literal.<P>
     *
     * @param s the value to escape.
     * @return the escaped text.
     */
    private static String escapeAppleScriptString(String s)
    {
        // Backslashes and double quotes are escaped so the value stays inside one AppleScript
        // string literal. Example: a"b becomes a\"b. A null input becomes the text "null".
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length() + 8);
        for (int ix = 0; ix < str.length(); ix++)
        {
            char c = str.charAt(ix);
            if (c == '\\' || c == '"')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Executes an automator workflow.<P>
     */
    private int executeWorkflow(File wflow, String arg, Process[] proc) throws IOException
    {
        String[] cmd;
        if (WhiteboardDebug.POWERPOINT.show())
            cmd = new String[]{"automator", "-v", "-i", arg, wflow.getAbsolutePath()};
        else
            cmd = new String[]{"automator", "-i", arg, wflow.getAbsolutePath()};

        // Each workflow run may take up to 5 minutes. -v adds verbose output in debug mode, and -i
        // passes the presentation path as the workflow input.
        return executeCommand(cmd, 300000, proc);
    }

    /**
     * Executes an AppleScript passed in as an array of commands.<P>
     *
     * @param src     the AppleScript source.
     * @param timeout the timeout in milliseconds.
     * @return the exit status from the script execution.
     */
    private int executeOSAScript(String[] src, int timeout) throws IOException
    {
        // Each script line becomes its own -e argument. Example: three lines give osascript -e l1
        // -e l2 -e l3, which is 7 elements (2n + 1).
        String[] cmd = new String[src.length * 2 + 1];
        cmd[0] = "osascript";
        for (int ix = 0; ix < src.length; ix++)
        {
            int ord = ix * 2 + 1;
            cmd[ord] = "-e";
            cmd[ord + 1] = src[ix];
        }

        return executeCommand(cmd, timeout);
    }

    /**
     * Counts the number of images generated by the PowerPoint export process.<P>
     * The slide number is encoded in the image name.
     *
     * @param dir a directory into which the PowerPoint export was written
     * @return the number of images associated with the import.
     */
    private int countSlideImages(File dir)
    {
        FilenameFilter filter = new FilenameFilter()
        {
            Matcher matcher = Pattern.compile("Slide[0-9]+\\.png").matcher("");

            public boolean accept(File dir, String name)
            {
                if (name == null)
                    return false;
                matcher.reset(name);
                return matcher.matches();
            }
        };

        return dir.listFiles(filter).length;
    }

    private void stripSlideBorders(File dir, int nSlides,
                                   WorkflowProgressWatcher progressWatcher) throws IOException
    {
        String note = i18n.getString(StringsProperties.PROGRESSWATCHER_STRIPIMAGESNOTE);
        progressWatcher.setNote(note);
        int progress = 0;

        // Slides are read as Slide1.png through Slide<nSlides>.png. nSlides comes from counting
        // the files, so numbering is expected to have no gaps. A slide number with no file is
        // passed over.
        for (int idx = 1; idx <= nSlides; idx++)
        {
            if (progressWatcher.isCanceled())
                throw new PowerPointImport.CancelledException();

            // One step per slide image, plus one more below when a background image exists. These
            // steps fill the second half of the range the watcher set to twice the expected file
            // count.
            progress++;
            progressWatcher.setProgress(progress);

            File f1 = new File(dir, "Slide" + idx + ".png");
            File f2 = new File(dir, "SlideBG" + idx + ".png");

            if (f1.exists())
            {
                Image img1 = ImageSupport.loadImage(f1);
                Image img2 = null;

                Rectangle crop = getCropRect(img1);
                Rectangle r = null;

                if (f2.exists())
                {
                    progress++;
                    progressWatcher.setProgress(progress);

                    img2 = ImageSupport.loadImage(f2);
                    r = getCropRect(img2);

                    // Foreground and background are cut with the same rectangle so they stay
                    // aligned when layered. If both report a rectangle and the two differ, only
                    // their common area is kept.
                    if (crop == null && r != null)
                    {
                        crop = r;
                    } else if (crop != null && r != null && !crop.equals(r))
                    {
                        if (WhiteboardDebug.POWERPOINT.show())
                            LogSupport.message(this, "stripSlideBorders", "Slide " + idx + " foreground and background crops differ: " + crop + " bg=" + r);
                        crop = crop.intersection(r);
                    }
                }
                if (crop != null && !crop.isEmpty())
                {
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "stripSlideBorders", "Cropping to " + crop.x + "," + crop.y + " " +
                                crop.width + "x" + crop.height + ": " + f1.getName());
                    Image cropped = cropImage(img1, crop);
                    if (cropped != null)
                    {
                        // The cropped result overwrites the source file in place, and the same
                        // happens for the background below.
                        ImageSupport.saveAsPNG(cropped, 9, f1);
                        cropped.flush();
                    }
                    if (img2 != null)
                    {
                        cropped = cropImage(img2, crop);
                        if (cropped != null)
                        {
                            ImageSupport.saveAsPNG(cropped, 9, f2);
                            cropped.flush();
                        }
                    }
                }

                img1.flush();
                if (img2 != null)
                    img2.flush();

            } // if (f1.exists())


        }
    }

    private Rectangle getCropRect(Image img)
    {
        BufferedImage bim = ImageSupport.toBufferedImage(img);
        if (bim == null)
            return null;

        try
        {
            // Only an image with an alpha channel can have a transparent border. An opaque image
            // returns null, and the caller then uses the background image's rectangle instead.
            if (bim.getTransparency() == Transparency.OPAQUE)
            {
                // No transparency here, nothing to crop.
                //
                return null;
            }

            int w = bim.getWidth();
            int h = bim.getHeight();
            int l = 0, t = 0, r = 0, b = 0;
            int argb, alpha;
            int x1 = w / 2;
            int y1 = h / 2;

            // Each edge is probed only along the centre row or centre column, walking inward at
            // most half the image size. The first pixel with alpha above 127 ends the walk.
            // Example: on a 100-pixel-wide image whose centre row turns opaque at column 6, l
            // becomes 6. An edge with no such pixel in its half keeps an inset of 0.
            for (int ix = 0; ix < w / 2; ix++)
            {
                argb = bim.getRGB(ix, y1);
                alpha = (argb >> 24) & 0xff;
                if (alpha > 127)
                {
                    l = ix;
                    break;
                }
            }

            for (int ix = 0; ix < h / 2; ix++)
            {
                argb = bim.getRGB(x1, ix);
                alpha = (argb >> 24) & 0xff;
                if (alpha > 127)
                {
                    t = ix;
                    break;
                }
            }

            for (int ix = 0; ix < w / 2; ix++)
            {
                argb = bim.getRGB(w - ix - 1, y1);
                alpha = (argb >> 24) & 0xff;
                if (alpha > 127)
                {
                    r = ix;
                    break;
                }
            }

            for (int ix = 0; ix < h / 2; ix++)
            {
                argb = bim.getRGB(x1, h - ix - 1);
                alpha = (argb >> 24) & 0xff;
                if (alpha > 127)
                {
                    b = ix;
                    break;
                }
            }

            // All-zero insets mean the probes found no transparent border, and callers read null
            // as "nothing to crop".
            if (l == 0 && t == 0 && b == 0 && r == 0)
                return null;

            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(this, "stripSlideBorders", "Transparent inset: top=" + t + " left=" + l +
                        " bottom=" + b + " right=" + r);

            // The insets become a rectangle in image coordinates. Example: w = 100, h = 80, l = 6,
            // t = 2, r = 4, b = 0 gives (6, 2, 90, 78).
            return new Rectangle(l, t, (w - l - r), (h - t - b));

        } finally
        {
            bim.flush();
        }
    }

    private Image cropImage(Image img, Rectangle crop)
    {
        // A null crop returns the input image itself, not a copy.
        if (crop == null)
            return img;

        BufferedImage bim = ImageSupport.toBufferedImage(img);
        if (bim == null)
            return null;

        try
        {
            // A sub-image shares its pixel data with bim, so the crop copies nothing until it is
            // saved.
            return bim.getSubimage(crop.x, crop.y, crop.width, crop.height);
        } finally
        {
            bim.flush();
        }
    }

    /**
     * Export a presentation using Automator workflows.<P>>
     */
    private int exportWFlow(File exportPath, File pptFile, File metaDataFile, int slideType) throws IOException
    {
        int status = 0;

        // copy the selected ppt to temp location
        //
        String ext = FileSysUtils.getExtension(pptFile).trim();
        if (ext == null || ext.length() == 0)
            ext = "ppt";
        File localPres = new File(exportPath, "pptPres." + ext);
        copyFile(pptFile, localPres);
        String nativePres = Platform.getNativePath(localPres.getAbsolutePath());

        Process[] processHolder =
                {
                        null
                };

        ActionListener cancelHandler = new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                Process p = processHolder[0];
                if (p != null)
                    p.destroy();
            }
        };

        WorkflowProgressWatcher progressWatcher =
                new WorkflowProgressWatcher(metaDataFile, slideType, cancelHandler);
        progressWatcher.start();

        try
        {
            // launch PowerPoint
            //
            openPresentation(nativePres);
            try
            {
                // Use the common workflow for generating the PPT export.
                //
                File wFlowFile = extractResourceFile(COMMON_WFLOW, exportPath, "importer.wflow");

                // processHolder lets the progress dialog's cancel button destroy the running
                // automator process.
                status = executeWorkflow(wFlowFile, nativePres, processHolder);

                // A cancel made during the first workflow stops the import before the background
                // workflow starts.
                if (progressWatcher.isCanceled())
                    throw new PowerPointImport.CancelledException();

                // Unless the fastest import was chosen, generate additional
                // background images.
                //
                if (status == 0 && slideType != 1)
                {
                    // The background workflow runs only if the first one succeeded and the fastest
                    // quality (1) was not chosen. Its status replaces the first one's.
                    wFlowFile = extractResourceFile(BKGRND_WFLOW, exportPath, "importBkg.wflow");
                    status = executeWorkflow(wFlowFile, nativePres, processHolder);
                }

            } finally
            {
                // Shut down PowerPoint.
                shutdownPowerPoint(localPres.getName());

            } // try - finally

            // A missing file reports length 0, so this check also covers the error file never
            // being created.
            File errFile = new File(exportPath, "exporterr.tmp");
            if (errFile.length() > 0)
                dumpFileToConsole(errFile);

            // Only Slide<digits>.png files are counted. SlideBG files and JPEGs are not.
            int nSlides = countSlideImages(exportPath);
            stripSlideBorders(exportPath, nSlides, progressWatcher);

        } finally
        {
            // terminate runs even on failure or cancel, so the watcher's dialog is always taken
            // down.
            progressWatcher.terminate();
        } // try/finally

        return status;
    }

    /**
     * Export the presentation using an AppleScript.<P>
     */
    private int exportAScpt(File exportPath, File pptFile, File metaDataFile, int slideType, String scaleWidth,
                            String scaleHeight) throws IOException
    {
        String presName = pptFile.getName();
        String presPath = Platform.getNativePath(pptFile.getAbsolutePath());
        String outputDirPath = Platform.getNativePath(exportPath.getAbsolutePath());
        String metaNative = Platform.getNativePath(metaDataFile.getAbsolutePath());
        // slideType must be 1, 2 or 3. Any other value falls outside EXPORT_IMAGE_TYPE.
        String encodingType = EXPORT_IMAGE_TYPE[slideType - 1];
        if (WhiteboardDebug.POWERPOINT.show())
            LogSupport.message(this, "load", "PPT Import (" + IMPORT_SCRIPT + "): " +
                    pptAppNative + "\n\t" + presPath + "\n\t" +
                    outputDirPath + "\n\t" + metaNative + "\n\t" +
                    encodingType + " " + scaleWidth + " " + scaleHeight);

        File scriptFile = extractResourceFile(IMPORT_SCRIPT, exportPath, "pptexport.scpt");

        Runtime rt = Runtime.getRuntime();

        String[] osaCommand =
                {
                        "osascript", scriptFile.getPath(),
                        pptAppNative, presPath, outputDirPath, metaNative, encodingType, scaleWidth, scaleHeight
                };

        if (WhiteboardDebug.POWERPOINT.show())
            LogSupport.message(this, "exportAScpt", "Exporting using command: " + StringUtils.getStringValue(osaCommand));

        File progressFile = new File(exportPath, "progress.txt");

        Process[] processHolder =
                {
                        null
                };

        ActionListener cancelHandler = new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                Process p = processHolder[0];
                if (p != null)
                    p.destroy();
            }
        };
        ProgressWatcherThread progressWatcher = new ProgressWatcherThread(progressFile, cancelHandler);
        progressWatcher.start();

        int status = 0;
        try
        {
            // Launch the OSA script to perform the export.
            //
            processHolder[0] = rt.exec(osaCommand);
            StringBuffer out = new StringBuffer();
            StringBuffer err = new StringBuffer();
            // No timeout is passed here. A hung export is handled by the watcher thread, which
            // cancels its dialog after IMPORT_STALL_MILLIS with no change to the progress file.
            status = ProcessUtils.getProcessOutput(processHolder[0], out, err, -1L);
            processHolder[0] = null;

            if (out.length() > 0 || err.length() > 0)
            {
                LogSupport.message(this, "exportAScpt", "OSA output while processing " + scriptFile);
                if (out.length() > 0)
                    LogSupport.message("  stdout: " + out);
                if (err.length() > 0)
                    LogSupport.message("\n==========\n  stderr: " + err);
                LogSupport.message(this, "exportAScpt", "========== end OSA output ==========");
            }

        } finally
        {
            progressWatcher.terminate();
            // The extracted script is kept in debug mode so it can be inspected.
            if (!WhiteboardDebug.POWERPOINT.show())
            {
                try
                {
                    scriptFile.delete();
                } catch (Throwable ignored)
                {
                }
            }
        }

        // A cancel, or a status of Integer.MIN_VALUE, closes the presentation and becomes a
        // CancelledException. This path therefore never returns Integer.MIN_VALUE to load.
        if (progressWatcher.isCanceled() || status == Integer.MIN_VALUE)
        {
            shutdownPowerPoint(presName);
            throw new PowerPointImport.CancelledException();
        }

        return status;
    }

    /**
     * Returns the version string for the specified application.<P>
     *
     * @param app Points to an application.
     * @return The reported version string or <CODE>null</CODE> if the
     *         version cannot be readily determined on this system.
     */
    private static String getAppVersion(File app)
    {
        String path = app.getAbsolutePath();
        String[] versCmd = {
                "osascript", "-e",
                "tell application \"Finder\" to get the version of file (POSIX file \"" + escapeAppleScriptString(path) + "\")"};

        try
        {
            StringBuffer outbuf = new StringBuffer(256);
            StringBuffer errbuf = null;
            if (WhiteboardDebug.POWERPOINT.show())
                errbuf = new StringBuffer(1024);

            int status = -1;
            // Up to three attempts are made, waiting 500 ms and then 1000 ms before the retries.
            // Each attempt is limited to 2 seconds.
            for (int retries = 0; retries < 3 && status != 0; retries++)
            {
                if (retries > 0)
                {
                    try
                    {
                        Thread.sleep(500 * retries);
                    } catch (Throwable ignored)
                    {
                    }
                }

                status = ProcessUtils.exec(versCmd, outbuf, errbuf, 2000L, true);

                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(MacPPTLoader.class, "getAppVersion", "attempt=" + retries +
                            " status=" + status + " vers='" + outbuf + "'");
                // Output that is only a newline means no version was returned. The status is
                // forced non-zero so the loop tries again and the failure is logged.
                if (outbuf.toString().equals("\n"))
                    status = -1160048627;
            }

            if (status != 0)
            {
                StringBuilder cmdText = new StringBuilder();
                for (int ix = 0; ix < versCmd.length; ix++)
                {
                    if (cmdText.length() > 0)
                        cmdText.append(" ");
                    cmdText.append(versCmd[ix]);
                }

                LogSupport.message(MacPPTLoader.class, "getAppVersion", "Execution failed: " + cmdText + "\n" +
                        "Exit status: " + status + "\n" +
                        outbuf +
                        (errbuf == null ? "" : "\n=====\n" + errbuf));
                return null;
            }
            return outbuf.toString();

        } catch (Throwable t)
        {
            LogSupport.message(MacPPTLoader.class, "getAppVersion", "Exception getting version of " + path +
                    ": " + Debug.getStackTrace(t));
            return null;
        }
    }

    /**
     * Strips a version string down to the actual version information.<P>
     * The actual version is the contiguous sub-string encompessing all
     * consecutive digits, '.', '_', or '-' characters.
     *
     * @param version the raw version text
     * @return the subsequence equating to the actual version; <CODE>null</CODE>
     *         if no such subsequence exists.
     */
    private static String stripAppVersion(String version)
    {
        if (version == null)
            return null;

        String VERSION_CHARS = "0123456789._-";
        // Keeps the first run of digits, '.', '_' and '-'. Example: "12.2.0 (081021)" becomes
        // "12.2.0".
        int pos1 = StringUtils.search(version, VERSION_CHARS);
        if (pos1 < 0)
            return null;

        int pos2 = StringUtils.verify(version, pos1, VERSION_CHARS);
        if (pos2 < 0)
            pos2 = version.length();
        if (pos2 < pos1)
            return null;

        return version.substring(pos1, pos2);
    }

    /**
     * Verifies if the current PPT version is supported.<P>
     *
     * @return <CODE>true</CODE> if supported; <CODE>false</CODE> otherwise.
     */
    private static boolean isVersionSupported()
    {
        if (pptVersion == null)
            return false;
        // SUPPORTED_VERSIONS requires version 11 or later. A version that could not be read counts
        // as unsupported.
        if (!VersionSupport.matchVersion(pptVersion, SUPPORTED_VERSIONS))
            return false;

        return true;
    }

    /**
     * volatile because the event thread writes it and the loader thread reads it.
     */
    private volatile ProgressDialog postProgress = null;

    /**
     * Gets the parent to use for displays.<P>
     *
     * @return the parent window.
     */
    private static Component findParent()
    {
        // The dialog's parent is the first visible frame whose class is in the com.dormelio
        // package. If there is none, null is returned and the dialog has no owner.
        Frame[] frames = Frame.getFrames();
        if (frames == null)
            return null;

        for (int ix = 0; ix < frames.length; ix++)
        {
            if (frames[ix] != null && frames[ix].isVisible() &&
                    frames[ix].getClass().getName().startsWith("com.dormelio"))
            {
                return frames[ix];
            }

        }

        return null;
    }

    /**
     * Thread used to monitor the progress of a workflow based PPT export.<P>
     */
    private static class WorkflowProgressWatcher extends WorkerThread
    {
        private File metadata; // contains the slide count
        private File slideDir; // holds the images
        private int multiplier;
        private volatile int borderProgress = 0;

        private volatile boolean running = false;
        private ProgressDialog dlg = null;
        private ActionListener cancelHandler = null;
        private FilenameFilter slideFilter = null;
        private volatile int filterCount;
        private final Object COUNTER_LOCK = new Object();

        /**
         * Creates a <CODE>WorkflowProgressWatcher</CODE> instance.<P>
         */
        WorkflowProgressWatcher(File f, int importType, ActionListener canceler)
        {
            this.metadata = f;
            this.slideDir = f.getParentFile();
            this.cancelHandler = canceler;

            // Expected images per slide: one at low quality, and a slide plus a background image
            // otherwise.
            switch (importType)
            {
                case 1 : // LOW
                    multiplier = 1;
                    break;
                case 2 : // MED
                    multiplier = 2;
                    break;
                case 3 : // HIGH
                    multiplier = 2;
                    break;
                default :
                    throw new IllegalArgumentException("Invalid import type: " + importType);
            }

            // The filter counts matching names as a side effect and accepts none, so list() builds
            // no array. The count includes SlideBG files and JPEGs.
            slideFilter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    boolean isImage = name.endsWith(".png") || name.endsWith(".jpg");
                    if (isImage && name.startsWith("Slide"))
                        ++filterCount;
                    return false;
                }
            };
        }

        /**
         * Starts the tasks associated with this thread.<P>
         */
        public void start()
        {
            running = true;
            super.start();
        }

        /**
         * Terminates this thread.<P>
         */
        public void terminate()
        {
            running = false;
            interrupt();
        }

        /**
         * Verifies whether the operation associated with the progress monitor
         * has been canceled.
         *
         * @return <CODE>true</CODE> if the dialog has been canceled; <CODE>false</CODE>
         *         otherwise.
         */
        public boolean isCanceled()
        {
            if (dlg != null)
                return dlg.isCanceled();

            return false;
        }

        void setNote(String note)
        {
            if (dlg != null)
                dlg.setNote(note);
        }

        /**
         * The loader thread sets this. The watcher adds it to the file count on its next poll.
         */
        void setProgress(int cur)
        {
            borderProgress = cur;
        }

        int getProgress()
        {
            if (dlg != null)
                return dlg.getProgress();

            return 0;
        }

        public void run()
        {
            try
            {
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "run", "WorkflowProgressWatcher starting");

                // Allow a brief period of time for the target file to be
                // created.
                //
                Thread.sleep(1000);

                // Create the progress dialog.
                //
                createProgressDialog();

                // Determine the number of image files to be generated.
                //
                int max = computeMaxFiles();
                // The range is doubled so that border stripping, reported through setProgress, can
                // fill the second half.
                if (max > 0)
                    dlg.setMaximum(max * 2);

                String note = i18n.getString(StringsProperties.PROGRESSWATCHER_GENIMAGESNOTE);
                dlg.setNote(note);

                // Iterate to generate the progress report until the process is
                // terminted.
                //
                while (running && !Thread.currentThread().isInterrupted())
                {
                    updateProgress();
                    Thread.sleep(300);
                }
            } catch (InterruptedException ex)
            {
            } catch (Throwable t)
            {
                LogSupport.message(this, "run", Debug.getStackTrace(t));
            } finally
            {
                running = false;

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        if (dlg != null)
                            dlg.setVisible(false);
                    }
                };
                SwingRunnerSupport.invokeLater(r);

                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "run", "Progress watcher exiting.");
            }
        }

        /**
         * Creates the progress dialog.
         */
        private void createProgressDialog()
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    if (dlg != null)
                        return;

                    Component parent = findParent();
                    dlg = new ProgressDialog(parent, i18n.getString(StringsProperties.PROGRESSWATCHER_MESSAGE),
                            i18n.getString(StringsProperties.PROGRESSWATCHER_TITLE),
                            i18n.getString(StringsProperties.PROGRESSWATCHER_INITIALNOTE));
                    if (pptIcon != null)
                        dlg.setNoteIcon(pptIcon);
                    dlg.setAutoHideEnabled(false);
                    dlg.setCancelVisible(cancelHandler != null);
                    dlg.setCancelEnabled(cancelHandler != null);
                    if (cancelHandler != null)
                        dlg.addCancelListener(cancelHandler);
                    dlg.pack();
                    dlg.setSize(new Dimension(512, dlg.getHeight()));
                    dlg.setVisible(true);
                }
            };

            SwingRunnerSupport.invokeOnEventThread(r);
        }

        /**
         * Waits for a slide meta data file to be populated and, from it, determines the
         * maximum number of image files that will be created.<P>
         *
         * @return the maximum number of image files.
         */
        private int computeMaxFiles() throws InterruptedException, IOException
        {
            while (running)
            {
                // A file of 2 bytes or less cannot yet hold a count and a second line, so it is
                // polled again a second later.
                if (metadata.length() > 2)
                {
                    int nSlides = getSlideCount();
                    if (nSlides > 0)
                        return (nSlides * multiplier);
                }
                Thread.sleep(1000);
            }

            return 0;
        }

        /**
         * Parses the total number of slides in the presentation from the metadata
         * file.
         *
         * @return the slide count (<CODE>-1</CODE> if this information cannot
         *         be parsed at this time).
         */
        private int getSlideCount() throws IOException
        {
            FileInputStream fis = null;
            BufferedReader r = null;
            try
            {
                fis = new FileInputStream(metadata);
                r = new BufferedReader(new InputStreamReader(fis));
                String s = r.readLine(); // get the total slide count from the first line.
                // The count is trusted only once a second line exists, because that shows the
                // first line was fully written.
                if (r.readLine() != null)
                    return Integer.parseInt(s);
                else
                    // no second line, complete file not saved yet...
                    return (-1);
            } finally
            {
                try
                {
                    r.close();
                } catch (Throwable ignored)
                {
                }
                try
                {
                    fis.close();
                } catch (Throwable ignored)
                {
                }
            }
        }

        /**
         * Updates the progress report to include the current number of generated
         * image files.
         */
        private void updateProgress()
        {
            int curFiles = countSlideFiles();
            dlg.setProgress(curFiles + borderProgress);
        }

        private int countSlideFiles()
        {
            synchronized (COUNTER_LOCK)
            {
                // The lock keeps a reset and count pair from interleaving with another one on the
                // shared counter.
                filterCount = 0;
                slideDir.list(slideFilter);
                return filterCount;
            }
        }


    }  // end of WorkflowProgressWatcher

    /**
     * Thread used to monitor the progress of PPT export.<P>
     */
    private static class ProgressWatcherThread extends WorkerThread
    {
        private File progressFile = null;
        private long lastMod = 0;

        private volatile boolean running = false;
        private String progressInfo = null;
        private ProgressDialog dlg = null;
        private ActionListener cancelHandler = null;

        /**
         * Creates a <CODE>ProgressWatcherThread</CODE> instance.<P>
         */
        ProgressWatcherThread(File f, ActionListener canceler)
        {
            super("PPT Export Progress Watcher");
            this.progressFile = f;
            this.cancelHandler = canceler;
        }

        /**
         * Starts the tasks associated with this thread.<P>
         */
        public void start()
        {
            running = true;
            super.start();
        }

        /**
         * Terminates this thread.<P>
         */
        public void terminate()
        {
            running = false;
            interrupt();
        }

        /**
         * Verifies whether the operation associated with the progress monitor
         * has been canceled.
         *
         * @return <CODE>true</CODE> if the dialog has been canceled; <CODE>false</CODE>
         *         otherwise.
         */
        public boolean isCanceled()
        {
            if (dlg != null)
                return dlg.isCanceled();

            return false;
        }

        public void run()
        {
            try
            {
                // Allow a brief period of time for the target file to be
                // created.
                //
                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "run", "Progress watcher starting: " + progressFile);

                // The short pause gives the exporter time to create the progress file before the
                // dialog appears.
                Thread.sleep(1000);

                // Create the progress dialog.
                //
                createProgressDialog();

                // Iterate to generate the progress report until the process is
                // terminted.
                //
                while (running && !Thread.currentThread().isInterrupted())
                {
                    if (checkUpdate())
                        updateProgress();

                    Thread.sleep(300);
                }
            } catch (InterruptedException ex)
            {
            } catch (Throwable t)
            {
                LogSupport.message(this, "run", Debug.getStackTrace(t));
            } finally
            {
                running = false;

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        if (dlg != null)
                            dlg.setVisible(false);
                    }
                };
                SwingRunnerSupport.invokeLater(r);

                if (WhiteboardDebug.POWERPOINT.show())
                    LogSupport.message(this, "run", "Progress watcher exiting.");
            }
        }

        /**
         * Creates the progress dialog.
         */
        private void createProgressDialog()
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    if (dlg != null)
                        return;

                    Component parent = findParent();
                    dlg = new ProgressDialog(parent, i18n.getString(StringsProperties.PROGRESSWATCHER_MESSAGE),
                            i18n.getString(StringsProperties.PROGRESSWATCHER_TITLE),
                            i18n.getString(StringsProperties.PROGRESSWATCHER_INITIALNOTE));
                    if (pptIcon != null)
                        dlg.setNoteIcon(pptIcon);
                    dlg.setAutoHideEnabled(false);
                    dlg.setCancelVisible(cancelHandler != null);
                    dlg.setCancelEnabled(cancelHandler != null);
                    if (cancelHandler != null)
                        dlg.addCancelListener(cancelHandler);
                    dlg.pack();
                    dlg.setSize(new Dimension(600, dlg.getHeight()));
                    dlg.setVisible(true);
                }
            };

            SwingRunnerSupport.invokeOnEventThread(r);
        }

        /**
         * Verifies that the progress file has been modified and so needs to
         * be read.<P>
         */
        private boolean checkUpdate()
        {
            // Verify that the importer is still making progress.
            //
            if (lastMod <= 0)
            {
                // At time 0, start the clock going.
                //
                lastMod = System.currentTimeMillis();

            } else
            {
                // The stall clock starts on the first poll and restarts at each new modification
                // time. After 2 minutes with no change, the dialog is cancelled and the thread
                // stops through the exception.
                long dT = System.currentTimeMillis() - lastMod;
                if (dT > IMPORT_STALL_MILLIS)
                {
                    // Stalled out for too long.
                    //
                    if (dlg != null)
                        dlg.cancel();
                    LogSupport.message(this, "checkUpdate", "PPT importer stalled, no activity in " + dT / 1000.0 + " seconds.");
                    throw new RuntimeException("PPT importer stalled.");
                }
            }

            if (!progressFile.isFile())
                return false;

            long mod = progressFile.lastModified();
            // An unchanged file is read again. updateProgress ignores text identical to the last
            // shown line.
            if (mod == lastMod)
                return true;

            // A modification stamped within the last millisecond is skipped, and lastMod is left
            // alone, so a file still being written is read on a later poll.
            if (System.currentTimeMillis() <= mod + 1)
                return false;

            lastMod = mod;
            return true;
        }

        /**
         * Updates the progress report.<P>
         */
        private void updateProgress()
        {
            String s = getProgress();
            if (s == null)
                return;

            if (progressInfo != null && progressInfo.equals(s))
                return;

            if (WhiteboardDebug.POWERPOINT.show())
                LogSupport.message(this, "updateProgress", s);

            StringBuilder sb = new StringBuilder(s);
            // A progress line reads "CUR MAX text". Example: "3 12 Exporting" gives cur 3, max 12
            // and note text "Exporting". Lines without both numbers are ignored.
            int cur = stripNumber(sb);
            int max = stripNumber(sb);
            if (cur != Integer.MIN_VALUE && max != Integer.MIN_VALUE)
            {
                progressInfo = s;
                String progressText = sb.toString().trim();
                String note;
                // This marker line from the script shows a metadata note instead of a slide count.
                if (progressText.equals("Dormelio::ProcessingMetaData"))
                    note = i18n.getString(StringsProperties.PROGRESSWATCHER_PROGRESSMETADATANOTE);
                else
                    note = i18n.getString(StringsProperties.PROGRESSWATCHER_PROGRESSNOTE,
                            Integer.valueOf(cur), Integer.valueOf(max), progressText);

                // The maximum follows the script's count only when it is positive and has changed.
                if (max > 0 && max != dlg.getMaximum())
                    dlg.setMaximum(max);
                dlg.setProgress(cur, note);

            }
        }

        /**
         * Strips the number at the beginning of the string buffer.<P>
         *
         * @return the parsed integer (<CODE>Integer.MIN_Value</CODE> on
         *         error.
         */
        private int stripNumber(StringBuilder sb)
        {
            int result = Integer.MIN_VALUE;
            int pos = sb.indexOf(" ");
            // A number must be followed by a space and cannot start at index 0. On success the
            // number and its space are removed from sb, so the next call sees the following field.
            if (pos > 0)
            {
                try
                {
                    String s = sb.substring(0, pos);
                    result = Integer.parseInt(s);
                    sb.delete(0, pos + 1);
                } catch (NumberFormatException t)
                {
                    if (WhiteboardDebug.POWERPOINT.show())
                        LogSupport.message(this, "stripNumber", "Parse error -- " + Debug.getStackTrace(t));
                    result = Integer.MIN_VALUE;
                }
            }

            return result;
        }

        /**
         * Reads the first line from the progress file.<P>
         *
         * @return a string containing the progress information; <CODE>null</CODE>
         *         if nothing has been written (yet).
         */
        private String getProgress()
        {
            String s = null;
            FileReader fr = null;
            BufferedReader br = null;
            try
            {
                fr = new FileReader(progressFile);
                br = new BufferedReader(fr);
                String line = br.readLine();
                if (line != null)
                    s = line.trim();
            } catch (InterruptedIOException ignored)
            {
                // An interrupted read stops the polling loop.
                running = false;
                ;
            } catch (EOFException ignored)
            {
                ;
            } catch (IOException iox)
            {
                LogSupport.exception(this, "getProgress", iox, true, "I/O error reading progress: " + progressFile);
            } finally
            {
                if (br != null)
                {
                    try
                    {
                        br.close();
                    } catch (Throwable t)
                    {
                        ;
                    }
                }
                if (fr != null)
                {
                    try
                    {
                        fr.close();
                    } catch (Throwable t)
                    {
                        ;
                    }
                }
            }

            return s;
        }
    }  // end of ProgressWatcherThread
}
