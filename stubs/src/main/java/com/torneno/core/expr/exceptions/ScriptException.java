// Stand-in for the host platform's script engine: the checked exception for an expression that
// cannot be parsed or names an unknown function, binding or type.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }

  public ScriptException(Throwable cause) {
    super(cause.getMessage(), cause);
  }

  public ScriptException(String message, Throwable cause) {
    super(message, cause);
  }
}
