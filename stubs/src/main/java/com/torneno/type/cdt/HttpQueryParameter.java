// Stand-in for the host platform's HttpQueryParameter CDT.
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.ExtendedDataTypeProvider;

import javax.xml.namespace.QName;

public class HttpQueryParameter extends RecordBackedCdt {
  public static final QName QNAME = qName("HttpQueryParameter");

  public HttpQueryParameter(ExtendedDataTypeProvider provider) {
    super(QNAME);
  }

  public HttpQueryParameter(TypedValue typedValue, ExtendedDataTypeProvider provider) {
    super(QNAME, typedValue);
  }

  HttpQueryParameter(Record record) {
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
