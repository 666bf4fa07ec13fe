// Stand-in for the host platform's evaluation status service: keeps the running evaluations by id
// until they stop, and gives a snapshot of one on request.
package com.torneno.core.evaluationstatus;

import com.torneno.core.expr.AppianScriptContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EvaluationStatusService {
  private static final EvaluationStatusService INSTANCE = new EvaluationStatusService();

  private final Map<String, Running> running = new ConcurrentHashMap<>();

  public static EvaluationStatusService getInstance() {
    return INSTANCE;
  }

  public String startEvaluation(AppianScriptContext topContext, SailEndpointData endpointData) {
    String id = UUID.randomUUID().toString();
    running.put(id, new Running(endpointData, System.nanoTime()));
    return id;
  }

  /** A snapshot of a running evaluation, or null for an id that is not running. */
  public ESMemorySnapshot getMemorySnapshot(String evaluationId) {
    Running evaluation = evaluationId == null ? null : running.get(evaluationId);
    if (evaluation == null) {
      return null;
    }
    Runtime runtime = Runtime.getRuntime();
    return new ESMemorySnapshot(evaluationId, evaluation.endpointData,
        (System.nanoTime() - evaluation.startNanos) / 1_000_000, runtime.totalMemory() - runtime.freeMemory());
  }

  public void stopEvaluation(String evaluationId) {
    if (evaluationId != null) {
      running.remove(evaluationId);
    }
  }

  private static final class Running {
    private final SailEndpointData endpointData;
    private final long startNanos;

    private Running(SailEndpointData endpointData, long startNanos) {
      this.endpointData = endpointData;
      this.startNanos = startNanos;
    }
  }
}
