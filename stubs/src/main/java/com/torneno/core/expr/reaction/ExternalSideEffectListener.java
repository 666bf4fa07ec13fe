// Stand-in for the host platform's script engine: told of each reaction that runs.
package com.torneno.core.expr.reaction;

@FunctionalInterface
public interface ExternalSideEffectListener {
  void onExternalSideEffect(ExternalSideEffect sideEffect);
}
