// Stand-in for the host platform's script engine: a ScriptException carried where no checked
// exception may be thrown.
package com.torneno.core.expr.exceptions;

public class UncheckedScriptException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public UncheckedScriptException(ScriptException cause) {
    super(cause.getMessage(), cause);
  }
}
