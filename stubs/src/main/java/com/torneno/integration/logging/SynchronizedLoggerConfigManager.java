// Stand-in for the host platform's setter of a synchronized trace logger's level.
package com.torneno.integration.logging;

public interface SynchronizedLoggerConfigManager {
  void toggleTraceLogger(boolean enabled);
}
