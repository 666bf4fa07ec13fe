/*
 * Expression function that returns, as a string value, the web API base URL produced by the
 * injected generator.
 */
package com.torneno.webapi.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.webapi.mtls.WebApiSuiteUrlGenerator;

public class GetWebApiBaseUrlFunction extends Function {

    public static final String FN_NAME = "getWebApiBaseUrl";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private final WebApiSuiteUrlGenerator webApiSuiteUrlGenerator;

    public GetWebApiBaseUrlFunction(WebApiSuiteUrlGenerator webApiSuiteUrlGenerator) {
        this.webApiSuiteUrlGenerator = webApiSuiteUrlGenerator;
    }

    /**
     * Ignores its arguments and the context entirely; the result is whatever getWebApiSuiteUrl
     * returns at call time, wrapped as a STRING value.
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        return Type.STRING.valueOf(webApiSuiteUrlGenerator.getWebApiSuiteUrl());
    }

}
