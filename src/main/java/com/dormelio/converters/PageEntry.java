package com.dormelio.converters;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * This class encapsulates a single page either a new page or set of images.
 *
 */
public class PageEntry {

    private String title;
    private boolean centerImage;
    private int pageWidth;
    private int pageHeight;
    /**
     * Images keep insertion order, and imageEntryIterator returns them in that order.
     */
    private LinkedList imageEntryList = new LinkedList();
    private boolean breakOutput = false;

    /**
     * Create a new PageEntry with the specified page title, page height and page width,
     *
     * @param title
     * @param pageWidth
     * @param pageHeight
     */
    public PageEntry(String title, int pageWidth, int pageHeight, boolean centerImage) {
        this.title = title;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.centerImage = centerImage;
    }

    public String getTitle() {
        return title;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public boolean shouldCenterImage() {
        return centerImage;
    }

    /**
     * The iterator runs over the live list, so adding an entry while iterating throws
     * ConcurrentModificationException.
     */
    public Iterator imageEntryIterator() {
        return imageEntryList.iterator();
    }

    public void addImageEntry(ImageEntry imageEntry) {
        imageEntryList.add(imageEntry);
    }

    public boolean breakOutput() {
        return breakOutput;
    }

    public void breakOutput(boolean breakOutput) {
        this.breakOutput = breakOutput;
    }

    public String toString() {
        return "title: " + title + ", pageWidth: " + pageWidth + ", pageHeight: " + pageHeight +
            ", center: " + centerImage;
    }
}
