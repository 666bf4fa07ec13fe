// Stand-in for the host platform's document reference.
package com.torneno.type.refs;

public class DocumentRefImpl implements DocumentRef {
  private final Long id;
  private final String name;

  public DocumentRefImpl(long id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
