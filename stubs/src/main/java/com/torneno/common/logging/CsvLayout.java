// Stand-in for the host platform's CSV log layout: one row per event, the timestamp then the
// event's values (a logged list gives one column per element).
package com.torneno.common.logging;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {
  private final TimestampFormat timestampFormat;

  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames);
    this.timestampFormat = timestampFormat;
  }

  @Override
  public String format(LoggingEvent event) {
    List<Object> values = new ArrayList<>();
    values.add(timestampFormat == TimestampFormat.NUMERIC_TIMESTAMP ? (Object) event.getTimeStamp()
        : Instant.ofEpochMilli(event.getTimeStamp()).toString());
    Object message = event.getMessage();
    if (message instanceof List) {
      values.addAll((List<?>) message);
    } else {
      values.add(message);
    }
    return toCsvRow(values);
  }
}
