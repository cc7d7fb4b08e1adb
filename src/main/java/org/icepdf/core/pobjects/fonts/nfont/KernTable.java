/*
 * Parses a 'kern' table once, in the constructor, into parallel per-subtable arrays, then answers
 * glyph pair queries from them. The constructor reads the header, detects the extended form when
 * the 16-bit table count is zero, and fills key and value arrays for format 0 and class index
 * arrays for format 2. lookup walks every subtable in order and folds each value it finds into one
 * running total, using a rule chosen by the header form and the coverage bits.
 */
package org.icepdf.core.pobjects.fonts.nfont;

import java.util.Arrays;

class KernTable
{
    /**
     * Set when the header's 16-bit count was zero and a 32-bit count followed; subtable headers
     * are then 8 bytes long and every found value is added.
     */
    private boolean extended;
    private int[] formats;

    private short[][] valueTables;

    private long[][] keyTables;


    c_2[] subtables;

    /**
     * Values per row of a format 2 matrix, which is the row width in bytes divided by two bytes
     * per value.
     */
    private int[] columnCount;

    /**
     * First glyph covered by the class arrays; a glyph outside the range gets class 0.
     */
    private int[] firstRow;
    private int[] firstColumn;
    private short[][] rowIndices;
    private short[][] columnIndices;

    /**
     * Returns the summed kerning for left glyph u followed by right glyph v, or 0 when there are
     * no subtables or none holds the pair.
     */
    public int lookup(int u, int v)
    {
        int kerning = 0;

        int n = formats.length;
        for (int i = 0; i < n; i++) {
            // A short value can never equal Integer.MIN_VALUE, so this marks a subtable with no
            // value for the pair.
            int entry = Integer.MIN_VALUE;
            int format = formats[i];

            switch (format & 0xFF) {

                case 0: {
                    // pair key: left glyph in the high 16 bits, right glyph in the low 16 bits
                    int key = u << 16 | v;
                    // The keys are kept in file order, so the search needs the table to store them
                    // in ascending order; a miss leaves entry unset.
                    int index = Arrays.binarySearch(keyTables[i], key);
                    if (index >= 0) {
                        entry = valueTables[i][index];
                    }
                    break;
                }

                case 1: {
                    break;
                }

                case 2: {
                    int index = 0;
                    int offset = firstRow[i];
                    // The row class times columnCount gives the start of that row; for example,
                    // row class 2, columnCount 5 and column class 3 give index 13.
                    if (offset <= u && u < offset + rowIndices[i].length) {
                        index = rowIndices[i][u - offset];
                    }
                    index *= columnCount[i];

                    offset = firstColumn[i];
                    if (offset <= v && v < offset + columnIndices[i].length) {
                        index += columnIndices[i][v - offset];
                    }
                    // class based values are combined according to the coverage flags
                    if (index >= 0 && index < valueTables[i].length) {
                        entry = valueTables[i][index];
                    }
                    break;
                }
            }

            // Extended tables always add. Otherwise bit 0x0010 replaces the total, and bit 0x0002
            // raises the total to a larger entry: a total of -50 with entry -30 becomes -30, while
            // entry -70 is added and gives -120.
            if (entry != Integer.MIN_VALUE) {
                if (extended) {
                    kerning += entry;
                } else if ((format & 0x0010) != 0) {
                    kerning = entry;
                } else if ((format & 0x0002) != 0 && kerning < entry) {
                    kerning = entry;
                } else {
                    kerning += entry;
                }

            }
        }
        return kerning;
    }


