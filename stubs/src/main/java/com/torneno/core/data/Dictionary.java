// Stand-in for the host platform's dictionary: an ordered map of names to values.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Dictionary implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<String, Value<?>> entries = new LinkedHashMap<>();

  public Value<?> get(String key) {
    return entries.get(key);
  }

  public boolean containsKey(String key) {
    return entries.containsKey(key);
  }

  public void put(String key, Value<?> value) {
    entries.put(key, value);
  }

  public Set<String> keySet() {
    return entries.keySet();
  }

  public Set<Map.Entry<String, Value<?>>> entrySet() {
    return entries.entrySet();
  }

  public int size() {
    return entries.size();
  }
}
