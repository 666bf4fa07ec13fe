// Stand-in for the host platform's HttpHeader CDT.
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;

import javax.xml.namespace.QName;

public class HttpHeader extends RecordBackedCdt {
  public static final QName QNAME = qName("HttpHeader");

  public HttpHeader(ExtendedDataTypeProvider provider) {
    super(QNAME);
  }

  public HttpHeader(TypedValue typedValue, ExtendedDataTypeProvider provider) {
    super(QNAME, typedValue);
  }

  HttpHeader(Record record) {
    super(record);
  }

  public String getName() {
    return get("name");
  }

  public void setName(String name) {
    set("name", name);
  }

  public String getValue() {
    return get("value");
  }

  public void setValue(String value) {
    set("value", value);
  }
}
