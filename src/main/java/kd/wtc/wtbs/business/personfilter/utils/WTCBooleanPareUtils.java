/*
 * Evaluates the boolean expressions that JudgeConditionService.getExpressStr writes: the words
 * true and false joined by '&' (and) and '|' (or), grouped by brackets, e.g. "(true&false)|true".
 * '&' binds closer than '|'. Blanks are ignored; anything else, an empty expression or unbalanced
 * brackets throw an IllegalArgumentException, which the callers log as an unmatched record.
 */
package kd.wtc.wtbs.business.personfilter.utils;

public final class WTCBooleanPareUtils {

    private WTCBooleanPareUtils() {
    }

    public static boolean dealBrackets(String express) {
        if (express == null) {
            throw new IllegalArgumentException("empty expression");
        }
        Parser parser = new Parser(express.replaceAll("\\s+", ""));
        boolean result = parser.or();
        if (parser.pos != parser.text.length()) {
            throw new IllegalArgumentException("unexpected '" + parser.text.charAt(parser.pos) + "' in " + express);
        }
        return result;
    }

    private static final class Parser {
        private final String text;
        private int pos;

        private Parser(String text) {
            this.text = text;
        }

        private boolean or() {
            boolean result = and();
            while (pos < text.length() && text.charAt(pos) == '|') {
                pos++;
                boolean right = and();
                result = result || right;
            }
            return result;
        }

        private boolean and() {
            boolean result = operand();
            while (pos < text.length() && text.charAt(pos) == '&') {
                pos++;
                boolean right = operand();
                result = result && right;
            }
            return result;
        }

        private boolean operand() {
            if (text.startsWith("(", pos)) {
                pos++;
                boolean result = or();
                if (!text.startsWith(")", pos)) {
                    throw new IllegalArgumentException("missing ')' in " + text);
                }
                pos++;
                return result;
            }
            if (text.startsWith("true", pos)) {
                pos += 4;
                return true;
            }
            if (text.startsWith("false", pos)) {
                pos += 5;
                return false;
            }
            throw new IllegalArgumentException("no operand at " + pos + " in " + text);
        }
    }
}
