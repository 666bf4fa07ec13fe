// Stand-in for the host platform's converter from an object's DTO value to its bean.
package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.Value;

import java.util.Collection;

public interface DtoToJavaBeanConverter<T> {
  T getBeanFromDto(Value dto);

  /** The object type ids this converter is for. */
  Collection<Long> getTypeIds();
}
