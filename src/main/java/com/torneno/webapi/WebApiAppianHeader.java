/*
 * Defines Appian header names as constants; PORTAL_NAME exposes its header string via
 * getHeaderName.
 */
package com.torneno.webapi;

public enum WebApiAppianHeader {
  PORTAL_NAME ("X-Appian-Portal");

  private final String headerName;

  WebApiAppianHeader (String headerName) {
    this.headerName = headerName;
  }

  public String getHeaderName() {
    return headerName;
  }
}
