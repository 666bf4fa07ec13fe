// Stand-in for the host platform's audit log of admin console changes: logs each change it is given.
package com.torneno.suite.cfg.adminconsole;

import org.apache.log4j.Logger;

public class AdminConsoleAuditLogger {
  private static final Logger LOG = Logger.getLogger(AdminConsoleAuditLogger.class);

  public void log(String change) {
    LOG.info(change);
  }
}
