/*
 * Expression function that runs a web API request against a web API definition and returns a
 * dictionary with three entries. "webApiResponse" holds the response, "reactions" holds reaction
 * results built from the external side effects the evaluation produced, and "error" holds the
 * error as an exception value or a typed null. The evaluator does the actual work; this class
 * converts the inputs and shapes its results into a script value.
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
import com.torneno.core.expr.fn.info.LastExceptionFunction;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.webapi.ExternalSideEffectToReactionResultMapper;
import com.torneno.webapi.WebApiConversionHelper;
import com.torneno.webapi.WebApiEvaluator;
import com.torneno.webapi.WebApiResponseResults;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvalWebApiFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  private static final String EVAL_RESULT_VALUE_KEY = "webApiResponse";
  private static final String EVAL_RESULT_REACTION_LIST_KEY = "reactions";
  private static final String EVAL_RESULT_ERROR_KEY = "error";

  static final boolean FORCE_ROLLBACK = true;

  private static final String INTEGRATION_EXECUTED_KEY = "function.evalwebapi_appian_internal.integration.executed.message";
  private static final String EVALWEBAPI_APPIAN_INTERNAL_BUNDLE = "appian.system.scripting-functions.evalwebapi_appian_internal";
  private static Logger LOG = LoggerFactory.getLogger(EvalWebApiFunction.class);

  public static final String FN_NAME = "evalwebapi_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);


  private final transient WebApiEvaluator webApiEvaluator;
  private final transient ExtendedTypeService extendedTypeService;
  private final transient WebApiConversionHelper webApiConversionHelper;

  public EvalWebApiFunction(
      WebApiEvaluator webApiEvaluator,
      ExtendedTypeService extendedTypeService,
      WebApiConversionHelper webApiConversionHelper
  ) {
    this.webApiEvaluator = webApiEvaluator;
    this.extendedTypeService = extendedTypeService;
    this.webApiConversionHelper = webApiConversionHelper;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // The argument bounds are 2 and 2, checked before value[0] and value[1] are read.
    check(value, 2, 2);
    ServiceContext serviceContext = context.getServiceContext();
    WebApiRequest webApiRequest = getNonNullWebApiRequest(value[0]);
    WebApiDto webApi = webApiConversionHelper.convertValueToWebApiDto(value[1], extendedTypeService);

    // An unset system flag counts as false, which also avoids unboxing a null Boolean.
    boolean isSystem = webApi.isSystem() == null ? false : webApi.isSystem();

    WebApiResponseResults webApiResponseResults = webApiEvaluator.evalToWebApiResponseWithRequestContext(serviceContext, webApiRequest, webApi,
        false, isSystem);

    // All three keys are always written, so callers can read each one without checking whether it
    // is present.
    Map<String, TypedValue> map = Maps.newHashMap();
    WebApiResponse webApiResponse = webApiResponseResults.getWebApiResponse();
    map.put(EVAL_RESULT_VALUE_KEY, webApiResponse.toTypedValue());

    // Generate a list of reaction results from the external side effects.
    TypedValue reactionResultList = new ExternalSideEffectToReactionResultMapper(EVALWEBAPI_APPIAN_INTERNAL_BUNDLE, INTEGRATION_EXECUTED_KEY).convertToReactionResultList(webApiResponseResults.getExternalSideEffects(), serviceContext);
    map.put(EVAL_RESULT_REACTION_LIST_KEY, reactionResultList);

    // Null when there is no error, otherwise the built exception value
    Exception error = webApiResponseResults.getError();
    // When there is no error, the entry holds a typed null rather than being left out of the map.
    TypedValue errorValue = new TypedValue(AppianTypeLong.NULL, null);
    if (error != null) {
      // The exception is turned into a script exception value in the caller's locale before being
      // stored.
      errorValue = ServerAPI.valueToTypedValue(LastExceptionFunction.buildException(context.getLocale(), error));
    }

    map.put(EVAL_RESULT_ERROR_KEY, errorValue);

    // Wraps the three-entry map as a DICTIONARY-typed value.
    return API.typedValueToValue(new TypedValue(AppianTypeLong.DICTIONARY, map));
  }

  /**
   * A null argument becomes an empty WebApiRequest, so the evaluator always gets a request object,
   * even when the script passes null.
   */
  private WebApiRequest getNonNullWebApiRequest(Value value) {
    WebApiRequest webApiRequest;
    if (value.isNull()) {
      webApiRequest = new WebApiRequest(extendedTypeService);
    } else {
      webApiRequest = webApiConversionHelper.convertValueToWebApiRequest(value, extendedTypeService);
    }
    return webApiRequest;
  }

  /**
   * Reports this function as bound to the RDBMS resource category.
   */
  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
