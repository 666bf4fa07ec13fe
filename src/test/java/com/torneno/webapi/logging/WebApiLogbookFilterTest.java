/*
 * Checks that web API request/response logging writes JSON request and response entries to
 * webapi-requests.log, masks secrets, truncates long bodies and adds one to a product metric per
 * logged exchange. Each test starts the host with the logging type set to ALL, and afterEach
 * clears the type and the toggle. The second test shows an entry appears only when the feature
 * toggle, the logging type and the web API's own loggingEnabled flag all allow it. It also shows a
 * HEAD call to a GET web API is answered and logged. logged() returns what the log file gains
 * while a call runs.
 */
package com.torneno.webapi.logging;

import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.host;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.host.HostSettings;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class WebApiLogbookFilterTest {
  /**
   * Metric name whose count rises by one for each logged exchange.
   */
  private static final String METRIC = "webapi.execution" + WebApiProductMetricsLogger.WEB_API_REQUEST_RESPONSE_LOGGING_SUFFIX;
  private static final String TOGGLE = "featureToggle." + WebApiLogbookFilter.WEB_API_REQ_RES_FEATURE_TOGGLE_KEY;

  @BeforeEach
  void logAll() {
    host();
    System.setProperty(WebApiLoggingConfigurationData.LOGGING_TYPE_SETTING, "ALL");
  }

  @AfterEach
  void restore() {
    System.clearProperty(WebApiLoggingConfigurationData.LOGGING_TYPE_SETTING);
    System.clearProperty(TOGGLE);
  }

  @Test
  void logsTheRequestAndResponseOfAWebApiWithLoggingOn() throws Throwable {
    String alias = saveEcho("POST", true);
    long metric = ProductMetricsAggregatedDataCollector.getCount(METRIC);
    // Five characters over the limit, so the truncation shows in the log.
    String body = "a".repeat(WebApiLogbookFilter.MAX_BODY_SIZE_IN_CHARS + 5);
    // One-element array lets the lambda hand the response body out.
    String[] answer = new String[1];
    // Secrets go in the access_token query parameter and in the Cookie, Set-Cookie and API key
    // headers; the body is sent as UTF-8 plain text.
    String log = logged(() -> answer[0] = call("designer", "POST", "/webapi/" + alias + "?access_token=secret&x=1",
        body.getBytes(StandardCharsets.UTF_8), "Cookie", "c=secret", "Set-Cookie", "s=secret",
        "Appian-Api-Key", "secret", "Content-Type", "text/plain").body());

    assertEquals(body, answer[0]);
    assertTrue(log.contains("{\n  \"origin\" : \"remote\",\n  \"type\" : \"request\""), log);
    assertTrue(log.contains("\"type\" : \"response\""), log);
    // Only the access_token value is masked as XXX; x=1 is kept.
    assertTrue(log.contains(alias + "?access_token=XXX&x=1\""), log);
    for (String header : new String[] {"Cookie", "Set-Cookie", "Appian-Api-Key"}) {
      assertTrue(log.contains("\"" + header + "\" : [ \"XXX\" ]"), header);
    }
    // No masked value leaks anywhere in the entries.
    assertFalse(log.contains("secret"), log);
    // The logged body is cut to exactly MAX_BODY_SIZE_IN_CHARS characters followed by "...", while
    // the answer above still carries the full body.
    assertTrue(log.contains("a".repeat(WebApiLogbookFilter.MAX_BODY_SIZE_IN_CHARS) + "..."));
    assertFalse(log.contains("a".repeat(WebApiLogbookFilter.MAX_BODY_SIZE_IN_CHARS + 1)));
    assertEquals(metric + 1, ProductMetricsAggregatedDataCollector.getCount(METRIC));
  }

  @Test
  void logsOnlyWhenToggleTypeAndFlagAllowAndTakesHeadAsGet() throws Throwable {
    String on = saveEcho("GET", true);
    String off = saveEcho("GET", false);
    // loggingEnabled false: the call is still answered, but nothing is logged.
    assertEquals("", logged(() -> assertEquals("x", call("designer", "GET", "/webapi/" + off + "?v=x").body())));
    System.setProperty(WebApiLoggingConfigurationData.LOGGING_TYPE_SETTING, "NONE");
    // Logging type NONE suppresses logging even for a web API with the flag on.
    assertEquals("", logged(() -> assertEquals("x", call("designer", "GET", "/webapi/" + on + "?v=x").body())));
    System.setProperty(WebApiLoggingConfigurationData.LOGGING_TYPE_SETTING, "ALL");
    System.setProperty(TOGGLE, "false");
    // The feature toggle off suppresses logging even with type ALL and the flag on.
    assertEquals("", logged(() -> assertEquals("x", call("designer", "GET", "/webapi/" + on + "?v=x").body())));
    System.clearProperty(TOGGLE);

    long metric = ProductMetricsAggregatedDataCollector.getCount(METRIC);
    // A HEAD call to the GET web API is served with 200 and logged with method HEAD.
    String head = logged(() -> assertEquals(200, call("designer", "HEAD", "/webapi/" + on).statusCode()));
    assertTrue(head.contains("\"method\" : \"HEAD\"") && head.contains("\"status\" : 200"), head);
    assertEquals(metric + 1, ProductMetricsAggregatedDataCollector.getCount(METRIC));
  }

  /** Saves a web API answering its request body (POST) or its v parameter (GET); returns its alias. */
  private static String saveEcho(String method, boolean logging) {
    String alias = unique("log");
    save("name: " + text(alias) + ", urlAlias: " + text(alias) + ", httpMethod: " + text(method)
        + ", loggingEnabled: " + logging + ", expression: \"type!WebApiResponse(statusCode: 200, body: http!request."
        + ("GET".equals(method) ? "queryParameters.v" : "body") + ")\"");
    return alias;
  }

  /** What the request/response log file gains while the call runs and until it stops growing. */
  static String logged(Executable call) throws Throwable {
    try (RandomAccessFile file = new RandomAccessFile(
        Paths.get(HostSettings.get("host.logDir"), "webapi-requests.log").toFile(), "r")) {
      // The length is recorded before the call, so only bytes added afterwards are read.
      long start = file.length();
      call.execute();
      // The loop ends only when the length is the same before and after a 200 ms sleep. It waits
      // at least once, because the response entry may be written after the answer arrives.
      for (long length = -1; length != file.length(); Thread.sleep(200)) {
        length = file.length(); // the response entry may follow the answer
      }
      byte[] added = new byte[(int) (file.length() - start)];
      file.seek(start);
      file.readFully(added);
      // Decoded as UTF-8, matching the encoding of the body sent.
      return new String(added, StandardCharsets.UTF_8);
    }
  }
}
