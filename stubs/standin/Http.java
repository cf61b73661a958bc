/*
 * Part of the stand-in for the app's backend and the outside servers it calls: one HTTP/1.1
 * request read from a socket (as a proxy sees it: absolute form, CONNECT, or origin form inside
 * a TLS tunnel; its body by Content-Length, which HttpURLConnection always sends for the app's
 * buffered posts) and one response written back, with Content-Length and Connection: close.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {
    private Http() {
    }

    static final class Request {
        String method;
        String host;
        int port;
        String path;
        String query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";

        /** Query parameters, decoded. */
        Map<String, String> params() {
            return Util.form(query);
        }

        /** Body fields of a URL-encoded form, decoded. */
        Map<String, String> form() {
            return Util.form(body);
        }

        String param(String name) {
            String value = params().get(name);
            return value == null ? "" : value;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(Object value) {
            return new Response(200, "application/json; charset=utf-8",
                    Util.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Response html(String page) {
            return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound() {
            return new Response(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads one request, or returns null at end of stream. Inside a tunnel, tunnelHost names the
     * host that the CONNECT asked for.
     */
    static Request read(InputStream in, String tunnelHost, int tunnelPort) throws IOException {
        String head = readHead(in);
        if (head == null) {
            return null;
        }
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) {
            throw new IOException("bad request line: " + lines[0]);
        }
        Request r = new Request();
        r.method = first[0].toUpperCase();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                r.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
        }
        String target = first[1];
        String authority;
        if (r.method.equals("CONNECT")) {
            authority = target;
            target = "/";
        } else if (target.startsWith("http://") || target.startsWith("https://")) {
            int start = target.indexOf("//") + 2;
            int slash = target.indexOf('/', start);
            int mark = target.indexOf('?', start);
            int end = slash < 0 ? (mark < 0 ? target.length() : mark) : (mark < 0 ? slash : Math.min(slash, mark));
            authority = target.substring(start, end);
            target = target.substring(end);
        } else {
            authority = tunnelHost != null ? tunnelHost + ":" + tunnelPort : r.headers.getOrDefault("host", "");
        }
        int colon = authority.lastIndexOf(':');
        r.host = (colon < 0 ? authority : authority.substring(0, colon)).toLowerCase();
        int defaultPort = first[1].startsWith("https") ? 443 : 80;
        r.port = colon < 0 ? defaultPort : Integer.parseInt(authority.substring(colon + 1));
        int mark = target.indexOf('?');
        r.path = mark < 0 ? target : target.substring(0, mark);
        r.query = mark < 0 ? "" : target.substring(mark + 1);
        if (r.path.isEmpty()) {
            r.path = "/";
        }
        r.body = new String(readBody(in, r.headers), StandardCharsets.UTF_8);
        return r;
    }

    /** The request line and headers, read a byte at a time so nothing past them is consumed. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                if (head.size() == 0) {
                    return null;
                }
                throw new IOException("request head cut short");
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (head.size() > 65536) {
                throw new IOException("request head too long");
            }
        }
        return new String(head.toByteArray(), 0, head.size() - 4, StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readFully(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            done += n;
        }
        return data;
    }

    static void write(OutputStream out, Response r) throws IOException {
        String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : "Error";
        StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + " " + reason + "\r\n");
        head.append("Content-Type: ").append(r.type).append("\r\n");
        head.append("Content-Length: ").append(r.body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(r.body);
        out.flush();
    }
}
