// Stand-in for the host platform's tracer: spans nest per thread, tags go to the thread's current
// span, and each finished span is logged with its duration and tags.
package com.torneno.tracing;

import com.torneno.tracing.allow.AllowedStringTags;

import org.apache.log4j.Logger;

public class SafeTracer {
  private static final Logger LOG = Logger.getLogger(SafeTracer.class);
  private static final ThreadLocal<CloseableSpan> ACTIVE = new ThreadLocal<>();

  /** A new span, a child of the thread's current one if there is one. */
  public CloseableSpan createCloseableSpan(String operationName) {
    CloseableSpan span = new CloseableSpan(operationName, ACTIVE.get());
    ACTIVE.set(span);
    return span;
  }

  /** A new child span when a span is active on this thread, otherwise the no-op span. */
  public CloseableSpan createCloseableSpanIfParent(String operationName) {
    return ACTIVE.get() == null ? CloseableSpan.NO_OP : createCloseableSpan(operationName);
  }

  public void setTag(AllowedStringTags tag, String value) {
    tag(tag.name(), value);
  }

  public void setTag(String key, Number value) {
    tag(key, value);
  }

  private static void tag(String key, Object value) {
    CloseableSpan span = ACTIVE.get();
    if (span != null) {
      span.getTags().put(key, value);
    }
  }

  static void finish(CloseableSpan span) {
    if (span.getParent() == null) {
      ACTIVE.remove();
    } else {
      ACTIVE.set(span.getParent());
    }
    LOG.debug("span " + span.getOperationName() + " " + span.getElapsedMicros() + "us " + span.getTags());
  }
}
