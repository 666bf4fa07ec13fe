// Stand-in for the host platform's object lists: columns of stored objects by ids or uuids, and queries.
package com.torneno.object;

import com.torneno.common.persistence.PropertiesSubset;
import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Set;

public interface AppianObjectEntityService {
  PropertiesSubset getColumnsById(Set<Long> ids, PagingInfo pagingInfo, List<String> propertyNames);

  PropertiesSubset getColumnsByUuid(Set<String> uuids, PagingInfo pagingInfo, List<String> propertyNames);

  PropertiesSubset query(Query query);
}
