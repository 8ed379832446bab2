/*
 * A stand-in for the report server, for trying and testing this library. It renders nothing: the
 * "document" it hands back is plain text made from the request (the OP, each template and its
 * data, the attachments and the other parameters, the credentials left out). It sends no mail
 * either: mail requests go to an in-memory outbox. One account, given at the start, is accepted.
 *
 * Start: java stubs/ReportServerStub.java PORT CID UID UPW   (PORT 0 takes a free port)
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServerStub implements Runnable
{
    /** Download OP to the extension of the file it makes; a mail OP is the same with "ml". */
    private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();
    private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();

    static
    {
        EXTENSIONS.put("dlp", ".pdf");
        EXTENSIONS.put("dlo", ".opr");
        EXTENSIONS.put("dlxm", ".xlsx");
        EXTENSIONS.put("ddlxm", ".xlsx");
        EXTENSIONS.put("ddlwm", ".docx");
        EXTENSIONS.put("o.dlxm", ".xlsx");
        EXTENSIONS.put("o.dlwm", ".docx");
        EXTENSIONS.put("dp", ".odp");
        CONTENT_TYPES.put(".pdf", "application/pdf");
        CONTENT_TYPES.put(".opr", "application/octet-stream");
        CONTENT_TYPES.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CONTENT_TYPES.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        CONTENT_TYPES.put(".odp", "application/octet-stream");
    }

    /** A message the stand-in would have mailed. */
    public static final class Mail
    {
        public String from, replyTo, to, cc, bcc, subject, body, attachName, document;
        public boolean envelopeFrom;
    }

    /** A document made by a POST, waiting for the GET of its location. */
    private static final class Result
    {
        String cookie, fileName, contentType;
        int pages;
        byte[] document;
    }

    public final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());
    private final Map<String, Result> results = new ConcurrentHashMap<String, Result>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final ServerSocket server;
    private final String cid, uid, upw;

    public ReportServerStub(int port, String cid, String uid, String upw) throws IOException
    {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.cid = cid;
        this.uid = uid;
        this.upw = upw;
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Serves on a daemon thread until closed. */
    public ReportServerStub start()
    {
        Thread t = new Thread(this, "ReportServerStub");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException
    {
        server.close();
    }

    public void run()
    {
        while (!server.isClosed())
        {
            try (Socket s = server.accept())
            {
                handle(s.getInputStream(), s.getOutputStream());
            }
            catch (IOException e)
            {
                if (!server.isClosed())
                    System.err.println("ReportServerStub: " + e);
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException
    {
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
        {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        boolean ja = String.valueOf(headers.get("accept-language")).startsWith("ja");
        if ("GET".equals(requestLine[0]))
        {
            String id = requestLine[1].startsWith("/result/") ? requestLine[1].substring(8) : "";
            Result r = results.get(id);
            if (r == null)
                error(out, 404, ja, "No such result.", "指定の結果はありません。");
            else if (!String.valueOf(headers.get("cookie")).contains(r.cookie))
                error(out, 403, ja, "The result's cookie is missing.", "結果のクッキーがありません。");
            else
                respond(out, 200, r.pages, id, r.document,
                    "X-OPROARTS: FILENAME=" + URLEncoder.encode(r.fileName, "UTF-8"),
                    "Content-Type: " + r.contentType);
            return;
        }
        // Only a body sized by Content-Length is read. A request without that header, such as a
        // chunked one, makes Integer.parseInt(null) throw NumberFormatException, whereas an
        // HTTP/1.1 server accepts chunked request bodies.
        int length = Integer.parseInt(headers.get("content-length"));
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        post(p, ja, out);
    }

    private void post(Map<String, String> p, boolean ja, OutputStream out) throws IOException
    {
        if (!cid.equals(p.get("CID")) || !uid.equals(p.get("UID")) || !upw.equals(p.get("UPW")))
        {
            error(out, 401, ja, "Authentication failed.", "認証に失敗しました。");
            return;
        }
        String op = String.valueOf(p.get("OP"));
        if (op.equals("m.exists"))
        {
            respond(out, 200, -1, null, new byte[0]);
            return;
        }
        boolean mail = op.contains("ml");
        String ext = EXTENSIONS.get(op.replace("ml", "dl"));
        if (ext == null)
        {
            error(out, 403, ja, "Unknown operation: " + op, "不明な処理です: " + op);
            return;
        }
        for (String required : mail ? new String[] { "TP1", "MF", "MT" } : new String[] { "TP1" })
        {
            if (p.get(required) == null || p.get(required).isEmpty())
            {
                error(out, 403, ja, required + " is required.", required + " は必須です。");
                return;
            }
        }
        int pages = 0;
        StringBuilder doc = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet())
        {
            String name = e.getKey();
            if (name.equals("CID") || name.equals("UID") || name.equals("UPW"))
                continue;
            if (name.matches("TP\\d+"))
                pages++;
            String value = name.matches("AB\\d+")
                ? Base64.getDecoder().decode(e.getValue()).length + " bytes" : e.getValue();
            doc.append(name).append('=').append(value).append('\n');
        }
        String id = Integer.toString(lastId.incrementAndGet());
        if (mail)
        {
            Mail m = new Mail();
            m.from = p.get("MF");
            m.replyTo = p.get("MR");
            m.to = p.get("MT");
            m.cc = p.get("MCC");
            m.bcc = p.get("MBC");
            m.subject = p.get("MSJ");
            m.body = p.get("MB");
            m.attachName = p.get("MA");
            m.envelopeFrom = "1".equals(p.get("MEF"));
            m.document = doc.toString();
            outbox.add(m);
            System.out.println("mail " + id + " from " + m.from + " to " + m.to + ": " + m.subject);
            respond(out, 200, pages, id, new byte[0]);
            return;
        }
        Result r = new Result();
        r.cookie = "RESULT" + id + "=" + UUID.randomUUID();
        r.fileName = p.get("TP1") + ext;
        r.contentType = CONTENT_TYPES.get(ext);
        r.pages = pages;
        r.document = doc.toString().getBytes(StandardCharsets.UTF_8);
        results.put(id, r);
        respond(out, 202, -1, null, new byte[0],
            "Location: " + url() + "result/" + id, "Set-Cookie: " + r.cookie + "; Path=/");
    }

    private static void error(OutputStream out, int status, boolean ja, String en, String jaText)
        throws IOException
    {
        respond(out, status, -1, null, new byte[0],
            "X-OPROARTS: ERROR_MESSAGE=" + URLEncoder.encode(ja ? jaText : en, "UTF-8"));
    }

    private static void respond(OutputStream out, int status, int pages, String id, byte[] body,
        String... headers) throws IOException
    {
        String reason = status == 200 ? "OK" : status == 202 ? "Accepted" : status == 401 ? "Unauthorized"
            : status == 403 ? "Forbidden" : "Not Found";
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + reason + "\r\n");
        if (pages >= 0)
            head.append("X-OPROARTS: PAGES=").append(pages).append("\r\n");
        if (id != null)
            head.append("X-OPROARTS: REQUESTID=").append(id).append("\r\n");
        for (String h : headers)
            head.append(h).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read())
        {
            if (c < 0)
                throw new IOException("connection closed in the request head");
            if (c != '\r')
                line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws IOException
    {
        ReportServerStub stub = new ReportServerStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println(stub.url());
        stub.run();
    }
}
