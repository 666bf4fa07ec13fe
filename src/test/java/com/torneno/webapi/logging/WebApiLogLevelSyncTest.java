/*
 * Checks that each call to a saved web API adds one row to webapi-trace.log while trace logging is
 * on. Turning the trace setting off and re-running the initializer stops the rows. Clearing the
 * setting and running the sync runnable brings them back. The second test checks that the runnable
 * leaves TRACE_LOG at INFO when nothing changed or when both the toggle and the setting are false.
 * It also checks that a null trace logger is reported through the config manager's logger rather
 * than thrown. Both tests clear their properties and rerun the runnable in finally, so later tests
 * see the default level.
 */
package com.torneno.webapi.logging;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.host;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.WebApiAggregatedDataCollector;
import com.torneno.host.HostSettings;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.springframework.context.event.ContextRefreshedEvent;


class WebApiLogLevelSyncTest {
  /**
   * System property key for the trace setting; setting it to "false" turns trace rows off.
   */
  private static final String TRACE = WebApiLoggingConfigurationData.TRACE_LOGGING_SETTING;
  /**
   * System property form of the feature toggle that gates the sync runnable.
   */
  private static final String TOGGLE = "featureToggle.ae.data-integrations.webapi-trace-logging";

  @Test
  void writesOneTraceRowPerCallWhileTheSettingIsOn() throws Exception {
    String uuid = UUID.randomUUID().toString();
    // The first web API is saved with a known uuid so its rows can be matched on it; the second is
    // saved as a system web API.
    String alias = saveGet("uuid: " + text(uuid) + ", ");
    String system = saveGet("system: true, ");
    assertEquals(200, call("designer", "GET", "/webapi/" + alias).statusCode());
    assertEquals(200, call("caller", "OPTIONS", "/webapi/" + alias).statusCode());
    assertEquals(200, call("designer", "GET", "/internal/webapi/" + system).statusCode());
    // Expects two rows in call order. The designer GET carries the saved uuid and 2 in its fourth
    // field. The caller OPTIONS has an empty uuid field and 0. \d+ absorbs the field that varies
    // per call.
    assertTrue(rows(alias).matches(uuid + "," + alias + ",200,2,\\d+,designer,GET,\n," + alias + ",200,0,\\d+,caller,OPTIONS,\n"),
        rows(alias));
    // A system web API reached through /internal/webapi writes no trace row.
    assertEquals("", rows(system));

    System.setProperty(TRACE, "false");
    try {
      // A refresh event makes the initializer read TRACE=false at once rather than waiting for the
      // runnable.
      bean(WebApiLoggingInitializer.class).onApplicationEvent(new ContextRefreshedEvent(host().getContext()));
      call("designer", "GET", "/webapi/" + alias);
      // Still two rows, so the GET just made while the setting was false wrote nothing.
      assertEquals(2, rows(alias).split("\n").length);
    } finally {
      System.clearProperty(TRACE);
      // Running the runnable after clearing the property turns rows back on, which the count of 3
      // below confirms.
      bean(WebApiLogLevelSyncRunnable.class).run();
    }
    call("designer", "GET", "/webapi/" + alias);
    assertEquals(3, rows(alias).split("\n").length);
  }

  @Test
  void leavesTheLevelAloneWhenUnchangedOrToggledOffAndSurvivesANullTraceLogger() throws Exception {
    // The host is started before the static TRACE_LOG is read.
    host();
    Logger trace = WebApiAggregatedDataCollector.TRACE_LOG;
    StringWriter out = new StringWriter();
    // Captures what the config manager class logs, so an unchanged level can be shown to log
    // nothing.
    WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
    Logger.getLogger(SynchronizedWebApiLoggerConfigManager.class).addAppender(appender);
    try {
      bean(WebApiLogLevelSyncRunnable.class).run();
      assertEquals(Level.INFO, trace.getLevel());
      assertEquals("", out.toString());

      System.setProperty(TOGGLE, "false");
      System.setProperty(TRACE, "false");
      // With both the toggle and the setting false, shouldRun is false, and the run below keeps
      // INFO.
      assertFalse(bean(WebApiLogLevelSyncRunnable.class).shouldRun());
      bean(WebApiLogLevelSyncRunnable.class).run();
      assertEquals(Level.INFO, trace.getLevel());

      WebApiAggregatedDataCollector.TRACE_LOG = null;
      // TRACE_LOG is null here, so toggleTraceLogger must log an error starting "Cannot set web
      // API trace logger level" and must not throw.
      new SynchronizedWebApiLoggerConfigManager().toggleTraceLogger(false);
      assertTrue(out.toString().startsWith("ERROR - Cannot set web API trace logger level"), out.toString());
    } finally {
      // TRACE_LOG is a shared static, so it is put back before any other test uses it.
      WebApiAggregatedDataCollector.TRACE_LOG = trace;
      System.clearProperty(TOGGLE);
      System.clearProperty(TRACE);
      Logger.getLogger(SynchronizedWebApiLoggerConfigManager.class).removeAppender(appender);
      bean(WebApiLogLevelSyncRunnable.class).run();
    }
  }

  private static String saveGet(String fields) {
    String alias = unique("trace");
    // Doubled quotes escape the inner string, so the expression answers 200 with body "ok".
    save(fields + "name: " + text(alias) + ", urlAlias: " + text(alias)
        + ", httpMethod: \"GET\", expression: \"type!WebApiResponse(statusCode: 200, body: \"\"ok\"\")\"");
    return alias;
  }

  /** The trace rows of the alias, without their time stamps, one a line. */
  private static String rows(String alias) throws Exception {
    // Each row loses the text up to its first comma, the time stamp: "t,u,trace1,200,..." becomes
    // "u,trace1,200,...". Wrapping the alias in commas keeps one alias from matching a longer one.
    // No match yields "".
    return Files.readAllLines(Paths.get(HostSettings.get("host.logDir"), "webapi-trace.log")).stream()
        .map(row -> row.substring(row.indexOf(',') + 1)).filter(row -> row.contains("," + alias + ","))
        .map(row -> row + "\n").collect(Collectors.joining());
  }
}
