// Stand-in for the host platform's checked exception for a content operation the user lacks the privilege for.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
  public PrivilegeException(String message) {
    super(message);
  }
}
