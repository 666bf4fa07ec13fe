// Stand-in for the host platform's row of one web API call for the trace log.
package com.torneno.common.monitoring;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public final class WebApiLoggingData {
  private String uuid;
  private String urlAlias;
  private int statusCode;
  private long responseSizeInBytes;
  private long executionTimeInMs;
  private String username;
  private String httpMethod;
  private String portalName;

  private WebApiLoggingData() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getUuid() {
    return uuid;
  }

  public String getUrlAlias() {
    return urlAlias;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public long getResponseSizeInBytes() {
    return responseSizeInBytes;
  }

  public long getExecutionTimeInMs() {
    return executionTimeInMs;
  }

  public String getUsername() {
    return username;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public String getPortalName() {
    return portalName;
  }

  /** uuid, alias, status, size, time (ms), user, method and portal, comma-separated. */
  public String toRow() {
    return Arrays.asList(uuid, urlAlias, statusCode, responseSizeInBytes, executionTimeInMs, username,
        httpMethod, portalName).stream().map(v -> Objects.toString(v, "")).collect(Collectors.joining(","));
  }

  @Override
  public String toString() {
    return toRow();
  }

  public static final class Builder {
    private final WebApiLoggingData data = new WebApiLoggingData();

    public Builder uuid(String uuid) {
      data.uuid = uuid;
      return this;
    }

    public Builder urlAlias(String urlAlias) {
      data.urlAlias = urlAlias;
      return this;
    }

    public Builder statusCode(int statusCode) {
      data.statusCode = statusCode;
      return this;
    }

    public Builder responseSizeInBytes(long responseSizeInBytes) {
      data.responseSizeInBytes = responseSizeInBytes;
      return this;
    }

    public Builder executionTimeInMs(long executionTimeInMs) {
      data.executionTimeInMs = executionTimeInMs;
      return this;
    }

    public Builder username(String username) {
      data.username = username;
      return this;
    }

    public Builder httpMethod(String httpMethod) {
      data.httpMethod = httpMethod;
      return this;
    }

    public Builder portalName(String portalName) {
      data.portalName = portalName;
      return this;
    }

    public WebApiLoggingData build() {
      return data;
    }
  }
}
