/*
 * Runs OPROARTSHandler against a ReportServerStub bound to a free local port. The stub is started
 * before each test and closed after it, accepts only the account cid/uid/pw, and answers with a
 * text document listing the parameters it received. Most tests build a request with request(),
 * send it with saveDocument, saveDirectPrintDocument or sendMail into a temporary folder, then
 * read the saved file back for NAME=value lines or inspect the stub's outbox. Others aim the
 * handler at a port where nothing listens or nothing answers, to check which exception type each
 * failure becomes and that bad input raises IllegalArgumentException rather than a connection
 * exception.
 */
package net.dordalin.product.odcaw.oproarts.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ReportServerStub;

public class OPROARTSHandlerTest
{
    /**
     * DATA holds non-ASCII text, spaces, '&' and '='. A raw '&' would split the pair in the stub's
     * parser, and the TD1_1 checks below would then fail, so they show the value was URL-encoded
     * and decoded intact.
     */
    private static final String DATA = "日本語 & a=b c";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReportServerStub stub;
    private OPROARTSHandler handler;
    private String dir;

    @Before
    public void startStub() throws IOException
    {
        // Port 0 lets the OS pick a free port, so url() is the only way to learn the address. The
        // stub serves on a daemon thread, so it never keeps the JVM alive on its own.
        stub = new ReportServerStub(0, "cid", "uid", "pw").start();
        handler = new OPROARTSHandler(stub.url());
        dir = tmp.getRoot().getPath();
    }

    @After
    public void stopStub() throws IOException
    {
        // Closing the server socket makes the stub's blocked accept fail. Its loop then sees
        // isClosed and ends without printing the error.
        stub.close();
    }

    /**
     * Every request built here has a first template, which the stub requires as TP1. The password
     * is the only thing varied, so a test can force the stub's 401 by passing anything but "pw".
     */
    private static OPROARTSParameter request(String password)
    {
        OPROARTSParameter p = new OPROARTSParameter("cid", "uid", password);
        p.addTemplate("invoice").addData(DATA);
        return p;
    }

