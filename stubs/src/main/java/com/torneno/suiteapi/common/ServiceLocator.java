// Stand-in for the host platform's static service lookup by service context.
package com.torneno.suiteapi.common;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypeService;

public final class ServiceLocator {
  private ServiceLocator() {
  }

  /** The host's one content store; it keeps no per-user rights, so the context is not consulted. */
  public static ContentService getContentService(ServiceContext serviceContext) {
    return ContentService.getInstance();
  }

  /** The type service bean of the host's root context. */
  public static TypeService getTypeService(ServiceContext serviceContext) {
    return ApplicationContextHolder.getBean(TypeService.class);
  }
}
