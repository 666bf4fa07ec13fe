// Stand-in for the host platform's transactional entity service base: uuid and audit info on create,
// audit info on update, and privilege checks against each entity's role map (the system
// administrator passes all; anyone else needs a role at or above requiredRoleFor(action) in the
// ascending order of getAllRoles()). The creator of an entity gets its highest role.
package com.torneno.common.service;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.Role;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.user.service.UserService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.criterion.Restrictions;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public abstract class EntityServiceTxImpl<T, D extends GenericDaoWithRoleMap<T, ID>, ID extends Serializable>
    implements EntityService<T, ID> {
  public enum Action { create, update, delete, get, getRoleMap, setRoleMap }

  protected final ServiceContextProvider scp = new ServiceContextProvider();
  private final UserService userService = new UserService();
  private final D dao;

  protected EntityServiceTxImpl(D dao) {
    this.dao = dao;
  }

  protected D getDao() {
    return dao;
  }

  /** The object type id of an entity. */
  protected abstract Long getTypeId(T o);

  protected abstract Role requiredRoleFor(Action action);

  /** The entity's roles, ascending. */
  protected abstract LinkedHashSet<Role> getAllRoles();

  protected abstract InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id);

  protected abstract ObjectNotFoundException buildObjectNotFoundException(Object id);

  @Override
  public ID create(T o) {
    BeanWrapper entity = PropertyAccessorFactory.forBeanPropertyAccess(o);
    if (entity.getPropertyValue("uuid") == null) {
      entity.setPropertyValue("uuid", UUID.randomUUID().toString());
    }
    stampAuditInfo(entity, true);
    ID id = dao.create(o);
    String username = SpringSecurityContextHelper.getCurrentUsername();
    dao.setRoleMap(id, username == null ? Collections.emptyMap()
        : Collections.singletonMap(username, Iterables.getLast(getAllRoles())));
    return id;
  }

  @Override
  public T get(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.get));
    T o = dao.get(id);
    if (o == null) {
      throw buildObjectNotFoundException(id);
    }
    return o;
  }

  @Override
  public List<T> get(Set<ID> ids) {
    return getWithFilter(ids, o -> isPermitted(idOf(o), requiredRoleFor(Action.get)));
  }

  protected List<T> getWithFilter(Set<ID> ids, Function<T, Boolean> filter) {
    return dao.get(ids).stream().filter(filter::apply).collect(Collectors.toList());
  }

  @Override
  public T update(T o) throws InsufficientPrivilegesException {
    BeanWrapper entity = PropertyAccessorFactory.forBeanPropertyAccess(o);
    ensureSufficientPrivileges(idOf(o), requiredRoleFor(Action.update));
    stampAuditInfo(entity, false);
    return dao.update(o);
  }

  @Override
  public void delete(ID id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.delete));
    if (dao.get(id) == null) {
      throw buildObjectNotFoundException(id);
    }
    dao.delete(Collections.singleton(id));
  }

  @Override
  public Map<String, Role> getRoleMap(ID id) throws InsufficientPrivilegesException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.getRoleMap));
    return dao.getRoleMap(id);
  }

  @Override
  public void setRoleMap(ID id, Map<String, Role> roleMap) throws InsufficientPrivilegesException {
    ensureSufficientPrivileges(id, requiredRoleFor(Action.setRoleMap));
    dao.setRoleMap(id, roleMap);
  }

  /** A null id (no stored entity) has nothing to check. */
  protected void ensureSufficientPrivileges(ID id, Role requiredRole) throws InsufficientPrivilegesException {
    if (id != null && !isPermitted(id, requiredRole)) {
      throw buildInsufficientPrivilegesException(SpringSecurityContextHelper.getCurrentUsername(), id);
    }
  }

  private boolean isPermitted(ID id, Role requiredRole) {
    return SpringSecurityContextHelper.isCurrentUserSystemAdministrator()
        || dao.hasRole(id, SpringSecurityContextHelper.getCurrentUsername(), requiredRole, getAllRoles());
  }

  /** Detaches an entity handed out, so changes made to it are not stored. */
  protected void externalize(T o) {
    dao.evict(o);
  }

  public PropertiesSubset getColumnsByUuid(Set<String> uuids, PagingInfo pagingInfo, List<String> propertyNames) {
    return dao.getPropertiesSubset(uuids.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in("uuid", uuids),
        pagingInfo, propertyNames, requiredRoleFor(Action.get), getAllRoles());
  }

  public PropertiesSubset query(Query query) {
    return dao.getPropertiesSubset(Restrictions.allEq(query.getFilter()), query.getPagingInfo(), query.getSelection(),
        requiredRoleFor(Action.get), getAllRoles());
  }

  @SuppressWarnings("unchecked")
  private ID idOf(T o) {
    return (ID) PropertyAccessorFactory.forBeanPropertyAccess(o).getPropertyValue("id");
  }

  private void stampAuditInfo(BeanWrapper entity, boolean created) {
    AuditInfo auditInfo = (AuditInfo) entity.getPropertyValue("auditInfo");
    if (auditInfo == null) {
      auditInfo = new AuditInfo();
      created = true;
    }
    Long userId = userService.getUserId(SpringSecurityContextHelper.getCurrentUsername());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    if (created) {
      auditInfo.setCreatedById(userId);
      auditInfo.setCreatedTs(now);
    }
    auditInfo.setUpdatedById(userId);
    auditInfo.setUpdatedTs(now);
    entity.setPropertyValue("auditInfo", auditInfo);
  }
}
