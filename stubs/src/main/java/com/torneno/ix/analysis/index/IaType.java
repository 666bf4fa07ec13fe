// Stand-in for the host platform's object types of its analysis index.
package com.torneno.ix.analysis.index;

public enum IaType {
  WEB_API
}
