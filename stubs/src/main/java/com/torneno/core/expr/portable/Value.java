// Stand-in for the host platform's expression value: a type and its storage object.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Value<T> implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final ObjectMapper JSON = new ObjectMapper();

  public static final Value<Boolean> TRUE = new Value<>(Type.BOOLEAN, true);
  public static final Value<Boolean> FALSE = new Value<>(Type.BOOLEAN, false);

  private final Type<T> type;
  private final T value;

  public Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public static boolean isNull(Value<?> value) {
    return value == null || value.isNull();
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  /** The value a variant holds; any other value is its own runtime value. */
  public Value<?> getRuntimeValue() {
    return type == Type.VARIANT && value != null ? ((Value<?>) value).getRuntimeValue() : this;
  }

  public boolean isNull() {
    return getRuntimeValue().value == null;
  }

  public int getMemoryWeight() {
    return toJson().length();
  }

  public String toJson() {
    return toJson(value);
  }

  static String toJson(Object storage) {
    try {
      return JSON.writeValueAsString(toPlain(storage));
    } catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Storage as plain maps, lists and scalars, for JSON. */
  private static Object toPlain(Object storage) {
    if (storage instanceof Value) {
      return toPlain(((Value<?>) storage).getValue());
    }
    if (storage instanceof Record) {
      Record record = (Record) storage;
      Map<String, Object> map = new LinkedHashMap<>();
      for (String field : record.getFieldNames()) {
        map.put(field, toPlain(record.get(field)));
      }
      return map;
    }
    if (storage instanceof Dictionary) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<String, Value<?>> entry : ((Dictionary) storage).entrySet()) {
        map.put(entry.getKey(), toPlain(entry.getValue()));
      }
      return map;
    }
    if (storage instanceof Object[]) {
      List<Object> list = new ArrayList<>();
      for (Object element : (Object[]) storage) {
        list.add(toPlain(element));
      }
      return list;
    }
    return storage instanceof Timestamp ? storage.toString() : storage;
  }

  @Override
  public String toString() {
    return Type.STRING.castStorage(this, null);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Value && type.equals(((Value<?>) o).type) && Objects.deepEquals(value, ((Value<?>) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, toJson());
  }
}
