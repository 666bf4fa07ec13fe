// Stand-in for the host platform's design guidance result builder.
package com.torneno.designguidance.evaluation;

import java.util.ArrayList;
import java.util.List;

public final class DesignGuidanceResultBuilder {
  private DesignGuidanceResultBuilder() {
  }

  /** No results. */
  public static List<DesignGuidanceResult> emptyDesignGuidanceResult() {
    return new ArrayList<>();
  }
}
