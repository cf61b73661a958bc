/*
 * Part of the stand-in for the app's backend and the outside servers it calls: small helpers
 * for its data files (tab-separated, with a header line), JSON text, forms and money.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class Util {
    static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private Util() {
    }

    static String readFile(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Rows of a tab-separated file; its first line names the columns, '#' lines are comments. */
    static List<Map<String, String>> readTable(File dir, String name) throws IOException {
        String[] lines = readFile(dir, name).split("\r?\n");
        String[] head = null;
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().isEmpty() || lines[i].startsWith("#")) {
                continue;
            }
            if (head == null) {
                head = lines[i].split("\t");
                continue;
            }
            String[] cells = lines[i].split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < head.length; c++) {
                row.put(head[c].trim(), c < cells.length ? cells[c].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Fields of a URL-encoded form or query string. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    /** URL-decodes, keeping the text as it is where it is not valid percent-encoding. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s.isEmpty() ? "0" : s).setScale(2, RoundingMode.HALF_UP);
    }

    /** Money as text with two decimals and a dot, e.g. "25.19". */
    static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
