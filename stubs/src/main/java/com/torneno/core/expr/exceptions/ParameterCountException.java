// Stand-in for the host platform's script engine: a function or reaction called with too few or
// too many arguments.
package com.torneno.core.expr.exceptions;

import com.torneno.core.expr.portable.Value;

public class ParameterCountException extends ExpressionRuntimeException {
  private static final long serialVersionUID = 1L;

  public ParameterCountException(String message) {
    super(message);
  }

  /** Throws unless values holds between min and max arguments. */
  public static void check(Value[] values, int min, int max) {
    int count = values == null ? 0 : values.length;
    if (count < min || count > max) {
      throw new ParameterCountException(min == max
          ? String.format("Expected %d parameter(s), but found %d", min, count)
          : String.format("Expected %d to %d parameters, but found %d", min, max, count));
    }
  }
}
