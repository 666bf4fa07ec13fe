// Stand-in for the host platform's script engine: where an evaluation stands (its context and the
// save request its reactions run in). The stand-in has no system rules.
package com.torneno.core.expr;

import com.torneno.core.expr.reaction.ExternalSideEffectListener;

public final class EvalPath {
  private final AppianScriptContext context;
  private final SaveRequest saveRequest;

  private EvalPath(AppianScriptContext context, SaveRequest saveRequest) {
    this.context = context;
    this.saveRequest = saveRequest;
  }

  public static EvalPath init() {
    return new EvalPath(null, null);
  }

  /** Every rule runs alike in the stand-in, so the path stays as it is. */
  public EvalPath insideSystemRule(boolean inside) {
    return this;
  }

  public EvalPath withContext(AppianScriptContext newContext) {
    return new EvalPath(newContext, saveRequest);
  }

  public EvalPath withSaveRequest(SaveRequest newSaveRequest) {
    return new EvalPath(context, newSaveRequest);
  }

  public AppianScriptContext getContext() {
    return context;
  }

  /** The save request of this path, or null. */
  public SaveRequest getSaveRequest() {
    return saveRequest;
  }

  public SaveRequest getCurrentSaveRequestNotNull() {
    return saveRequest != null ? saveRequest : new SaveRequest();
  }

  /** Tells the listeners of this path's context. */
  public ExternalSideEffectListener getLocalSideEffectListener() {
    return sideEffect -> {
      if (context != null) {
        context.notifyExternalSideEffect(sideEffect);
      }
    };
  }

  /** One save: the reactions activated together, and what their onSuccess expressions run in. */
  public static final class SaveRequest {
  }
}
