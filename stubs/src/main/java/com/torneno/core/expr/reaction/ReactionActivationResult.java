// Stand-in for the host platform's script engine: the value of an activated reaction tree.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public final class ReactionActivationResult {
  private final Value value;

  public ReactionActivationResult(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }
}
