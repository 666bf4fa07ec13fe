// Stand-in for the host platform's paging: start index, batch size (not positive = all), sort.
package com.torneno.suiteapi.common.paging;

import java.util.Collections;
import java.util.List;

public class PagingInfo {
  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;

  public PagingInfo(int startIndex, int batchSize) {
    this(startIndex, batchSize, Collections.emptyList());
  }

  public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.sort = sort == null ? Collections.emptyList() : sort;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public List<SortInfo> getSort() {
    return sort;
  }
}
