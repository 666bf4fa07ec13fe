// Stand-in for the host platform's script engine: a failure while an expression runs, optionally
// with the evaluation status snapshot taken when it failed.
package com.torneno.core.expr.exceptions;

import com.torneno.core.evaluationstatus.ESMemorySnapshot;

public class ExpressionRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  private transient ESMemorySnapshot evaluationStatusSnapshot;

  public ExpressionRuntimeException(String message) {
    super(message);
  }

  public ExpressionRuntimeException(Throwable cause) {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
  }

  public ExpressionRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public ExpressionRuntimeException withEvaluationStatusSnapshot(ESMemorySnapshot snapshot) {
    this.evaluationStatusSnapshot = snapshot;
    return this;
  }

  public ESMemorySnapshot getEvaluationStatusSnapshot() {
    return evaluationStatusSnapshot;
  }
}
