package strings;

/**
 * Appends two values to the builder and returns its text.
 */
public final class ObjectToStringHelper {

    private ObjectToStringHelper() {
    }

    public static String appendToString(StringBuilder builder, Object first, Object second) {
        return builder.append(first).append(second).toString();
    }
}
