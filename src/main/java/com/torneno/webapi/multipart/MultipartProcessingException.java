package com.torneno.webapi.multipart;

/**
 * A request body that could not be read as a multipart upload. It reaches WebApiExceptionMapper
 * as the cause of an unchecked exception, which maps it to 400.
 */
public class MultipartProcessingException extends Exception {

  private static final long serialVersionUID = 1L;

  public MultipartProcessingException(String message, Throwable cause) {
    super(message, cause);
  }
}
