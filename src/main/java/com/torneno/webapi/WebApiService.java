/*
 * Service contract for web API entities. It covers saving, lookup by alias and HTTP method, by
 * uuid or by id maps, historical version retrieval, uniqueness checks, usage statistics, alias
 * suggestions and test data. Callers such as the create-or-update reaction turn
 * InsufficientPrivilegesException into runtime errors with an error code.
 */
package com.torneno.webapi;

import com.torneno.common.service.EntityService;
import com.torneno.core.design.HasDatatypeColumn;
import com.torneno.core.design.UsesLatestVersionOfRulesAndDatatypes;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.object.AppianObjectEntityService;
import com.torneno.object.test.TestData;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.type.cdt.WebApiRequest;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface WebApiService extends EntityService<WebApi, Long>,
                                       AppianObjectEntityService,
                                       UsesLatestVersionOfRulesAndDatatypes<HasWebApiExpression>,
                                       HasDatatypeColumn {

  /**
   * The reserved aliases are stored in lowercase, so an alias must be lowercased before it is
   * checked against this set.
   */
  ImmutableSet<String> RESERVED_ALIASES_IN_LOWERCASE = ImmutableSet.of("version", "v");

  /**
   * Returns the id of the saved web API; the reaction narrows this id to int.
   */
  Long createOrUpdate(WebApi webApi, WebApiRequest webApiRequest) throws InsufficientPrivilegesException;

  WebApi getByAliasAndMethod(String alias, HttpMethod method) throws InsufficientPrivilegesException;

  WebApi getSystemApiByAliasAndMethod(String alias, HttpMethod method) throws InsufficientPrivilegesException;

  WebApi getByUuid(String uuid) throws InsufficientPrivilegesException;

  Map<Long, String> getUuidsFromIds(Long[] ids);

  long count();

  List<WebApi> getAllWebApis();

  Map<String, Long> getIdsFromUuids(String[] uuids);

  List<WebApiHistoricalVersion> getHistoricalVersionsByWebApiId(Long webApiId);

  List<WebApiHistoricalVersion> getHistoricalVersionsByUuidWithPaging(String uuid, PagingInfo pagingInfo);

  WebApiHistoricalVersion getLatestHistoricalVersion(String uuid);

  /**
   * WebApiConversionHelper treats an id list as ascending and uses each position as a version
   * number, so ids passed from here to it must keep that order.
   */
  List<Long> getHistoricalVersionIdsByUuid(String uuid);

  /**
   * Version numbers count from 1 over getHistoricalVersionIdsByUuid. Returns null when the web API
   * has no version with that number.
   */
  WebApiHistoricalVersion getHistoricalVersionByUuid(String uuid, int versionNumber) throws InsufficientPrivilegesException;

  boolean isNameUnique(String name, String uuid);

  boolean isAliasAndMethodUnique(String alias, HttpMethod method, String uuid);

  WebApiStats getWebApiStats();

  List<String> getOptionsForAlias(String alias);

  Optional<TestData> loadTestData(String webApiUuid, Long historicalVersionId);

  /**
   * Saves the request as the test data of the web API's latest historical version.
   */
  void createTestDataForWebApi(String webApiUuid, WebApiRequest webApiRequest);
}
