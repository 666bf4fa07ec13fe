/*
 * Supplies entity delete support for web API objects by passing the web API service to the
 * inherited delete base.
 */
package com.torneno.webapi;

import com.torneno.core.expr.portable.Type;
import com.torneno.object.action.delete.AbstractEntityObjectDeleteSupport;

import java.util.Collection;
import java.util.Collections;

public class WebApiDeleteSupport extends AbstractEntityObjectDeleteSupport {

  public WebApiDeleteSupport(WebApiService webApiService) {
    super(webApiService);
  }

  /**
   * Returns a one-element list, so only the web API type id is reported.
   */
  public Collection<Long> getTypeIds() {
    return Collections.singletonList(Type.WEB_API.getTypeId());
  }
}
