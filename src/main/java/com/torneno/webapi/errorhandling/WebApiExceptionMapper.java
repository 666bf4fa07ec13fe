/*
 * Turns a runtime failure raised while serving a web API request into a plain-text HTTP error
 * response, wrapped in a WebApiResponseResults together with the caller's side effects and the
 * error to report. mapException picks a case from the exception itself or its direct cause, then
 * calls one of the small factory methods, and each of those funnels into createErrorResponse with
 * a status and a reason phrase. Response and header objects come from the two suppliers on every
 * call, so no response state is shared between calls.
 */
package com.torneno.webapi.errorhandling;

import com.torneno.core.evaluationstatus.ESMemorySnapshot;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.reaction.ExternalSideEffect;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.webapi.WebApiResponseResults;
import com.torneno.webapi.multipart.MultipartProcessingException;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Supplier;

import org.apache.http.entity.ContentType;
import org.springframework.http.HttpStatus;

public class WebApiExceptionMapper {

  /**
   * The body is the numeric status, " - ", then the reason phrase; for example 403 with
   * STORAGE_LIMIT_EXCEEDED_PHRASE formats to "403 - Storage Limit Exceeded".
   */
  public static final String ERROR_BODY_FORMAT = "%d - %s";
  public static final String STORAGE_LIMIT_EXCEEDED_PHRASE = "Storage Limit Exceeded";
  public static final String CONTENT_SERVICE_REASON_PHRASE = "Content Service Error";
  public static final String MULTIPART_REASON_PHRASE = "Multipart Processing Error";
  public static final String VIRUS_SCAN_REASON_PHRASE = "Virus Detected In Request Body";

  /**
   * Invoked once per error response, so each response and its Content-Type header are new objects
   * that no other call holds.
   */
  private final Supplier<WebApiResponse> webApiResponseSupplier;
  private final Supplier<HttpHeader> headerSupplier;

  /**
   * Binds both suppliers to the given provider, so every response and header this mapper builds is
   * constructed with that same provider.
   */
  public WebApiExceptionMapper(ExtendedDataTypeProvider extendedDataTypeProvider) {
    this(() -> new WebApiResponse(extendedDataTypeProvider), () -> new HttpHeader(extendedDataTypeProvider));
  }

  /**
   * Takes the object factories directly, which lets a caller decide how responses and headers are
   * created without an ExtendedDataTypeProvider.
   */
  WebApiExceptionMapper(Supplier<WebApiResponse> webApiResponseSupplier, Supplier<HttpHeader> headerSupplier) {
    this.webApiResponseSupplier = webApiResponseSupplier;
    this.headerSupplier = headerSupplier;
  }

  /**
   * The order of the checks decides the result. An ExpressionRuntimeException is matched on e
   * itself, but the other four cases look only at e's direct cause, so a ContentTooLargeException
   * nested two levels deep falls through to the generic 500. The side effects are passed through
   * unchanged in every branch, and e must be non-null because getCause is called on it.
   */
  public WebApiResponseResults mapException(RuntimeException e, List<ExternalSideEffect> sideEffects, ESMemorySnapshot memorySnapshot) {
    if (e instanceof ExpressionRuntimeException) {
      ExpressionRuntimeException expressionRuntimeException = (ExpressionRuntimeException) e;
      // Only in this branch is the reported error not e itself: it is whatever
      // withEvaluationStatusSnapshot returns once the memory snapshot is attached.
      return new WebApiResponseResults(internalServerErrorResponse(), sideEffects, expressionRuntimeException.withEvaluationStatusSnapshot(memorySnapshot));
    }

    if (e.getCause() instanceof ContentTooLargeException) {
      return new WebApiResponseResults(payloadTooLargeResponse(), sideEffects, e);
    }

    if (e.getCause() instanceof VirusFoundIOException) {
      return new WebApiResponseResults(virusScanErrorResponse(), sideEffects, e);
    }

    // A storage failure is split further by its own cause, so the client can get a 403 or a 500
    // from the same wrapper type.
    if (e.getCause() instanceof DocumentStorageException) {
      DocumentStorageException documentStorageException = (DocumentStorageException) e.getCause();
      WebApiResponse webApiResponse = handleDocumentStorageException(documentStorageException);
      return new WebApiResponseResults(webApiResponse, sideEffects, e);
    }

    if (e.getCause() instanceof MultipartProcessingException) {
      return new WebApiResponseResults(multipartProcessingError(), sideEffects, e);
    }

    return new WebApiResponseResults(internalServerErrorResponse(), sideEffects, e);
  }

  /**
   * PrivilegeException gives 403 "Forbidden", StorageLimitException gives 403 "Storage Limit
   * Exceeded", and any other cause, including none at all, gives 500 "Content Service Error".
   */
  private WebApiResponse handleDocumentStorageException(DocumentStorageException documentStorageException) {
    if (documentStorageException.getCause() instanceof PrivilegeException) {
      return folderPermissionResponse();
    }

    if (documentStorageException.getCause() instanceof StorageLimitException) {
      return storageLimitResponse();
    }

    return contentServiceErrorResponse();
  }

  private WebApiResponse internalServerErrorResponse() {
    return createErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR, HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase());
  }

  private WebApiResponse contentServiceErrorResponse() {
    return createErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR, CONTENT_SERVICE_REASON_PHRASE);
  }

  /**
   * A detected virus shares status 500 with the other server errors, so the body phrase is the
   * only thing that tells it apart.
   */
  private WebApiResponse virusScanErrorResponse() {
    return createErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR, VIRUS_SCAN_REASON_PHRASE);
  }

  private WebApiResponse payloadTooLargeResponse() {
    return createErrorResponse(HttpStatus.PAYLOAD_TOO_LARGE, HttpStatus.PAYLOAD_TOO_LARGE.getReasonPhrase());
  }

  private WebApiResponse storageLimitResponse() {
    return createErrorResponse(HttpStatus.FORBIDDEN, STORAGE_LIMIT_EXCEEDED_PHRASE);
  }

  private WebApiResponse folderPermissionResponse() {
    return createErrorResponse(HttpStatus.FORBIDDEN, HttpStatus.FORBIDDEN.getReasonPhrase());
  }

  private WebApiResponse multipartProcessingError() {
    return createErrorResponse(HttpStatus.BAD_REQUEST, MULTIPART_REASON_PHRASE);
  }

  /**
   * Sets the integer status, a single Content-Type header carrying the plain-text content type,
   * and the formatted body. For example, BAD_REQUEST with MULTIPART_REASON_PHRASE yields status
   * 400 and the body "400 - Multipart Processing Error".
   */
  private WebApiResponse createErrorResponse(HttpStatus errorCode, String reasonPhrase) {
    WebApiResponse response = webApiResponseSupplier.get();
    response.setStatusCode(errorCode.value());
    HttpHeader contentTypeHeader = headerSupplier.get();
    contentTypeHeader.setName("Content-Type");
    contentTypeHeader.setValue(ContentType.TEXT_PLAIN.toString());
    response.setHeaders(Lists.newArrayList(contentTypeHeader));
    response.setBody(String.format(ERROR_BODY_FORMAT, errorCode.value(), reasonPhrase));
    return response;
  }
}
