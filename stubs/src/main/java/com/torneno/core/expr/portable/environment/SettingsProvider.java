// Stand-in for the host platform's settings provider.
package com.torneno.core.expr.portable.environment;

public interface SettingsProvider {
  /** The suite's base URI, such as http://localhost:8080/suite. */
  String getSuiteBaseUri();
}
