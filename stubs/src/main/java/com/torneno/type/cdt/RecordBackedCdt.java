// Stand-in for the host platform's generated CDT classes: each wraps a record of its type.
package com.torneno.type.cdt;

import com.torneno.core.API;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.namespace.QName;

abstract class RecordBackedCdt {
  protected final Record record;

  RecordBackedCdt(QName qName) {
    record = new Record(Type.getType(qName));
  }

  RecordBackedCdt(QName qName, TypedValue typedValue) {
    Type<Record> type = Type.getType(qName);
    Record source = type.castStorage(API.typedValueToValue(typedValue), null);
    record = new Record(type);
    if (source != null) {
      source.getFieldNames().forEach(field -> record.set(field, source.get(field)));
    }
  }

  RecordBackedCdt(Record record) {
    this.record = record;
  }

  static QName qName(String localName) {
    return new QName(Type.NAMESPACE, localName);
  }

  public TypedValue toTypedValue() {
    return new TypedValue(record.getType().getTypeId(), record);
  }

  <X> X get(String field) {
    return (X) record.get(field);
  }

  void set(String field, Object storage) {
    record.set(field, storage);
  }

  /** A list field as a mutable list of CDTs wrapping its records (empty when the field is null). */
  <X> List<X> getList(String field, Function<Record, X> wrapper) {
    List<X> list = new ArrayList<>();
    Record[] records = get(field);
    if (records != null) {
      for (Record element : records) {
        list.add(element == null ? null : wrapper.apply(element));
      }
    }
    return list;
  }

  void setList(String field, List<? extends RecordBackedCdt> cdts) {
    Record[] records = null;
    if (cdts != null) {
      records = (Record[]) record.getType().getFieldType(field).getElementType().newArray(cdts.size());
      for (int i = 0; i < records.length; i++) {
        records[i] = cdts.get(i) == null ? null : cdts.get(i).record;
      }
    }
    set(field, records);
  }

  static Integer toInteger(Long id) {
    return id == null ? null : id.intValue();
  }

  static Long toLong(Integer id) {
    return id == null ? null : id.longValue();
  }
}
