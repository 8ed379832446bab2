/*
 * Percent-encodes text into a Writer: ASCII letters, digits, '-', '_', '.' and '*' pass through, a
 * space becomes '+', and every other run of characters is converted to bytes in a chosen charset,
 * UTF-8 by default, and written as uppercase %XX pairs. The String and Reader overloads wrap their
 * source in a ReaderPseudo so that doEncode reads one character at a time from either. The
 * string-returning encode and decode instead delegate to the standard URLEncoder and URLDecoder
 * with UTF-8.
 */
package net.dordalin.product.odcaw.oproarts.misc;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

public class WriterURLEncoder
{
    private static final int needToEncodeBufferSize = 256;
    /**
     * Indexed by character code; codes not set here, including every code at or above 256, read as
     * false and are escaped.
     */
    private static final BitSet dontNeedEncoding = new BitSet(needToEncodeBufferSize);
    /**
     * Equals 32; subtracting it turns the lowercase hex letters from Character.forDigit into
     * uppercase.
     */
    private static final int caseDiff = ('a' - 'A');
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static
    {
        // alphanum
        for (int i = 'a'; i <= 'z'; i++)
            dontNeedEncoding.set(i);
        for (int i = 'A'; i <= 'Z'; i++)
            dontNeedEncoding.set(i);
        for (int i = '0'; i <= '9'; i++)
            dontNeedEncoding.set(i);

        // mark (special characters for URI string)
        dontNeedEncoding.set(' '); /* encoding a space to a + is 
                                      done in the doEncode() method */
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
    }
    
    /**
     * Folds both charset lookup failures into UnsupportedEncodingException so the overloads taking
     * a charset name declare one checked exception.
     */
    private static Charset toCharset(String s)
        throws UnsupportedEncodingException
    {
        try
        {
            return Charset.forName(s);
        } 
        catch (IllegalCharsetNameException e) 
        {
            throw new UnsupportedEncodingException(s);
        }
        catch (UnsupportedCharsetException e) 
        {
            throw new UnsupportedEncodingException(s);
        }
    }
    
    /**
     * Encodes a string into a URL.
     * 
     * @param s The string to encode.
     * 
     * @return The encoded string.
     */
    public static String encode(final String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Returns the input unescaped instead of propagating the checked exception.
            return s;
        }
    }
    
    /**
     * Decodes a URL string.
     * 
     * @param s The string to decode.
     * 
     * @return The decoded string.
     */
    public static String decode(final String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Likewise returns the input undecoded on that exception.
            return s;
        }
    }

    /**
     * Reads a String one char at a time and reports -1 once past its end, matching the Reader
     * contract that doEncode relies on.
     */
    private static class StringReaderPseudo implements ReaderPseudo
    {
        final String s;
        final int length;
        int index;
        
        StringReaderPseudo(final String s)
        {
            this.s = s;
            this.length = s.length();
            this.index = 0;
        }
        
        public int read()
        {
            return index < length ? s.charAt(index++) : -1;
        }
    }
 
    private static class ReaderReaderPseudo implements ReaderPseudo
    {
        final Reader r;
        
        ReaderReaderPseudo(final Reader r)
        {
            this.r = r;
        }
        
        public int read() throws IOException
        {
            return r.read();
        }
    }

    /**
     * Throws UnsupportedEncodingException before writing anything when enc names no available
     * charset.
     */
    public static void encode(final String s, final Writer out, final String enc)
        throws IOException, UnsupportedEncodingException
    {
        encode(s, out, toCharset(enc));
    }
    
    public static void encode(final String s, final Writer out)
        throws IOException
    {
        encode(s, out, UTF8);
    }
    
    public static void encode(final String s, final Writer out, final Charset charset)
        throws IOException
    {
        doEncode(new StringReaderPseudo(s), out, charset);
    }

    public static void encode(final Reader in, final Writer out, final String enc)
        throws IOException, UnsupportedEncodingException
    {
        encode(in, out, toCharset(enc));
    }
    
    public static void encode(final Reader in, final Writer out)
        throws IOException
    {
        encode(in, out, UTF8);
    }
    
    public static void encode(final Reader in, final Writer out, final Charset charset)
        throws IOException
    {
        doEncode(new ReaderReaderPseudo(in), out, charset);
    }
    
    private static void doEncode(
        final ReaderPseudo in, final Writer out, final Charset charset)
    throws IOException
    {
        final CharArrayWriter buf = new CharArrayWriter();

        // Alternates between copying runs of safe characters straight to out and collecting runs
        // of unsafe characters in buf for byte conversion.
        int i = in.read();
        while (i != -1) 
        {
            if (dontNeedEncoding.get(i)) 
            {
                // So "a b" is written as "a+b".
                if (i == ' ')
                    i = '+';
                out.write(i);
                i = in.read();
                continue;
            } 
            // Collects consecutive characters needing escape so a multi-char sequence is converted
            // to bytes together.
            do 
            {
                buf.write(i);
                final int i0 = i;
                i = in.read();
                // keep a surrogate pair together
                if (i != -1 &&
                    i0 >= Character.MIN_HIGH_SURROGATE && i0 <= Character.MAX_HIGH_SURROGATE &&
                    i  >= Character.MIN_LOW_SURROGATE  && i  <= Character.MAX_LOW_SURROGATE) 
                {
                    // A high surrogate immediately followed by a low surrogate is added as a pair
                    // before the size check, so a flush never separates them and the charset sees
                    // the whole code point.
                    buf.write(i);
                    i = in.read();
                }                                   
                // Bounds buf: once it holds more than 256 chars its contents are encoded and
                // cleared mid-run.
                if (buf.size() > needToEncodeBufferSize) 
                    writeEncoded(buf, charset, out);
            } while (i != -1 && !dontNeedEncoding.get(i));
                
            // Emits what remains of the run when a safe character or the end of input is reached.
            if (buf.size() > 0) 
                writeEncoded(buf, charset, out);
        } 
    }
    
    /**
     * Each byte becomes '%' and two uppercase hex digits; "€" in UTF-8 is E2 82 AC and is written
     * "%E2%82%AC". buf is emptied afterwards so doEncode can reuse it.
     */
    protected static void writeEncoded(
        final CharArrayWriter buf, final Charset charset, final Writer out)
        throws IOException
    {
        buf.flush();
        final byte[] ba = buf.toString().getBytes(charset);
        for (int j = 0; j < ba.length; j++) 
        {
            out.write('%');
            // The mask discards the sign extension of bytes 0x80 and above: 0xE2 is -30 as a byte,
            // and shifted and masked it gives 0xE.
            char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
            if (Character.isLetter(ch)) 
                ch -= caseDiff;
            out.write(ch);
            ch = Character.forDigit(ba[j] & 0xF, 16);
            if (Character.isLetter(ch))
                ch -= caseDiff;
            out.write(ch);
        }
        buf.reset();
    }

    /**
     * Lets doEncode read from a String or a Reader through one method that returns -1 at the end.
     */
    private static interface ReaderPseudo
    {
        int read() throws IOException;
    }
  }
