// Stand-in for the host platform's object query: the properties selected, property = value filters, paging.
package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Query {
  private final List<String> selection;
  private final Map<String, Object> filter;
  private final PagingInfo pagingInfo;

  public Query(List<String> selection, Map<String, Object> filter, PagingInfo pagingInfo) {
    this.selection = selection;
    this.filter = filter == null ? Collections.emptyMap() : filter;
    this.pagingInfo = pagingInfo;
  }

  public List<String> getSelection() {
    return selection;
  }

  public Map<String, Object> getFilter() {
    return filter;
  }

  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  /** Every property the query reads: selected, filtered on or sorted by. */
  public Set<String> getColumnNames() {
    Set<String> names = new LinkedHashSet<>(selection);
    names.addAll(filter.keySet());
    if (pagingInfo != null) {
      pagingInfo.getSort().forEach(sort -> names.add(sort.getField()));
    }
    return names;
  }
}
