/*
 * Stores Web API endpoints in a relational store through WebApiDao, adds one history row per save
 * through WebApiHistoricalVersionDao, and keeps test requests for each version through
 * TestDataService. Writes first validate the endpoint and convert its expression with
 * toLatestVersionForWrite. They then create or update the main row and archive a copy of it. Reads
 * convert stored expressions back with toLatestVersionForRead. Test data keys pair a uuid with a
 * history row id, so history must exist before test data is saved, and test data must be removed
 * before history is deleted. Role checks use the per-action mapping in requiredRoleFor.
 */
package com.torneno.webapi;

import com.torneno.common.logging.DeleteLogger;
import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.common.service.EntityServiceTxImpl;
import com.torneno.core.Expression;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataId;
import com.torneno.object.test.TestDataService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.AppianTypeLong;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.dao.WebApiDao;
import com.torneno.webapi.dao.WebApiHistoricalVersionDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

public class WebApiServiceInRdbms extends EntityServiceTxImpl<WebApi, WebApiDao, Long> implements WebApiService {
  private static final Logger LOG = Logger.getLogger(WebApiServiceInRdbms.class);

  /**
   * Entity label passed to DeleteLogger when an endpoint is deleted.
   */
  private static final String WEB_API_TYPE_IN_LOG = "Web API";

  /**
   * Methods accepted by checkEndpointArguments; OPTIONS is not among them, and getOptionsForAlias
   * adds it to its answer instead.
   */
  private static final Set<String> SUPPORTED_CREATABLE_METHODS = Sets.newHashSet(HttpMethod.DELETE.value(), HttpMethod.GET.value(),
      HttpMethod.POST.value(), HttpMethod.PUT.value());

  /**
   * Its row ids are also the version part of test data keys.
   */
  private final WebApiHistoricalVersionDao historyDao;

  private final TestDataService testDataService;

  public WebApiServiceInRdbms(WebApiDao webApiDao, WebApiHistoricalVersionDao historyDao, TestDataService testDataService) {
    super(webApiDao);
    this.historyDao = historyDao;
    this.testDataService = testDataService;
  }

