/*
 * Reads a whole classpath resource into memory, decodes it as UTF-8 and splits it into lines,
 * keeping each trimmed key=value pair in a hashtable that get, getInt and getStrings then read.
 * Lines with no '=', with '=' as their first character, or starting with '#' are dropped, and a
 * repeated key keeps its last value.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A UTF-8 resource of key=value lines. A '$' inside a value is a line break for the text drawing
 * code.
 */
public class TextResource {
    private Hashtable values = new Hashtable();

    public TextResource(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        try {
            byte[] chunk = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            // Reading stops once read returns 0 or -1; each pass appends at most the 1024 bytes
            // that the chunk holds.
            while ((n = in.read(chunk)) > 0) {
                bytes.write(chunk, 0, n);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                // The last line may have no newline, so it runs to the end of the text.
                if (end < 0) {
                    end = all.length();
                }
                // Trimming also removes the '\r' left by CRLF line ends, so such files give the
                // same keys.
                String line = all.substring(start, end).trim();
                int eq = line.indexOf('=');
                if (eq > 0 && line.charAt(0) != '#') {
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
                start = end + 1;
            }
        } catch (IOException e) {
            System.out.println(path + " read error");
        }
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    public int getInt(String key) {
        // A missing key passes null to Integer.parseInt, which throws NumberFormatException, as
        // does a value that is not a number.
        return Integer.parseInt(get(key));
    }

    /** The value split on ','. */
    public String[] getStrings(String key) {
        String value = get(key);
        Vector parts = new Vector();
        int start = 0;
        int comma;
        // Empty pieces are kept and none are trimmed: "a,,b" gives {"a", "", "b"}, "a," gives
        // {"a", ""} and an empty value gives {""}.
        while ((comma = value.indexOf(',', start)) >= 0) {
            parts.addElement(value.substring(start, comma));
            start = comma + 1;
        }
        parts.addElement(value.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
