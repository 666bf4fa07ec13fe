package com.torneno.webapi;

import com.torneno.core.Expression;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionTree;
import com.torneno.sail.ExternalSideEffectRecorder;
import com.torneno.sail.ReevaluationMetrics;
import com.torneno.sail.TransactionalEvaluator;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.HttpMethod;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.util.TimeZoneUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.ContentType;
import org.springframework.http.HttpStatus;

/**
 * Evaluates a web API expression into a WebApiResponse. It also collects the external side effects
 * of any reaction the expression produces.
 */
public class WebApiEvaluator {

  private final ExtendedTypeService extendedTypeService;
  private final TransactionalEvaluator transactionEvaluator;

  /**
   * Header names are lowercased before this check. A response that sets any of these headers is
   * rejected as a whole.
   */
  public static final Set<String> BLACKLISTED_WEBAPI_RESPONSE_HEADERS_IN_LOWERCASE = ImmutableSet.of("set-cookie");

  /**
   * Only these methods may activate a reaction. Any other method that yields a reaction fails with
   * WEBAPI_METHOD_DOES_NOT_SUPPORT_REACTIONS.
   */
  private static final Set<HttpMethod> HTTP_METHODS_THAT_SUPPORT_REACTIONS = ImmutableSet.<HttpMethod>builder()
                                                                                         .add(HttpMethod.POST)
                                                                                         .add(HttpMethod.PUT)
                                                                                         .add(HttpMethod.DELETE)
                                                                                         .build();

  public WebApiEvaluator(ExtendedTypeService extendedTypeService, TransactionalEvaluator transactionEvaluator) {
    this.transactionEvaluator = transactionEvaluator;
    this.extendedTypeService = Objects.requireNonNull(extendedTypeService);
  }

  /**
   * Evaluates as the named user with the time zone fixed to GMT. Rollback is never forced, and the
   * method comes from the servlet request.
   */
  public WebApiResponseResults evalToWebApiResponseWithUsername(String username, @NotNull HttpServletRequest request, String expression) throws IOException, ScriptException {
    ServiceContext serviceContext = ServiceContextFactory.getServiceContext(username);
    serviceContext.setTimeZone(TimeZoneUtils.GMT);
    ServiceContextFactory.populateServiceContextI18nSettings(serviceContext);
    WebApiAppianBindings bindings = new WebApiAppianBindings(request, extendedTypeService);
    return eval(serviceContext, bindings,  expression, HttpMethod.valueOf(request.getMethod()), false);
  }

  /**
   * forceRollback is passed through to the transaction control, so the caller decides whether
   * reaction changes are discarded.
   */
  public WebApiResponseResults evalToWebApiResponseWithRequestContext(ServiceContext serviceContext, @NotNull WebApiRequest webApiRequest, @NotNull WebApiDto webApi,
                                                                      boolean forceRollback) throws ScriptException {
    WebApiAppianBindings bindings = new WebApiAppianBindings(webApiRequest, webApi.getUrlAlias());
    return eval(serviceContext, bindings, webApi.getExpression(), webApi.getHttpMethod(), forceRollback);
  }

  @VisibleForTesting
  WebApiResponseResults eval(ServiceContext serviceContext, WebApiAppianBindings bindings, String expression, HttpMethod method, boolean forceRollback)
      throws ScriptException {
    AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                                                                  .bindings(bindings)
                                                                  .serviceContext(serviceContext)
                                                                  .build();

    // The recorder is created outside the try block, so side effects recorded before a failure are
    // still returned with the error response.
    ExternalSideEffectRecorder recorder = new ExternalSideEffectRecorder();

    try {
      Value value = evaluateExpression(scriptContext, recorder, method, expression, forceRollback);
      return new WebApiResponseResults(convertToWebApiResponse(value), recorder.getExternalSideEffectList(), null);
    } catch (RuntimeException e) {
      return new WebApiResponseResults(buildErrorStatusWebApiResponse(), recorder.getExternalSideEffectList(), e);
    }
  }

  private Value evaluateExpression(AppianScriptContext scriptContext, ExternalSideEffectRecorder recorder, HttpMethod method, String expression, boolean forceRollback)
      throws ScriptException {
    AppianScriptEngine appianScriptEngine = Expression.getAppianScriptEngineFactory().getScriptEngine();
    // This pass only builds a ReactionTree. The tree is activated later, and only for methods that
    // allow reactions.
    Value value = appianScriptEngine.eval(expression, scriptContext, true, false);
    if(value.getValue() instanceof ReactionTree) {
      if(HTTP_METHODS_THAT_SUPPORT_REACTIONS.contains(method)) {
        // The recorder is attached only on the reaction path, so only reaction side effects are
        // captured.
        scriptContext.addExternalSideEffectListener(recorder);
        return evaluateReactionExpression(scriptContext, value, forceRollback);
      }
      else throw new AppianRuntimeException(ErrorCode.WEBAPI_METHOD_DOES_NOT_SUPPORT_REACTIONS);
    }
    return value;
  }

