// Stand-in for the host platform's content item (a folder, or the base of a document), kept in memory.
package com.torneno.suiteapi.content;

public class Content {
  /** The version number that asks for a document's current version. */
  public static final Integer VERSION_CURRENT = -1;

  private final Long id;
  private final String name;
  private final Long parent;

  public Content(Long id, String name, Long parent) {
    this.id = id;
    this.name = name;
    this.parent = parent;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** The id of the folder holding this item; null for a top-level folder. */
  public Long getParent() {
    return parent;
  }
}
