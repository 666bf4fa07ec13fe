/*
 * Expression function that loads a web API by UUID and returns it as a web API typed value. It
 * fetches the endpoint through WebApiService and looks up the id of its latest historical version.
 * The converter then builds the DTO from the endpoint, that id, and the type and user services. A
 * missing web API yields a null WEB_API value, while a privilege failure surfaces as a not-found
 * privilege error.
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
import com.torneno.type.cdt.WebApiDto;
import com.torneno.webapi.WebApi;
import com.torneno.webapi.WebApiConversionHelper;
import com.torneno.webapi.WebApiService;

public class LoadWebApiFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "loadwebapi_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  private final transient WebApiService webApiService;
  private final transient UserService userService;
  private final transient TypeService typeService;
  private final transient WebApiConversionHelper webApiConversionHelper;

  public LoadWebApiFunction(WebApiService webApiService, UserService userService, TypeService typeService,
      WebApiConversionHelper webApiConversionHelper) {
    this.webApiService = webApiService;
    this.userService = userService;
    this.typeService = typeService;
    this.webApiConversionHelper = webApiConversionHelper;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);

    // The single argument is cast to a string and used as the UUID for both service calls.
    String uuid = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    WebApi endpointData;
    try {
      endpointData = webApiService.getByUuid(uuid);
    } catch (InsufficientPrivilegesException e) {
      throw new AppianPrivilegeNotFoundException(e, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES, uuid);
    }

    // An unknown UUID is not an error: the script receives a typed null, and no version lookup is
    // made.
    if (endpointData == null) {
      return Type.WEB_API.nullValue();
    }

    // The version lookup runs only after the endpoint itself has loaded, and its id becomes part
    // of the DTO.
    Long latestVersionId = webApiService.getLatestHistoricalVersion(uuid).getId();

    WebApiDto webApiDto = webApiConversionHelper.convertWebApiEndpointDataToDto(typeService, userService, endpointData, latestVersionId);
    return API.typedValueToValue(webApiDto.toTypedValue());

  }

  /**
   * Reports this function as bound to the RDBMS resource category, like the other web API
   * functions here that use the services.
   */
  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
