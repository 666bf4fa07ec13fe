/*
 * Loads a web API as it stood at a given historical version number, found by uuid, and returns it
 * as a web API value. A null or negative version number skips the historical lookup and delegates
 * to the injected LoadWebApiFunction with only the uuid argument. Otherwise WebApiService fetches
 * that version. A missing version yields a typed null, and a privilege failure is rethrown as a
 * not-found privilege error naming the uuid. A found version is converted to a DTO together with
 * the id of the latest historical version, then turned into a script value.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.AppianPrivilegeNotFoundException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.webapi.WebApiConversionHelper;
import com.torneno.webapi.WebApiHistoricalVersion;
import com.torneno.webapi.WebApiService;

public class LoadWebApiHistoricalVersionFunction extends PublicFunction {

  private static final long   serialVersionUID = 1L;
  public static final String  FN_NAME          = "loadwebapihistoricalversion_appian_internal";
  public static final Id      FN_ID            = new Id(Domain.FN, FN_NAME);

  private final transient WebApiService    webApiService;
  private final transient UserService userService;
  private final transient TypeService typeService;
  private final transient WebApiConversionHelper webApiConversionHelper;
  /**
   * Fallback used when no usable version number is passed; unlike the service fields it is not
   * marked transient, so it takes part in serialization of this function.
   */
  private final LoadWebApiFunction loadWebApiFunction;

  public LoadWebApiHistoricalVersionFunction(WebApiService webApiService, UserService userService, TypeService typeService, WebApiConversionHelper webApiConversionHelper,
      LoadWebApiFunction loadWebApiFunction) {
    this.webApiService = webApiService;
    this.userService = userService;
    this.typeService = typeService;
    this.webApiConversionHelper = webApiConversionHelper;
    this.loadWebApiFunction = loadWebApiFunction;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 2, 2);
    String uuid = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    Integer versionNumber = Type.INTEGER.castStorage(value[1].getRuntimeValue(), context);
    // Example: a version number of null or -1 forwards only value[0] to loadWebApiFunction, so the
    // second argument is dropped entirely.
    if (versionNumber == null || versionNumber < 0) {
      return loadWebApiFunction.eval(evalPath, new Value[]{value[0]}, context);
    }

    WebApiHistoricalVersion historicalVersion;
    try {
      historicalVersion = webApiService.getHistoricalVersionByUuid(uuid, versionNumber);
    } catch (InsufficientPrivilegesException ex) {
      // Converts the raw privilege exception into a web-API-not-found privilege error carrying the
      // uuid, so callers get that error code instead of the original exception type.
      throw new AppianPrivilegeNotFoundException(ex, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES, uuid);
    }

    // A null from the service means no such version; the result is a typed web API null rather
    // than an error.
    if (historicalVersion == null) {
      return Type.WEB_API.nullValue();
    }

    // A second service call is made only after a historical version was found; the id it yields is
    // passed to the converter alongside that version.
    Long latestVersionId = webApiService.getLatestHistoricalVersion(uuid).getId();
    return API.typedValueToValue(webApiConversionHelper.convertHistoricalVersionToDto(typeService, userService, historicalVersion, latestVersionId).toTypedValue());
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
