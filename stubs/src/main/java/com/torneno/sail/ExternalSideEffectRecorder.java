// Stand-in for the host platform's side-effect recorder: keeps the external side effects (reactions
// run) it is told of, in order.
package com.torneno.sail;

import com.torneno.core.expr.reaction.ExternalSideEffect;
import com.torneno.core.expr.reaction.ExternalSideEffectListener;

import java.util.ArrayList;
import java.util.List;

public class ExternalSideEffectRecorder implements ExternalSideEffectListener {
  private final List<ExternalSideEffect> sideEffects = new ArrayList<>();

  @Override
  public synchronized void onExternalSideEffect(ExternalSideEffect sideEffect) {
    sideEffects.add(sideEffect);
  }

  /** A copy of the side effects recorded so far. */
  public synchronized List<ExternalSideEffect> getExternalSideEffectList() {
    return new ArrayList<>(sideEffects);
  }
}
