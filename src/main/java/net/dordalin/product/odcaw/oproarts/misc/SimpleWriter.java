package net.dordalin.product.odcaw.oproarts.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes each char as one byte to an OutputStream. Everything that passes through it is
 * URL-encoded or Base64 text, so no char is above 0x7F.
 */
public class SimpleWriter extends Writer
{
    private final OutputStream out;

    public SimpleWriter(final OutputStream out)
    {
        this.out = out;
    }

    public void write(final char[] cbuf, final int off, final int len) throws IOException
    {
        // OutputStream.write(int) keeps only the low eight bits, so a char above 0xFF would lose
        // its high byte.
        for (int i = off; i < off + len; i++)
            out.write(cbuf[i]);
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void close() throws IOException
    {
        out.close();
    }
}
