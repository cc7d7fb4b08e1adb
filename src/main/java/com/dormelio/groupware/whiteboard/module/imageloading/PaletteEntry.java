/*
 * Holds one palette's images together with per-locale Properties that supply its title, sort hint,
 * image order and image tooltips. Properties given for the English base language also seed
 * fileList from the comma-separated paletteOrder value. addImage stores images in imageMap and
 * appends names it has not seen to fileList, so fileList fixes display order and may name files
 * that have no image. Total image bytes are capped at 1,048,576, and ImageIterator walks fileList
 * yielding only names present in imageMap. clone rebuilds the collections so the copy can change
 * independently, though Properties objects and hostPane stay shared.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

public class PaletteEntry implements Cloneable {
   /**
    * Names are matched case-insensitively through nameLookup, which the static block fills with
    * each constant's lower-cased name.
    */
   public static enum SortHint {
      DEFAULT,
      FIRST,
      LAST;

      private static HashMap<String, SortHint> nameLookup = new HashMap<String, SortHint>();

      static {
         for (SortHint s : EnumSet.allOf(SortHint.class)) {
            nameLookup.put(s.name().toLowerCase(), s);
         }
      }

      /**
       * Returns null for an unknown name; a null name throws NullPointerException from
       * toLowerCase. For example, "Last" finds LAST.
       */
      public static SortHint byName(String name) {
         return nameLookup.get(name.toLowerCase());
      }

   }

   private static I18n i18n = I18n.create(PaletteEntry.class);
   public static final String PALETTE_ORDER_KEY = "paletteOrder";
   public static final String PALETTE_TITLE_KEY = "paletteTitle";
   public static final String PALETTE_SORT_KEY = "paletteSort";
   private static Locale BASE_LOCALE = Locale.ENGLISH;
   private String packageName = null;
   /**
    * Keys are identifier strings such as "fr_CA" or "fr", as built by getLocaleIdentifiers.
    */
   private Map<String, Properties> localeProperties = new HashMap<String, Properties>();
   private boolean editable = false;
   private boolean visible = true;
   private HashMap<String, ImageData> imageMap = new HashMap<String, ImageData>();
   /**
    * Names in display order; a name can stay here without a matching image in imageMap.
    */
   private List<String> fileList = new LinkedList<String>();
   /**
    * Sum of byte lengths of accepted images; images whose bytes are null add nothing.
    */
   private long memoryUsed = 0;
   private JComponent hostPane;

   public PaletteEntry(String packageName) {
      this.packageName = packageName;
   }

   /**
    * Stores under the most specific identifier, so Locale.CANADA_FRENCH uses "fr_CA". Null
    * properties remove that key. For any English locale, the properties are also stored under
    * "en", which makes, for example, en_US properties the fallback for every locale.
    */
   public void addProperties(Locale locale, Properties properties) {
      if (locale == null) {
         locale = Locale.getDefault();
      }
      List<String> localeEntries = getLocaleIdentifiers(locale);
      synchronized (localeProperties) {
         if (properties == null) {
            localeProperties.remove(localeEntries.get(0));
         } else {
            localeProperties.put(localeEntries.get(0), properties);
         }
         // populateFileList takes the fileList lock while the localeProperties lock is still held.
         if (locale.getLanguage().equals(BASE_LOCALE.getLanguage())) {
            localeProperties.put(locale.getLanguage(), properties);
            populateFileList();
         }
      }
   }

   public void addProperties(Properties properties) {
      addProperties(Locale.getDefault(), properties);
   }

   public void addBaseProperties(Properties properties) {
      addProperties(Locale.ENGLISH, properties);
   }

   /**
    * Existing names keep their position and new names are appended, so repeated calls never
    * duplicate entries. Entries are taken as written, without trimming.
    */
   private void populateFileList() {
      synchronized (fileList) {
         Properties props = getLocalizedProperties(BASE_LOCALE);
         if (props != null) {
            String imageOrder = props.getProperty(PALETTE_ORDER_KEY, "");
            String[] imageEntries = imageOrder.split(",");
            for (String image : imageEntries) {
               if (!fileList.contains(image)) {
                  fileList.add(image);
               }
            }
         }
      }
   }

   /**
    * Locale.US gives ["en_US", "en"], and Locale.ENGLISH gives ["en"].
    */
   public List<String> getLocaleIdentifiers(Locale locale) {
      List<String> identifiers = new ArrayList<String>();
      if (!locale.getCountry().equals("")) {
         identifiers.add(locale.getLanguage() + "_" + locale.getCountry());
      }
      identifiers.add(locale.getLanguage());
      return identifiers;
   }

   protected String getTitle(Locale locale, String defaultTitle) {
      Properties props = getLocalizedProperties(locale);
      return (props == null ? defaultTitle : props.getProperty(
            PALETTE_TITLE_KEY, defaultTitle));
   }

   /**
    * Rejects null data and over-cap images, looks up a tooltip, refuses duplicates, then records
    * the image and its byte count. The second AddResult argument is the stop flag that clone
    * reads.
    */
   public AddResult addImage(ImageData data) {
      boolean added = false;
      boolean stop = false;
      if (data == null) {
         return new AddResult(false, false);
      }
      // With memoryUsed at 1,000,000, a 60,000-byte image gives 1,060,000 > 1,048,576, so it is
      // refused with stop set and nothing is stored.
      if (data.getImageBytes() != null
            && (memoryUsed + data.getImageBytes().length) > 1048576L) {
         return new AddResult(added, true, true);
      }
      String name = data.getSuffixedFileName();
      String translatedName = name;
      try {
         // The tooltip comes from the key equal to the suffixed file name, then the key equal to
         // the plain name, and finally the plain name itself. When no properties exist, the
         // suffixed name is kept.
         Properties props = getLocalizedProperties(Locale.getDefault());
         if (props != null) {
            translatedName = props.getProperty(name, "");
         }
         if (translatedName.equals("")) {
            translatedName = props.getProperty(data.getName(), data.getName());
         }
      } catch (Exception e) {
         LogSupport.error(i18n.getString(StringsProperties.PALETTEENTRY_CANNOTTRANSLATE,
               name, packageName));
      }
      // don't overwrite an image with the same name and type
      if (imageMap.containsKey(data.getSuffixedFileName())) {
         // A duplicate also returns with stop set, so it ends clone's copy loop just as the memory
         // cap does.
         return new AddResult(added, true);
      }
      data.setToolTipString(translatedName);
      imageMap.put(data.getSuffixedFileName(), data);
      // Images not listed in paletteOrder go to the end of the order.
      if (!fileList.contains(data.getSuffixedFileName())) {
         fileList.add(data.getSuffixedFileName());
      }
      if (data.getImageBytes() != null) {
         memoryUsed += data.getImageBytes().length;
      }
      added = true;
      return new AddResult(added, stop);
   }

   public String getLocalizedPaletteTitle() {
      return getLocalizedPaletteTitle(null);
   }

   public String getLocalizedPaletteTitle(String defaultValue) {
      Properties props = getLocalizedProperties(Locale.getDefault());
      if (props != null) {
         return props.getProperty(PALETTE_TITLE_KEY, defaultValue);
      }
      return defaultValue;
   }

   /**
    * A sort value that names no SortHint yields null here, not DEFAULT.
    */
   protected SortHint getLocalizedSort() {
      Properties props = getLocalizedProperties(Locale.getDefault());
      if (props != null) {
         String sort = props.getProperty(PALETTE_SORT_KEY);
         if (sort != null) {
            return SortHint.byName(sort);
         }
      }
      return SortHint.DEFAULT;
   }

   /**
    * Tries "language_COUNTRY", then "language", then English. A locale without a country forms a
    * key like "fr_", which addProperties never stores, so it falls through to the language.
    * Returns null when nothing matches.
    */
   protected Properties getLocalizedProperties(Locale locale) {
      synchronized (localeProperties) {
         if (localeProperties.containsKey(locale.getLanguage() + "_"
               + locale.getCountry())) {
            return localeProperties.get(locale.getLanguage() + "_"
                  + locale.getCountry());
         } else if (localeProperties.containsKey(locale.getLanguage())) {
            return localeProperties.get(locale.getLanguage());
         } else {
            return localeProperties.get(BASE_LOCALE.getLanguage());
         }
      }
   }

   public String getPackageName() {
      return packageName;
   }

   public long getMemoryUsed() {
      return memoryUsed;
   }

   public Iterator imageDataIterator() {
      return new ImageIterator();
   }

   public boolean isEmpty() {
      return imageMap.isEmpty();
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isEditable() {
      return editable;
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   @Override
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("PaletteEntry: packageTitle: " + getLocalizedPaletteTitle());
      buf.append(", packageName: " + packageName + " visible=" + visible
            + ",editable=" + editable);
      Iterator iter = imageMap.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         buf.append("\n    key: " + entry.getKey() + ", " + entry.getValue());
         if (iter.hasNext()) {
            buf.append(", ");
         }
      }
      return buf.toString();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // super.clone copies fields by reference, so every collection is replaced before it is
      // filled.
      PaletteEntry newPaletteEntry = (PaletteEntry) super.clone();
      newPaletteEntry.memoryUsed = 0;
      newPaletteEntry.localeProperties = new HashMap<String, Properties>();
      newPaletteEntry.imageMap = new HashMap<String, ImageData>();
      newPaletteEntry.fileList = new LinkedList<String>();
      // The Properties objects themselves are shared with the source.
      for (String key : localeProperties.keySet()) {
         newPaletteEntry.localeProperties.put(key, localeProperties.get(key));
      }
      // Re-adding through addImage recomputes memoryUsed and re-derives tooltips from the default
      // locale at clone time.
      Iterator iter = imageDataIterator();
      boolean running = true;
      while (running && iter.hasNext()) {
         AddResult addResult = newPaletteEntry.addImage((ImageData) ((ImageData) iter
               .next()).clone());
         running = !addResult.isStop();
      }
      // Replaces the order built by addImage with the source's exact order, including names
      // without images.
      newPaletteEntry.fileList.clear();
      for (iter = fileList.iterator(); iter.hasNext();) {
         newPaletteEntry.fileList.add((String) iter.next());
      }
      newPaletteEntry.packageName = packageName;
      return newPaletteEntry;
   }

   // Walks fileList in order, yielding only entries that have image data
   class ImageIterator implements Iterator {
      private Iterator realIterator = null;
      private String realKey = null;
      private String iteratorKey = null;

      public ImageIterator() {
         realIterator = fileList.iterator();
      }

      /**
       * If hasNext is false, the underlying iterator is exhausted, so realIterator.next() throws
       * NoSuchElementException.
       */
      public Object next() {
         if (hasNext()) {
            Object result = imageMap.get(realKey);
            iteratorKey = realKey;
            realKey = null;
            return result;
         }
         iteratorKey = (String) realIterator.next();
         return iteratorKey;
      }

      /**
       * The found key is cached in realKey, so repeated calls without next neither skip nor repeat
       * entries.
       */
      public boolean hasNext() {
         if (realKey != null) {
            return true;
         }
         while (realIterator.hasNext()) {
            realKey = (String) realIterator.next();
            if (imageMap.containsKey(realKey)) {
               return true;
            }
         }
         realKey = null;
         return false;
      }

      /**
       * Removes through the list iterator and deletes iteratorKey from imageMap. Clearing realKey
       * makes the next hasNext scan afresh.
       */
      public void remove() {
         realIterator.remove();
         imageMap.remove(iteratorKey);
         realKey = null;
      }
   }
}