  private Value evaluateReactionExpression(AppianScriptContext scriptContext, Value value, boolean forceRollback) throws ScriptException {
    // The tree is activated inside the transactional evaluator. Only the activation result is used
    // from the reevaluation.
    TransactionalEvaluator.Reevaluator reevaluator = () -> {
      Value activationResult = ((ReactionTree) value.getValue()).activate().getValue();
      return new TransactionalEvaluator.Reevaluation(activationResult, null, null);
    };

    TransactionalEvaluator.Reevaluation reevaluationResult = transactionEvaluator.evaluate(new WebApiReactionTransactionControl(forceRollback), scriptContext, reevaluator);
    return reevaluationResult.value();
  }

  /**
   * Produces a text/plain 500 response with the body "500 - Internal Server Error" and no
   * exception details.
   */
  private WebApiResponse buildErrorStatusWebApiResponse() {
    WebApiResponse response = new WebApiResponse(extendedTypeService);
    response.setStatusCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
    HttpHeader contentTypeHeader = new HttpHeader(extendedTypeService);
    contentTypeHeader.setName("Content-Type");
    contentTypeHeader.setValue(ContentType.TEXT_PLAIN.toString());
    response.setHeaders(Lists.newArrayList(contentTypeHeader));
    response.setBody(HttpStatus.INTERNAL_SERVER_ERROR.value() + " - " + HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase());
    return response;
  }

  public Value<Dictionary> profile(ServiceContext serviceContext, WebApiRequest webApiRequest, WebApiDto webApi) throws ScriptException {
    WebApiAppianBindings bindings = new WebApiAppianBindings(webApiRequest, webApi.getUrlAlias());
    AppianScriptContext scriptContext = AppianScriptContextBuilder.init()
                                                                  .bindings(bindings)
                                                                  .serviceContext(serviceContext)
                                                                  .build();
    try {
      // Metrics are collected between start and end. The finally block ends collection even when
      // evaluation throws.
      ReevaluationMetrics.onReevaluationStart("webapi");
      // Rollback is forced, so profiling a reaction never persists its changes.
      evaluateExpression(scriptContext, new ExternalSideEffectRecorder(), webApi.getHttpMethod(), webApi.getExpression(), true);
      return ReevaluationMetrics.getSnapshot().toValue();
    }
    finally {
      ReevaluationMetrics.onReevaluationEnd("webapi");
    }
  }

  /**
   * A null or empty list gives an empty result. A null header is reported as a null entry. Every
   * non-null header must have a non-null name.
   */
  public static List<String> getInvalidResponseHeaderNames(List<HttpHeader> headers) {
    ArrayList<String> invalidHeaders = new ArrayList<String>();
    if (CollectionUtils.isNotEmpty(headers)) {
      for (HttpHeader header : headers) {
        if (header == null) {
          invalidHeaders.add(null);
          continue;
        }

        if (BLACKLISTED_WEBAPI_RESPONSE_HEADERS_IN_LOWERCASE.contains(header.getName().toLowerCase())) {
          invalidHeaders.add(header.getName());
        }
      }
    }

    return invalidHeaders;
  }

  private WebApiResponse convertToWebApiResponse(Value value) {
    WebApiResponse response = new WebApiResponse(extendedTypeService);
    // Null and the empty string are checked before the type check, so a blank result gets the
    // empty-response error.
    if (value.getValue() == null || value.getValue().equals("")) {
      throw new AppianRuntimeException(ErrorCode.WEBAPI_RETURNED_EMPTY_RESPONSE);
    } else {
      if (!value.getType().isType(Type.getType(WebApiResponse.QNAME))) {
        throw new AppianRuntimeException(ErrorCode.WEBAPI_MUST_RETURN_WEB_API_RESPONSE, value.getValue());
      } else {
        Record recordResult = (Record)value.getValue();
        // A missing statusCode defaults to 200.
        response.setStatusCode(com.google.common.base.Objects.firstNonNull((Integer)recordResult.get("statusCode"), HttpStatus.OK.value()));
        response.setBody((String)recordResult.get("body"));
        List<HttpHeader> headerList = convertValidHeaders(recordResult);

        response.setHeaders(headerList);
        //Other values carried by the record are ignored.
        return response;
      }
    }
  }

  /**
   * Missing headers give an empty list. The error lists blocked names in their original case,
   * joined by "; ", e.g. "Set-Cookie; set-cookie".
   */
  private List<HttpHeader> convertValidHeaders(Record recordResult) {
    List<HttpHeader> headerList = new ArrayList<HttpHeader>(0);
    Record[] headers = (Record[])recordResult.get("headers");
    if (headers != null) {
      for (Record header : headers) {
        HttpHeader headerCDT = new HttpHeader(extendedTypeService);
        headerCDT.setName((String)header.get("name"));
        headerCDT.setValue((String)header.get("value"));
        headerList.add(headerCDT);
      }

      List<String> invalidHeaderNames = getInvalidResponseHeaderNames(headerList);
      if (!invalidHeaderNames.isEmpty()) {
        throw new AppianRuntimeException(ErrorCode.WEBAPI_INVALID_HEADER_SET, StringUtils.join(invalidHeaderNames, "; "));
      }
    }
    return headerList;
  }
}
