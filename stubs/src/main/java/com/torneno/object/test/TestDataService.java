// Stand-in for the host platform's test data service, kept in memory.
package com.torneno.object.test;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public class TestDataService {
  private final Map<TestDataId, TestData> store = new ConcurrentHashMap<>();

  /** Replaces the test data under the id. */
  public void saveTestData(TestDataId id, List<TypedValue> testCaseValues) {
    store.put(id, new TestData(id, List.copyOf(testCaseValues)));
  }

  public Optional<TestData> loadTestData(TestDataId id) {
    return Optional.ofNullable(store.get(id));
  }

  public void deleteTestData(Collection<TestDataId> ids) {
    store.keySet().removeAll(ids);
  }

  public void deleteAllTestDataForObjectType(QName objectType) {
    store.keySet().removeIf(id -> objectType.equals(id.objectType()));
  }
}
