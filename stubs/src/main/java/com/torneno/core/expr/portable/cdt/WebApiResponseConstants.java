// Stand-in for the host platform's constants of the WebApiResponse type.
package com.torneno.core.expr.portable.cdt;

import com.torneno.type.cdt.WebApiResponse;

import javax.xml.namespace.QName;

public final class WebApiResponseConstants {
  public static final QName QNAME = WebApiResponse.QNAME;

  private WebApiResponseConstants() {
  }
}
