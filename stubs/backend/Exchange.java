/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): one HTTP/1.1
 * request read off a socket and the one answer written back. Hand-written rather than
 * com.sun.net.httpserver, whose response headers are re-cased ("Content-type"), while the app
 * (YKRequesetApi.isJsonResult) accepts only a header named exactly "Content-Type".
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Exchange {

    private static final byte[] END_OF_HEAD = {'\r', '\n', '\r', '\n'};

    private final OutputStream out;

    /** GET, POST, PUT, DELETE, HEAD. */
    public final String method;
    /** The Host header, lower-cased, without a port ("" if absent). */
    public final String host;
    /** The path without the leading slash and without the query, e.g. "user/login". */
    public final String path;
    /** The raw query string ("" if none). */
    public final String query;
    /** Request headers, names lower-cased. */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** The request body (empty if none). */
    public final byte[] body;

    /** Request parameters: the query string's, then the url-encoded form body's on top. */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private boolean answered;

    /** Reads one request from the stream; null if the peer closed before sending one. */
    static Exchange read(InputStream in, OutputStream out) throws IOException {
        String head = readHead(in);
        if (head == null || head.trim().isEmpty()) {
            return null;
        }
        return new Exchange(head, in, out);
    }

    private Exchange(String head, InputStream in, OutputStream out) throws IOException {
        this.out = out;
        String[] lines = head.split("\r\n");
        String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 2) {
            throw new IOException("bad request line: " + lines[0]);
        }
        method = requestLine[0].toUpperCase(Locale.ROOT);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }

        String target = requestLine[1];
        if (target.startsWith("http://")) {
            // absolute form, as a proxy would get it
            int slash = target.indexOf('/', "http://".length());
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        query = mark < 0 ? "" : target.substring(mark + 1);
        String rawPath = mark < 0 ? target : target.substring(0, mark);
        while (rawPath.startsWith("/")) {
            rawPath = rawPath.substring(1);
        }
        path = decode(rawPath, false);

        String hostHeader = header("host");
        hostHeader = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
        int port = hostHeader.indexOf(':');
        host = port < 0 ? hostHeader : hostHeader.substring(0, port);

        if ("100-continue".equalsIgnoreCase(header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        body = readBody(in);

        parseForm(query, params);
        String type = header("content-type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    /** The parameter, or null if the request did not send it. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or the fallback if it is absent or empty. */
    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** An integer parameter, or the fallback if absent or not a number. */
    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** All parameters sent, in order. */
    public Map<String, String> params() {
        return params;
    }

    /** A request header by name (any case), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean answered() {
        return answered;
    }

    /** Writes the one answer: status line, the given Content-Type verbatim, the body; then the connection closes. */
    public void respond(int status, String contentType, byte[] content) throws IOException {
        if (answered) {
            throw new IllegalStateException("answered twice: " + path);
        }
        answered = true;
        byte[] bytes = content == null ? new byte[0] : content;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(bytes.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            out.write(bytes);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** The header block up to the blank line, or null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            buf.write(b);
            // count how much of "\r\n\r\n" the last bytes match
            matched = b == END_OF_HEAD[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) {
                byte[] bytes = buf.toByteArray();
                return new String(bytes, 0, bytes.length - 4, StandardCharsets.UTF_8);
            }
            if (buf.size() > 64 * 1024) {
                throw new IOException("request head too long");
            }
        }
        return buf.size() == 0 ? null : buf.toString(StandardCharsets.UTF_8);
    }

    private byte[] readBody(InputStream in) throws IOException {
        if ("chunked".equalsIgnoreCase(header("transfer-encoding"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    // trailers, up to the blank line
                    while (!readLine(in).isEmpty()) {
                    }
                    return buf.toByteArray();
                }
                buf.write(in.readNBytes(size));
                readLine(in);
            }
        }
        String length = header("content-length");
        if (length == null) {
            return new byte[0];
        }
        int n = Integer.parseInt(length.trim());
        byte[] bytes = in.readNBytes(n);
        if (bytes.length < n) {
            throw new IOException("body cut short: " + bytes.length + " of " + n);
        }
        return bytes;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            into.put(name, value);
        }
    }

    /** URL-decodes; the app builds some DELETE URLs by hand without encoding, so a bad escape is kept as is. */
    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
