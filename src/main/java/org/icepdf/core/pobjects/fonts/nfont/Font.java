package org.icepdf.core.pobjects.fonts.nfont;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.io.SeekableInput;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.PRectangle;
import org.icepdf.core.pobjects.Reference;
import org.icepdf.core.pobjects.Stream;
import org.icepdf.core.pobjects.StringObject;
import org.icepdf.core.pobjects.fonts.AFM;
import org.icepdf.core.pobjects.fonts.FontDescriptor;
import org.icepdf.core.pobjects.fonts.FontFile;
import org.icepdf.core.pobjects.fonts.FontManager;
import org.icepdf.core.util.Library;

public class Font extends org.icepdf.core.pobjects.fonts.Font {

    private static final Logger logger = Logger.getLogger(Font.class.toString());

    static {
        // This runs once when the class loads, before any font here is initialised. As a static
        // setting on NFont, it applies to every NFont.
        NFont.setUseBitmaps(false);
    }

    /**
     * Text-space widths in thousandths of a unit, indexed from firstchar.
     */
    protected float widths[];
    private Encoding encoding;
    private CMap toUnicodeCMap;
    private CMap cMap;

    public Font(Library l, Hashtable h) {
        super(l, h);
    }

    /**
     * <p>Resolves the font file used for rendering this font resource.  An
     * embedded font from the font descriptor is used when present, Type0
     * fonts take their font from the first descendant font and Type3 fonts
     * are built from the font dictionary.  When no font can be found a
     * substitute is requested from the font manager.</p>
     * <p>Simple fonts then get their encoding and widths applied, while
     * embedded CIDFontType2 fonts get their CID to GID mapping applied.</p>
     */
    public synchronized void init() {
        // make sure fonts don't get init'ed twice.
        if (inited) return;

        // set when the font descriptor supplies an embedded font
        boolean embededFont = false;
        // get font descriptor
        Object fd = library.getObject(entries, "FontDescriptor");
        // Type0 descendant fonts reach this point only through their own init call.
        if (fd instanceof FontDescriptor) {
            fontDescriptor = (FontDescriptor) fd;
            fontDescriptor.init();
            // An embedded font takes precedence over everything else. embededFont later decides
            // whether the font's own encoding and a CID-to-GID map are used.
            if (fontDescriptor.getEmbeddedFont() != null) {
                font = fontDescriptor.getEmbeddedFont();
                embededFont = true;
            }
        }
        // secondary look for a font descriptor
        if (fontDescriptor == null) {
            if (basefont != null) {
                fd = AFM.AFMs.get(basefont.toLowerCase());
                if (fd != null && fd instanceof AFM) {
                    fontDescriptor = FontDescriptor.createDescriptor(library, (AFM) fd);
                    fontDescriptor.init();
                }
            }
        }

        // checkout ToUnicode for ligature references and other mappings
        fd = library.getObject(entries, "ToUnicode");
        if (fd != null && fd instanceof Stream) {

            Stream toUnicodeCMapStream = (Stream) fd;
            if (toUnicodeCMapStream != null &&
                    toUnicodeCMapStream.getBytes().length > 0) {
                InputStream in = toUnicodeCMapStream.getInputStreamForDecodedStreamBytes();
                try {
                    // sanity check
                    if (logger.isLoggable(Level.FINER)) {
                        if (in instanceof SeekableInput) {
                            String cmapString =
                                    org.icepdf.core.util.Utils.getContentFromSeekableInput((SeekableInput) in, false);
                            logger.finer("ToUnicode CMAP = " + cmapString);
                        } else {
                            // Reading the content for the log consumes the stream, so the helper
                            // hands back a replacement through the array. The CMap is then parsed
                            // from that replacement.
                            InputStream[] streams = new InputStream[1];
                            streams[0] = in;
                            String cmapString = org.icepdf.core.util.Utils.getContentAndReplaceInputStream(streams, false);
                            in = streams[0];
                            logger.finer("ToUnicode CMAP = " + cmapString);
                        }
                    }
                    toUnicodeCMap = new CMap(in);
                }
                catch (Throwable e) {
                    // Any parse failure leaves toUnicodeCMap null and init carries on. For Type0
                    // fonts it can still be filled from the Encoding entry further down.
                    logger.log(Level.SEVERE, "Error reading cmap file.", e);
                }
                finally {
                    // The decoded stream is closed whether parsing succeeded or not.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        logger.log(Level.FINE, "CMap Reading/Parsing Error.", e);
                    }
                }
            }
        }

