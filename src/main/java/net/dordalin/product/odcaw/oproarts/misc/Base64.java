/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * optional '=' padding and optional percent-escaping of '+', '/' and '='. The byte-array and
 * byte-stream encode entry points funnel into stream overloads, and the InputStream-to-Writer
 * overload reads three bytes at a time and writes up to four table characters through a counting
 * writer. Decoding strips trailing '=' from a byte array or string, walks it in groups of up to
 * four characters and hands each group to writeDecode. writeDecode maps the characters back
 * through decodeMap and writes one to three bytes. The encode table is filled first because the
 * decode table is built from it.
 */
package net.dordalin.product.odcaw.oproarts.misc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public class Base64
{
    /**
     * Index is the 6-bit value, filled in alphabet order so index 0 is 'A' and 63 is '/'.
     */
    private static final char[] encodeMap = new char[64];
    
    static
    {
        int ix = 0;
        for (char c = 'A'; c <= 'Z'; c++)
            encodeMap[ix++] = c;
        for (char c = 'a'; c <= 'z'; c++)
            encodeMap[ix++] = c;
        for (char c = '0'; c <= '9'; c++)
            encodeMap[ix++] = c;
        encodeMap[ix++] = '+';
        encodeMap[ix++] = '/';
    }

    /**
     * Inverse of encodeMap, indexed by character code below 128; entries stay -1 for characters
     * outside the alphabet, including '='.
     */
    private final static byte[] decodeMap;
    
    static
    {
        decodeMap = new byte[128];
            
        for (int i = 0; i < decodeMap.length; i++)
            decodeMap[i] = -1;
        
        // Must run after the encodeMap initializer, since it reads that table; for example 'T'
        // sits at index 19, so decodeMap['T'] becomes 19.
        for (int i = 0; i < encodeMap.length; i++)
            decodeMap[encodeMap[i]] = (byte)i;
    }
    
    /**
     * Returns an empty array for null or empty input, since nothing is written then; this path
     * never URL-escapes.
     */
    public static final byte[] encode(final byte[] data, final boolean needPadding) throws IOException
    {
        final ByteArrayOutputStream os =
            new ByteArrayOutputStream();
        try
        {
            encodeTo(data, os, needPadding, false);
            return os.toByteArray();
        }
        finally
        {
            os.close();
        }
    }
    
    public static final long encodeTo(
        final byte[] in, final OutputStream out, 
        final boolean needPadding, final boolean needURLEncode) throws IOException
    {
        // Null and empty arrays both report zero characters and leave out untouched.
        if (in == null)
            return 0;
        if (in.length == 0)
            return 0;
        final ByteArrayInputStream is =
            new ByteArrayInputStream(in);
        try
        {
            return encodeTo(is, out, needPadding, needURLEncode);
        }
        finally
        {
            is.close();
        }
    }    
 
    public static final long encodeTo(
        final InputStream in, final OutputStream out, 
        final boolean needPadding, final boolean needURLEncode) throws IOException
    {
        // A null stream writes nothing and returns 0; otherwise out is buffered before being
        // wrapped.
        if (in == null)
            return 0;
        return encodeTo(
            in, new SimpleWriter(new BufferedOutputStream(out)), 
            needPadding, needURLEncode);
    }
    
    /**
     * Counts characters as they are handed to the buffer, so the total is known before flushing;
     * each of the three overrides adds the length it passes on.
     */
    private static class CountableWriter extends BufferedWriter
    {
        private long count = 0;

        public CountableWriter(final Writer out)
        {
            super(out);
        }
    
        public void write(
            final char[] cbuf,
            final int off,
            final int len) throws IOException
        {
            super.write(cbuf, off, len);
            count += len;
        }
    
        public void write(final int c) throws IOException
        {
            super.write(c);
            count++;
        }
    
        public void write(final String s, final int off, final int len) throws IOException
        {
            super.write(s, off, len);
            count += len;
        }
        
        public long getCount()
        {
            return count;
        }
    }
    
    /**
     * Replaces each of '+', '/' and '=' with its three-character percent escape, which
     * CountableWriter counts as three; "a+b=" becomes "a%2Bb%3D" and counts 8. Only the
     * single-character write is intercepted, which is the form the encoder below uses.
     */
    private static class UrlEncodeWriter extends CountableWriter
    {
        private static final char[] urlEncodedPlus =
            new char[] { '%', '2', 'B' };
        private static final char[] urlEncodedSlash =
            new char[] { '%', '2', 'F' };
        private static final char[] urlEncodedEqual =
            new char[] { '%', '3', 'D' };
        
        public UrlEncodeWriter(final Writer out)
        {
            super(out);
        }
        
        public void write(final int c) throws IOException
        {
            switch(c)
            {
                case '+':
                    super.write(urlEncodedPlus, 0, urlEncodedPlus.length);
                    break;
                case '/':
                    super.write(urlEncodedSlash, 0, urlEncodedSlash.length);
                    break;
                case '=':
                    super.write(urlEncodedEqual, 0, urlEncodedEqual.length);
                    break;
                default:
                    super.write(c);
                    break;
            }
        }
    }

    /**
     * Returns the number of characters written, padding and escapes included; the writer is
     * flushed but neither stream is closed.
     */
    public static final long encodeTo(
        final InputStream in, final Writer out, 
        final boolean needPadding, final boolean needURLEncode) throws IOException
    {
        if (in == null)
            return 0;
        final CountableWriter writer =
            needURLEncode ? new UrlEncodeWriter(out) : new CountableWriter(out);

        final BufferedInputStream is =
            new BufferedInputStream(in);

        int cur;
        
        // Each pass consumes up to three bytes; a missing second or third byte is read as 0 so the
        // shifts below stay valid, and its flag suppresses the character it would complete.
        while ((cur = is.read()) != -1)
        {
            final int b1 = cur & 0xff;
            final boolean b2Valid = (cur = is.read()) != -1;
            final int b2 = b2Valid ? cur & 0xff : 0;
            final boolean b3Valid = (cur = is.read()) != -1;
            final int b3 = b3Valid ? cur & 0xff : 0;
            
            // Splits 24 bits into four 6-bit indexes; for "Man" (0x4D 0x61 0x6E) this yields 19,
            // 22, 5, 46, which is "TWFu".
            writer.write(encodeMap[b1 >>> 2]);
            writer.write(encodeMap[((b1 & 0x03) << 4) | (b2 >>> 4)]);
            // A lone final byte 'M' gives "TQ==" with padding and "TQ" without; the second
            // character is written unconditionally because the first byte contributes bits to it.
            if (b2Valid)
                writer.write(encodeMap[((b2 & 0x0f) << 2) | (b3 >>> 6)]);
            else if (needPadding)
                writer.write('=');
            if (b3Valid)
                writer.write(encodeMap[b3 & 0x3f]);
            else if (needPadding)
                writer.write('=');
        }
        
        // Without this flush, characters still held in the BufferedWriter would not reach out.
        writer.flush();

        return writer.getCount();
    }
    
    /**
     * Null input yields an empty array.
     */
    public static final byte[] decode(final byte[] data) throws IOException
    {
        final ByteArrayOutputStream os =
            new ByteArrayOutputStream();
        try
        {
            decodeTo(data, os);
            return os.toByteArray();
        }
        finally
        {
            os.close();
        }
    }
    
    public static final int decodeTo(
        final byte[] in, final OutputStream out) throws IOException
    {
        if (in == null)
            return 0;
        
        // Input shorter than two characters cannot hold even one byte.
        int len = in.length;
        if (len < 2)
            throw new IOException("Length of Base64 encoded data is invalid.");
        
        // Drops trailing padding so len counts only data characters.
        for (; in[len - 1] == '='; len--)
        	;
        
        // Each data character carries 6 bits, giving len*3/4 whole bytes: "TWFu" gives 3, "TWE="
        // (len 3) gives 2, "TQ==" (len 2) gives 1. The return value is this precomputed count.
        int dataLen = len * 3 / 4;
        if (dataLen <= 0)
            return 0;
 
        final BufferedOutputStream os = 
            new BufferedOutputStream(out);
        
        int ix = 0;
        while (ix < len)
        {
        	// Bytes are signed here, so a value of 0x80 or above arrives negative and is rejected
        	// in writeDecode.
        	int c1 = in[ix++];
        	int c2 = in[ix++];
        	boolean c3Valid = ix < len;
        	// A missing third or fourth character is replaced by 'A', which decodes to 0 and keeps
        	// the table lookup valid; its false flag stops writeDecode from emitting the byte it
        	// would complete.
        	int c3 = c3Valid ? in[ix++] : encodeMap[0];
        	boolean c4Valid = ix < len;
        	int c4 = c4Valid ? in[ix++] : encodeMap[0];
        	
        	writeDecode(os, c1, c2, c3, c4, c3Valid, c4Valid);
        }
        // Pushes the local buffer into out without closing out.
        os.flush();
        
        return dataLen;
    }

    /**
     * Same steps as the byte-array overload, reading chars instead; chars above 127 fail
     * writeDecode's range check.
     */
    public static final int decodeTo(
        final String in, final OutputStream out) throws IOException
    {
        if (in == null)
            return 0;
        
        int len = in.length();
        if (len < 2)
            throw new IOException("Length of Base64 encoded data is invalid.");
        
        for (; in.charAt(len - 1) == '='; len--)
        	;
        
        int dataLen = len * 3 / 4;
        if (dataLen <= 0)
            return 0;
 
        final BufferedOutputStream os = 
            new BufferedOutputStream(out);
        
        int ix = 0;
        while (ix < len)
        {
        	int c1 = in.charAt(ix++);
        	int c2 = in.charAt(ix++);
        	boolean c3Valid = ix < len;
        	int c3 = c3Valid ? in.charAt(ix++) : encodeMap[0];
        	boolean c4Valid = ix < len;
        	int c4 = c4Valid ? in.charAt(ix++) : encodeMap[0];
        	
        	writeDecode(os, c1, c2, c3, c4, c3Valid, c4Valid);
        }
        os.flush();
        
        return dataLen;
    }
    
	/**
	 * The first check rejects values outside the table, such as bytes of 0x80 or above read as
	 * signed or characters above 127, before they are used as table indexes. The second check
	 * rejects characters that map to -1.
	 */
	private static void writeDecode(final OutputStream out,
			int c1, int c2, int c3, int c4, boolean c3Valid, boolean c4Valid) throws IOException 
	{
		if (c1 < 0 || c2 < 0 || c3 < 0 || c4 < 0 || c1 >= decodeMap.length
				|| c2 >= decodeMap.length || c3 >= decodeMap.length || c4 >= decodeMap.length)
			throw new IOException("Illegal value in Base64 encoded data.");

		c1 = decodeMap[c1];
		c2 = decodeMap[c2];
		c3 = decodeMap[c3];
		c4 = decodeMap[c4];

		if (c1 < 0 || c2 < 0 || c3 < 0 || c4 < 0)
			throw new IOException("Illegal value in Base64 encoded data.");

		// Rebuilds up to three bytes from four 6-bit values; the cast keeps only the low 8 bits,
		// so with 'T' = 19 and 'Q' = 16, (19 << 2) | (16 >>> 4) = 77, the byte 'M'.
		out.write((byte) (c1 << 2 | c2 >>> 4));
		if (c3Valid)
		{
			out.write((byte) (c2 << 4 | c3 >>> 2));
			if (c4Valid)
				out.write((byte) (c3 << 6 | c4));
		}
	}

}
