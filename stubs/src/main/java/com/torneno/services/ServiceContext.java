// Stand-in for the host platform's service context: who a call runs as, with locale and time zone.
package com.torneno.services;

import java.util.Locale;
import java.util.TimeZone;

public class ServiceContext {
  private final String name;
  private Locale locale = Locale.US;
  private TimeZone timeZone = TimeZone.getTimeZone("GMT");

  public ServiceContext(String name) {
    this.name = name;
  }

  /** The user name this context runs as. */
  public String getName() {
    return name;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }
}
