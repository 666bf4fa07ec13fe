// Stand-in for the host platform's Hibernate DAO of entities with a role map: each entity's role map
// (user name -> role) is kept in memory here; filter criteria keep the entities the current user
// holds a role at or above a required one on (the system administrator sees all).
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.security.acl.Role;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public abstract class GenericDaoWithRoleMapHbImpl<T, ID extends Serializable> extends GenericDaoHbImpl<T, ID>
    implements GenericDaoWithRoleMap<T, ID> {
  private final Map<ID, Map<String, Role>> roleMaps = new ConcurrentHashMap<>();

  protected GenericDaoWithRoleMapHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  @Override
  public Map<String, Role> getRoleMap(ID id) {
    return new LinkedHashMap<>(roleMaps.getOrDefault(id, Collections.emptyMap()));
  }

  @Override
  public void setRoleMap(ID id, Map<String, Role> roleMap) {
    roleMaps.put(id, Collections.unmodifiableMap(new LinkedHashMap<>(roleMap)));
  }

  @Override
  public boolean hasRole(ID id, String username, Role requiredRole, LinkedHashSet<Role> ascendingRoles) {
    List<Role> order = new ArrayList<>(ascendingRoles);
    Role held = getRoleMap(id).get(username);
    return held != null && order.indexOf(held) >= order.indexOf(requiredRole) && order.contains(requiredRole);
  }

  @Override
  public void delete(Set<ID> ids) {
    super.delete(ids);
    roleMaps.keySet().removeAll(ids);
  }

  /** Criteria over the entities the current user may act on with the required role. */
  protected Criteria newFilterCriteria(Role requiredRole, LinkedHashSet<Role> ascendingRoles) {
    Criteria criteria = getSession().createCriteria(getEntityName());
    if (SpringSecurityContextHelper.isCurrentUserSystemAdministrator()) {
      return criteria;
    }
    String username = SpringSecurityContextHelper.getCurrentUsername();
    Set<ID> ids = roleMaps.keySet().stream().filter(id -> hasRole(id, username, requiredRole, ascendingRoles))
        .collect(Collectors.toSet());
    return criteria.add(ids.isEmpty() ? Restrictions.sqlRestriction("1=0")
        : Restrictions.in(getClassMetadata().getIdentifierPropertyName(), ids));
  }

  @Override
  public PropertiesSubset getPropertiesSubset(Criterion restriction, PagingInfo pagingInfo, List<String> propertyNames,
      Role requiredRole, LinkedHashSet<Role> ascendingRoles) {
    long total = ((Number) newFilterCriteria(requiredRole, ascendingRoles).add(restriction)
        .setProjection(Projections.rowCount()).uniqueResult()).longValue();
    Criteria criteria = newFilterCriteria(requiredRole, ascendingRoles).add(restriction);
    ProjectionList projection = Projections.projectionList();
    propertyNames.forEach(name -> projection.add(Projections.property(name)));
    criteria.setProjection(projection);
    if (pagingInfo != null) {
      criteria.setFirstResult(Math.max(0, pagingInfo.getStartIndex()));
      if (pagingInfo.getBatchSize() > 0) {
        criteria.setMaxResults(pagingInfo.getBatchSize());
      }
      for (SortInfo sort : pagingInfo.getSort()) {
        criteria.addOrder(sort.isAscending() ? Order.asc(sort.getField()) : Order.desc(sort.getField()));
      }
    }
    criteria.addOrder(Order.asc(getClassMetadata().getIdentifierPropertyName()));
    List<List<Object>> rows = new ArrayList<>();
    for (Object row : criteria.list()) {
      rows.add(propertyNames.size() == 1 ? Collections.singletonList(row) : Arrays.asList((Object[]) row));
    }
    return new PropertiesSubset(propertyNames, rows, total);
  }
}
