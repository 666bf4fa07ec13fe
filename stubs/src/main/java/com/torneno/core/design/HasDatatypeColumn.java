// Stand-in for the host platform's guard on columns that may reference data types.
package com.torneno.core.design;

import com.torneno.common.query.Query;

import java.util.Collection;
import java.util.Set;

public interface HasDatatypeColumn {
  /** The columns that never reference a data type; only these may be read as columns. */
  Set<String> getNonDatatypeColumns();

  default void throwExceptionIfColumnsContainDT(Collection<String> columns) {
    for (String column : columns) {
      if (!getNonDatatypeColumns().contains(column)) {
        throw new IllegalArgumentException("The column " + column + " may reference data types and cannot be read");
      }
    }
  }

  default void throwExceptionIfQueryRefDTColumns(Query query) {
    throwExceptionIfColumnsContainDT(query.getColumnNames());
  }
}
