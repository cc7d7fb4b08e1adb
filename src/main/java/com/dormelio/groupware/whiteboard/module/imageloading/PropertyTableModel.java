package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Model for the table of image load properties. TableModel based on storage in a properties file
 * Supports 2 columns
 * <ul>
 * <li>KEY_COLUMN - label for data source image</li>
 * <li>TEXT_COLUMN - the text header to display over that image in the palette</li>
 * </ul>
 * 
 * @see java.util.Properties
 */

class PropertyTableModel extends AbstractTableModel {
    static final int KEY_COLUMN = 0;
    static final int TEXT_COLUMN = 1;
    static final int NUMBER_OF_COLUMNS = 2;

    private I18n i18n = I18n.create(this);

    /**
     * Entries in row order, so a row index is also an index into this list.
     */
    private ArrayList propertyList = new ArrayList();
    private String title = "title";

    /**
     * Total image byte length of the entries in the table: added in addEntry and subtracted in
     * deleteEntry. Entries without image bytes add nothing.
     */
    private long memoryUsed = 0;

    public PropertyTableModel() {
    }

    // -------------------------------------- Methods //
    
    /** @return the title property for this table */
    public String getTitle() {
        return title;
    }
    
    /** @param title title to set */
    public void setTitle(String title) {
        this.title = title;
    }

    /** @return number of rows in the table */
    public int getRowCount() {
        return propertyList.size();
    }

    /** @return number of columns in the table */
    public int getColumnCount() {
        return NUMBER_OF_COLUMNS;
    }

    /** @return value from the table at the given row/column */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object obj = null;

