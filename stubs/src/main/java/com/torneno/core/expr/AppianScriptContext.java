// Stand-in for the host platform's script engine: what an evaluation runs with (bindings, the
// caller's service context, the listeners told of external side effects).
package com.torneno.core.expr;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.reaction.ExternalSideEffect;
import com.torneno.core.expr.reaction.ExternalSideEffectListener;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppianScriptContext {
  private final AppianBindings bindings;
  private final ServiceContext serviceContext;
  private final List<ExternalSideEffectListener> externalSideEffectListeners;

  AppianScriptContext(AppianBindings bindings, ServiceContext serviceContext,
      List<ExternalSideEffectListener> externalSideEffectListeners) {
    this.bindings = bindings != null ? bindings : new AppianBindings();
    this.serviceContext = serviceContext;
    this.externalSideEffectListeners = new ArrayList<>(externalSideEffectListeners);
  }

  public AppianBindings getBindings() {
    return bindings;
  }

  public ServiceContext getServiceContext() {
    return serviceContext;
  }

  public Locale getLocale() {
    return serviceContext != null && serviceContext.getLocale() != null ? serviceContext.getLocale() : Locale.US;
  }

  /** The stand-in has no nested contexts: every context is its own top. */
  public AppianScriptContext getAppianTopParent() {
    return this;
  }

  public void notifyExternalSideEffect(ExternalSideEffect sideEffect) {
    for (ExternalSideEffectListener listener : externalSideEffectListeners) {
      listener.onExternalSideEffect(sideEffect);
    }
  }

  /** The host's bean of that type; the beans are the same for every user. */
  public <T> T findServiceMatch(ServiceContext serviceContext, Class<T> type) {
    return ApplicationContextHolder.getBean(type);
  }
}