    /**
     * The stub's document is the UTF-8 bytes of its text, so decoding as UTF-8 gives DATA's
     * Japanese characters back unchanged.
     */
    private static String read(String path) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** A URL of 127.0.0.1 where nothing listens: a request that is sent there fails to connect. */
    private static String deadUrl() throws IOException
    {
        // Binds port 0 on the loopback to learn a free port, then closes the socket at the end of
        // the try. A later connect to that port is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void saveDocumentSavesTheRenderedDocument() throws Exception
    {
        OPROARTSParameter p = request("pw");
        // templateAt(0) is the "invoice" template. Its data items are numbered from 1 in the order
        // added, so this Reader item becomes TD1_2 after the String item TD1_1, and the next
        // template becomes TP2.
        p.templateAt(0).addData(new StringReader("from a reader"));
        p.addTemplate("second").addData("2nd");
        p.addTextAttached("note text", "note.txt", "UTF-8");
        // The stub Base64-decodes AB parameters and reports only the byte count, so AB2=5 bytes
        // shows that all five bytes arrived, 0x80 and 0xFF included. Text and stream attachments
        // share one numbering: the note is 1 and this stream is 2.
        p.addStreamAttached(new ByteArrayInputStream(new byte[] { 1, (byte) 0x80, (byte) 0xFF, 0x7F, 'A' }), "bin.dat");
        handler.setCheckSavedSize(true);

        // The stub answers the POST with 202, a Location and a cookie. Only the GET of that
        // location with the cookie returns the document with its PAGES, REQUESTID and
        // Content-Type, so the assertions below also show the handler followed that step.
        String path = handler.saveDocument(p, dir, "doc");

        // The saved path is dir, the platform separator, the given base name and the extension of
        // the default format, .pdf.
        assertEquals(dir + File.separator + "doc.pdf", path);
        String doc = read(path);
        // Each expected line is matched with its trailing newline, so a line that only begins with
        // the same text cannot pass.
        for (String line : new String[] { "TP1=invoice", "TD1_1=" + DATA, "TD1_2=from a reader", "TP2=second",
            "TD2_1=2nd", "AC1=note text", "ACN1=note.txt", "ACC1=UTF-8", "AB2=5 bytes", "ACN2=bin.dat" })
            assertTrue(line + " in " + doc, doc.contains(line + "\n"));
        // With two templates the stub counts two TP parameters and reports PAGES=2.
        assertEquals(2, p.lastResponseInfo().getPageCount());
        assertNotNull(p.lastResponseInfo().getRequestId());
        assertEquals("application/pdf", p.lastResponseInfo().getContentType());
    }

    @Test
    public void saveDirectPrintDocumentSavesAnOdp() throws Exception
    {
        String path = handler.saveDirectPrintDocument(request("pw"), dir, "print");
        assertEquals(dir + File.separator + "print.odp", path);
        // The stub maps OP=dp to .odp. OP being the first line means it was the first parameter
        // sent apart from the credentials, which the stub leaves out of the document.
        assertTrue(read(path).startsWith("OP=dp\n"));
    }

    @Test
    public void sendMailHasTheServerMailTheDocument() throws Exception
    {
        OPROARTSParameter p = request("pw");
        MailParameter mail = new MailParameter();
        mail.setFrom("from@example.com");
        mail.setReplyTo("reply@example.com");
        mail.addTo("to1@example.com");
        mail.addTo("to2@example.com");
        mail.addCc("cc@example.com");
        mail.addBcc("bcc@example.com");
        mail.setSubject("件名");
        p.setMail(mail);

        // The stub treats any OP containing "ml" as mail. It requires TP1, MF and MT, stores a
        // Mail in the outbox and answers 200 with PAGES and REQUESTID at once, with no download
        // step.
        handler.sendMail(p);

        assertEquals(1, stub.outbox.size());
        ReportServerStub.Mail m = stub.outbox.get(0);
        assertEquals("from@example.com", m.from);
        assertEquals("reply@example.com", m.replyTo);
        // Several To addresses reach the stub as one comma-joined MT value.
        assertEquals("to1@example.com,to2@example.com", m.to);
        assertEquals("cc@example.com", m.cc);
        assertEquals("bcc@example.com", m.bcc);
        // The non-ASCII subject survives only if MSJ was URL-encoded as UTF-8, the charset the
        // stub decodes with.
        assertEquals("件名", m.subject);
        assertTrue(m.document.contains("TD1_1=" + DATA + "\n"));
        assertEquals(1, p.lastResponseInfo().getPageCount());
    }

    @Test
    public void checkAuthenticationTellsARightAccountFromAWrongOne() throws Exception
    {
        // The stub checks CID, UID and UPW before anything else and answers 401 on any mismatch.
        // checkAuthentication reports that as false, where saveDocument throws.
        assertTrue(handler.checkAuthentication(new OPROARTSParameter("cid", "uid", "pw")));
        assertFalse(handler.checkAuthentication(new OPROARTSParameter("cid", "uid", "wrong")));
    }

    @Test
    public void eachFormatSendsItsOpAndSavesItsExtensionWithPreviewOnlyForPdfAndOpr() throws Exception
    {
        // The arrays are matched by index: format, the OP the stub must see, the extension of the
        // saved file, and whether PV=true reaches the request even though setPreview(true) is
        // called for every format. For example, index 3, FORMAT_WORD_MERGED_DDO, must send o.dlwm,
        // which the stub maps to .docx, and no PV line.
        int[] formats = { OPROARTSHandler.FORMAT_PDF, OPROARTSHandler.FORMAT_OPR,
            OPROARTSHandler.FORMAT_EXCEL_MERGED, OPROARTSHandler.FORMAT_WORD_MERGED_DDO };
        String[] ops = { "dlp", "dlo", "dlxm", "o.dlwm" };
        String[] extensions = { ".pdf", ".opr", ".xlsx", ".docx" };
        boolean[] preview = { true, true, false, false };
        for (int i = 0; i < formats.length; i++)
        {
            OPROARTSParameter p = request("pw");
            p.setFormat(formats[i]);
            p.setPreview(true);
            String path = handler.saveDocument(p, dir, "f" + i);
            assertEquals(dir + File.separator + "f" + i + extensions[i], path);
            String doc = read(path);
            assertTrue(doc, doc.startsWith("OP=" + ops[i] + "\n"));
            assertEquals(doc, preview[i], doc.contains("PV=true\n"));
        }
    }

    @Test
    public void serverAnswersBecomeTypedExceptions() throws Exception
    {
        // The stub picks the Japanese message when Accept-Language starts with "ja". So these
        // pairs show that setLocale decides the language the server answers in, and that the
        // handler passes the server's message through as the exception message.
        Locale[] locales = { Locale.JAPANESE, Locale.ENGLISH };
        String[] messages = { "認証に失敗しました。", "Authentication failed." };
        for (int i = 0; i < locales.length; i++)
        {
            handler.setLocale(locales[i]);
            try
            {
                handler.saveDocument(request("wrong"), dir, "doc");
                fail();
            }
            catch (OPROARTSUnAuthorizedException e)
            {
                // The stub sends the message URL-encoded in an X-OPROARTS ERROR_MESSAGE header
                // with status 401. The handler turns that status into
                // OPROARTSUnAuthorizedException.
                assertEquals(messages[i], e.getMessage());
            }
        }

        OPROARTSParameter unknownOp = request("pw");
        // The extra OP makes the stub see an operation it has no extension for. It answers 403
        // "Unknown operation", which becomes OPROARTSIllegalRequestException.
        unknownOp.setAdditionalParams(Collections.singletonMap("OP", "no.such.op"));
        try
        {
            handler.saveDocument(unknownOp, dir, "doc");
            fail();
        }
        catch (OPROARTSIllegalRequestException e)
        {
            assertEquals("Unknown operation: no.such.op", e.getMessage());
        }
    }

    /**
     * The timeout keeps a read-timeout case that never ends from hanging the build.
     */
    @Test(timeout = 10000)
    public void connectionFailuresBecomeApiExceptions() throws Exception
    {
        try
        {
            // With no listener the connect is refused. The test requires that this is reported as
            // a connection exception, but not as a read timeout.
            new OPROARTSHandler(deadUrl()).saveDocument(request("pw"), dir, "doc");
            fail();
        }
        catch (OPROARTSAPIConnectionException e)
        {
            assertFalse(e instanceof OPROARTSAPIReadTimeoutException);
        }

        // The OS completes connections into the backlog of 1 even though nothing accepts or reads.
        // The handler's request is therefore taken but never answered, and the 300 ms read timeout
        // must end the wait with OPROARTSAPIReadTimeoutException.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            OPROARTSHandler slow = new OPROARTSHandler("http://127.0.0.1:" + silent.getLocalPort() + "/");
            slow.setReadTimeout(300);
            slow.saveDocument(request("pw"), dir, "doc");
            fail();
        }
        catch (OPROARTSAPIReadTimeoutException expected)
        {
        }
    }

