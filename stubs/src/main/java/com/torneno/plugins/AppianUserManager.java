// Stand-in for the host platform's user manager: the signed-in user of the current request.
package com.torneno.plugins;

import com.torneno.security.auth.SpringSecurityContextHelper;

public class AppianUserManager {
  public String getRemoteUsername() {
    return SpringSecurityContextHelper.getCurrentUsername();
  }
}