    public KernTable(g reader)
    {
        // The returned bytes are used only for their length; the fields below come from the
        // reader's sequential reads.
        byte[] data = reader.getTable(0x6B65726E); // 'kern'
        if (data.length < 4) {
            formats = new int[0];
            return;
        }

        int version = reader.readUint16();
        int numberTables = reader.readUint16();
        // A zero count means the two 16-bit fields read so far form a 32-bit version, and a 32-bit
        // subtable count follows.
        extended = (numberTables == 0);

        if (extended) {

            int temp = (version << 16) | numberTables;
            numberTables = reader.readUint32();
        }

        formats = new int[numberTables];
        valueTables = new short[numberTables][];
        keyTables = new long[numberTables][];
        columnCount = new int[numberTables];
        subtables = new c_2[numberTables];
        firstRow = new int[numberTables];
        firstColumn = new int[numberTables];
        rowIndices = new short[numberTables][];
        columnIndices = new short[numberTables][];

        for (int i = 0; i < numberTables; i++) {

            // The subtable start, used to seek to its class and value arrays and then to the next
            // subtable.
            int subtableOffset = reader.offset_;

            int length;
            int format;
            int tupleIndex;
            if (extended) {

                // Extended header: 32-bit length, 16-bit coverage and 16-bit tuple index, 8 bytes
                // in all, which are taken off the length.
                length = reader.readUint32() - 8;
                format = reader.readUint16();
                tupleIndex = reader.readUint16();
            } else {

                // Classic header: 16-bit version, 16-bit length and 16-bit coverage, 6 bytes in
                // all; only the low byte of coverage is kept in formats.
                reader.readUint16();
                length = reader.readUint16() - 6;
                format = reader.readUint16();
                tupleIndex = -1;
            }

            formats[i] = format & 0xFF;
            switch (formats[i]) {

                case 0: {
                    int n = reader.readUint16();
                    // Skips the three 16-bit fields that follow the pair count.
                    reader.offset_ += 6;
                    long[] keys = keyTables[i] = new long[n];
                    short[] values = valueTables[i] = new short[n];
                    for (int j = 0; j < n; j++) {
                        keys[j] = reader.readUint32();
                        values[j] = (short) reader.readInt16();
                    }
                    break;
                }

                case 1: {

                    break;
                }

                case 2: {
                    int rowWidth = reader.readUint16();
                    int count = columnCount[i] = rowWidth / 2;

                    int rowOffset = reader.readUint16();
                    int columnOffset = reader.readUint16();

                    int arrayOffset = reader.readUint16();

                    reader.offset_ = subtableOffset + rowOffset;
                    int maxi = 0;
                    firstRow[i] = reader.readUint16();
                    int rows = reader.readUint16();
                    short[] rowIndex = rowIndices[i] = new short[rows];
                    for (int j = 0; j < rows; j++) {
                        int rowValue = reader.readUint16();
                        // Row entries are byte offsets into the value array. For example,
                        // arrayOffset 40, rowWidth 10 and entry 60 give row 2; maxi tracks the
                        // highest row so the value array can be sized.
                        int index = rowWidth != 0 ?
                                (rowValue - arrayOffset) / rowWidth : 0;
                        rowIndex[j] = (short) index;
                        if (index > maxi) {
                            maxi = index;
                        }
                    }

                    reader.offset_ = subtableOffset + columnOffset;
                    firstColumn[i] = reader.readUint16();
                    int columns = reader.readUint16();
                    short[] columnIndex = columnIndices[i] = new short[columns];
                    for (int j = 0; j < columns; j++) {
                        // Column entries are byte offsets within a row, halved to give a value
                        // index.
                        columnIndex[j] = (short) (reader.readUint16() / 2);
                    }

                    reader.offset_ = subtableOffset + arrayOffset;
                    // Allocates (highest row + 1) rows of (columnCount + 1) values; count is a
                    // local copy, so columnCount[i] keeps its value.
                    maxi++;
                    count++;
                    short[] values = valueTables[i] = new short[maxi * count];
                    int n = values.length;
                    for (int j = 0; j < n; j++) {
                        // Casting to short turns values above 0x7FFF negative, so kerning can be
                        // signed.
                        values[j] = (short) reader.readUint16();
                    }
                    break;
                }

            }
            // Adds back the header size taken off earlier, so the next subtable starts at its
            // declared position whatever the reads above consumed.
            reader.offset_ = subtableOffset + length + (extended ? 8 : 6);
        }

    }
}
