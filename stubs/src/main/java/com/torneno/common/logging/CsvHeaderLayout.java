// Stand-in for the host platform's CSV log layout base: a header row of the column names, values
// quoted where needed.
package com.torneno.common.logging;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {
  /** How a row's leading timestamp is written. */
  public enum TimestampFormat {
    NUMERIC_TIMESTAMP,
    ISO_8601
  }

  private final List<String> columnNames;

  protected CsvHeaderLayout(List<String> columnNames) {
    this.columnNames = columnNames;
  }

  @Override
  public String getHeader() {
    return toCsvRow(columnNames);
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }

  protected static String toCsvRow(List<?> values) {
    return values.stream().map(v -> {
      String text = v == null ? "" : v.toString();
      return text.matches(".*[\",\\r\\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }).collect(Collectors.joining(",")) + LINE_SEP;
  }
}