        // A row out of range gives null rather than an exception, for any column.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return obj;
        }

        PropertyTableEntry entry = (PropertyTableEntry) propertyList.get(rowIndex);
        switch (columnIndex) {
        case TEXT_COLUMN:
            obj = entry.getText();
            break;
        case KEY_COLUMN:
            String name = entry.getKey();
            // Only the display form changes: a key "a/b" shows as "a b", and the stored key is
            // unchanged.
            name = name.replace('/', ' ');
            obj = name;
            break;
        }
        return obj;
    }

    /** @return the name of the column */
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case TEXT_COLUMN:
            return i18n.getString(StringsProperties.PROPERTYTABLEMODEL_TEXT);
        case KEY_COLUMN:
            return i18n.getString(StringsProperties.PROPERTYTABLEMODEL_FILE);
        default:
            return i18n.getString(StringsProperties.PROPERTYTABLEMODEL_UNKNOWN);
        }
    }

    /** @return the class of the column */
    public Class getColumnClass(int column) {
        return String.class;
    }

    /** @return true if cell is editable, true for TEXT_COLUMN only */
    public boolean isCellEditable(int row, int column) {
        return column == TEXT_COLUMN;
    }

    /** called by table to set a value at a specific row/column */
    public void setValueAt(Object value, int row, int column) {
        // Only TEXT_COLUMN of an existing row can change. Non-String values are ignored without
        // notice.
        if (column == TEXT_COLUMN && row >= 0 && row < getRowCount()) {
            PropertyTableEntry entry = (PropertyTableEntry) propertyList.get(row);
            if (value instanceof String) {
                String text = (String) value;
                entry.setText(text);
            }
        }
    }

    /**
     * generate a properties file based on the tables values.
     * 
     * @return the properties file
     */
    public Properties createProperties() {
        StringBuffer order = new StringBuffer();
        Properties properties = new Properties();
        // The title is written under "paletteTitle" next to the per-key entries.
        properties.put("paletteTitle", getTitle());
        for (Iterator iter = propertyList.iterator(); iter.hasNext();) {
            PropertyTableEntry entry = (PropertyTableEntry) iter.next();
            // Spaces in a key are written as slashes, the reverse of the mapping getValueAt shows.
            properties.put(entry.getKey().replace(' ', '/'), entry.getText());
            // paletteOrder lists suffixed file names in row order with commas only between them,
            // so three rows give "a,b,c" and an empty table gives "".
            order.append(entry.getData().getSuffixedFileName());
            if (iter.hasNext()) {
                order.append(",");
            }
        }
        properties.put("paletteOrder", order.toString());
        return properties;
    }

    /**
     * @return true if a given label key is in the table
     * @param key label key for the entry
     */
    public boolean contains(String key) {
        return getEntry(key) != null;
    }

    /**
     * @return PropertyTableEntry based on the row in the table
     * @param row index to return
     */
    public PropertyTableEntry getEntry(int row) {
        if (row >= 0 && row < propertyList.size()) {
            return (PropertyTableEntry) propertyList.get(row);
        }
        return null;
    }

    /**
     * @return PropertyTableEntry based on the key name in the table
     * @param key name of the key to search for
     */
    public PropertyTableEntry getEntry(String key) {
        // Linear scan that returns the first entry whose key equals the given one exactly, case
        // included.
        for (int i = 0; i < propertyList.size(); i++) {
            PropertyTableEntry entry = (PropertyTableEntry) propertyList.get(i);
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * add a PropertyTableEntry to the end of table
     * 
     * @param data the image data to add
     * @param hostComponent the parent window for dialogs should they need to be posted
     * @return true if entry added, false if not.
     * @throws Exception if the user cancels or if an exception occurs
     */
    public boolean addEntry(ImageData data, Component hostComponent) throws Exception {
        return addEntry(data, propertyList.size(), hostComponent);
    }

    /**
     * add a PropertyTableEntry to the table at the given position
     * 
     * @param data the image data to add
     * @param index the position in the table to insert the entry at
     * @param hostComponent the parent window for dialogs should they need to be posted
     * @return <code>true</code> if the entry was added, <code>false</code> if not
     * @throws Exception if the user cancels or if an exception occurs
     */
    public boolean addEntry(ImageData data, int index, Component hostComponent) throws Exception {
        if (data.getImageBytes() != null) {
            // The limit is 1048576 bytes (1 MiB) across all entries. It is checked only when a
            // host component is given; with a null host the image is always counted and added.
            if (memoryUsed + data.getImageBytes().length > 1048576L
                    && hostComponent != null) {

                int option = ModalDialog.showConfirmDialog(hostComponent,
                        i18n.getString(StringsProperties.PALETTEENTRY_ADDIMAGEEXCEEDS, data.getPathname(),
                                new Long(data.getImageBytes().length), new Long(1048576L)),
                        i18n.getString(StringsProperties.PALETTEENTRY_ADDIMAGEEXCEEDSTITLE),
                        JOptionPane.OK_CANCEL_OPTION);
                // Cancel throws, so callers can stop a batch. Any other answer returns false and
                // skips only this image.
                if (option == JOptionPane.CANCEL_OPTION) {
                    throw new Exception("addEntry canceled by user");
                }
                return false;
            }
        }

        // A name already present as a key is rejected with an unchecked exception.
        if (contains(data.getName())) {
            throw new RuntimeException(i18n.getString(StringsProperties.PROPERTYTABLEMODEL_DUPLICATE, data.getName()));
        }
        if (data.getImageBytes() != null) {
            memoryUsed += data.getImageBytes().length;
        }

        // index must be between 0 and the row count, or ArrayList throws
        // IndexOutOfBoundsException.
        propertyList.add(index, new PropertyTableEntry(data));
        this.fireTableChanged(new TableModelEvent(this));

        return true;
    }

    /**
     * delete the given entry from the table
     * 
     * @param key key to delete
     * @return the ImageData that was deleted
     */
    public ImageData deleteEntry(String key) {
        Iterator iter = propertyList.iterator();
        while (iter.hasNext()) {
            PropertyTableEntry entry = (PropertyTableEntry) iter.next();
            if (entry.getKey().equals(key)) {
                // Entries without image bytes were never counted, so nothing is subtracted for
                // them.
                if (entry.getData().getImageBytes() != null) {
                    memoryUsed -= entry.getData().getImageBytes().length;
                }
                iter.remove();
                this.fireTableChanged(new TableModelEvent(this));
                return entry.getData();
            }
        }
        // An unknown key throws rather than returning null.
        throw new RuntimeException(i18n.getString(StringsProperties.PROPERTYTABLEMODEL_NOENTRY, key));
    }

    /** @return amount of memory in use(bytes) */
    public long getMemoryUsed() {
        return memoryUsed;
    }

    /**
     * @param paletteEntry The paletteEntry whose ImageData's will be loaded into the table.
     */
    public void loadPaletteEntry(PaletteEntry paletteEntry, Component hostComponent) {

        setTitle(paletteEntry.getLocalizedPaletteTitle());

        Iterator iter = paletteEntry.imageDataIterator();
        boolean running = true;

        // A false return skips one image and goes on. Any exception, such as a user cancel or a
        // duplicate name, stops the loop, and entries added before it stay.
        while (running && iter.hasNext()) {
            ImageData imageData = (ImageData) iter.next();
            try {
                if (!addEntry(imageData, hostComponent)) {
                    imageData = null;
                }
            } catch (Exception e) {
                running = false;
            }
        }

        // Fired even when no entry was added.
        this.fireTableChanged(new TableModelEvent(this));
    }

    /** @return iterator for entries in the table */
    public Iterator iterator() {
        return propertyList.iterator();
    }
}
