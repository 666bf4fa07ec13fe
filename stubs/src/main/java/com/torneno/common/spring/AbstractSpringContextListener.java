// Stand-in for the host platform's context listener: the context's refresh and close events reach
// onStart and onStop.
package com.torneno.common.spring;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

public abstract class AbstractSpringContextListener implements ApplicationListener<ApplicationContextEvent> {
  @Override
  public void onApplicationEvent(ApplicationContextEvent event) {
    if (event instanceof ContextRefreshedEvent) {
      onStart((ContextRefreshedEvent) event, event.getApplicationContext() instanceof WebApplicationContext);
    } else if (event instanceof ContextClosedEvent) {
      onStop((ContextClosedEvent) event);
    }
  }

  protected abstract void onStart(ContextRefreshedEvent event, boolean runningInAppServer);

  protected abstract void onStop(ContextClosedEvent event);
}
