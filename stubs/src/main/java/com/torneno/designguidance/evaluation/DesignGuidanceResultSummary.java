// Stand-in for the host platform's design guidance summary: the results for one object and
// whether its expression could not be parsed.
package com.torneno.designguidance.evaluation;

import java.util.Collections;
import java.util.List;

public final class DesignGuidanceResultSummary {
  private final List<DesignGuidanceResult> results;
  private final boolean hasParseError;

  private DesignGuidanceResultSummary(List<DesignGuidanceResult> results, boolean hasParseError) {
    this.results = Collections.unmodifiableList(results);
    this.hasParseError = hasParseError;
  }

  public static DesignGuidanceResultSummary buildSummary(List<DesignGuidanceResult> results, boolean hasParseError) {
    return new DesignGuidanceResultSummary(results, hasParseError);
  }

  public List<DesignGuidanceResult> getResults() {
    return results;
  }

  public boolean hasParseError() {
    return hasParseError;
  }

  /** No results and no parse error. */
  public boolean isEmpty() {
    return results.isEmpty() && !hasParseError;
  }

  @Override
  public String toString() {
    return "DesignGuidanceResultSummary[results=" + results + ", hasParseError=" + hasParseError + "]";
  }
}
