// Stand-in for the host platform's evaluation environment: the services an evaluation reaches.
package com.torneno.core.expr.portable.environment;

import com.torneno.core.evaluationstatus.EvaluationStatusService;
import com.torneno.core.expr.ExpressionTransformer;
import com.torneno.core.monitoring.ReevaluationMetrics;

public final class EvaluationEnvironment {
  private EvaluationEnvironment() {
  }

  public static EvaluationStatusService getEvaluationStatusService() {
    return EvaluationStatusService.getInstance();
  }

  public static ReevaluationMetrics getReevaluationMetrics() {
    return ReevaluationMetrics.getInstance();
  }

  public static ExpressionTransformer getStrictExpressionTransformer() {
    return new ExpressionTransformer();
  }
}