  @Override
  protected Long getTypeId(WebApi obj) {
    // The same type id is returned whatever object is passed.
    return AppianTypeLong.WEB_API;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long createOrUpdate(WebApi endpoint, WebApiRequest webApiRequest) throws InsufficientPrivilegesException {
    // Check arguments
    checkEndpointArguments(endpoint);

    // Convert the incoming expression to its latest internal version
    toLatestVersionForWrite(endpoint);

    // If this web API already exists, update instead of create
    final Optional<WebApi> current = getCurrentVersion(endpoint);
    // A stored row with this uuid turns the call into an update, which needs the editor role on
    // that id; the stored id and audit info are copied onto the incoming object so the existing
    // row is overwritten and keeps its audit fields.
    if (current.isPresent()) {
      final WebApi currentVersion = current.get();
      final Long id = currentVersion.getId();
      ensureSufficientPrivileges(id, requiredRoleFor(Action.update));
      endpoint.setId(id);
      endpoint.setAuditInfo(currentVersion.getAuditInfo());
      super.update(endpoint);
    } else {
      // A null uuid, or one not yet stored, leads to a new row.
      super.create(endpoint);
    }

    // Archive this version
    archive(endpoint);

    // This must follow archive, because createTestDataForWebApi attaches the request to the newest
    // history row.
    if (webApiRequest != null) {
      createTestDataForWebApi(endpoint.getUuid(), webApiRequest);
    }

    // On an update this is the id of the existing row that was copied in above.
    return endpoint.getId();
  }

  /**
   * Assumes the uuid already has at least one history row. After archive(), the latest row is the
   * version just saved.
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void createTestDataForWebApi(String webApiUuid, WebApiRequest webApiRequest) {
    final WebApiHistoricalVersion latestHistoricalVersion = getLatestHistoricalVersion(webApiUuid);
    // Keying by the newest history row id means each save's request belongs to its own version
    // rather than replacing earlier ones.
    final TestDataId testDataId = getTestDataId(webApiUuid, latestHistoricalVersion.getId());
    // The request is stored as a one-element list of its typed value.
    testDataService.saveTestData(testDataId, ImmutableList.of(webApiRequest.toTypedValue()));
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Optional<TestData> loadTestData(String webApiUuid, Long historicalVersionId) {
    // Null and -1 both mean the latest version, e.g. loadTestData(u, -1L) uses the id of the
    // newest history row of u, and with no history at all the result is empty.
    if (historicalVersionId == null || Long.valueOf(-1).equals(historicalVersionId)) {
      WebApiHistoricalVersion historicalVersion = getLatestHistoricalVersion(webApiUuid);
      if (historicalVersion == null) {
        return Optional.empty();
      }
      historicalVersionId = historicalVersion.getId();
    }

    return testDataService.loadTestData(getTestDataId(webApiUuid, historicalVersionId));
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public Long create(WebApi endpoint) {
    // Check arguments
    checkEndpointArguments(endpoint);

    // Convert the incoming expression to its latest internal version
    toLatestVersionForWrite(endpoint);

    // No existing row is looked up here, so unlike createOrUpdate this path never switches to an
    // update.
    super.create(endpoint);

    // Archive this version
    archive(endpoint);

    return endpoint.getId();
  }

  /**
   * Direct updates are refused; createOrUpdate reaches the base update through super instead.
   */
  @Override
  public WebApi update(WebApi entity) throws InsufficientPrivilegesException {
    // Updating is not exposed through the service API
    throw new UnsupportedOperationException();
  }

  /**
   * Throws IllegalArgumentException for a null endpoint, an empty name, alias or method, or a
   * method outside the supported set, e.g. "PATCH" fails with "PATCH method is not supported for
   * Web API endpoints".
   */
  private void checkEndpointArguments(WebApi endpoint) {
    Preconditions.checkArgument(endpoint != null);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(endpoint.getName()));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(endpoint.getUrlAlias()));
    final String method = endpoint.getHttpMethod();
    Preconditions.checkArgument(!Strings.isNullOrEmpty(method));
    Preconditions.checkArgument(SUPPORTED_CREATABLE_METHODS.contains(method), method + " method is not supported for Web API endpoints");
  }

  /**
   * Each call adds a row, so every create and every update adds one version to the history.
   */
  private void archive(WebApi currentVersion) {
    historyDao.create(new WebApiHistoricalVersion(currentVersion));
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApi get(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    Preconditions.checkArgument(id != null);

    WebApi result = super.get(id);
    if (result != null) {
      toLatestVersionForRead(result);
    }
    return result;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<WebApi> get(Set<Long> ids)      {
    return super.get(ids);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApi getByUuid(String uuid) throws InsufficientPrivilegesException {
    Preconditions.checkArgument(uuid != null);

    // The id is resolved first so the viewer-role check runs against the row id; the endpoint
    // itself is then read by uuid.
    final Long id = getIdsFromUuids(new String[]{uuid}).get(uuid);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.get));

    WebApi result = getDao().getByUuid(uuid);
    if (result != null) {
      toLatestVersionForRead(result);
    }
    return result;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<WebApi> getAllWebApis() {
    // Both conversions change each returned object in place.
    List<WebApi> allWebApis = getDao().getAllWebApis();
    for (WebApi webApi : allWebApis) {
      toLatestVersionForRead(webApi);
      externalize(webApi);
    }
    return allWebApis;
  }

  @Override
  @Transactional
  public Map<String, Long> getIdsFromUuids(String[] webApiUuids) {
    return getDao().getIdsFromUuids(webApiUuids);
  }

  @Override
  @Transactional
  public Map<Long, String> getUuidsFromIds(Long[] webApiIds) {
    return getDao().getUuidsFromIds(webApiIds);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApiStats getWebApiStats() {
    // The three values are the number of endpoints, the number of history rows, and the largest
    // history of a single endpoint.
    long totalCount = count();
    long totalVersionCount = historyDao.count();
    long maxVersions = getMaxVersion();
    return new WebApiStats(totalCount, totalVersionCount, maxVersions);
  }

  /**
   * Loads every endpoint's full history just to measure it, e.g. histories of 3, 7 and 2 rows give
   * 7, and no endpoints give 0.
   */
  private Long getMaxVersion() {
    final List<WebApi> webApis = getDao().getAllWebApis();
    long max = 0;
    for (WebApi webApi : webApis) {
      List<WebApiHistoricalVersion> historicalVersions = historyDao.getAllByWebApiId(webApi.getId());
      if (historicalVersions.size() > max) {
        max = historicalVersions.size();
      }
    }
    return max;
  }

  @Override
  @Transactional
  public long count() {
    return getDao().count();
  }

  @Override
  protected List<WebApi> getWithFilter(Set<Long> longs, Function<WebApi, Boolean> filter) {
    // Every entity that passes the base filter is converted for reading before it is returned.
    List<WebApi> webApis = super.getWithFilter(longs, filter);
    for (WebApi webApi : webApis) {
      toLatestVersionForRead(webApi);
    }
    return webApis;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApi getByAliasAndMethod(@NotNull String alias, @NotNull HttpMethod method) throws InsufficientPrivilegesException {
    // The lookup runs without a role check, and the viewer check runs only on a row that is found,
    // so a missing endpoint yields null rather than an exception.
    WebApi result = getByAliasAndMethodWithNoRoleCheck(alias, method);
    if (result != null) {
      ensureSufficientPrivileges(result.getId(), requiredRoleFor(Action.get));
      toLatestVersionForRead(result);
    }
    return result;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApi getSystemApiByAliasAndMethod(@NotNull String alias, @NotNull HttpMethod method) throws InsufficientPrivilegesException {
    // Uses the same pattern as getByAliasAndMethod but goes through the DAO's system-API lookup,
    // passing the method by its toString form.
    WebApi result = getDao().getSystemApiByAliasAndMethod(alias, method.toString());
    if (result != null) {
      ensureSufficientPrivileges(result.getId(), requiredRoleFor(Action.get));
      toLatestVersionForRead(result);
    }
    return result;
  }

  /**
   * Shared by getByAliasAndMethod and the uniqueness check, which must see endpoints whatever the
   * caller's roles.
   */
  private WebApi getByAliasAndMethodWithNoRoleCheck(String alias, HttpMethod method) {
    Preconditions.checkArgument(alias != null);
    Preconditions.checkArgument(method != null);
    return getDao().getByAliasAndMethod(alias, method.toString());
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<WebApiHistoricalVersion> getHistoricalVersionsByWebApiId(Long id) {
    List<WebApiHistoricalVersion> historicalVersions = historyDao.getAllByWebApiId(id);
    for (WebApiHistoricalVersion version : historicalVersions) {
      toLatestVersionForRead(version);
    }
    return historicalVersions;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<WebApiHistoricalVersion> getHistoricalVersionsByUuidWithPaging(String uuid, PagingInfo pagingInfo) {
    List<WebApiHistoricalVersion> historicalVersions = historyDao.getAllByUuidWithPaging(uuid, pagingInfo);
    for (WebApiHistoricalVersion version : historicalVersions) {
      toLatestVersionForRead(version);
    }
    return historicalVersions;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApiHistoricalVersion getLatestHistoricalVersion(String uuid) {
    // loadTestData treats a null result as no history for the uuid.
    return historyDao.getLatestByUuid(uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<Long> getHistoricalVersionIdsByUuid(String uuid) {
    return historyDao.getAllIdsByUuid(uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public WebApiHistoricalVersion getHistoricalVersionByUuid(String uuid, int versionNumber) throws InsufficientPrivilegesException {
    // The viewer-role check runs on the endpoint id before any version is read.
    final Long id = getIdsFromUuids(new String[]{uuid}).get(uuid);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.get));
    final List<Long> versionIds = getHistoricalVersionIdsByUuid(uuid);
    // Version numbers are 1-based positions in the id list the DAO returns, e.g. with ids [11, 15,
    // 20] version 2 picks 15, and versions 0 or 4 give null.
    if (versionNumber < 1 || versionNumber > versionIds.size()) {
      return null;
    }
    final Long versionId = versionIds.get(versionNumber - 1);
    // Loads every version of the endpoint and keeps the one whose row id matches, or null if none
    // matches.
    return getHistoricalVersionsByWebApiId(id).stream().filter(v -> versionId.equals(v.getId())).findFirst().orElse(null);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames) {
    // Datatype-referencing columns are rejected before ids are turned into uuids; getColumnsByUuid
    // repeats the same check.
    throwExceptionIfColumnsContainDT(propertyNames);

    // The ids are mapped to uuids, and the request is passed to getColumnsByUuid.
    final Collection<String> webApiUuids = getUuidsFromIds(ids.toArray(new Long[ids.size()])).values();
    return getColumnsByUuid(new HashSet<>(webApiUuids), pagingInfo, propertyNames);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @Override
  public PropertiesSubset getColumnsByUuid(Set<String> uuids, PagingInfo pagingInfo, List<String> propertyNames) {
    throwExceptionIfColumnsContainDT(propertyNames);
    return super.getColumnsByUuid(uuids, pagingInfo, propertyNames);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @Override
  public PropertiesSubset query(Query query) {
    // Queries that refer to datatype columns are rejected before the base query runs.
    throwExceptionIfQueryRefDTColumns(query);
    return super.query(query);
  }

  @Override
  public void toLatestVersionForRead(HasWebApiExpression hasWebApiExpression) {
    // Any conversion failure leaves the stored text unchanged and is logged only at debug level,
    // so an invalid expression is still returned.
    try {
      hasWebApiExpression.setExpression(Expression.convertRuleUuidsToNamesAndTypesToUuids(hasWebApiExpression.getExpression()));
    } catch (Exception e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Could not internalize expression because it was invalid. Original expression returned.", e);
      }
    }
  }

  @Override
  public void toLatestVersionForWrite(HasWebApiExpression hasWebApiExpression) {
    String expressionToTransform = hasWebApiExpression.getExpression();
    // A null expression skips both the length check and the conversion.
    if (expressionToTransform == null) {
      return;
    }

    // The limit applies to the unconverted text, e.g. 4001 characters throws
    // EXPRESSION_VALIDATION_EXPRESSION_TOO_LONG and 4000 passes.
    if (expressionToTransform.length() > 4000) {
      throw new AppianRuntimeException(ErrorCode.EXPRESSION_VALIDATION_EXPRESSION_TOO_LONG, 4000, expressionToTransform);
    }
    try {
      // If conversion fails, the original text stays on the object and is saved as it is.
      hasWebApiExpression.setExpression(Expression.convertRuleNamesAndTypesToUuids(expressionToTransform));
    } catch (Exception e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Could not externalize expression because it was invalid. Original expression persisted.", e);
      }
    }
  }

  public ImmutableSet<String> getNonDatatypeColumns() {
    return WebApi.PROPERTIES_WHICH_CANNOT_REFERENCE_DATATYPES;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void delete(Long id) throws InsufficientPrivilegesException,ObjectNotFoundException {
    Preconditions.checkNotNull(id);
    ensureSufficientPrivileges(id, requiredRoleFor(Action.delete));
    // The endpoint is loaded first so its uuid and name are still available for removing history
    // and for the delete log.
    WebApi currentVersion = get(id);
    // Test data goes first because its keys are built from the history row ids that the next line
    // removes.
    deleteAllTestDataForWebApi(currentVersion);
    historyDao.deleteAllByUuid(currentVersion.getUuid());
    super.delete(id);
    // Records the id, the type label, the endpoint name and the current user's name from scp.
    DeleteLogger.logInfo(id.toString(), WEB_API_TYPE_IN_LOG, currentVersion.getName(), scp.get().getName());
  }

  private void deleteAllTestDataForWebApi(WebApi webApi) {
    // Builds one test data key per history version and deletes them all in a single call.
    final List<WebApiHistoricalVersion> webApiHistoricalVersions = getHistoricalVersionsByWebApiId(webApi.getId());
    testDataService.deleteTestData(
        webApiHistoricalVersions.stream()
        .map(historicalVersion -> getTestDataId(webApi.getUuid(), historicalVersion.getId()))
        .collect(Collectors.toList()));
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAllNonSystem() {
    getDao().deleteAllNonSystem();
    historyDao.deleteAllNonSystem();
    // Removes all test data stored under the Web API type, not only the test data of non-system
    // endpoints.
    testDataService.deleteAllTestDataForObjectType(WebApi.QNAME);
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @VisibleForTesting
  public void deleteAll() {
    // Unlike deleteAllNonSystem, this leaves test data in place.
    getDao().deleteAll();
    historyDao.deleteAll();
  }

  protected InsufficientPrivilegesException buildInsufficientPrivilegesException(String username, Object id) {
    // Uses the same error code as buildObjectNotFoundException, so a caller sees a missing
    // endpoint and a denied one alike.
    return new InsufficientPrivilegesException(username, id, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES, id);
  }

  protected ObjectNotFoundException buildObjectNotFoundException(Object id) {
    return new ObjectNotFoundException(id, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES, id);
  }

  /**
   * Delete, create and setRoleMap need admin, update needs editor, getRoleMap needs auditor and
   * get needs viewer; any other action throws IllegalArgumentException.
   */
  protected Role requiredRoleFor(Action action) {
    switch (action) {
      case create:
      case setRoleMap:
      case delete:
        return Roles.WEB_API_ADMIN;
      case update:
        return Roles.WEB_API_EDITOR;
      case getRoleMap:
        return Roles.WEB_API_AUDITOR;
      case get:
        return Roles.WEB_API_VIEWER;
      default:
        throw new IllegalArgumentException("Not supported action: " + action.name());
    }

  }

  protected LinkedHashSet<Role> getAllRoles() {
    return WebApi.ALL_ROLES;
  }

  private Optional<WebApi> getCurrentVersion(WebApi endpoint) {
    // Empty when the uuid is null or no stored row has it.
    if (endpoint.getUuid() == null) {
      return Optional.empty();
    }
    return Optional.ofNullable(getDao().getByUuid(endpoint.getUuid()));
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public boolean isNameUnique(String name, String uuid) {
    final WebApi resultEndpoint = getDao().getByName(name);
    // A name counts as unique when no endpoint uses it or its holder has the given uuid, e.g. if
    // "a" holds name n then (n, "a") is true and (n, "b") is false, and a null uuid gives false
    // when the name is taken.
    return resultEndpoint == null || resultEndpoint.getUuid().equals(uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public boolean isAliasAndMethodUnique(String alias, HttpMethod httpMethod, String uuid) {
    // Do not allow reserved alias names
    if (isAliasReserved(alias)) {
      return false;
    }

    // Apart from reserved aliases, the rule matches isNameUnique but applies to the alias and
    // method pair.
    final WebApi resultEndpoint = getByAliasAndMethodWithNoRoleCheck(alias, httpMethod);
    return resultEndpoint == null || resultEndpoint.getUuid().equals(uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<String> getOptionsForAlias(String alias) {
    // OPTIONS is appended only when the alias is used, e.g. GET and POST endpoints give [GET,
    // POST, OPTIONS], and an unused alias gives an empty list.
    List<WebApi> results = getDao().getByAlias(alias);
    List<String> options = results.stream().map(WebApi::getHttpMethod).collect(Collectors.toList());
    if (!options.isEmpty()) {
      options.add(HttpMethod.OPTIONS.value());
    }
    return options;
  }

  private boolean isAliasReserved(String alias) {
    // The alias is lower-cased before the lookup, so any casing of a reserved alias is rejected.
    return RESERVED_ALIASES_IN_LOWERCASE.contains(alias.toLowerCase());
  }

  private TestDataId getTestDataId(String webApiUuid, Long historicalVersionId) {
    // The key combines the uuid, the history row id, and the Web API qualified name as the object
    // type.
    return new TestDataId(webApiUuid, historicalVersionId, WebApi.QNAME);
  }

}
