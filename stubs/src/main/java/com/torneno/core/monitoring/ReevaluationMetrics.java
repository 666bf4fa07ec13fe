// Stand-in for the host platform's reevaluation metrics: between onReevaluationStart and
// onReevaluationEnd on a thread, the script engine counts each function call there; a snapshot
// gives the calls and the time so far.
package com.torneno.core.monitoring;

import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReevaluationMetrics {
  private static final ReevaluationMetrics INSTANCE = new ReevaluationMetrics();

  private final ThreadLocal<Deque<Run>> runs = ThreadLocal.withInitial(ArrayDeque::new);

  public static ReevaluationMetrics getInstance() {
    return INSTANCE;
  }

  public void onReevaluationStart(String name) {
    runs.get().push(new Run(name));
  }

  public void onReevaluationEnd(String name) {
    Deque<Run> stack = runs.get();
    if (!stack.isEmpty()) {
      stack.pop();
    }
    if (stack.isEmpty()) {
      runs.remove();
    }
  }

  /** Called by the script engine for each function call; counted only while a run is open. */
  public void recordFunctionCall(String functionName) {
    Run run = runs.get().peek();
    if (run != null) {
      run.calls.merge(functionName, 1, Integer::sum);
    }
  }

  /** The innermost open run on this thread so far (an empty one when none is open). */
  public Snapshot getSnapshot() {
    Run run = runs.get().peek();
    return run == null ? new Snapshot(null, Map.of(), 0)
        : new Snapshot(run.name, new LinkedHashMap<>(run.calls), (System.nanoTime() - run.startNanos) / 1_000_000);
  }

  private static final class Run {
    private final String name;
    private final long startNanos = System.nanoTime();
    private final Map<String, Integer> calls = new LinkedHashMap<>();

    private Run(String name) {
      this.name = name;
    }
  }

  public static final class Snapshot {
    private final String name;
    private final Map<String, Integer> callsByFunction;
    private final long evaluationTimeMs;

    Snapshot(String name, Map<String, Integer> callsByFunction, long evaluationTimeMs) {
      this.name = name;
      this.callsByFunction = callsByFunction;
      this.evaluationTimeMs = evaluationTimeMs;
    }

    public int getFunctionCallCount() {
      return callsByFunction.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** {name, functionCallCount, evaluationTimeMs, functionCalls: {function: count}}. */
    @SuppressWarnings("unchecked")
    public Value<ImmutableDictionary> toValue() {
      DictionaryBuilder calls = DictionaryBuilder.builder();
      callsByFunction.forEach((function, count) -> calls.put(function, Type.INTEGER.valueOf(count)));
      ImmutableDictionary dictionary = DictionaryBuilder.builder()
          .put("name", Type.STRING.valueOf(name))
          .put("functionCallCount", Type.INTEGER.valueOf(getFunctionCallCount()))
          .put("evaluationTimeMs", Type.INTEGER.valueOf((int) evaluationTimeMs))
          .put("functionCalls", calls.buildValue())
          .build();
      return (Value<ImmutableDictionary>) (Value<?>) Type.DICTIONARY.valueOf(dictionary);
    }
  }
}
