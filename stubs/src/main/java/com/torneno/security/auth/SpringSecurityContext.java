// Stand-in for the host platform's security context bean (see SpringSecurityContextHelper).
package com.torneno.security.auth;

import java.util.function.Supplier;

public class SpringSecurityContext {
  public <T> T runAsAdmin(Supplier<T> call) {
    return SpringSecurityContextHelper.runAsAdmin(call::get);
  }
}
