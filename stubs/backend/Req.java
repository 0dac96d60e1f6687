// Part of the stand-in for the app's server (see Backend): one parsed request, with the query,
// form and multipart fields merged into one parameter map and the uploaded files beside them.
package backend;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    /** One uploaded file of a multipart body. */
    static final class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    /** "http://host:port" as the client addressed this server, for URLs that point back at it. */
    final String base;
    final Map<String, Part> files = new HashMap<>();
    private final Map<String, List<String>> params = new HashMap<>();

    Req(String method, String path, String base) {
        this.method = method;
        this.path = path;
        this.base = base;
    }

    static Req read(HttpExchange ex, int port) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                "http://" + (host == null ? "127.0.0.1:" + port : host));
        r.addForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            r.addForm(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            r.addMultipart(body, type);
        }
        return r;
    }

    /** The first value sent under this name (the auth interceptor may append a second), or null. */
    String get(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    String need(String name) throws Backend.Fail {
        String value = get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Backend.Fail(Backend.BAD, "缺少参数 " + name);
        }
        return value;
    }

    int getInt(String name, int fallback) throws Backend.Fail {
        String value = get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(Backend.BAD, "参数 " + name + " 不是数字");
        }
    }

    void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)");

    private void addMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Matcher file = FILENAME.matcher(headers);
                if (file.find()) {
                    Matcher type = PART_TYPE.matcher(headers);
                    files.put(name.group(1), new Part(file.group(1),
                            type.find() ? type.group(1) : "application/octet-stream", content));
                } else {
                    // A String @Part goes through the app's Gson converter, so it comes JSON-quoted.
                    String value = new String(content, StandardCharsets.UTF_8);
                    Matcher type = PART_TYPE.matcher(headers);
                    if (type.find() && type.group(1).startsWith("application/json") && value.startsWith("\"")) {
                        value = JsonParser.parseString(value).getAsString();
                    }
                    add(name.group(1), value);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
