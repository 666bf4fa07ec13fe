// Stand-in for the host platform's "not found or no privilege" runtime error.
package com.torneno.suiteapi.common.exceptions;

public class AppianPrivilegeNotFoundException extends AppianRuntimeException {
  public AppianPrivilegeNotFoundException(Throwable cause, ErrorCode errorCode, Object... args) {
    super(cause, errorCode, args);
  }
}
