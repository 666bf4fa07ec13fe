/*
 * Escapes one string argument with Guava's URL fragment escaper and returns the escaped string.
 */
package com.torneno.webapi.function.webapifunctions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.google.common.net.UrlEscapers;

/**
 * Escapes a path string using the URL fragment escaper.
 */
public class WebApiEscapePathFunction extends PublicFunction {
  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "webapi_escape_path_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    String path = Type.STRING.castStorage(value[0].getRuntimeValue(), context);

    // The fragment escaper percent-encodes characters outside the fragment-safe set as UTF-8 bytes
    // but keeps slash and question mark, so path separators survive; for example "a b/c" becomes
    // "a%20b/c".
    return Type.STRING.valueOf(UrlEscapers.urlFragmentEscaper().escape(path));
  }
}
