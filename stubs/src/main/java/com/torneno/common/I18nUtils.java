// Stand-in for the host platform's i18n helpers; the host's primary locale is en-US.
package com.torneno.common;

import java.util.Arrays;
import java.util.Locale;

public final class I18nUtils {
  public static final Locale PRIMARY_LOCALE = Locale.US;

  private I18nUtils() {
  }

  /** The locale when it is one the JVM knows, otherwise the primary locale. */
  public static Locale getPrimaryIfInvalid(Locale locale) {
    boolean valid = locale != null && !locale.getLanguage().isEmpty()
        && Arrays.asList(Locale.getAvailableLocales()).contains(locale);
    return valid ? locale : PRIMARY_LOCALE;
  }
}
