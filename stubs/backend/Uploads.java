/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the file side that
 * Qiniu provides for the real app. The upload endpoint the Qiniu stand-in posts to
 * (upload.artapp.example: multipart/form-data with "token", optional "key" and "file"), and the
 * picture and voice hosts (pic.artapp.example, voice.artapp.example) that serve the stored bytes
 * back by key, ignoring the style suffix ("-AvatarThumb", "-watermark") and the
 * "?imageMogr2/..." query the app appends. Also the average colour of an uploaded picture, which
 * the works lists send to show while the picture loads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Uploads {

    /** The style suffixes the app appends to keys (YKConstance.QiNiu.HEAD_THUMB, WATER_MARK_IMAGE). */
    private static final String[] STYLES = {"-AvatarThumb", "-watermark"};

    /** name="..." in a Content-Disposition header, not the one inside filename="...". */
    private static final Pattern FIELD_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private Uploads() {
    }

    /**
     * POST / on the upload host: checks the token was issued by qn/uptoken, stores the file
     * under the key (its SHA-1 hash when no key is given) and answers {"key", "hash"}; an
     * unknown token gets 401 {"error": "bad token"}.
     */
    static void upload(Exchange ex, Store store) throws IOException {
        if (!"POST".equals(ex.method)) {
            answer(ex, 405, "error", "POST multipart/form-data here");
            return;
        }
        Map<String, byte[]> form = multipart(ex);
        if (form == null || !form.containsKey("file")) {
            answer(ex, 400, "error", "expected multipart/form-data with token, key and file");
            return;
        }
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        if (!store.tokenIssued(token)) {
            answer(ex, 401, "error", "bad token");
            return;
        }
        byte[] bytes = form.get("file");
        String hash = sha1(bytes);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "";
        if (key.isEmpty()) {
            key = hash;
        }
        store.putFile(key, bytes);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        Api.json(ex, 200, answer);
    }

    /** GET on the picture or voice host: the bytes stored under the key in the path. */
    static void serve(Exchange ex, Store store) throws IOException {
        String key = ex.path;
        byte[] bytes = store.file(key);
        for (int i = 0; bytes == null && i < STYLES.length; i++) {
            if (key.endsWith(STYLES[i])) {
                key = key.substring(0, key.length() - STYLES[i].length());
                bytes = store.file(key);
            }
        }
        if (bytes == null) {
            ex.respond(404, "text/plain; charset=utf-8", ("no file under key " + ex.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.respond(200, contentType(bytes), bytes);
    }

    /** The average colour of an uploaded picture, [r, g, b]; light grey when there is none to read. */
    public static JsonArray averageColour(byte[] bytes) {
        long r = 200, g = 200, b = 200;
        try {
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                long n = 0;
                r = g = b = 0;
                int step = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 64);
                for (int y = 0; y < image.getHeight(); y += step) {
                    for (int x = 0; x < image.getWidth(); x += step) {
                        int rgb = image.getRGB(x, y);
                        r += (rgb >> 16) & 0xff;
                        g += (rgb >> 8) & 0xff;
                        b += rgb & 0xff;
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
            }
        } catch (IOException | RuntimeException e) {
            r = g = b = 200;
        }
        JsonArray colour = new JsonArray();
        colour.add(r);
        colour.add(g);
        colour.add(b);
        return colour;
    }

    private static void answer(Exchange ex, int status, String field, String text) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty(field, text);
        Api.json(ex, status, answer);
    }

    /** The form fields of a multipart/form-data body by name, or null if it is not one. */
    private static Map<String, byte[]> multipart(Exchange ex) {
        String type = ex.header("content-type");
        int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] body = ex.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] endOfHead = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int headEnd = indexOf(body, endOfHead, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headEnd + endOfHead.length;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            String name = fieldName(head);
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                fields.put(name, content);
            }
            start = next;
        }
        return fields;
    }

    /** The name="..." of a part's Content-Disposition header. */
    private static String fieldName(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                Matcher name = FIELD_NAME.matcher(line);
                return name.find() ? name.group(1) : null;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The type the bytes show by their first bytes: the app uploads JPEG / PNG pictures and Ogg (Speex) voice. */
    private static String contentType(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (startsWith(b, "\u0089PNG")) {
            return "image/png";
        }
        if (startsWith(b, "GIF8")) {
            return "image/gif";
        }
        if (startsWith(b, "RIFF") && b.length >= 12 && new String(b, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP")) {
            return "image/webp";
        }
        if (startsWith(b, "OggS")) {
            return "audio/ogg";
        }
        return "application/octet-stream";
    }

    private static boolean startsWith(byte[] b, String magic) {
        byte[] m = magic.getBytes(StandardCharsets.ISO_8859_1);
        if (b.length < m.length) {
            return false;
        }
        for (int i = 0; i < m.length; i++) {
            if (b[i] != m[i]) {
                return false;
            }
        }
        return true;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
