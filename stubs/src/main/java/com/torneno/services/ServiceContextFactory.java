// Stand-in for the host platform's service context factory.
package com.torneno.services;

import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Locale;

public final class ServiceContextFactory {
  private ServiceContextFactory() {
  }

  public static ServiceContext getServiceContext(String username) {
    return new ServiceContext(username);
  }

  public static ServiceContext getAdministratorServiceContext() {
    return new ServiceContext(SpringSecurityContextHelper.ADMINISTRATOR);
  }

  /** The context of the thread's signed-in user. */
  public static ServiceContext getCurrentServiceContext() {
    return new ServiceContext(SpringSecurityContextHelper.getCurrentUsername());
  }

  /** The host keeps no per-user preferences: every user gets the host's locale. */
  public static void populateServiceContextI18nSettings(ServiceContext serviceContext) {
    serviceContext.setLocale(Locale.US);
  }
}
