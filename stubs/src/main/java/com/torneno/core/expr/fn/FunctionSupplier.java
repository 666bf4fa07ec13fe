// Stand-in for the host platform's script engine: a set of functions by Id; the engine calls the
// functions of every FunctionSupplier bean.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionSupplier {
  private final Map<Id, Function> functions;

  public FunctionSupplier(Map<Id, Function> functions) {
    this.functions = new LinkedHashMap<>(functions);
  }

  /** The function with this Id, or null. */
  public Function get(Id id) {
    return functions.get(id);
  }
}
