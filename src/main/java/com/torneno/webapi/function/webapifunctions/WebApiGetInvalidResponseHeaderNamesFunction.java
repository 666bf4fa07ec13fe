/*
 * Turns a list of header records into HttpHeader objects and returns, as a list of strings, the
 * names that WebApiEvaluator reports as invalid response headers. The name and value fields of
 * each record are copied into a new HttpHeader. A null list produces no headers, and the
 * evaluator's result is then converted to a string array.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.fn.ref.Devariant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.webapi.WebApiEvaluator;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a list of headers, returns the names of those that are invalid HTTP response headers.
 */
public class WebApiGetInvalidResponseHeaderNamesFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "webapi_getinvalidresponseheadernames_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  private final transient ExtendedDataTypeProvider extendedDataTypeProvider;

  public WebApiGetInvalidResponseHeaderNamesFunction(ExtendedDataTypeProvider extendedDataTypeProvider) {
    this.extendedDataTypeProvider = extendedDataTypeProvider;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    // Devariant unwraps the argument; the cast expects an array of records, and a null array is
    // handled below by leaving the header list empty.
    com.torneno.core.data.Record[] headers = (com.torneno.core.data.Record[]) Devariant.devariant(value[0]).getValue();

    List<HttpHeader> httpHeaders = new ArrayList<>();
    if (headers != null) {
      for (com.torneno.core.data.Record header : headers) {
        HttpHeader headerCDT = new HttpHeader(extendedDataTypeProvider);
        headerCDT.setName((String) header.get("name"));
        headerCDT.setValue((String) header.get("value"));
        httpHeaders.add(headerCDT);
      }
    }

    // The headers are copied into a fresh list for the evaluator, and toArray keeps the names in
    // the order the evaluator's collection iterates them.
    String[] invalidHeaders = WebApiEvaluator.getInvalidResponseHeaderNames(Lists.newArrayList (httpHeaders)).toArray(new String[]{});

    return Type.LIST_OF_STRING.valueOf(invalidHeaders);
  }
}
