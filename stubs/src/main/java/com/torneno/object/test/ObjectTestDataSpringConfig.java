// Stand-in for the host platform's test data configuration.
package com.torneno.object.test;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectTestDataSpringConfig {
  @Bean
  public TestDataService testDataService() {
    return new TestDataService();
  }
}
