// Stand-in for the host platform's static tracing helpers over the tracer stand-in.
package com.torneno.tracing;

import com.torneno.tracing.allow.AllowedStringTags;

public final class TracingHelper {
  private static final SafeTracer TRACER = new SafeTracer();

  /** A call that may throw a checked exception of its own. */
  @FunctionalInterface
  public interface DangerousSupplier<T, E extends Exception> {
    T get() throws E;
  }

  private TracingHelper() {
  }

  /** Runs the call inside a span of that name and returns its result; its exception passes through. */
  public static <T, E extends Exception> T traceDangerous(String operationName, DangerousSupplier<T, E> call) throws E {
    try (CloseableSpan span = TRACER.createCloseableSpan(operationName)) {
      return call.get();
    }
  }

  public static void setTag(AllowedStringTags tag, String value) {
    TRACER.setTag(tag, value);
  }
}
