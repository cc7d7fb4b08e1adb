package com.dormelio.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Stream and file helpers.
 */
public final class IOUtilities {
    private IOUtilities() {
    }

    /**
     * Copies everything from the input stream to the output stream; neither is closed.
     * @return the number of bytes copied
     * @throws IOException if reading or writing fails
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /**
     * @return a writer that writes the file (replacing it) in UTF-8
     * @throws IOException if the file cannot be opened for writing
     */
    public static OutputStreamWriter generateUTF8WriterFromFile(File file) throws IOException {
        return new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    }
}
