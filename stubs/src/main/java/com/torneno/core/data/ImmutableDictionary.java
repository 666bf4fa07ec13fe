// Stand-in for the host platform's immutable dictionary.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public class ImmutableDictionary extends Dictionary {
  private static final long serialVersionUID = 1L;
  private boolean built;

  ImmutableDictionary(Dictionary entries) {
    entries.entrySet().forEach(entry -> super.put(entry.getKey(), entry.getValue()));
    built = true;
  }

  @Override
  public void put(String key, Value<?> value) {
    if (built) {
      throw new UnsupportedOperationException("immutable dictionary");
    }
    super.put(key, value);
  }
}
