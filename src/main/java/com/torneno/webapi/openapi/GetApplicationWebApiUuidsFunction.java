package com.torneno.webapi.openapi;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.webapi.WebApiService;

import java.util.List;
import java.util.Map;

/**
 * Given an application's uuid, returns the uuids of the web APIs among the application's objects,
 * in the application's order. An application that does not exist is an error.
 */
public class GetApplicationWebApiUuidsFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "getapplicationwebapiuuids_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  private final transient ApplicationService applicationService;

  public GetApplicationWebApiUuidsFunction(ApplicationService applicationService) {
    this.applicationService = applicationService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    String applicationUuid = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    List<String> objectUuids = applicationService.getObjectUuids(applicationUuid);
    // The objects that are web APIs are the ones the web API service knows an id for. The service
    // is looked up here, as it is not one of this function's beans.
    Map<String, Long> webApiIds = ApplicationContextHolder.getBean(WebApiService.class)
        .getIdsFromUuids(objectUuids.toArray(new String[0]));
    return Type.LIST_OF_STRING.valueOf(objectUuids.stream().filter(webApiIds::containsKey).toArray(String[]::new));
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
