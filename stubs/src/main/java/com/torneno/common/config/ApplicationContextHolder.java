// Stand-in for the host platform's static access to its Spring root context; the example host
// sets it when the context is built.
package com.torneno.common.config;

import org.springframework.context.ApplicationContext;

public final class ApplicationContextHolder {
  private static volatile ApplicationContext applicationContext;

  private ApplicationContextHolder() {
  }

  public static void setApplicationContext(ApplicationContext context) {
    applicationContext = context;
  }

  public static ApplicationContext getApplicationContext() {
    return applicationContext;
  }

  public static <T> T getBean(Class<T> type) {
    return applicationContext.getBean(type);
  }
}
