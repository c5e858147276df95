/*
 * Joins two strings with +, so a null argument becomes the text null.
 */
package helpers;

/**
 * Joins two strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
