/*
 * Holds two Prometheus histograms, registered once when the class initializes, that record in
 * milliseconds how long certificate authentication took for accepted and rejected Web API
 * requests.
 */
package com.torneno.webapi.mtls;

import io.prometheus.client.Histogram;

public final class MtlsForWebApiMetricsObserver {

  /**
   * These arrays are not compile-time constants, so they must stay above the histograms, because
   * static fields initialize in textual order. Bucket bounds are cumulative: for example, 45 ms is
   * counted in the 60, 90 and +Inf buckets, while 120 ms is counted only in +Inf.
   */
  private static final double[] MTLS_CERT_AUTHENTICATION_TIME_SUCCESS_BUCKETS_MS = {15, 30, 60, 90};
  private static final double[] MTLS_CERT_AUTHENTICATION_TIME_FAILURE_BUCKETS_MS = {15, 30, 60, 90};

  private static final String NAMESPACE = "appian";
  private static final String MTLS_WEBAPI_SUBSYSTEM = "mtls_webapi";
  
  private static final String AUTHENTICATION_SUCCESS_METRIC_NAME = "mtls_webapi_certificate_authentication_success_time_millis";
  private static final String AUTHENTICATION_SUCCESS_METRIC_HELP_TIP = "Time taken to authenticate valid certificate for mTLS WebAPI request.";

  private static final String AUTHENTICATION_FAILURE_METRIC_NAME = "mtls_webapi_certificate_authentication_failure_time_millis";
  private static final String AUTHENTICATION_FAILURE_METRIC_HELP_TIP = "Time taken to authenticate invalid certificate for mTLS WebAPI request.";
  
  private MtlsForWebApiMetricsObserver() {}

  /**
   * Namespace, subsystem and name are joined with underscores into the exported metric name.
   * register() adds the histogram to the default registry, where a second registration of the same
   * name would fail.
   */
  private static final Histogram mtlsCertificationAuthenticationSuccessTimes = Histogram.build()
      .namespace(NAMESPACE)
      .subsystem(MTLS_WEBAPI_SUBSYSTEM)
      .name(AUTHENTICATION_SUCCESS_METRIC_NAME)
      .buckets(MTLS_CERT_AUTHENTICATION_TIME_SUCCESS_BUCKETS_MS)
      .help(AUTHENTICATION_SUCCESS_METRIC_HELP_TIP)
      .register();
  
  private static final Histogram mtlsCertificationAuthenticationFailureTimes = Histogram.build()
      .namespace(NAMESPACE)
      .subsystem(MTLS_WEBAPI_SUBSYSTEM)
      .name(AUTHENTICATION_FAILURE_METRIC_NAME)
      .buckets(MTLS_CERT_AUTHENTICATION_TIME_FAILURE_BUCKETS_MS)
      .help(AUTHENTICATION_FAILURE_METRIC_HELP_TIP)
      .register();

  public static void logMtlsAuthenticationFailureTime(long time) {
    mtlsCertificationAuthenticationFailureTimes.observe(time);
  }

  public static void logMtlsAuthenticationSuccessTime(long time) {
    mtlsCertificationAuthenticationSuccessTimes.observe(time);
  }
}
