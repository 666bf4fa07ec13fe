// Stand-in for the host platform's expression transformer (rule and type names <-> uuids). No
// rules are stored, so an expression that parses comes back unchanged; one that does not throws.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;

public class ExpressionTransformer {
  public enum Transform { RULES, TYPES }

  public String convertRuleNamesAndTypesToUuids(String expression, Transform... transforms) throws ScriptException {
    ExpressionParser.parse(expression);
    return expression;
  }

  public String convertRuleUuidsToNamesAndTypesToUuids(String expression, Transform... transforms)
      throws ScriptException {
    ExpressionParser.parse(expression);
    return expression;
  }
}
