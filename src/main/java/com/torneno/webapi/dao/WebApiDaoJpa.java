/*
 * Implements the WebApi DAO with Hibernate detached criteria built on the entity name, combining a
 * system-flag restriction with equality on alias, method, name or uuid. Ordinary lookups, listing,
 * count and bulk delete filter to non-system rows, and the system-named methods and countSystem
 * filter to system rows. getByUuid applies neither filter. Role-filtered queries from the
 * superclass also exclude system rows unless system app editing is enabled in configuration.
 */
package com.torneno.webapi.dao;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.rules.util.AppianEngineeringConfiguration;
import com.torneno.security.acl.Role;
import com.torneno.webapi.WebApi;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class WebApiDaoJpa extends GenericDaoWithRoleMapHbImpl<WebApi, Long> implements WebApiDao {

    public WebApiDaoJpa(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public WebApi getByAliasAndMethod(String urlAlias, String httpMethod) {
        // The same alias and method pair is searched separately among non-system and system rows,
        // so a system API with that pair is never returned here.
        DetachedCriteria criteria = criteria()
            .add(nonSystemRestriction())
            .add(aliasAndMethodRestriction(urlAlias, httpMethod));
        return getUniqueResultByCriteria(criteria);
    }

    @Override
    public WebApi getByName(String name) {
        DetachedCriteria criteria = criteria()
                .add(nonSystemRestriction())
                .add(nameRestriction(name));
        return getUniqueResultByCriteria(criteria);
    }

    @Override
    public WebApi getByUuid(String uuid) {
        // No system restriction: a uuid lookup finds system and non-system APIs alike.
        return getUniqueResultByCriteria(criteria().add(uuidRestriction(uuid)));
    }

    @Override
    public List<WebApi> getByAlias(String alias) {
        // Returns a list because the alias alone, without the HTTP method, may match several
        // non-system rows.
        DetachedCriteria criteria = criteria()
                .add(nonSystemRestriction())
                .add(aliasRestriction(alias));
        return getListByCriteria(criteria);
    }

    @Override
    public WebApi getSystemApiByAliasAndMethod(String urlAlias, String httpMethod) {
        DetachedCriteria criteria = criteria()
                .add(systemRestriction())
                .add(aliasAndMethodRestriction(urlAlias, httpMethod));
        return getUniqueResultByCriteria(criteria);
    }

    @Override
    public WebApi getSystemApiByName(String name){
        DetachedCriteria criteria = criteria()
                .add(systemRestriction())
                .add(nameRestriction(name));
        return getUniqueResultByCriteria(criteria);
    }

    @Override
    public Map<Long, String> getUuidsFromIds(Long... ids) {
        // Delegates unchanged to the superclass and applies no system filter.
        return super.getUuidsFromIds(ids);
    }

    @Override
    public Map<String, Long> getIdsFromUuids(String... uuids) {
        return super.getIdsFromUuids(uuids);
    }

    @Override
    public List<WebApi> getAllWebApis() {
        // Lists only non-system APIs, each once.
        return getAllNonSystem();
    }

    @Override
    public long count() {
        // Overridden so system APIs are left out of the total; countSystem counts the other part.
        return getCountByCriteria(criteria().add(nonSystemRestriction()));
    }

    @Override
    public long countSystem() {
        return getCountByCriteria(criteria().add(systemRestriction()));
    }

    @Override
    protected WebApi merge(WebApi o) {
        // Loads the stored entity by id through getWithContext before the superclass merge runs;
        // the returned value is not used.
        getWithContext(Collections.singleton(o.getId()));
        return super.merge(o);
    }

    @Override
    public void deleteAllNonSystem() {
        Session s = getSession();
        // Entities are deleted one at a time through the session, and the flush sends the deletes
        // to the database before the method returns.
        for (WebApi item: getAllNonSystem()) {
            s.delete(item);
        }
        s.flush();
    }

    private List<WebApi> getAllNonSystem() {
        // DISTINCT_ROOT_ENTITY collapses duplicate root rows that joins can produce, so each
        // WebApi appears once.
        return getListByCriteria(distinctCriteria().add(nonSystemRestriction()));
    }

    @Override
    protected Criteria newFilterCriteria(Role requiredRole, LinkedHashSet<Role> ascendingRoles) {
        Criteria criteria = super.newFilterCriteria(requiredRole, ascendingRoles);
        // With system app editing off, role-filtered queries also hide system APIs; with it on,
        // they see both kinds.
        if (!AppianEngineeringConfiguration.isSystemAppsEditingEnabled()) {
            criteria = criteria.add(nonSystemRestriction());
        }
        return criteria;
    }

    private DetachedCriteria criteria() {
        // A new instance per call is needed because DetachedCriteria.add mutates the object;
        // sharing one would mix restrictions between queries.
        return DetachedCriteria.forEntityName(getEntityName());
    }

    private DetachedCriteria distinctCriteria() {
        return DetachedCriteria.forEntityName(getEntityName())
                .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
    }

    private Criterion nonSystemRestriction() {
        // Compares the "system" property with FALSE, so in SQL a row with a null flag matches
        // neither this nor systemRestriction.
        return Restrictions.eq("system", Boolean.FALSE);
    }

    private Criterion systemRestriction() {
        return Restrictions.eq("system", Boolean.TRUE);
    }

    private Criterion uuidRestriction(String uuid) {
        return Restrictions.eq("uuid", uuid);
    }

    private Criterion aliasAndMethodRestriction(String urlAlias, String httpMethod) {
        return Restrictions.and(Restrictions.eq("urlAlias", urlAlias),
                Restrictions.eq("httpMethod", httpMethod));
    }

    private Criterion nameRestriction(String name) {
        return Restrictions.eq("name", name);
    }

    private Criterion aliasRestriction(String alias) {
        return Restrictions.eq("urlAlias", alias);
    }
}