        // check for type 0 font, which is indicated by a DescendantFonts
        if (subtype.equals("Type0")) {
            if (entries.containsKey("DescendantFonts")) {
                // grab the descendant font
                fd = library.getObject(entries, "DescendantFonts");

                if (fd != null && fd instanceof Vector) {
                    Vector fontV = (Vector) fd;
                    // only grab the first
                    Font tmp = null;
                    fd = fontV.elementAt(0);
                    if (fd instanceof Reference) {
                        Reference fontRef = (Reference) fd;
                        tmp = (Font) library.getObject(fontRef);
                    } else if (fd instanceof Font) {
                        tmp = (Font) fd;
                    }
                    if (tmp != null) {
                        // init the font and set the font member variable.
                        tmp.init();
                        // The descendant must be initialised first, because its font field is only
                        // filled by its own init.
                        font = tmp.font;
                    }
                }
            }
            // look for encoding
            if (entries.containsKey("Encoding")) {
                // grab and resolve the reference
                fd = library.getObject(entries, "Encoding");

                if (fd != null && fd instanceof Name) {

                    cMap = CMap.getInstance(fd.toString());
                    // Only the Identity-V CMap switches this font to vertical writing.
                    if (cMap != null && cMap.equals(CMap.IDENTITY_V)) {
                        isVerticalWriting = true;
                    }

                    if (logger.isLoggable(Level.WARNING) &&
                            cMap == null) {
                        logger.warning("CMAP resource error, could not find file: " +
                                fd.toString());
                    }
                }
                // stream defined mapping
                else if (fd != null && fd instanceof Stream) {
                    Stream cmapStream = (Stream) fd;
                    InputStream in = null;
                    try {
                        in = cmapStream.getInputStreamForDecodedStreamBytes();
                        if (logger.isLoggable(Level.FINER)) {
                            InputStream[] streams = new InputStream[]{in};
                            String cmapString = org.icepdf.core.util.Utils.getContentAndReplaceInputStream(
                                    streams, false);
                            in = streams[0];
                            logger.finer("Encoding CMAP = " + cmapString);
                        }
                        cMap = new CMap(in);
                    }
                    catch (Throwable e) {
                        logger.log(Level.FINE, "Error parsing cmap.", e);
                    }
                    finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            logger.log(Level.FINE, "CMap Reading/Parsing Error.", e);
                        }
                    }
                }

