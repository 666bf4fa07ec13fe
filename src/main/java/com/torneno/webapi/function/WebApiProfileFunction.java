/*
 * Expression function that profiles a web API call. It takes a request value and a web API
 * definition value, converts both to typed objects, and hands them to the evaluator's profile
 * method. It uses the converter and evaluator given at construction, and looks them up from the
 * script context when those references are absent.
 */
package com.torneno.webapi.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Value;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.WebApiConversionHelper;
import com.torneno.webapi.WebApiEvaluator;
import com.google.common.base.Preconditions;

public class WebApiProfileFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "profile_webapi_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  /**
   * Transient, so after Java deserialization both fields are null; eval then fills the gap with a
   * service lookup.
   */
  private transient WebApiConversionHelper converter;
  private transient WebApiEvaluator evaluator;

  public WebApiProfileFunction(WebApiEvaluator webApiEvaluator, WebApiConversionHelper webApiConversionHelper) {
    converter = webApiConversionHelper;
    evaluator = webApiEvaluator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

    // The fields are copied into locals so that a looked-up service is used only for this call and
    // never written back into the instance.
    WebApiConversionHelper converter = this.converter;
    WebApiEvaluator evaluator = this.evaluator;
    ServiceContext sc = context.getServiceContext();

    // The lookups run before the argument checks, so a call with bad arguments still resolves
    // these services first.
    if (evaluator == null) {
      evaluator = context.findServiceMatch(sc, WebApiEvaluator.class);
    }
    if (converter == null) {
      converter = context.findServiceMatch(sc, WebApiConversionHelper.class);
    }

    Preconditions.checkNotNull(value, "Parameter value should not be null.");
    // Exactly two arguments are accepted, in the order request then definition; any other count
    // throws IllegalArgumentException with this message.
    Preconditions.checkArgument(value.length == 2, "profile_webapi_appian_internal expects two parameters (WebApiRequest, WebApiDto).");

    // Looked up on every call and used by both conversions below.
    TypeService typeService = context.findServiceMatch(context.getServiceContext(), TypeService.class);
    WebApiRequest webApiRequest = converter.convertValueToWebApiRequest(value[0], typeService);
    WebApiDto webApiDto = converter.convertValueToWebApiDto(value[1], typeService);
    return evaluator.profile(context.getServiceContext(), webApiRequest, webApiDto);
  }

}
