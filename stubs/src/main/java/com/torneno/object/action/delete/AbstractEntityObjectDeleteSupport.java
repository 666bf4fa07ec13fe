// Stand-in for the host platform's object delete framework: deletes objects by id through the entity service.
package com.torneno.object.action.delete;

import com.torneno.common.service.EntityService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.Collection;

public abstract class AbstractEntityObjectDeleteSupport {
  private final EntityService<?, Long> entityService;

  protected AbstractEntityObjectDeleteSupport(EntityService<?, Long> entityService) {
    this.entityService = entityService;
  }

  public void delete(Collection<Long> ids) throws InsufficientPrivilegesException, ObjectNotFoundException {
    for (Long id : ids) {
      entityService.delete(id);
    }
  }
}