    @Test
    public void badParametersAreRejectedBeforeAnythingIsSent() throws Exception
    {
        // Every case targets a refused port. A request that got as far as connecting would fail
        // with a connection exception, not the expected IllegalArgumentException.
        OPROARTSHandler neverSends = new OPROARTSHandler(deadUrl());
        OPROARTSParameter noCid = request("pw");
        noCid.setAuthentication(null, "uid", "pw");
        OPROARTSParameter noTemplate = new OPROARTSParameter("cid", "uid", "pw");
        OPROARTSParameter odp = request("pw");
        odp.setFormat(OPROARTSHandler.FORMAT_ODP);
        OPROARTSParameter noTo = request("pw");
        noTo.setMail(new MailParameter());
        noTo.getMail().setFrom("from@example.com");
        OPROARTSParameter badTo = request("pw");
        badTo.setMail(new MailParameter());
        badTo.getMail().setFrom("from@example.com");
        badTo.getMail().addTo("not an address");

        // The save cases are no CID, no template at all, and FORMAT_ODP. saveDocument refuses
        // FORMAT_ODP even though saveDirectPrintDocument produces .odp files.
        OPROARTSParameter[] saves = { noCid, noTemplate, odp };
        for (OPROARTSParameter p : saves)
        {
            try
            {
                neverSends.saveDocument(p, dir, "doc");
                fail();
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
        // The mail cases are a From with no To, and a To that is not a mail address.
        for (OPROARTSParameter p : new OPROARTSParameter[] { noTo, badTo })
        {
            try
            {
                neverSends.sendMail(p);
                fail();
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }

    @Test(expected = OPROARTSAPISavingException.class)
    public void aDirThatIsAFileIsRejectedBeforeAnythingIsSent() throws Exception
    {
        // tmp.newFile() creates an empty file, so the dir argument names a file and not a
        // directory. The URL is dead, so the saving exception has to come from the handler's own
        // check of the target.
        new OPROARTSHandler(deadUrl()).saveDocument(request("pw"), tmp.newFile().getPath(), "doc");
    }
}
