/*
 * Supplies the web API suite URL as a string through its single accessor.
 */
package com.torneno.webapi.mtls;

public interface WebApiSuiteUrlGenerator {
    String getWebApiSuiteUrl();
}
