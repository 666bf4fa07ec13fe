// Stand-in for the host platform's WebApiRequest CDT.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;

import java.util.List;

import javax.xml.namespace.QName;

public class WebApiRequest extends RecordBackedCdt {
  public static final QName QNAME = qName("WebApiRequest");

  public WebApiRequest(ExtendedDataTypeProvider provider) {
    super(QNAME);
  }

  public WebApiRequest(TypedValue typedValue, ExtendedDataTypeProvider provider) {
    super(QNAME, typedValue);
  }

  public String getPath() {
    return get("path");
  }

  public void setPath(String path) {
    set("path", path);
  }

  public List<HttpQueryParameter> getQueryParameters() {
    return getList("queryParameters", HttpQueryParameter::new);
  }

  public void setQueryParameters(List<HttpQueryParameter> queryParameters) {
    setList("queryParameters", queryParameters);
  }

  public List<HttpHeader> getHeaders() {
    return getList("headers", HttpHeader::new);
  }

  public void setHeaders(List<HttpHeader> headers) {
    setList("headers", headers);
  }

  public String getBody() {
    return get("body");
  }

  public void setBody(String body) {
    set("body", body);
  }

  public Long getDocumentId() {
    return toLong(get("documentId"));
  }

  public void setDocumentId(Long documentId) {
    set("documentId", toInteger(documentId));
  }
}
