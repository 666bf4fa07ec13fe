// Stand-in for the host platform's object save framework: the host turns a typed value into the
// object (objectFromTv) and saves it.
package com.torneno.object.action.create;

import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;

public interface ObjectSaveSupport<T> {
  T objectFromTv(TypedValue tv);

  ObjectSaveResult save(T object) throws AppianObjectActionException;

  /** The object types this support saves. */
  Collection<Long> getTypeIds();

  /** The host's call: objectFromTv, then save. */
  default ObjectSaveResult saveTypedValue(TypedValue tv) throws AppianObjectActionException {
    return save(objectFromTv(tv));
  }
}
