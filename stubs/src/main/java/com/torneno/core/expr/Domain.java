// Stand-in for the host platform's script engine: the domains of names, written "prefix!name".
package com.torneno.core.expr;

public enum Domain {
  FN("fn"), SYS("sys"), HTTP("http"), ENVIRONMENT("env"), RX("rx"), TYPE("type");

  private final String prefix;

  Domain(String prefix) {
    this.prefix = prefix;
  }

  public String getPrefix() {
    return prefix;
  }

  /** The domain written with this prefix, or null. */
  public static Domain fromPrefix(String prefix) {
    for (Domain domain : values()) {
      if (domain.prefix.equalsIgnoreCase(prefix)) {
        return domain;
      }
    }
    return null;
  }
}
