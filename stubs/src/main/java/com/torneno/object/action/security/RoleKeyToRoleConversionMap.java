// Stand-in for the host platform's role key tables.
package com.torneno.object.action.security;

import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.google.common.collect.ImmutableMap;

public final class RoleKeyToRoleConversionMap {
  public static final ImmutableMap<String, Role> WEB_API_ROLE_KEY_TO_ROLE_MAP = ImmutableMap.of(
      "viewers", Roles.WEB_API_VIEWER, "auditors", Roles.WEB_API_AUDITOR,
      "editors", Roles.WEB_API_EDITOR, "administrators", Roles.WEB_API_ADMIN);

  private RoleKeyToRoleConversionMap() {
  }
}
