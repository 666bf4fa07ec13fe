// Stand-in for the host platform's error codes: each with its message, {0}.. standing for its arguments.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;

public enum ErrorCode {
  EXPRESSION_VALIDATION_EXPRESSION_TOO_LONG("The expression is longer than the limit of {0} characters."),
  GENERIC_RUNTIME_ERROR("An unexpected error occurred."),
  WEBAPI_INVALID_HEADER_SET("The web API response sets headers that cannot be set: {0}"),
  WEBAPI_METHOD_DOES_NOT_SUPPORT_REACTIONS("A web API with this HTTP method cannot run reactions."),
  WEBAPI_MUST_RETURN_WEB_API_RESPONSE("A web API must return a WebApiResponse. It returned: {0}"),
  WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES(
      "The web API [{0}] does not exist or you do not have sufficient privileges to access it."),
  WEBAPI_RESPONSE_WITH_DOCUMENT_AND_BODY("A web API response cannot have both a document and a body."),
  WEBAPI_RETURNED_EMPTY_RESPONSE("The web API returned an empty response."),
  WEB_API_AUTHENTICATION_ERROR("The client certificate could not be authenticated.");

  private final String message;

  ErrorCode(String message) {
    this.message = message;
  }

  /** The message with the arguments (as text) in place of {0}, {1}, ... */
  public String getMessage(Object... args) {
    Object[] texts = args == null ? new Object[0] : Arrays.stream(args).map(String::valueOf).toArray();
    return MessageFormat.format(message, texts);
  }
}
