// Stand-in for the host platform's record: the field values of one record (CDT) type.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Type<Record> type;
  private final Map<String, Object> values = new LinkedHashMap<>();

  public Record(Type<Record> type) {
    this.type = type;
    for (String field : type.getFieldNames()) {
      values.put(field, null);
    }
  }

  public Type<Record> getType() {
    return type;
  }

  public List<String> getFieldNames() {
    return type.getFieldNames();
  }

  /** The field's storage, or null for a field the type does not have. */
  public Object get(String field) {
    return values.get(field);
  }

  public boolean isNull(String field) {
    return values.get(field) == null;
  }

  public void set(String field, Object storage) {
    if (!values.containsKey(field)) {
      throw new IllegalArgumentException(type.getName() + " has no field " + field);
    }
    values.put(field, storage);
  }
}
