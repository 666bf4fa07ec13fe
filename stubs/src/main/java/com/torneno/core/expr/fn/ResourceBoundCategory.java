// Stand-in for the host platform's script engine: what a function's cost is bound by.
package com.torneno.core.expr.fn;

public enum ResourceBoundCategory {
  CPU, RDBMS
}
