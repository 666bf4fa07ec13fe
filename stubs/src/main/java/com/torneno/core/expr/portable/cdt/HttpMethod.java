// Stand-in for the host platform's HTTP method enum (the one enum both host names stand for).
package com.torneno.core.expr.portable.cdt;

public enum HttpMethod {
  GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS;

  public String value() {
    return name();
  }

  public static HttpMethod fromValue(String value) {
    for (HttpMethod method : values()) {
      if (method.value().equals(value)) {
        return method;
      }
    }
    throw new IllegalArgumentException(value);
  }
}
