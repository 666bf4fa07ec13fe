// Stand-in for the host platform's expression design guidance configuration.
package com.torneno.designguidance.expression;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceExpressionSpringConfig {
  @Bean
  public DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator() {
    return new DesignGuidanceExpressionCalculator();
  }
}
