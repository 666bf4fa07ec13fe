/*
 * Constants shared by the web API mutual-TLS code: config namespace, client-certificate header,
 * feature flag key, path pattern, port and success metric key.
 */
package com.torneno.webapi.mtls;

public final class MtlsForWebApiCommons {
    public static final String CONFIG_NAMESPACE = "conf.webapi.authentication.mtls";
    public static final String CERT_HEADER_NAME = "X-Amzn-Mtls-Clientcert";
    public static final String MTLS_FOR_WEBAPI_FT = "ae.iam.mtls-for-webapi";
    public static final String WEB_API_PATH = "/webapi/**";
    public static final int MTLS_PORT = 8443;

    public static final String MTLS_WEBAPI_CALL_SUCCESS_METRIC_KEY = "webApi.authentication.mTLS.success";

    /**
     * The private constructor blocks instantiation, so the class only holds static constants.
     */
    private MtlsForWebApiCommons() {
    }
}
