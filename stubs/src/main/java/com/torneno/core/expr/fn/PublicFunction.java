// Stand-in for the host platform's script engine: a function designers may call.
package com.torneno.core.expr.fn;

public abstract class PublicFunction extends Function {
  private static final long serialVersionUID = 1L;
}
