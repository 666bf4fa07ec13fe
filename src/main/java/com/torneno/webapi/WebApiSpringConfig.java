/*
 * Spring configuration for the Web API module. It imports the shared services, reaction and
 * test-data configurations, scans this package for further components, and declares beans for the
 * relational service, the conversion helper, the profile function and the create-or-update
 * reaction.
 */
package com.torneno.webapi;

import com.torneno.common.config.AppianServicesSpringConfig;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.expr.reaction.ReactionSpringConfig;
import com.torneno.object.test.ObjectTestDataSpringConfig;
import com.torneno.object.test.TestDataService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.webapi.dao.WebApiDao;
import com.torneno.webapi.dao.WebApiHistoricalVersionDao;
import com.torneno.webapi.function.WebApiProfileFunction;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ AppianServicesSpringConfig.class, ReactionSpringConfig.class, ObjectTestDataSpringConfig.class })
@ComponentScan("com.torneno.webapi")
public class WebApiSpringConfig {
  @Bean
  public WebApiService webApiService(WebApiDao webApiDao, WebApiHistoricalVersionDao webApiHistoricalVersionDao,
      TestDataService testDataService) {
    // The service gets both DAOs and the test data service through its constructor.
    return new WebApiServiceInRdbms(webApiDao, webApiHistoricalVersionDao, testDataService);
  }

  @Bean
  public WebApiConversionHelper webApiConversionHelper() {
    return new WebApiConversionHelper();
  }

  @Bean
  public WebApiProfileFunction webApiProfileFunction(WebApiEvaluator webApiEvaluator, WebApiConversionHelper webApiConversionHelper) {
    return new WebApiProfileFunction(webApiEvaluator, webApiConversionHelper);
  }

  // Declared as a ReactionFunction, and it reaches persistence through the WebApiService bean
  // declared above.
  @Bean
  public ReactionFunction webApiCreateOrUpdateReaction(ServiceContextProvider serviceContextProvider, WebApiService webApiService) {
    return new WebApiCreateOrUpdateReaction(serviceContextProvider, webApiService);
  }
}
