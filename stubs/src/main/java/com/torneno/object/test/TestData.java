// Stand-in for the host platform's stored test data of an object version.
package com.torneno.object.test;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class TestData {
  private final TestDataId id;
  private final List<TypedValue> testCaseValues;

  public TestData(TestDataId id, List<TypedValue> testCaseValues) {
    this.id = id;
    this.testCaseValues = testCaseValues;
  }

  public TestDataId getId() {
    return id;
  }

  public List<TypedValue> getTestCaseValues() {
    return testCaseValues;
  }
}
