// Stand-in for the host platform's tracing span: an operation with tags, timed until closed.
package com.torneno.tracing;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloseableSpan implements AutoCloseable {
  /** The span given when no span is recorded; closing it does nothing. */
  public static final CloseableSpan NO_OP = new CloseableSpan("no-op", null);

  private final String operationName;
  private final CloseableSpan parent;
  private final Map<String, Object> tags = new LinkedHashMap<>();
  private final long startNanos = System.nanoTime();

  CloseableSpan(String operationName, CloseableSpan parent) {
    this.operationName = operationName;
    this.parent = parent;
  }

  public boolean isNoOp() {
    return this == NO_OP;
  }

  public String getOperationName() {
    return operationName;
  }

  public Map<String, Object> getTags() {
    return tags;
  }

  CloseableSpan getParent() {
    return parent;
  }

  long getElapsedMicros() {
    return (System.nanoTime() - startNanos) / 1000;
  }

  @Override
  public void close() {
    if (!isNoOp()) {
      SafeTracer.finish(this);
    }
  }
}
