package com.torneno.webapi.openapi;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.ExtendedTypeService;
import com.torneno.webapi.WebApi;
import com.torneno.webapi.WebApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the web APIs to export with the caller's privileges: a web API the caller may not see, or
 * one that does not exist, fails the whole export.
 */
public class WebApiInfoRetriever {

  private final WebApiService webApiService;

  /**
   * The web APIs are read as stored, so the type service is not needed to read them.
   */
  public WebApiInfoRetriever(WebApiService webApiService, ExtendedTypeService extendedTypeService) {
    this.webApiService = webApiService;
  }

  public List<WebApi> getWebApis(List<String> uuids) {
    List<WebApi> webApis = new ArrayList<>();
    for (String uuid : uuids) {
      WebApi webApi;
      try {
        webApi = webApiService.getByUuid(uuid);
      } catch (InsufficientPrivilegesException e) {
        throw new AppianRuntimeException(e, ErrorCode.WEBAPI_NOT_FOUND_INSUFFICIENT_PRIVILEGES, uuid);
      }
      if (webApi == null) {
        throw new IllegalArgumentException("No web API has the uuid " + uuid);
      }
      webApis.add(webApi);
    }
    return webApis;
  }
}
