// Stand-in for the host platform's user service: users are the host.users setting, ids their positions from 1.
package com.torneno.security.user.service;

import com.torneno.host.HostSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserService {
  /** id -> user name of the ids that name a user. */
  public Map<Long, String> getUsernamesFromIds(Set<Long> ids) {
    List<String> users = HostSettings.getList("host.users");
    Map<Long, String> names = new LinkedHashMap<>();
    for (Long id : ids) {
      if (id != null && id >= 1 && id <= users.size()) {
        names.put(id, users.get(id.intValue() - 1));
      }
    }
    return names;
  }

  /** The user's id, or null for an unknown user. */
  public Long getUserId(String username) {
    int index = HostSettings.getList("host.users").indexOf(username);
    return index < 0 ? null : index + 1L;
  }
}
