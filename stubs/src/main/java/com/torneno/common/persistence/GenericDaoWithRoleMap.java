// Stand-in for the host platform's DAO of entities that carry a role map (user name -> role).
package com.torneno.common.persistence;

import com.torneno.security.acl.Role;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

public interface GenericDaoWithRoleMap<T, ID> extends GenericDao<T, ID> {
  Map<String, Role> getRoleMap(ID id);

  void setRoleMap(ID id, Map<String, Role> roleMap);

  /** Whether the user holds a role at or above the required one, in the ascending order given. */
  boolean hasRole(ID id, String username, Role requiredRole, LinkedHashSet<Role> ascendingRoles);

  /** The named properties of the entities matching the restriction that the current user may act on. */
  PropertiesSubset getPropertiesSubset(Criterion restriction, PagingInfo pagingInfo, List<String> propertyNames,
      Role requiredRole, LinkedHashSet<Role> ascendingRoles);
}
