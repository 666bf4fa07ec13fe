// Stand-in for the host platform's role map transformer: role key -> user names <-> user name -> role.
package com.torneno.object.action.security;

import com.torneno.security.acl.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityRoleMapTransformer {
  private final Map<String, Role> roleKeyToRole;

  /** typeIds: the object types the role keys apply to (the host's type registry is not rebuilt). */
  public SecurityRoleMapTransformer(Map<String, Role> roleKeyToRole, Long[] typeIds) {
    this.roleKeyToRole = roleKeyToRole;
  }

  /** An unknown role key throws IllegalArgumentException; a user named under two keys keeps the last. */
  public Map<String, Role> toRoleMap(Map<String, ? extends Collection<String>> usernamesByRoleKey) {
    Map<String, Role> roleMap = new LinkedHashMap<>();
    usernamesByRoleKey.forEach((key, usernames) -> {
      Role role = roleKeyToRole.get(key);
      if (role == null) {
        throw new IllegalArgumentException("Unknown role key: " + key);
      }
      usernames.forEach(username -> roleMap.put(username, role));
    });
    return roleMap;
  }

  /** Every role key, each with the users holding its role (possibly none). */
  public Map<String, List<String>> toUsernamesByRoleKey(Map<String, Role> roleMap) {
    Map<String, List<String>> result = new LinkedHashMap<>();
    roleKeyToRole.forEach((key, role) -> {
      List<String> usernames = new ArrayList<>();
      roleMap.forEach((username, held) -> {
        if (held.equals(role)) {
          usernames.add(username);
        }
      });
      result.put(key, usernames);
    });
    return result;
  }
}
