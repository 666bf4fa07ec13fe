/*
 * Reaction that stores a request as test data for a web API. activate takes the web API's numeric
 * id and a request value. It maps the id to a uuid through WebApiService, converts the request
 * value into a WebApiRequest, and asks the service to save it. It returns a null value, so the
 * reaction is used only for its side effect.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.WebApiService;

import java.util.Map;

public class WebApiCreateTestDataReaction implements ReactionFunction {

  public static final String REACTION_KEY= "webapi_createTestData_appian_internal";
  private static final Integer WEBAPI_INDEX = 0;
  private static final Integer WEBAPI_REQUEST_INDEX = 1;

  private final transient WebApiService webApiService;
  private final transient ExtendedDataTypeProvider extendedDataTypeProvider;

  public WebApiCreateTestDataReaction(WebApiService webApiService, ExtendedDataTypeProvider extendedDataTypeProvider) {
    this.webApiService = webApiService;
    this.extendedDataTypeProvider = extendedDataTypeProvider;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] value) {
    ParameterCountException.check(value, 2, 2);

    // The id arrives as an Integer and is widened to Long because getUuidsFromIds takes Long ids;
    // a first argument holding any other type makes this cast throw.
    Long id = ((Integer) value[WEBAPI_INDEX].getValue()).longValue();
    Long[] ids = {id};
    Map<Long, String> uuidsFromIds = webApiService.getUuidsFromIds(ids);
    // When the returned map has no entry for the id, uuid is null and that null is what
    // createTestDataForWebApi receives.
    String uuid = uuidsFromIds.get(id);

    // The script value is converted to a TypedValue first because the WebApiRequest constructor
    // builds from a TypedValue plus the data type provider.
    TypedValue webApiRequestTv = ServerAPI.valueToTypedValue(value[WEBAPI_REQUEST_INDEX]);
    WebApiRequest webApiRequest = new WebApiRequest(webApiRequestTv, extendedDataTypeProvider);

    webApiService.createTestDataForWebApi(uuid, webApiRequest);
    return Type.NULL.nullValue();
  }
}
