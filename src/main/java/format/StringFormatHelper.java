/*
 * Joins four strings with +, in argument order, so a null argument shows up as the text null.
 */
package format;

/**
 * Joins four strings.
 */
public final class StringFormatHelper {

    private StringFormatHelper() {
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }
}
