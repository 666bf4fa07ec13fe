// Stand-in for the host platform's script engine: builds an AppianScriptContext.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.reaction.ExternalSideEffectListener;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.List;

public final class AppianScriptContextBuilder {
  private AppianBindings bindings;
  private ServiceContext serviceContext;
  private final List<ExternalSideEffectListener> listeners = new ArrayList<>();

  private AppianScriptContextBuilder() {
  }

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContextBuilder bindings(AppianBindings bindings) {
    this.bindings = bindings;
    return this;
  }

  public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
    return this;
  }

  public AppianScriptContextBuilder addExternalSideEffectListener(ExternalSideEffectListener listener) {
    listeners.add(listener);
    return this;
  }

  /** The host's choice of runtime; the stand-in has one, so the flag changes nothing. */
  public AppianScriptContextBuilder enableEPEx(boolean enabled) {
    return this;
  }

  public AppianScriptContext build() {
    return new AppianScriptContext(bindings, serviceContext, listeners);
  }

  /** A context that starts an evaluation of its own (the stand-in's contexts all do). */
  public AppianScriptContext buildTop() {
    return build();
  }
}
