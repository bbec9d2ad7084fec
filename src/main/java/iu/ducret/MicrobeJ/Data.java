package iu.ducret.MicrobeJ;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a Result: the values of one measured object under their headings, read as a Property
 * reads them ("INDEX.rel" is the entry "rel" of the value under "INDEX"). The object itself is
 * under "@item"; a row without one stands for itself.
 */
public class Data extends Property {

    public static final String ITEM = "@item";
    /**
     * Two-character operators come first, so "A>=2" is split at ">=" and not at ">" with "=2" left
     * over.
     */
    private static final String[] OPERATORS = {">=", "<=", "!=", "==", ">", "<", "="};
    private final ArrayList<String> headings = new ArrayList<String>();
    private static final long serialVersionUID = 1L;

    @Override
    public void set(String heading, Object value) {
        // Each heading is kept once; setting it again keeps its first place.
        if (!headings.contains(heading)) {
            headings.add(heading);
        }
        super.set(heading, value);
    }

    /**
     * The headings in the order they were first set.
     */
    public List<String> getHeadings() {
        return headings;
    }

    /**
     * The value under heading. A heading that holds nothing may be a criterion, a heading, an
     * operator (>=, <=, !=, ==, >, <, =) and a value, as "LENGTH>2", which gives true or false.
     */
    @Override
    public Object get(String heading) {
        Object value = super.get(heading);
        if (value != null || heading == null) {
            return value;
        } else if (ITEM.equals(heading)) {
            return this;
        }
        for (String op : OPERATORS) {
            int k = heading.indexOf(op);
            // k > 0 rejects an operator at the very start, since the name before it would be
            // empty.
            if (k > 0) {
                // The left side is read through get again, so it may itself be a dotted key; an
                // unknown heading makes the criterion false.
                value = get(heading.substring(0, k).trim());
                if (value == null) {
                    return false;
                }
                int c = ResultData.compareObject(value, heading.substring(k + op.length()).trim());
                switch (op) {
                    case ">=": return c >= 0;
                    case "<=": return c <= 0;
                    case "!=": return c != 0;
                    case ">": return c > 0;
                    case "<": return c < 0;
                    default: return c == 0;
                }
            }
        }
        return null;
    }
}
