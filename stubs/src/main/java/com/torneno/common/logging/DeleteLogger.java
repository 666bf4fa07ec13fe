// Stand-in for the host platform's delete log: one line per deleted object.
package com.torneno.common.logging;

import org.apache.log4j.Logger;

public final class DeleteLogger {
  private static final Logger LOG = Logger.getLogger(DeleteLogger.class);

  private DeleteLogger() {
  }

  public static void logInfo(String id, String objectType, String name, String username) {
    LOG.info(String.format("Deleted %s [id=%s, name=%s] by %s", objectType, id, name, username));
  }
}
