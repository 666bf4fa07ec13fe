// Stand-in for the host platform's column listing: rows of property values, in the order of the names.
package com.torneno.common.persistence;

import java.util.List;

public class PropertiesSubset {
  private final List<String> propertyNames;
  private final List<List<Object>> rows;
  private final long totalCount;

  public PropertiesSubset(List<String> propertyNames, List<List<Object>> rows, long totalCount) {
    this.propertyNames = propertyNames;
    this.rows = rows;
    this.totalCount = totalCount;
  }

  public List<String> getPropertyNames() {
    return propertyNames;
  }

  public List<List<Object>> getRows() {
    return rows;
  }

  /** The number of matching entities before paging. */
  public long getTotalCount() {
    return totalCount;
  }
}
