// Stand-in for the host platform's design-error log: logs each error of a designed object and
// keeps the latest rows for reading back.
package com.torneno.common.monitoring;

import com.torneno.core.evaluationstatus.ESMemorySnapshot;
import com.torneno.ix.analysis.index.TypedUuid;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.log4j.Logger;

public class DesignErrorLogger {
  private static final Logger LOG = Logger.getLogger(DesignErrorLogger.class);
  private static final int KEPT_ROWS = 100;

  private final Deque<String> rows = new ConcurrentLinkedDeque<>();

  public enum ObjectType {
    WEB_API
  }

  /** Logs one row: user, object label, type, uuid and the error's message. */
  public void log(String username, String objectLabel, ObjectType objectType, TypedUuid typedUuid,
      ESMemorySnapshot memorySnapshot, Throwable error, String expression, String detail) {
    String row = String.join(" | ", username, objectLabel, String.valueOf(objectType), String.valueOf(typedUuid),
        error == null ? "" : String.valueOf(error));
    rows.addLast(row);
    while (rows.size() > KEPT_ROWS) {
      rows.pollFirst();
    }
    LOG.warn(row);
  }

  /** The latest rows, oldest first. */
  public List<String> getRows() {
    return new ArrayList<>(rows);
  }
}
