/*
 * Maps exceptions straight through the web API exception mapper and reduces each result to status,
 * first header name and body. The causes sit one or two levels under the exception passed in,
 * showing which nested causes pick a specific status. Every case also checks that the result keeps
 * the original exception as its error.
 */
package com.torneno.webapi.errorhandling;

import static com.torneno.host.TestHost.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.webapi.WebApiResponseResults;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** 413, 403 Forbidden and 400 are met through the host in the document tests. */
class WebApiExceptionMapperTest {
  private static String map(RuntimeException e) {
    // The other arguments are an empty list and null.
    WebApiResponseResults results = bean(WebApiExceptionMapper.class).mapException(e, new ArrayList<>(), null);
    assertSame(e, results.getError());
    WebApiResponse response = results.getWebApiResponse();
    // Reads as "status header: body", using the first header only.
    return response.getStatusCode() + " " + response.getHeaders().get(0).getName() + ": " + response.getBody();
  }

  @Test
  void mapsEachCauseToItsStatus() {
    assertEquals("500 Content-Type: 500 - Virus Detected In Request Body",
        map(new IllegalStateException(new VirusFoundIOException("v"))));
    // A storage limit under a document storage error gives 403.
    assertEquals("403 Content-Type: 403 - Storage Limit Exceeded",
        map(new IllegalStateException(new DocumentStorageException("x", new StorageLimitException("s")))));
    // A document storage error with no cause is a content service error.
    assertEquals("500 Content-Type: 500 - Content Service Error",
        map(new IllegalStateException(new DocumentStorageException("x", null))));
    ContentTooLargeException tooLarge = new ContentTooLargeException("t");
    // Content too large two levels deep, or under an expression runtime exception, maps to the
    // generic 500, not 413.
    assertEquals("500 Content-Type: 500 - Internal Server Error", map(new IllegalStateException(new RuntimeException(tooLarge))));
    assertEquals("500 Content-Type: 500 - Internal Server Error", map(new ExpressionRuntimeException(tooLarge)));
  }
}
