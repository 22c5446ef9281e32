// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The request as an endpoint sees it: method, endpoint name, headers, raw body, multipart parts. */
public class Req {
    public final String method, name;
    public final Headers headers;
    public final byte[] raw;
    public final boolean https;
    private final String fallbackBase;
    private List<Part> parts;

    Req(String method, String name, Headers headers, byte[] raw, boolean https, String fallbackBase) {
        this.method = method;
        this.name = name;
        this.headers = headers;
        this.raw = raw;
        this.https = https;
        this.fallbackBase = fallbackBase;
    }

    public String header(String key) {
        String v = headers.getFirst(key);
        return v == null ? "" : v;
    }

    public String text() {
        return new String(raw, StandardCharsets.UTF_8);
    }

    /** Base URL the client used (scheme + Host header), ending in '/'; links in replies point here. */
    public String baseUrl() {
        String host = header("Host");
        return host.isEmpty() ? fallbackBase : (https ? "https://" : "http://") + host + "/";
    }

    /** One part of a multipart/form-data body; filename is null for plain fields. */
    public static class Part {
        public String name = "", filename, type = "";
        public byte[] data = new byte[0];

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body (empty for any other body). */
    public List<Part> parts() {
        if (parts != null) return parts;
        parts = new ArrayList<>();
        Matcher bm = BOUNDARY.matcher(header("Content-Type"));
        if (!header("Content-Type").startsWith("multipart/") || !bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(raw, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2;
            int next = indexOf(raw, delim, start), headEnd = indexOf(raw, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Part p = new Part();
            for (String line : new String(raw, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    if (m.find()) p.name = m.group(1);
                    m = FILENAME.matcher(line);
                    if (m.find()) p.filename = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(p);
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
