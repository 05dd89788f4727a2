package engine.base;

/** Small string helpers. */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether every character of {@code text} occurs in {@code chars}: whether a font built for the glyph
     * set {@code chars} can draw {@code text}. A {@code null} glyph set (the default font) gives false.
     */
    public static boolean containsAllChars(String chars, String text) {
        if (chars == null) return false;
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) < 0) return false;
        }
        return true;
    }
}
