// Stand-in for the host platform's locale helpers.
package com.torneno.common;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public final class LocaleUtils {
  private LocaleUtils() {
  }

  /** The first locale of the Accept-Language header, or null when there is none or it does not parse. */
  public static Locale getLocaleFromHeader(HttpServletRequest request) {
    String header = request.getHeader("Accept-Language");
    try {
      List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse(header == null ? "" : header);
      return ranges.isEmpty() ? null : Locale.forLanguageTag(ranges.get(0).getRange());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
