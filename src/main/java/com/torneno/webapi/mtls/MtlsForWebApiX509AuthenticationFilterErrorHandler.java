/*
 * Contract for handling an exception raised during X.509 client-certificate authentication, given
 * the request and response; handling may throw IOException.
 */
package com.torneno.webapi.mtls;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface MtlsForWebApiX509AuthenticationFilterErrorHandler {

    void handle(Exception ex, ServletRequest req, ServletResponse res) throws IOException;
}
