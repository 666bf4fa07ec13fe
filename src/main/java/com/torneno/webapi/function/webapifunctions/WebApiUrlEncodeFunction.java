/*
 * URL-encodes one string argument with java.net.URLEncoder using UTF-8 and returns the encoded
 * string.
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
import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This function URL Encode strings using UTF-8
 */
public class WebApiUrlEncodeFunction extends PublicFunction {
  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "webapi_url_encode_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    String toEncode = Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    try {
      // URLEncoder applies form encoding, so a space becomes a plus sign rather than %20; for
      // example "a b&c" encodes to "a+b%26c". The charset is passed by name because this overload
      // takes a String.
      return Type.STRING.valueOf(URLEncoder.encode(toEncode, Charsets.UTF_8.displayName()));
    } catch (UnsupportedEncodingException e) {
      // Java guarantees UTF-8 support, so this branch is not reached in practice; it exists
      // because the checked exception must be handled and is rethrown as a ScriptException.
      throw new ScriptException(e);
    }
  }

}
