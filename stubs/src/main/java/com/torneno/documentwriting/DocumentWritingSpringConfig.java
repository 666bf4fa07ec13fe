// Stand-in for the host platform's document-writing beans.
package com.torneno.documentwriting;

import com.torneno.suiteapi.content.ContentService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DocumentWritingSpringConfig {
  @Bean
  public DocumentWriterSupplier documentWriterSupplier(ContentService contentService) {
    return new DocumentWriterSupplier(contentService);
  }
}
