/*
 * Checks that WriterURLEncoder gives the same output for a String and for a Reader, that decode
 * restores the text, and that an unknown charset name raises UnsupportedEncodingException.
 */
package net.dordalin.product.odcaw.oproarts.misc;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class WriterURLEncoderTest
{
    /**
     * PLAIN turns a space into '+', keeps - _ . * and letters and digits, escapes & and =, and
     * encodes a three-byte char. The final surrogate pair yields the four bytes F0 A0 AE B7 only
     * if both halves are encoded together.
     */
    private static final String PLAIN = "a b-_.*Z9&=\u3042\uD842\uDFB7";
    private static final String ENCODED = "a+b-_.*Z9%26%3D%E3%81%82%F0%A0%AE%B7";

    @Test
    public void encodesStringsAndReadersAndDecodesBack() throws IOException
    {
        final StringWriter fromString = new StringWriter();
        WriterURLEncoder.encode(PLAIN, fromString, "UTF-8");
        assertEquals(ENCODED, fromString.toString());

        final StringWriter fromReader = new StringWriter();
        WriterURLEncoder.encode(new StringReader(PLAIN), fromReader, "UTF-8");
        assertEquals(ENCODED, fromReader.toString());

        assertEquals(PLAIN, WriterURLEncoder.decode(ENCODED));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void unknownCharsetIsRejected() throws IOException
    {
        WriterURLEncoder.encode("x", new StringWriter(), "no-such-charset");
    }
}
