/*
 * Reports whether web API mTLS is enabled and whether an alternate HTTPS port is used.
 */
package com.torneno.webapi.mtls;

public interface MtlsForWebApiConfiguration {

    boolean isEnabled();
    boolean shouldUseAlternateHttpsPort();
}
