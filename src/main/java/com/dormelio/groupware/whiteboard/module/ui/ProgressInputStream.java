package com.dormelio.groupware.whiteboard.module.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Input stream that shows on a progress bar how much of it has been read: the bar runs
 * from 0 to the bytes available when the stream is opened.
 */
public class ProgressInputStream extends FilterInputStream
{
    private final JProgressBar progress;
    private long read = 0;
    private int shown = -1;

    public ProgressInputStream(JProgressBar progress, InputStream in) throws IOException
    {
        super(in);
        this.progress = progress;
        final int size = Math.max(1, in.available());
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ProgressInputStream.this.progress.setMinimum(0);
                ProgressInputStream.this.progress.setMaximum(size);
            }
        });
    }

    private void advance(long n)
    {
        if (n == 0)
            return;
        if (n > 0)
            read += n;
        final int value = (int)Math.min(Integer.MAX_VALUE, read);
        // The bar is updated at most once for each 1% step of a typical file, and at the end of the stream
        if (value - shown < 4096 && shown >= 0 && n > 0)
            return;
        shown = value;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                progress.setValue(value);
            }
        });
    }

    public int read() throws IOException
    {
        int b = super.read();
        advance(b >= 0 ? 1 : -1);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = super.read(b, off, len);
        advance(n);
        return n;
    }

    public long skip(long n) throws IOException
    {
        long s = super.skip(n);
        advance(s);
        return s;
    }
}
