// Stand-in for the host platform's user and security beans.
package com.torneno.security.user;

import com.torneno.plugins.AppianUserManager;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.user.service.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecurityUserSpringConfig {
  @Bean
  public UserService userService() {
    return new UserService();
  }

  @Bean
  public SpringSecurityContext springSecurityContext() {
    return new SpringSecurityContext();
  }

  @Bean
  public AppianUserManager appianUserManager() {
    return new AppianUserManager();
  }
}
