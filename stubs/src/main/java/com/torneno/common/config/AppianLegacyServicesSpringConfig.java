// Stand-in for the host platform's beans of its older services: content and applications.
package com.torneno.common.config;

import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.content.ContentService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianLegacyServicesSpringConfig {
  @Bean
  public ContentService contentService() {
    return ContentService.getInstance();
  }

  @Bean
  public LegacyServiceProvider legacyServiceProvider(ContentService contentService) {
    return new LegacyServiceProvider(contentService);
  }

  @Bean
  public ApplicationService applicationService() {
    return new ApplicationService();
  }
}
