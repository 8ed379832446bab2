/*
 * Checks the library's own Base64 encoder, not java.util.Base64: round trips of 3, 4 and 5 bytes
 * with and without '=' padding, the stream encoder's URL escaping of '+' and '/' with its
 * written-byte count, and that decode throws IOException on input it cannot map to whole bytes.
 */
package net.dordalin.product.odcaw.oproarts.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class Base64Test
{
    @Test
    public void encodeThenDecodeGivesTheBytesBackWithAndWithoutPadding() throws IOException
    {
        // Lengths 3, 4 and 5 leave 0, 1 and 2 bytes after the first full group, so the encoding
        // gains 0, 2 or 3 more chars. Padding fills that tail with '=' up to four, e.g. 4 bytes
        // give AH/+ then fQ followed by "==".
        final byte[] all = { 0x00, 0x7F, (byte) 0xFE, 0x7D, (byte) 0xFD };
        final String[] padded = { "AH/+", "AH/+fQ==", "AH/+ff0=" };
        final String[] unpadded = { "AH/+", "AH/+fQ", "AH/+ff0" };
        for (int len = 3; len <= 5; len++)
        {
            final byte[] data = Arrays.copyOf(all, len);
            final byte[] withPad = Base64.encode(data, true);
            final byte[] noPad = Base64.encode(data, false);
            assertEquals(padded[len - 3], new String(withPad, "US-ASCII"));
            assertEquals(unpadded[len - 3], new String(noPad, "US-ASCII"));
            assertArrayEquals(data, Base64.decode(withPad));
            assertArrayEquals(data, Base64.decode(noPad));
        }
    }

    @Test
    public void encodeToStreamEscapesPlusAndSlashForUrls() throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final long count = Base64.encodeTo(
            new ByteArrayInputStream(new byte[] { (byte) 0xFB, (byte) 0xFF }), out, false, true);
        // 0xFB 0xFF is the bits 111110 111111 1111, with 00 added to fill the last group: indexes
        // 62, 63 and 60, that is '+', '/' and '8'. With no padding and URL escaping, '+' and '/'
        // each become three chars, so the count is the 7 bytes written, not the 3 Base64 chars.
        assertEquals("%2B%2F8", out.toString("US-ASCII"));
        assertEquals(7, count);
    }

    @Test
    public void decodeRejectsBadInput()
    {
        // "QQ*=" contains '*', which is outside the alphabet. "Q" is one char of 6 bits, too few
        // to make a byte.
        final String[] bad = { "QQ*=", "Q" };
        for (String s : bad)
        {
            try
            {
                Base64.decode(s.getBytes());
                fail("accepted " + s);
            }
            catch (IOException expected)
            {
            }
        }
    }
}
