/*
 * Returns whether a URL alias and HTTP method pair is unique, passing both together with a uuid to
 * WebApiService.isAliasAndMethodUnique. The method text is converted into HttpMethod before the
 * service call. The keywords urlAlias, httpMethod and uuid map to positional arguments 0, 1 and 2.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.webapi.WebApiService;

public class WebApiIsUrlAliasUniqueFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "webapi_isurlaliasunique_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  private final transient WebApiService webApiService;

  public WebApiIsUrlAliasUniqueFunction(WebApiService webApiService) {
    this.webApiService = webApiService;
    // Keyword order must stay aligned with the indexes in eval: urlAlias at 0, httpMethod at 1,
    // uuid at 2.
    setKeywords(new String[]{"urlAlias", "httpMethod", "uuid"});
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 3, 3);
    String urlAlias = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    String method = Type.STRING.castStorage(value[1].getRuntimeValue(), context);
    // The conversion happens before uuid is read and before any service call, so a method string
    // that HttpMethod.valueOf cannot convert ends evaluation here.
    HttpMethod httpMethod = HttpMethod.valueOf(method);
    String uuid = Type.STRING.castStorage(value[2].getRuntimeValue(), context);
    return Type.getBooleanValue(webApiService.isAliasAndMethodUnique(urlAlias, httpMethod, uuid));
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
