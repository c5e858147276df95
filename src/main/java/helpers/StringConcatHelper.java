package helpers;

/**
 * Starts a StringBuilder holding the two strings, for the caller to append to.
 */
public final class StringConcatHelper {

    private StringConcatHelper() {
    }

    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
