// Stand-in for the host platform's WebApiResponse CDT.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.refs.DocumentRef;
import com.torneno.type.refs.DocumentRefImpl;

import java.util.List;

import javax.xml.namespace.QName;

public class WebApiResponse extends RecordBackedCdt {
  public static final QName QNAME = qName("WebApiResponse");

  public WebApiResponse(ExtendedDataTypeProvider provider) {
    super(QNAME);
  }

  public WebApiResponse(TypedValue typedValue, ExtendedDataTypeProvider provider) {
    super(QNAME, typedValue);
  }

  public Integer getStatusCode() {
    return get("statusCode");
  }

  public void setStatusCode(Integer statusCode) {
    set("statusCode", statusCode);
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

  public DocumentRef getDocument() {
    Integer id = get("document");
    return id == null ? null : new DocumentRefImpl(id, "");
  }

  public void setDocument(DocumentRef document) {
    set("document", document == null ? null : toInteger(document.getId()));
  }
}
