// Stand-in for the host platform's script engine: a function that expressions call by its Id
// (fn!name, sys!name); keyword arguments go to the positions its keywords give.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;
  private String[] keywords;

  public abstract Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException;

  /** The parameter names by position, or null when the function takes no keyword arguments. */
  public String[] getKeywords() {
    return keywords == null ? null : keywords.clone();
  }

  protected void setKeywords(String[] keywords) {
    this.keywords = keywords == null ? null : keywords.clone();
  }

  protected void check(Value[] values, int min, int max) {
    ParameterCountException.check(values, min, max);
  }

  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.CPU;
  }
}
