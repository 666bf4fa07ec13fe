// Stand-in for the host platform's typed value: a type id and a value, as the public API passes them.
package com.torneno.suiteapi.type;

import java.io.Serializable;

public class TypedValue implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Long instanceType;
  private final Object value;

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  public Long getInstanceType() {
    return instanceType;
  }

  public Object getValue() {
    return value;
  }
}
