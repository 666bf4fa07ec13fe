// Stand-in for the host platform: the example host. Builds the Spring root context, serves the web
// API module on Jetty under /suite, runs the scheduled jobs and sets up the module's log files.
package com.torneno.host;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.common.monitoring.WebApiAggregatedDataCollector;
import com.torneno.object.schedule.FixedDelayTriggerBasedRunnable;
import com.torneno.webapi.WebApiModuleSpringConfig;
import com.torneno.webapi.WebApiServlet;
import com.torneno.webapi.logging.MtlsForWebApiCertificateAuthenticationFailuresAuditLog;
import com.torneno.webapi.logging.WebApiLogbookFilter;
import com.torneno.webapi.logging.WebApiLoggingSpringConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

public final class WebApiHost implements AutoCloseable {
  public static final String CONTEXT_PATH = "/suite";
  private static final EnumSet<DispatcherType> REQUESTS = EnumSet.of(DispatcherType.REQUEST);

  private final Server server;
  private final AnnotationConfigWebApplicationContext context;
  private final ScheduledExecutorService scheduler;

  private WebApiHost(Server server, AnnotationConfigWebApplicationContext context, ScheduledExecutorService scheduler) {
    this.server = server;
    this.context = context;
    this.scheduler = scheduler;
  }

  /** Starts the host on the host.port setting, or on the port given as the first argument. */
  public static void main(String[] args) throws Exception {
    WebApiHost host = start(Integer.parseInt(args.length > 0 ? args[0] : HostSettings.get("host.port", "8080")));
    Runtime.getRuntime().addShutdownHook(new Thread(host::close));
    Logger.getLogger(WebApiHost.class).info("Host started at http://127.0.0.1:" + host.getPort() + CONTEXT_PATH);
    host.server.join();
  }

  /** Starts a host on 127.0.0.1 at the port (0 picks a free one); getPort() tells which. */
  public static synchronized WebApiHost start(int port) throws Exception {
    configureLogging();
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);
    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    handler.setContextPath(CONTEXT_PATH);
    server.setHandler(handler);

    AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
    context.register(WebApiModuleSpringConfig.class, WebApiLoggingSpringConfig.class,
        HostPersistenceSpringConfig.class, HostSpringConfig.class);
    context.setServletContext(handler.getServletContext());
    ApplicationContextHolder.setApplicationContext(context);
    context.refresh();
    handler.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

    handler.addFilter(new FilterHolder(context.getBean("mtlsForWebApiX509AuthenticationFilter", Filter.class)),
        "/*", REQUESTS);
    handler.addFilter(new FilterHolder(new HostSignInFilter()), "/*", REQUESTS);
    FilterHolder logbook = new FilterHolder(new WebApiLogbookFilter());
    ServletHolder webApi = new ServletHolder(new WebApiServlet());
    webApi.setInitOrder(1);
    for (String path : new String[] {"/webapi/*", "/internal/webapi/*"}) {
      handler.addFilter(logbook, path, REQUESTS);
      handler.addServlet(webApi, path);
    }
    handler.addServlet(new ServletHolder(new ExpressionServlet()), "/expression");
    try {
      server.start();
    } catch (Exception e) {
      context.close();
      throw e;
    }

    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "host-scheduler");
      thread.setDaemon(true);
      return thread;
    });
    context.getBeansOfType(FixedDelayTriggerBasedRunnable.class).values().forEach(job -> job.scheduleOn(scheduler));
    return new WebApiHost(server, context, scheduler);
  }

  public int getPort() {
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public WebApplicationContext getContext() {
    return context;
  }

  /** Stops the scheduler and Jetty, then closes the context (its listeners get the close event). */
  @Override
  public void close() {
    scheduler.shutdownNow();
    try {
      server.stop();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      context.close();
    }
  }

  /**
   * Files under the host.logDir setting (default logs/): webapi-requests.log (request/response
   * log), webapi-trace.log (trace rows), mtls-audit.csv (mTLS failures). The loggers are named by
   * the module's constants.
   */
  private static void configureLogging() {
    addFile(Logger.getLogger(WebApiLogbookFilter.ALL_REQUEST_RESPONSE_LOGGER_NAME), "webapi-requests.log",
        new PatternLayout("%d{ISO8601} %m%n"));
    addFile(WebApiAggregatedDataCollector.TRACE_LOG, "webapi-trace.log", new PatternLayout("%d{yyyy-MM-dd'T'HH:mm:ss.SSS},%m%n"));
    addFile(Logger.getLogger(
        MtlsForWebApiCertificateAuthenticationFailuresAuditLog.MTLS_FOR_WEB_API_CERTIFICATE_AUTHENTICATION_FAILURE_LOG_NAME),
        "mtls-audit.csv", new MtlsForWebApiCertificateAuthenticationFailuresAuditLog.Layout());
    Logger.getLogger(WebApiLogbookFilter.ALL_REQUEST_RESPONSE_LOGGER_NAME).setLevel(Level.INFO);
  }

  private static void addFile(Logger logger, String fileName, Layout layout) {
    if (logger.getAppender(fileName) != null) {
      return;
    }
    try {
      FileAppender appender = new FileAppender(layout,
          Paths.get(HostSettings.get("host.logDir", "logs"), fileName).toString(), true);
      appender.setName(fileName);
      logger.addAppender(appender);
      logger.setAdditivity(false);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
