// Stand-in for the host platform's uuid with its object type.
package com.torneno.ix.analysis.index;

public final class TypedUuid {
  private final IaType type;
  private final String uuid;

  public TypedUuid(IaType type, String uuid) {
    this.type = type;
    this.uuid = uuid;
  }

  public IaType getType() {
    return type;
  }

  public String getUuid() {
    return uuid;
  }

  @Override
  public String toString() {
    return type + ":" + uuid;
  }
}
