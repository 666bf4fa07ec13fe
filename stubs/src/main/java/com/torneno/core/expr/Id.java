// Stand-in for the host platform's script engine: a name in a domain, such as fn!name or
// http!request.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public final class Id implements Comparable<Id>, Serializable {
  private static final long serialVersionUID = 1L;
  private static final Comparator<Id> ORDER =
      Comparator.comparing(Id::getDomain).thenComparing(Id::getName, String.CASE_INSENSITIVE_ORDER);

  private final Domain domain;
  private final String name;

  public Id(Domain domain, String name) {
    this.domain = Objects.requireNonNull(domain);
    this.name = Objects.requireNonNull(name);
  }

  public Domain getDomain() {
    return domain;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compareTo(Id other) {
    return ORDER.compare(this, other);
  }

  /** Names compare without case, as the host's names do. */
  @Override
  public boolean equals(Object o) {
    return o instanceof Id && domain == ((Id) o).domain && name.equalsIgnoreCase(((Id) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, name.toLowerCase());
  }

  @Override
  public String toString() {
    return domain.getPrefix() + "!" + name;
  }
}
