// Stand-in for the host platform's WebApiDto CDT: a web API as the designer sees it.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.refs.FolderRef;

import java.sql.Timestamp;

import javax.xml.namespace.QName;

public class WebApiDto extends RecordBackedCdt {
  public static final QName QNAME = qName("WebApiDto");

  public WebApiDto(ExtendedDataTypeProvider provider) {
    super(QNAME);
  }

  public WebApiDto(TypedValue typedValue, ExtendedDataTypeProvider provider) {
    super(QNAME, typedValue);
  }

  public Long getId() {
    return toLong(get("id"));
  }

  public void setId(Long id) {
    set("id", toInteger(id));
  }

  public String getUuid() {
    return get("uuid");
  }

  public void setUuid(String uuid) {
    set("uuid", uuid);
  }

  public String getName() {
    return get("name");
  }

  public void setName(String name) {
    set("name", name);
  }

  public String getDescription() {
    return get("description");
  }

  public void setDescription(String description) {
    set("description", description);
  }

  public String getUrlAlias() {
    return get("urlAlias");
  }

  public void setUrlAlias(String urlAlias) {
    set("urlAlias", urlAlias);
  }

  public HttpMethod getHttpMethod() {
    String method = get("httpMethod");
    return method == null ? null : HttpMethod.fromValue(method);
  }

  public void setHttpMethod(HttpMethod httpMethod) {
    set("httpMethod", httpMethod == null ? null : httpMethod.value());
  }

  public String getExpression() {
    return get("expression");
  }

  public void setExpression(String expression) {
    set("expression", expression);
  }

  public void setModified(Timestamp modified) {
    set("modified", modified);
  }

  public void setModifiedBy(String modifiedBy) {
    set("modifiedBy", modifiedBy);
  }

  public Boolean isSystem() {
    return get("system");
  }

  public void setSystem(Boolean system) {
    set("system", system);
  }

  public void setVersion(Integer version) {
    set("version", version);
  }

  public FolderRef getReceiveDocsFolder() {
    Long folderId = toLong(get("receiveDocsFolder"));
    return folderId == null ? null : () -> folderId;
  }

  public String getRequestBodyType() {
    return get("requestBodyType");
  }

  public Boolean isLoggingEnabled() {
    return get("loggingEnabled");
  }

  public Long getLatestVersionId() {
    return toLong(get("latestVersionId"));
  }

  public void setLatestVersionId(Long latestVersionId) {
    set("latestVersionId", toInteger(latestVersionId));
  }
}
