// Stand-in for the host platform's conversions between expression values and typed values.
package com.torneno.core;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.util.LinkedHashMap;
import java.util.Map;

public class API {
  protected API() {
  }

  public static TypedValue valueToTypedValue(Value<?> value) {
    if (value == null) {
      return new TypedValue(AppianTypeLong.NULL, null);
    }
    Value<?> runtime = value.getRuntimeValue();
    Object storage = runtime.getValue();
    if (storage instanceof Dictionary) {
      Map<String, TypedValue> map = new LinkedHashMap<>();
      ((Dictionary) storage).entrySet().forEach(entry -> map.put(entry.getKey(), valueToTypedValue(entry.getValue())));
      return new TypedValue(AppianTypeLong.DICTIONARY, map);
    }
    if (storage instanceof Value[]) {
      Value<?>[] values = (Value<?>[]) storage;
      TypedValue[] typedValues = new TypedValue[values.length];
      for (int i = 0; i < values.length; i++) {
        typedValues[i] = valueToTypedValue(values[i]);
      }
      return new TypedValue(AppianTypeLong.LIST_OF_VARIANT, typedValues);
    }
    return new TypedValue(runtime.getType().getTypeId(), storage);
  }

  public static Value typedValueToValue(TypedValue typedValue) {
    Object storage = typedValue.getValue();
    if (storage instanceof Map) {
      Dictionary dictionary = new Dictionary();
      ((Map<?, ?>) storage).forEach((key, entry) -> dictionary.put((String) key, toValue(entry)));
      return Type.DICTIONARY.valueOf(dictionary);
    }
    if (storage instanceof TypedValue[]) {
      TypedValue[] typedValues = (TypedValue[]) storage;
      Value<?>[] values = new Value<?>[typedValues.length];
      for (int i = 0; i < typedValues.length; i++) {
        values[i] = typedValueToValue(typedValues[i]);
      }
      return Type.LIST_OF_VARIANT.valueOf(values);
    }
    Type type = Type.getType(typedValue.getInstanceType());
    return type.valueOf(type.castStorage(storage, null));
  }

  private static Value<?> toValue(Object entry) {
    return entry instanceof TypedValue ? typedValueToValue((TypedValue) entry) : Type.VARIANT.castStorage(entry, null);
  }
}
