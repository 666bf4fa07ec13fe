/*
 * Returns a boolean telling whether a web API name is unique, passing the name and a uuid to
 * WebApiService.isNameUnique. Arguments may also be given by the keywords name and uuid. The
 * function reports itself as bound to relational database resources.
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
import com.torneno.webapi.WebApiService;

public class WebApiIsNameUniqueFunction extends PublicFunction {

    private static final long   serialVersionUID = 1L;
    public static final String  FN_NAME          = "webapi_isnameunique_appian_internal";
    public static final Id      FN_ID            = new Id(Domain.FN, FN_NAME);

    private final transient WebApiService    webApiService;

    public WebApiIsNameUniqueFunction(WebApiService webApiService) {
        this.webApiService = webApiService;
        // Keyword order must match the positional indexes read in eval: name is value[0] and uuid
        // is value[1].
        setKeywords(new String[]{"name", "uuid"});
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 2, 2);
        String name = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
        String uuid = Type.STRING.castStorage(value[1].getRuntimeValue(), context);
        // The service answer is passed straight through as a script boolean with no extra handling
        // of null or empty names.
        return Type.getBooleanValue(webApiService.isNameUnique(name, uuid));
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
