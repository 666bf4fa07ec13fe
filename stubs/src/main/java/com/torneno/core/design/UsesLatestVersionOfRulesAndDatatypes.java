// Stand-in for the host platform's contract of objects whose expressions are converted on read and write.
package com.torneno.core.design;

public interface UsesLatestVersionOfRulesAndDatatypes<T> {
  void toLatestVersionForRead(T o);

  void toLatestVersionForWrite(T o);
}
