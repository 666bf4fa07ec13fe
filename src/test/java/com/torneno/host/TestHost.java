package com.torneno.host;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** The one example host the tests share, started as the README starts it, on a free port. */
public final class TestHost {
  private static final HttpClient CLIENT = HttpClient.newHttpClient();
  private static final AtomicInteger COUNTER = new AtomicInteger();
  private static WebApiHost host;

  private TestHost() {
  }

  public static synchronized WebApiHost host() {
    if (host == null) {
      System.setProperty("host.logDir", "target/test-logs");
      try {
        host = WebApiHost.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("suite.baseUri", "http://localhost:" + host.getPort() + "/suite");
    }
    return host;
  }

  public static <T> T bean(Class<T> type) {
    return host().getContext().getBean(type);
  }

  /** A name no other test uses, for aliases and names in the shared database. */
  public static String unique(String prefix) {
    return prefix + System.nanoTime() % 100000 + COUNTER.incrementAndGet();
  }

  /** Sends a request as the user (null: no sign-in); headers are name, value pairs. */
  public static HttpResponse<String> call(String user, String method, String path, byte[] body, String... headers) {
    HttpRequest.Builder request = HttpRequest.newBuilder(
        URI.create("http://127.0.0.1:" + host().getPort() + WebApiHost.CONTEXT_PATH + path))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    if (user != null) {
      request.header("Authorization",
          "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
    }
    for (int i = 0; i < headers.length; i += 2) {
      request.header(headers[i], headers[i + 1]);
    }
    try {
      return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static HttpResponse<String> call(String user, String method, String path) {
    return call(user, method, path, null);
  }

  /** Posts an expression to the host's expression endpoint as the user. */
  public static HttpResponse<String> evaluate(String user, String expression) {
    return call(user, "POST", "/expression", expression.getBytes(StandardCharsets.UTF_8));
  }

  /** An expression's value as JSON text; fails unless the endpoint answers 200. */
  public static String value(String user, String expression) {
    HttpResponse<String> response = evaluate(user, expression);
    if (response.statusCode() != 200) {
      throw new AssertionError(response.statusCode() + ": " + response.body());
    }
    return response.body();
  }

  /** Saves a web API as designer through the create-or-update reaction; returns its id. */
  public static String save(String dtoFields) {
    return value("designer", "rx!webApi_createOrUpdate(type!WebApiDto(" + dtoFields + "), type!WebApiRequest())");
  }

  /** An expression's text literal. */
  public static String text(String value) {
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }
}
