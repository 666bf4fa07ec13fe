// Stand-in for the host platform's service context provider: the context of the current user.
package com.torneno.services.spring;

import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;

public class ServiceContextProvider {
  public ServiceContext get() {
    return ServiceContextFactory.getCurrentServiceContext();
  }
}
