// Stand-in for the host platform's builder of web API error bodies from an error code (its
// messages are in English only, whatever the locale).
package com.torneno.common.webapi;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Locale;

public class WebApiErrorBuilder {
  private final ErrorCode errorCode;
  private final Object[] args;
  private String resource;
  private WebApiErrorFormatter formatter = new WebApiErrorJsonFormatter();

  public WebApiErrorBuilder(ErrorCode errorCode, Locale locale, Object[] args) {
    this.errorCode = errorCode;
    this.args = args == null ? new Object[0] : args.clone();
  }

  public WebApiErrorBuilder setResource(String resource) {
    this.resource = resource;
    return this;
  }

  public WebApiErrorBuilder setWebApiErrorFormatter(WebApiErrorFormatter formatter) {
    this.formatter = formatter;
    return this;
  }

  public String build() {
    return formatter.format(errorCode.name(), errorCode.getMessage(args), resource);
  }
}
