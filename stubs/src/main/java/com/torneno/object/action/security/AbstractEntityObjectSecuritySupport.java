// Stand-in for the host platform's object security framework: reads and sets an object's role map as
// role key -> user names, through the transformer and the entity service (which checks privileges).
package com.torneno.object.action.security;

import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class AbstractEntityObjectSecuritySupport {
  private final SecurityRoleMapTransformer transformer;
  private final EntityService<?, Long> entityService;

  protected AbstractEntityObjectSecuritySupport(SecurityRoleMapTransformer transformer,
      EntityService<?, Long> entityService) {
    this.transformer = transformer;
    this.entityService = entityService;
  }

  /** The object types this support serves. */
  public abstract Collection<Long> getTypeIds();

  public Map<String, List<String>> getRoleMap(Long id) throws InsufficientPrivilegesException {
    return transformer.toUsernamesByRoleKey(entityService.getRoleMap(id));
  }

  public void setRoleMap(Long id, Map<String, ? extends Collection<String>> usernamesByRoleKey)
      throws InsufficientPrivilegesException {
    entityService.setRoleMap(id, transformer.toRoleMap(usernamesByRoleKey));
  }
}
