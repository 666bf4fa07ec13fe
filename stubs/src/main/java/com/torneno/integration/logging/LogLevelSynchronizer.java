// Stand-in for the host platform's job that syncs a logger's level with a setting.
package com.torneno.integration.logging;

public interface LogLevelSynchronizer {
  void execute();
}
