/*
 * Expression function that generates a random URL alias not yet used with the given HTTP method.
 * It draws random candidates, asks WebApiService whether each alias and method pair is unique, and
 * returns the first one that is. It gives up with a runtime error after a fixed number of tries.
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
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.webapi.WebApiService;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;

public class GenerateUniqueAliasFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "generate_uniquealias_appian_internal";
  public static final Id FN_ID = new Id(Domain.FN, FN_NAME);

  /**
   * With 4 random bytes there are 2^32 possible aliases, so 100 attempts are only used up when the
   * existing aliases collide with the draws every time.
   */
  private static final int MAX_URL_ALIAS_GENERATION_ATTEMPTS = 100;

  private final transient WebApiService webApiService;

  public GenerateUniqueAliasFunction(WebApiService webApiService) {
    this.webApiService = webApiService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);

    // The single argument is the HTTP method name, which must match an HttpMethod constant.
    String method =
            Type.STRING.castStorage(value[0].getRuntimeValue(), context);
    HttpMethod httpMethod = HttpMethod.valueOf(method);

    SecureRandom random = new SecureRandom();
    for (int i = 0; i < MAX_URL_ALIAS_GENERATION_ATTEMPTS; i++) {
      // Four bytes encode to 6 characters of unpadded URL-safe base64 (32 bits at 6 bits per
      // character), so every alias is 6 characters long.
      byte[] bytes = new byte[4];
      random.nextBytes(bytes);
      // URL-safe base64 encoding, so the alias can be used in a URL as is
      String aliasCandidate = Base64.encodeBase64URLSafeString(bytes);
      // Uniqueness is checked against the alias and method together, so the same alias may already
      // exist under a different method.
      boolean isAliasAndMethodUnique = webApiService.isAliasAndMethodUnique(aliasCandidate, httpMethod, null);
      if (isAliasAndMethodUnique) {
        return Type.STRING.valueOf(aliasCandidate);
      }
    }
    // Reached only after all 100 candidates were taken.
    throw new AppianRuntimeException(ErrorCode.GENERIC_RUNTIME_ERROR);
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

}
