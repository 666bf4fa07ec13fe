/*
 * Immutable value holding the three counts built by getWebApiStats: stored endpoints, stored
 * history rows, and the most history rows held by one endpoint. Equality and hashing cover all
 * three.
 */
package com.torneno.webapi;

import java.util.Objects;

public final class WebApiStats {
  private final long maxVersions;
  private final long totalCount;
  private final long totalVersionCount;

  /**
   * The constructor takes its arguments in a different order from the field declarations:
   * totalCount, totalVersionCount, then maxVersions.
   */
  public WebApiStats(long totalCount, long totalVersionCount, long maxVersions) {
    this.maxVersions = maxVersions;
    this.totalCount = totalCount;
    this.totalVersionCount = totalVersionCount;
  }

  public long getTotalCount() {
    return totalCount;
  }

  public long getTotalVersionCount() {
    return totalVersionCount;
  }

  public long getMaxVersions() {
    return maxVersions;
  }

  @Override
  public int hashCode() {
    return Objects.hash(maxVersions, totalCount, totalVersionCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    WebApiStats other = (WebApiStats) obj;
    // Objects.equals boxes each long, so the fields are compared by value.
    return Objects.equals(maxVersions, other.maxVersions) && Objects.equals(totalCount, other.totalCount) &&
        Objects.equals(totalVersionCount, other.totalVersionCount);
  }

  @Override
  public String toString() {
    return "WebApiStats{" + "maxVersions=" + maxVersions + ", totalCount=" + totalCount + ", totalVersionCount=" + totalVersionCount + '}';
  }
}
