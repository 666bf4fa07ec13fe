// Stand-in for the host platform's entity service: stored entities with role-map privilege checks.
package com.torneno.common.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EntityService<T, ID> {
  ID create(T o);

  T get(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /** The entities among the ids that the current user may read. */
  List<T> get(Set<ID> ids);

  T update(T o) throws InsufficientPrivilegesException;

  void delete(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /** user name -> role. */
  Map<String, Role> getRoleMap(ID id) throws InsufficientPrivilegesException;

  void setRoleMap(ID id, Map<String, Role> roleMap) throws InsufficientPrivilegesException;
}
