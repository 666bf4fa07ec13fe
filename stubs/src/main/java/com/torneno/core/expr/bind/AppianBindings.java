// Stand-in for the host platform's script engine: the values an expression's references (such as
// http!request or env!locale) resolve to.
package com.torneno.core.expr.bind;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppianBindings implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<Id, Value<?>> values = new LinkedHashMap<>();

  public void set(Id id, Value<?> value) {
    values.put(id, value);
  }

  public void set(Domain domain, String name, Value<?> value) {
    set(new Id(domain, name), value);
  }

  /** The bound value, or null when nothing is bound to the id. */
  public Value<?> get(Id id) {
    return values.get(id);
  }

  public int size() {
    return values.size();
  }
}
