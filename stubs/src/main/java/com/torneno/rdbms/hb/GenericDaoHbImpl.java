// Stand-in for the host platform's generic Hibernate DAO: entity T with id ID over the current session
// (Spring's HibernateTransactionManager binds it), with the legacy Criteria helpers the DAOs use.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDao;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.core.GenericTypeResolver;

public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements GenericDao<T, ID> {
  private final DaoContext daoContext;
  private final Class<T> entityClass;

  @SuppressWarnings("unchecked")
  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
    this.entityClass = (Class<T>) GenericTypeResolver.resolveTypeArguments(getClass(), GenericDaoHbImpl.class)[0];
  }

  protected Session getSession() {
    return daoContext.getSessionFactory().getCurrentSession();
  }

  protected String getEntityName() {
    return entityClass.getName();
  }

  protected ClassMetadata getClassMetadata() {
    return daoContext.getSessionFactory().getClassMetadata(entityClass);
  }

  @Override
  @SuppressWarnings("unchecked")
  public ID create(T o) {
    return (ID) getSession().save(o);
  }

  @Override
  public T update(T o) {
    return merge(o);
  }

  @SuppressWarnings("unchecked")
  protected T merge(T o) {
    return (T) getSession().merge(o);
  }

  @Override
  public T get(ID id) {
    return id == null ? null : getSession().get(entityClass, id);
  }

  @Override
  public List<T> get(Set<ID> ids) {
    return getWithContext(ids);
  }

  /** Loads the entities of the ids into the session; ids with no entity are left out. */
  public List<T> getWithContext(Collection<ID> ids) {
    return ids.stream().map(this::get).filter(Objects::nonNull).collect(Collectors.toList());
  }

  @Override
  public void delete(Set<ID> ids) {
    getWithContext(ids).forEach(getSession()::delete);
    getSession().flush();
  }

  @Override
  public void deleteAll() {
    getListByCriteria(DetachedCriteria.forEntityName(getEntityName())).forEach(getSession()::delete);
    getSession().flush();
  }

  /** Deletes the entities whose "system" flag is false; an entity without that flag has no system rows. */
  @Override
  public void deleteAllNonSystem() {
    DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName());
    if (Arrays.asList(getClassMetadata().getPropertyNames()).contains("system")) {
      criteria.add(Restrictions.eq("system", Boolean.FALSE));
    }
    getListByCriteria(criteria).forEach(getSession()::delete);
    getSession().flush();
  }

  @Override
  public long count() {
    return getCountByCriteria(DetachedCriteria.forEntityName(getEntityName()));
  }

  @Override
  public void evict(T o) {
    getSession().evict(o);
  }

  @SuppressWarnings("unchecked")
  protected T getUniqueResultByCriteria(DetachedCriteria criteria) {
    return (T) criteria.getExecutableCriteria(getSession()).uniqueResult();
  }

  @SuppressWarnings("unchecked")
  protected List<T> getListByCriteria(DetachedCriteria criteria) {
    return criteria.getExecutableCriteria(getSession()).list();
  }

  protected long getCountByCriteria(DetachedCriteria criteria) {
    return ((Number) criteria.setProjection(Projections.rowCount()).getExecutableCriteria(getSession())
        .uniqueResult()).longValue();
  }

  /** id -> uuid of the stored entities among the ids. */
  @SuppressWarnings("unchecked")
  protected Map<ID, String> getUuidsFromIds(ID... ids) {
    return pairs(getClassMetadata().getIdentifierPropertyName(), "uuid", ids);
  }

  /** uuid -> id of the stored entities among the uuids. */
  protected Map<String, ID> getIdsFromUuids(String... uuids) {
    return pairs("uuid", getClassMetadata().getIdentifierPropertyName(), uuids);
  }

  @SuppressWarnings("unchecked")
  private <K, V> Map<K, V> pairs(String keyProperty, String valueProperty, Object[] keys) {
    Map<K, V> result = new LinkedHashMap<>();
    if (keys == null || keys.length == 0) {
      return result;
    }
    DetachedCriteria criteria = DetachedCriteria.forEntityName(getEntityName())
        .add(Restrictions.in(keyProperty, keys))
        .setProjection(Projections.projectionList().add(Projections.property(keyProperty))
            .add(Projections.property(valueProperty)));
    for (Object row : criteria.getExecutableCriteria(getSession()).list()) {
      result.put((K) ((Object[]) row)[0], (V) ((Object[]) row)[1]);
    }
    return result;
  }
}
