package com.torneno.webapi;

import com.torneno.core.expr.reaction.ExternalSideEffect;
import com.torneno.type.cdt.WebApiResponse;

import java.util.List;

/**
 * Holds the outcome of running a web API: the response, the external side effects it produced, and
 * any error. The values are set only by the constructor, which does no null checks.
 */
public class WebApiResponseResults {
    private WebApiResponse webApiResponse;
    private List<ExternalSideEffect> externalSideEffects;
    private Exception error;

    public WebApiResponseResults(WebApiResponse webApiResponse, List<ExternalSideEffect> externalSideEffects, Exception error) {
        this.webApiResponse = webApiResponse;
        this.externalSideEffects = externalSideEffects;
        this.error = error;
    }

    public WebApiResponse getWebApiResponse() {
        return webApiResponse;
    }

    public List<ExternalSideEffect> getExternalSideEffects() {
        return externalSideEffects;
    }

    public Exception getError() {
        return error;
    }
}
