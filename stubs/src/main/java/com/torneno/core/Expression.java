// Stand-in for the host platform's expression utilities: rule and type name <-> uuid conversion
// (see ExpressionTransformer: unchanged when the expression parses, an exception when it does not).
package com.torneno.core;

import com.torneno.core.expr.ExpressionTransformer;
import com.torneno.core.expr.exceptions.ScriptException;

public final class Expression {
  private static final ExpressionTransformer TRANSFORMER = new ExpressionTransformer();

  private Expression() {
  }

  public static String convertRuleNamesAndTypesToUuids(String expression) throws ScriptException {
    return TRANSFORMER.convertRuleNamesAndTypesToUuids(expression);
  }

  public static String convertRuleUuidsToNamesAndTypesToUuids(String expression) throws ScriptException {
    return TRANSFORMER.convertRuleUuidsToNamesAndTypesToUuids(expression);
  }
}
