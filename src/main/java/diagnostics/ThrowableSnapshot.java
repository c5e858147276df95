package diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A throwable as a plain value that a serializer can write: its stack trace as text.
 */
public final class ThrowableSnapshot {

  private ThrowableSnapshot() {}

  public static String snapshot(Throwable thrown) {
    StringWriter trace = new StringWriter();
    thrown.printStackTrace(new PrintWriter(trace));
    return trace.toString();
  }

}
