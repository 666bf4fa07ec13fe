// Stand-in for the host platform's design guidance calculator of one object type.
package com.torneno.designguidance.evaluation;

public interface DesignGuidanceCalculator<T> {
  DesignGuidanceResultSummary getDesignGuidance(T bean);

  /** The object type id this calculator is for. */
  Long getType();
}
