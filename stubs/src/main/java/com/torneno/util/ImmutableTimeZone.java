// Stand-in for the host platform's shared time zones.
package com.torneno.util;

import java.util.TimeZone;

public final class ImmutableTimeZone {
  public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  private ImmutableTimeZone() {
  }
}
