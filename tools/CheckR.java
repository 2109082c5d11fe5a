/*
 * Compares each int id in a committed R.java with a generated one, scanning both line by line into
 * maps keyed by class and field name. Missing or differing ids are errors, except differing attr
 * ids, which warn; any error exits with status 1.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/** java CheckR.java committed/R.java generated/R.java : every int id in the committed R must equal aapt's. */
public class CheckR {
    static Map<String, Long> ids(Path p) throws Exception {
        Map<String, Long> m = new LinkedHashMap<>();
        String cls = "";
        Pattern c = Pattern.compile("^\\s*public\\s+static\\s+(?:final\\s+)?class\\s+(\\w+)");
        // Long.decode accepts both literal forms, so 0x7f010000 and 2130771968 compare equal.
        Pattern f = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String line : Files.readAllLines(p)) {
            Matcher mc = c.matcher(line);
            if (mc.find()) cls = mc.group(1);
            Matcher mf = f.matcher(line);
            // cls persists from the last class header, giving keys like string.app_name; styleable
            // fields are skipped.
            if (mf.find() && !cls.equals("styleable")) m.put(cls + "." + mf.group(1), Long.decode(mf.group(2)));
        }
        return m;
    }
    public static void main(String[] a) throws Exception {
        Map<String, Long> committed = ids(Paths.get(a[0])), gen = ids(Paths.get(a[1]));
        int bad = 0, warn = 0;
        // Only committed keys are checked; ids present only in the generated file are ignored.
        for (var e : committed.entrySet()) {
            Long g = gen.get(e.getKey());
            if (g == null) { System.err.println("CheckR: ERROR " + e.getKey() + " not in resource table"); bad++; }
            else if (!g.equals(e.getValue())) {
                boolean attr = e.getKey().startsWith("attr.");   // aapt v1 forces type id 0x01 for attr
                System.err.printf("CheckR: %s %s committed 0x%08x, table 0x%08x%n", attr ? "WARN" : "ERROR", e.getKey(), e.getValue(), g);
                if (attr) warn++; else bad++;
            }
        }
        System.out.printf("CheckR: %d committed ids checked, %d mismatches, %d attr warnings%n", committed.size(), bad, warn);
        if (bad > 0) System.exit(1);
    }
}
