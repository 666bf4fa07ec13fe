/*
 * Declares lookups for WebApi entities, with separate methods for ordinary and system APIs. It
 * also declares id-uuid mapping and counts on top of the generic role-mapped DAO contract, so
 * callers choose which set of APIs they search.
 */
package com.torneno.webapi.dao;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.webapi.WebApi;

import java.util.List;
import java.util.Map;

public interface WebApiDao extends GenericDaoWithRoleMap<WebApi, Long> {
    WebApi getByAliasAndMethod(String urlAlias, String httpMethod);

    WebApi getByName(String name);

    WebApi getByUuid(String uuid);

    WebApi getSystemApiByAliasAndMethod(String urlAlias, String httpMethod);

    WebApi getSystemApiByName(String name);

    Map<Long, String> getUuidsFromIds(Long... ids);

    Map<String, Long> getIdsFromUuids(String... uuids);

    List<WebApi> getAllWebApis();

    long countSystem();

    /**
     * Returns a list of non-system WebApis that use this alias
     * @param alias The WebApi alias
     */
    List<WebApi> getByAlias(String alias);

    }
