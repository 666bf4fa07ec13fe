// Stand-in for the host platform's script engine: thrown by the host to end an evaluation once
// its save has completed; the module only lets it pass through.
package com.torneno.core.expr;

public class SaveCompleted extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public SaveCompleted(String message) {
    super(message);
  }
}
