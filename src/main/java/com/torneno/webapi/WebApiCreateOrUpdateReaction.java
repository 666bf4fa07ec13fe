/*
 * Reaction function, registered under webApi_createOrUpdate, that saves a web API from expression
 * arguments. The first argument is read as a WebApiDto and the second as a WebApiRequest, both
 * through the TypeService of the current service context. A WebApi built from the DTO is passed to
 * WebApiService.createOrUpdate, and the returned id comes back as a WEB_API typed value.
 */
package com.torneno.webapi;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.google.common.base.Preconditions;

public class WebApiCreateOrUpdateReaction implements ReactionFunction {

  private final ServiceContextProvider serviceContextProvider;
  private final WebApiService webApiService;

  public static final String REACTION_KEY = "webApi_createOrUpdate";

  public WebApiCreateOrUpdateReaction(ServiceContextProvider serviceContextProvider, WebApiService webApiService) {
    this.serviceContextProvider = serviceContextProvider;
    this.webApiService = webApiService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args) {
    // Anything other than exactly two arguments fails here with IllegalArgumentException, before
    // any service is touched.
    Preconditions.checkArgument(args.length == 2);
    ServiceContext serviceContext = serviceContextProvider.get();
    TypeService typeService = ServiceLocator.getTypeService(serviceContext);
    WebApiDto webApiDto = new WebApiDto(API.valueToTypedValue(args[0]), typeService);
    WebApiRequest webApiRequest = new WebApiRequest(API.valueToTypedValue(args[1]), typeService);
    Long id = null;
    try {
      id = webApiService.createOrUpdate(new WebApi(webApiDto), webApiRequest);
    } catch (InsufficientPrivilegesException e) {
      // A privilege failure is rethrown as an unchecked error that carries the web API
      // insufficient-privileges error code.
      throw new AppianRuntimeException(e, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
    }
    // The Long id is narrowed to int to build the WEB_API value.
    return Type.WEB_API.valueOf(id.intValue());
  }

}
