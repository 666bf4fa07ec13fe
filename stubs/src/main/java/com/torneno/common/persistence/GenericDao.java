// Stand-in for the host platform's generic DAO of entity T with id ID.
package com.torneno.common.persistence;

import java.util.List;
import java.util.Set;

public interface GenericDao<T, ID> {
  ID create(T o);

  T update(T o);

  T get(ID id);

  List<T> get(Set<ID> ids);

  void delete(Set<ID> ids);

  void deleteAll();

  void deleteAllNonSystem();

  long count();

  /** Detaches the entity from the session, so later changes to it are not stored. */
  void evict(T o);
}
