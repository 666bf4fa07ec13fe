// Stand-in for the host platform's script engine: a reaction that ran during an evaluation, named
// by its key.
package com.torneno.core.expr.reaction;

public final class ExternalSideEffect {
  private final String name;
  public ExternalSideEffect(String name) {
    this.name = name;
  }

  /** The key of the reaction that ran. */
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "ExternalSideEffect[" + name + "]";
  }
}