                /*
                 * Used when no unicode mappings are present.
                 */
                if (toUnicodeCMap == null && fd instanceof Name) {
                    String fontEncoding = fd.toString();
                    // define toUnicode with standard mappings
                    if (fontEncoding.equals("Identity-H") ||
                            fontEncoding.equals("Identity-V") ||
                            fontEncoding.equals("Identity")) {
                        toUnicodeCMap = cMap;
                    } else if (fontEncoding.indexOf("UCS2") > 0) {
                        // indexOf > 0 only matches when UCS2 is not at the start of the name. For
                        // example, UniGB-UCS2-H finds it at index 6.
                        toUnicodeCMap = CMap.IDENTITY_H;
                    } else if (fontEncoding.indexOf("UTF16") > 0) {
                        toUnicodeCMap = CMap.IDENTITY_UTF16BE;
                    } else {
                        // try and make a match of the common name against the toUnicode mapping
                        // table.
                        for (String[] compositeName : TO_UNICODE) {
                            // break leaves only the inner loop, so the remaining groups are still
                            // scanned after a match.
                            for (String alt : compositeName) {
                                if (fontEncoding.equals(alt)) {
                                    toUnicodeCMap = CMap.getInstance(fontEncoding);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Without a ToUnicode stream or a standard fallback, text mapping uses the same CMap
            // as glyph selection.
            if (toUnicodeCMap == null) {
                toUnicodeCMap = cMap;
            }
            // The single slot holds the descendant's font, or null when no descendant font was
            // resolved.
            FontFile[] files = new NFont[1];
            files[0] = font;
            font = new NFontType0(basefont, files).deriveFont(cMap, toUnicodeCMap);
        }
        // check to see if we have a type3 fonts
        else if (subtype.equals("Type3")) {
            font = new NFontType3(library, entries);
        }

        // font flags from the font descriptor, if any
        int flags = 0;
        if (fontDescriptor != null) {
            flags = fontDescriptor.getFlags();
        }

        // substitute a font for CID fonts based on the CIDSystemInfo ordering
        if (font == null &&
                (subtype.equals("CIDFontType0") || subtype.equals("CIDFontType2"))) {

            fd = library.getObject(entries, "CIDSystemInfo");

            if (fd instanceof Hashtable) {
                // get ordering
                Hashtable CIDSystemInfo = (Hashtable) fd;
                // The first letters of the Ordering choose the substitute family. Any Ordering
                // that matches none of these prefixes gets the traditional Chinese substitute.
                StringObject regString = (StringObject) CIDSystemInfo.get("Ordering");
                if (regString != null) {
                    String ordering = regString.getLiteralString();
                    FontManager fontManager = FontManager.getInstance();
                    // The font is marked as substituted before it is known whether the font
                    // manager returned one.
                    isFontSubstitution = true;
                    // try and pick a font based on ordering naming.
                    if (ordering.startsWith("GB")) {
                        font = fontManager.getChineseSimplifiedInstance(basefont, flags);
                    } else if (ordering.startsWith("Korea")) {
                        font = fontManager.getKoreanInstance(basefont, flags);
                    } else if (ordering.startsWith("Japan")) {
                        font = fontManager.getJapaneseInstance(basefont, flags);
                    } else if (ordering.startsWith("Identity")) {
                        font = fontManager.getInstance(basefont, flags);
                    } else {
                        font = fontManager.getChineseTraditionalInstance(basefont, flags);
                    }
                }
            }
        }

        // This is the last-resort substitute for any subtype. If it throws, font stays null and
        // only a log entry records it.
        if (font == null) {
            try {
                font = FontManager.getInstance().getInstance(basefont, flags);
                isFontSubstitution = true;
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Font loading failure, no font available to substitute: " + basefont);
                }
            }
        }

        // initiate and encoding and widths for simple fonts
        if (subtype.equals("Type1")
                || subtype.equals("MMType1")
                || subtype.equals("Type3")
                || subtype.equals("TrueType")) {
            // The encoding has to be set before the widths, because setWidth reads the encoding
            // field that setEncoding assigns.
            font = setEncoding((NFont) font, toUnicodeCMap, embededFont);
            font = setWidth((NFont) font, encoding);
        }

        // lastly try and set the CID to GID mapping for true type fonts
        if (subtype.equals("CIDFontType0") || subtype.equals("CIDFontType2")) {

            // Only an embedded CIDFontType2 gets a CID-to-GID mapping. Substituted fonts keep
            // their own glyph lookup.
            if (embededFont && subtype.equals("CIDFontType2")) {
                // load a stream mapping CID to GID
                fd = library.getObject(entries, "CIDToGIDMap");
                // named mapping, only Identity is handled
                if (fd == null || fd instanceof Name) {
                    String cidToGidMapName = null;
                    if (fd != null) {
                        cidToGidMapName = fd.toString();
                    }
                    // use identity when mapped from cid to gid
                    if (cidToGidMapName == null || cidToGidMapName.equals("Identity")) {
                        // A missing CIDToGIDMap counts as Identity. Any other name leaves the font
                        // as it was.
                        font = ((NFontTrueType) font).deriveFont(CMap.IDENTITY, CMap.IDENTITY);
                    }

                }
                // try and parse out stream of big endian 16-bit values
                else if (fd != null && fd instanceof Stream) {
                    try {
                        StringBuilder cidGuiMapping = new StringBuilder(300);
                        Stream cidToGidMapStream = (Stream) fd;
                        // read the high bytes and low bytes and assembly the
                        // mapping values.
                        ByteArrayInputStream is = new ByteArrayInputStream(cidToGidMapStream.getBytes());
                        int block1 = 0;
                        // Each CID-to-GID entry is two bytes, high byte first; bytes 0x01 0x2C
                        // give GID 0x012C = 300. Reading stops once the high-byte read returns -1.
                        while (block1 != -1) {
                            block1 = is.read();
                            if (block1 != -1) {
                                cidGuiMapping.append((char) ((block1 << 8) | is.read()));
                            }
                        }
                        is.close();

                        // keep a reference to the remaped values
                        char[] cidToGidMapping = new char[cidGuiMapping.length()];
                        // Entry i of this array holds the GID for CID i, so its length sets the
                        // highest CID the mapping covers.
                        for (int i = 0, max = cidToGidMapping.length; i < max; i++) {
                            cidToGidMapping[i] = cidGuiMapping.charAt(i);
                        }

                        Object registryObj = library.getObject(entries, "CIDSystemInfo");
                        if (registryObj instanceof Hashtable) {
                            Hashtable registry = (Hashtable) registryObj;
                            StringObject regString = (StringObject) registry.get("Ordering");

                            // identity encoded fonts use the reversed mapping
                            Encoding trueTypeEncoding = ((NFontTrueType) font).getEncoding();
                            // A TrueType font whose own encoding is named Identity gets the
                            // reversed CID-to-GID table. Other orderings get the table in its
                            // stored direction. Without CIDSystemInfo the reversed table is always
                            // used.
                            if (regString != null &&
                                    trueTypeEncoding != null && trueTypeEncoding.getName().equalsIgnoreCase("Identity")) {
                                font = ((NFontTrueType) font).deriveFont(new CMap(cidToGidMapping).reverse(), CMap.IDENTITY);
                            } else {
                                font = ((NFontTrueType) font).deriveFont(new CMap(cidToGidMapping), CMap.IDENTITY);
                            }
                        } else {
                            font = ((NFontTrueType) font).deriveFont(new CMap(cidToGidMapping).reverse(), CMap.IDENTITY);
                        }

                    }
                    catch (IOException e) {
                        logger.log(Level.FINE, "Error reading CIDToGIDMap Stream.", e);
                    }
                }
            }
        }

        // This is set only after every step completes. If an exception escapes earlier, inited
        // stays false and the next call runs init again.
        inited = true;
    }

    /**
     * The width for a Font is stored in the  <code>widths</code>
     * entry, which is indexed relative to the first character of the font.
     *
     * @param cid  character id
     * @param trFs width returned when no width can be found
     * @return width of character divided by 1000, or trFs.
     */
    public float getWidth(int cid, float trFs) {
        // normalize the glyph to account for custom character codes.
        int cidToWidth = cid - firstchar;
        // grab the glyphs width in text space, value is in 1000's
        if (widths != null) {
            // An index outside the table with a descriptor present returns its average width /
            // 1000, even when that average is zero.
            if (cidToWidth < 0 || cidToWidth >= widths.length) {
                // we might have character out of range.
                if (fontDescriptor != null) {
                    return fontDescriptor.getAverageWidth() / 1000f;
                }
                return trFs;
            }
            // check if the font is type3 or if it has a valid width.
            else if (!font.getFamily().equals("Type 3") &&
                    widths[cidToWidth] >= 0f) {
                // For example, with firstchar 32, cid 65 reads widths[33]. A stored 722 returns
                // 0.722. Type 3 fonts and negative entries fall through to trFs.
                return widths[cidToWidth] / 1000f;
            }
        } else if (fontDescriptor != null) {
            // we might have an out or range character, try the describer values.
            if (fontDescriptor.getAverageWidth() > 0) {
                // we might have character out of range.
                return fontDescriptor.getAverageWidth() / 1000f;
            } else if (fontDescriptor.getMissingWidth() > 0) {
                // we might have a character out of range
                return fontDescriptor.getMissingWidth() / 1000f;
            }
        }

        // fall back to the passed in width.
        return trFs;
    }

    /**
     * Fills widths from the Widths array, or from AFM metrics when the array is absent. Only
     * widths from the Widths array are applied to the returned font.
     */
    private NFont setWidth(NFont font, Encoding encoding) {
        // widths float value.
        Vector widthsVector = (Vector) library.getObject(entries, "Widths");
        // These defaults are passed to deriveFont when there is no font descriptor.
        int subTypeMaxWidth = 100;
        int subTypeMinWidth = 100;
        int subTypeAvgWidth = -1;
        Rectangle2D maxCharBounds = null;

        if (widthsVector != null) {
            widths = new float[widthsVector.size()];
            // copy the widths as float values
            for (int j = 0, max = widthsVector.size(); j < max; j++) {
                widths[j] = ((Number) widthsVector.elementAt(j)).floatValue();
            }
        }

        // we need to setup some stuff if we have widths
        if (widths != null) {
            // font matrix values for max/min widths and height
            if (fontDescriptor != null) {
                subTypeMaxWidth = (int) fontDescriptor.getAscent();
                subTypeMinWidth = (int) fontDescriptor.getDescent();
                subTypeAvgWidth = (int) fontDescriptor.getMissingWidth();

                PRectangle r;
                // check for the font's bounding box
                r = fontDescriptor.getFontBBox();
                if (r != null) {
                    maxCharBounds = r.getOriginalPoints();
                    maxCharBounds.setRect(
                            maxCharBounds.getX(),
                            maxCharBounds.getY(),
                            maxCharBounds.getWidth(),
                            maxCharBounds.getHeight());
                }
            }
            // try and grab the firstChar (cid) of the font file, should not
            // be null and only buggy documents it would be.
            if (library.getObject(entries, "FirstChar") != null) {
                // Without FirstChar, firstchar keeps whatever value it already had.
                firstchar = ((int) library.getFloat(entries, "FirstChar"));
            }

        }
        // no widths specified, we will try and load Adobe Font Metrics
        // resources, these are PFM equivalent text files specially formatted.
        else {
            // default ascii mapping
            firstchar = 32;
            // manage afm loading on canonical font names to allow for matching
            String canonicalName = getCanonicalName(basefont);
            // try to find appropriate afm if we have a base font
            if (canonicalName != null) {
                // AFM width tables start at code 32, matching the firstchar set above.
                widths = AFM.AFMs.get(canonicalName.toLowerCase()).getWidths();
            }
            if (widths != null) {
                isAFMFont = true;
            }

            // we still might not have a widths table, if we don't revert
            // back to the specified encoding and descriptor objects
            if (widths != null) {
                // widths table is ascii based so we need to map back to the
                // passed in glyph 
                if (encoding != null &&
                        (!encoding.equals(Encoding.ADOBE_STANDARD))) {

                    // 256 - 32 = 224 slots, covering codes 32 through 255.
                    float tmpWidth[] = new float[256 - firstchar];
                    int charCode;
                    String charName;
                    for (int i = 0, max = tmpWidth.length; i < max; i++) {
                        charCode = i + firstchar;
                        // Each code is remapped through its glyph name. The code gives a name in
                        // this encoding, the name gives a code in the standard encoding, and that
                        // code indexes the AFM table. For example, a name whose standard code is
                        // 65 takes widths[33].
                        charName = encoding.getName((char) charCode);
                        // resolve widths from character name and widths map
                        charCode = Encoding.ADOBE_STANDARD.getChar(charName) - firstchar;
                        // Names whose standard code falls outside the table keep width 0.
                        if (charCode >= 0 && charCode < widths.length) {
                            tmpWidth[i] = widths[charCode];
                        }
                    }
                    widths = tmpWidth;

                    subTypeAvgWidth = AFM.AFMs.get(getCanonicalName(basefont).toLowerCase()).getAvgWidth();
                }
            }
        }
        // AFM-derived widths are not applied. The font is returned unchanged so it keeps its own
        // metrics.
        if (widths != null && !isAFMFont) {

            return font.deriveFont(widths, firstchar, subTypeAvgWidth, subTypeMaxWidth, subTypeMinWidth, maxCharBounds);
        } else {
            return font;
        }
    }

    /**
     * Chooses the encoding from the Encoding entry or the base font name, then applies it with the
     * given ToUnicode CMap. Any previous encoding is cleared first. When nothing applies, encoding
     * stays null.
     */
    private NFont setEncoding(NFont font, CMap toUnicode, boolean embedded) {

        encoding = null;
        // resolve the encoding from the font dictionary's encoding entry
        Object pdfEncoding = null;
        // get the encoding dictionary
        if (entries.containsKey("Encoding")) {
            pdfEncoding = library.getObject(entries, "Encoding");
        }

        // if no base encoding we check if we have a substitute.
        if (pdfEncoding == null) {
            // zapf charsets are symbolic and have a specific encoding
            if (isCore14(basefont)) {
                // Name-prefix checks apply only to core 14 fonts. Any other font without an
                // Encoding entry gets a null encoding.
                if (basefont.startsWith("ZapfD")) {
                    encoding = Encoding.ZAPF_DINGBATS;
                } else if (basefont.startsWith("Symbol")) {
                    encoding = Encoding.SYMBOL;
                }
                // Common Fonts use the standard encoding
                else {
                    encoding = Encoding.ADOBE_STANDARD;
                }
            }
        }
        // do we have a name object, eg can we find a substitution.
        else if (pdfEncoding instanceof Name) {
            // check for a symbolic font
            if (basefont.equals("ZapfDingbats")) {
                // For these two symbolic fonts, the font name overrides whatever encoding name the
                // dictionary gives.
                encoding = Encoding.ZAPF_DINGBATS;
            } else if (basefont.equals("Symbol")) {
                encoding = Encoding.SYMBOL;
            }
            // assume we have a substitution
            else {
                encoding = Encoding.getInstance(pdfEncoding.toString());
            }
        }
        // we have an embedded encoding
        else if (pdfEncoding instanceof Hashtable) {
            String encodingName = null;
            Hashtable pdfEncodingHash = (Hashtable) pdfEncoding;

            // check for base encoding name
            if (pdfEncodingHash.containsKey("BaseEncoding")) {
                // A BaseEncoding name overrides both the embedded font's encoding and the
                // name-based choice.
                encodingName = pdfEncodingHash.get("BaseEncoding").toString();
            }

            // use the named base encoding if there is one
            if (encodingName != null) {
                encoding = Encoding.getInstance(encodingName);
            }
            // otherwise an embedded font supplies its own encoding, else a
            // standard encoding is picked based on the base font name.
            else if (embedded) {
                // An embedded font without a BaseEncoding uses its own built-in encoding as the
                // base for Differences.
                encoding = font.getEncoding();
            } else {
                if (basefont == null) {
                    encoding = Encoding.ADOBE_STANDARD;
                } else if (basefont.startsWith("ZapfD")) {
                    encoding = Encoding.ZAPF_DINGBATS;
                } else if (basefont.startsWith("Symbol")) {
                    encoding = Encoding.SYMBOL;
                }
                // Common Fonts use the standard encoding
                else {
                    encoding = Encoding.ADOBE_STANDARD;
                }
            }


            // try and pickup font object differences
            Object[] diff = null;
            if (pdfEncodingHash.containsKey("Differences")) {
                Object pdfDifferences = pdfEncodingHash.get("Differences");
                if (pdfDifferences instanceof Vector) {
                    Vector tmpDifferences = (Vector) pdfDifferences;
                    // Numbers mark the starting code and names fill consecutive codes from there.
                    // For example, [32 /space /exclam] maps 32 to space and 33 to exclam. Elements
                    // of any other type stay null.
                    diff = new Object[tmpDifferences.size()];
                    for (int i = 0, max = diff.length; i < max; i++) {
                        pdfDifferences = tmpDifferences.get(i);
                        if (pdfDifferences instanceof Number) {
                            diff[i] = pdfDifferences;
                        } else if (pdfDifferences instanceof Name) {
                            diff[i] = pdfDifferences.toString();
                        }
                    }
                }
            }
            // merge the differences table, if any, with the encoding
            encoding = new Encoding(encoding, diff);
        }
        // When there is no Differences array, diff is null and the base encoding is wrapped as is.
        return font.deriveFont(encoding, toUnicode);
    }
}
