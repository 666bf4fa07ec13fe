// Stand-in for the host platform's evaluation status snapshot: which evaluation, for what, how
// long it had run and the heap in use when the snapshot was taken.
package com.torneno.core.evaluationstatus;

public final class ESMemorySnapshot {
  private final String evaluationId;
  private final SailEndpointData endpointData;
  private final long elapsedMillis;
  private final long usedHeapBytes;

  public ESMemorySnapshot(String evaluationId, SailEndpointData endpointData, long elapsedMillis, long usedHeapBytes) {
    this.evaluationId = evaluationId;
    this.endpointData = endpointData;
    this.elapsedMillis = elapsedMillis;
    this.usedHeapBytes = usedHeapBytes;
  }

  @Override
  public String toString() {
    return "ESMemorySnapshot[" + evaluationId + ", " + endpointData + ", " + elapsedMillis + " ms, "
        + usedHeapBytes + " bytes used]";
  }
}
