// Stand-in for the host platform's expression design guidance: parses an expression with the
// script engine's parser (a parse error throws) and flags each reference to a binding outside the
// allowed set and each call of an unknown function, reaction or type, with its line.
package com.torneno.designguidance.expression;

import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.ExpressionParser;
import com.torneno.core.expr.ExpressionParser.Kind;
import com.torneno.core.expr.ExpressionParser.Node;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DesignGuidanceExpressionCalculator {
  public static final String UNKNOWN_BINDING_KEY = "sysrule.designGuidance.unknownBinding";
  public static final String UNKNOWN_FUNCTION_KEY = "sysrule.designGuidance.unknownFunction";

  public List<DesignGuidanceExpression> calculate(String expression, Set<Id> allowedBindings) throws ScriptException {
    List<DesignGuidanceExpression> found = new ArrayList<>();
    collect(ExpressionParser.parse(expression), allowedBindings, found);
    return found;
  }

  private void collect(Node node, Set<Id> allowedBindings, List<DesignGuidanceExpression> found) {
    if (node.kind == Kind.REFERENCE && !allowedBindings.contains(node.id)) {
      found.add(new DesignGuidanceExpression(UNKNOWN_BINDING_KEY, node.id.toString(), node.line));
    }
    if (node.kind == Kind.CALL && !AppianScriptEngine.isKnownCall(node.id)) {
      found.add(new DesignGuidanceExpression(UNKNOWN_FUNCTION_KEY, node.id.toString(), node.line));
    }
    for (Node child : node.children) {
      collect(child, allowedBindings, found);
    }
  }
}
