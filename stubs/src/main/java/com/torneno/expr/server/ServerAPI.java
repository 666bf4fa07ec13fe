// Stand-in for the host platform's server-side value conversions; the same calls as API.
package com.torneno.expr.server;

import com.torneno.core.API;

public final class ServerAPI extends API {
  private ServerAPI() {
  }
}
