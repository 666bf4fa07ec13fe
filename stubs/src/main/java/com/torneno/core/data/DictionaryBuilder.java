// Stand-in for the host platform's dictionary builder.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class DictionaryBuilder {
  private final Dictionary entries = new Dictionary();

  private DictionaryBuilder() {
  }

  public static DictionaryBuilder builder() {
    return new DictionaryBuilder();
  }

  public DictionaryBuilder put(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public DictionaryBuilder add(String key, Value<?> value) {
    return put(key, value);
  }

  public ImmutableDictionary build() {
    return new ImmutableDictionary(entries);
  }

  public Value<Dictionary> buildValue() {
    return Type.DICTIONARY.valueOf(build());
  }
}
