// Stand-in for the host platform's design guidance helpers: run the expression calculator, group
// its findings into results by guidance key, and add the lines where each was found.
package com.torneno.rules;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class DesignGuidanceCalculatorUtils {
  private DesignGuidanceCalculatorUtils() {
  }

  /** Throws when the expression does not parse. */
  public static List<DesignGuidanceExpression> computeExprGuidances(String expression,
      DesignGuidanceExpressionCalculator calculator, Set<Id> allowedBindings) throws ScriptException {
    return calculator.calculate(expression, allowedBindings);
  }

  /** Adds a result per guidance key not yet in the map, and each finding's name to its key's result. */
  public static void extractNewExprGuidances(List<DesignGuidanceExpression> guidances,
      Map<String, DesignGuidanceResult> results) {
    for (DesignGuidanceExpression guidance : guidances) {
      results.computeIfAbsent(guidance.getKey(), DesignGuidanceResult::new).addName(guidance.getName());
    }
  }

  /** Per guidance key, the lines (ascending) of its findings. */
  public static HashMap<String, Set<Object>> computeLocationsForMainExpr(List<DesignGuidanceExpression> guidances) {
    HashMap<String, Set<Object>> locations = new HashMap<>();
    for (DesignGuidanceExpression guidance : guidances) {
      locations.computeIfAbsent(guidance.getKey(), key -> new TreeSet<>()).add(guidance.getLine());
    }
    return locations;
  }

  /**
   * Adds to each result the text naming its lines, as "Field: line 3" or "Field: lines 1, 4" (or
   * without the field name). The host's message bundles are not rebuilt, so messageKey only names
   * the message the text stands for, and the text is the same in every locale.
   */
  public static void appendLocationsToGuidanceMessageParameters(String fieldName, String messageKey,
      Map<String, DesignGuidanceResult> results, Map<String, Set<Object>> locations, boolean withFieldName,
      ServiceContextProvider serviceContextProvider) {
    results.forEach((key, result) -> {
      Set<Object> lines = locations.get(key);
      if (lines != null && !lines.isEmpty()) {
        String text = (lines.size() == 1 ? "line " : "lines ")
            + lines.stream().map(String::valueOf).collect(Collectors.joining(", "));
        result.addLocation(withFieldName ? fieldName + ": " + text : text);
      }
    });
  }
}
