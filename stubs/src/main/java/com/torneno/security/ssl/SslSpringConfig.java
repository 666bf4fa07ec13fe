// Stand-in for the host platform's SSL beans that the certificate services take.
package com.torneno.security.ssl;

import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.suite.cfg.adminconsole.AdminConsoleAuditLogger;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SslSpringConfig {
  @Bean
  public CertificateDataDao certificateDataDao() {
    return new CertificateDataDao();
  }

  @Bean
  public CryptographerProvider systemCryptographerProvider() {
    return new CryptographerProvider();
  }

  @Bean
  public AdminConsoleAuditLogger adminConsoleAuditLogger() {
    return new AdminConsoleAuditLogger();
  }

  @Bean
  public PEMProcessor pemProcessor() {
    return new PEMProcessor();
  }
}
