// Stand-in for the host platform's design guidance finding in an expression: a guidance key, the
// name it is about, and the line (from 1) where it stands.
package com.torneno.type.cdt.value;

public final class DesignGuidanceExpression {
  private final String key;
  private final String name;
  private final int line;

  public DesignGuidanceExpression(String key, String name, int line) {
    this.key = key;
    this.name = name;
    this.line = line;
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public int getLine() {
    return line;
  }

  @Override
  public String toString() {
    return key + " " + name + " (line " + line + ")";
  }
}
