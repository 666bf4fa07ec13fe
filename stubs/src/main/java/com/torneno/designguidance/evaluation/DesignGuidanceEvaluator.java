// Stand-in for the host platform's design guidance call: the DTO to its bean through the converter
// bean for its type, then the guidance of the calculator bean for that type.
package com.torneno.designguidance.evaluation;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.portable.Value;

public final class DesignGuidanceEvaluator {
  private DesignGuidanceEvaluator() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static DesignGuidanceResultSummary getDesignGuidance(Long typeId, Value dto) {
    DtoToJavaBeanConverter converter = bean(DtoToJavaBeanConverter.class, c -> c.getTypeIds().contains(typeId));
    DesignGuidanceCalculator calculator = bean(DesignGuidanceCalculator.class, c -> typeId.equals(c.getType()));
    return calculator.getDesignGuidance(converter.getBeanFromDto(dto));
  }

  private static <T> T bean(Class<T> type, java.util.function.Predicate<T> matches) {
    return ApplicationContextHolder.getApplicationContext().getBeansOfType(type).values().stream().filter(matches)
        .findFirst().orElseThrow(() -> new IllegalStateException("No " + type.getSimpleName() + " bean for the type"));
  }
}
