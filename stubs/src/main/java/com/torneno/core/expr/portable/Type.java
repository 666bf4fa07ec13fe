// Stand-in for the host platform's type system: scalar, list, dictionary and record (CDT) types,
// each with its storage class, and the casts between them.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.type.AppianTypeLong;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

public final class Type<T> {
  public static final String NAMESPACE = "urn:com:torneno:types";
  private static final Map<Long, Type<?>> BY_ID = new LinkedHashMap<>();
  private static final Map<QName, Type<?>> BY_QNAME = new LinkedHashMap<>();

  public static final Type<Object> NULL = new Type<>(AppianTypeLong.NULL, "Null", Object.class, null);
  public static final Type<Value> VARIANT = new Type<>(AppianTypeLong.VARIANT, "Variant", Value.class, null);
  public static final Type<String> STRING = new Type<>(AppianTypeLong.STRING, "Text", String.class, null);
  public static final Type<Integer> INTEGER = new Type<>(AppianTypeLong.INTEGER, "Integer", Integer.class, null);
  public static final Type<Boolean> BOOLEAN = new Type<>(AppianTypeLong.BOOLEAN, "Boolean", Boolean.class, null);
  public static final Type<Timestamp> DATETIME = new Type<>(AppianTypeLong.DATETIME, "DateTime", Timestamp.class, null);
  public static final Type<Dictionary> DICTIONARY = new Type<>(AppianTypeLong.DICTIONARY, "Dictionary", Dictionary.class, null);
  public static final Type<Integer> DOCUMENT = new Type<>(AppianTypeLong.DOCUMENT, "Document", Integer.class, null);
  public static final Type<Integer> FOLDER = new Type<>(AppianTypeLong.FOLDER, "Folder", Integer.class, null);
  public static final Type<Integer> WEB_API = new Type<>(AppianTypeLong.WEB_API, "WebApi", Integer.class, null);
  public static final Type<Value[]> LIST_OF_VARIANT = VARIANT.listOf();
  public static final Type<String[]> LIST_OF_STRING = STRING.listOf();
  public static final Type<Integer[]> LIST_OF_INTEGER = INTEGER.listOf();
  public static final Type<Dictionary[]> LIST_OF_DICTIONARY = DICTIONARY.listOf();

  private static final Type<Record> HTTP_HEADER = record(300L, "HttpHeader", "name", STRING, "value", STRING);
  private static final Type<Record> HTTP_QUERY_PARAMETER =
      record(301L, "HttpQueryParameter", "name", STRING, "value", STRING);

  static {
    record(302L, "WebApiRequest", "path", STRING, "queryParameters", HTTP_QUERY_PARAMETER.listOf(),
        "headers", HTTP_HEADER.listOf(), "body", STRING, "documentId", DOCUMENT);
    record(303L, "WebApiResponse", "statusCode", INTEGER, "headers", HTTP_HEADER.listOf(), "body", STRING,
        "document", DOCUMENT);
    record(304L, "WebApiDto", "id", INTEGER, "uuid", STRING, "name", STRING, "description", STRING,
        "urlAlias", STRING, "httpMethod", STRING, "expression", STRING, "modified", DATETIME, "modifiedBy", STRING,
        "system", BOOLEAN, "version", INTEGER, "receiveDocsFolder", FOLDER, "requestBodyType", STRING,
        "loggingEnabled", BOOLEAN, "latestVersionId", INTEGER);
  }

  private final Long typeId;
  private final String name;
  private final QName qName;
  private final Class<?> storageClass;
  private final Type<?> elementType;
  private final Map<String, Type<?>> fields = new LinkedHashMap<>();
  private Type<?> listType;

  private Type(Long typeId, String name, Class<?> storageClass, Type<?> elementType) {
    this.typeId = typeId;
    this.name = name;
    this.qName = new QName(NAMESPACE, name);
    this.storageClass = storageClass;
    this.elementType = elementType;
    BY_ID.put(typeId, this);
    BY_QNAME.put(qName, this);
  }

  private static Type<Record> record(Long typeId, String name, Object... fieldNamesAndTypes) {
    Type<Record> type = new Type<>(typeId, name, Record.class, null);
    for (int i = 0; i < fieldNamesAndTypes.length; i += 2) {
      type.fields.put((String) fieldNamesAndTypes[i], (Type<?>) fieldNamesAndTypes[i + 1]);
    }
    return type;
  }

  public static Type getType(QName qName) {
    return BY_QNAME.get(qName);
  }

  public static Type getType(Long typeId) {
    return BY_ID.get(typeId);
  }

  /** The record type of a host CDT by its local name, or null. */
  public static Type<Record> getRecordType(String localName) {
    Type<?> type = BY_QNAME.get(new QName(NAMESPACE, localName));
    return type != null && type.isRecordType() ? (Type<Record>) type : null;
  }

  public static Value<Boolean> getBooleanValue(boolean value) {
    return value ? Value.TRUE : Value.FALSE;
  }

  /** The type of a storage object, as far as the object tells it. */
  public static Type<?> typeOf(Object storage) {
    if (storage == null) {
      return NULL;
    }
    if (storage instanceof Record) {
      return ((Record) storage).getType();
    }
    if (storage instanceof Record[]) {
      Record[] records = (Record[]) storage;
      return records.length > 0 && records[0] != null ? records[0].getType().listOf() : LIST_OF_VARIANT;
    }
    Type<?>[] candidates = {STRING, BOOLEAN, INTEGER, DATETIME, DICTIONARY, VARIANT, LIST_OF_STRING,
        LIST_OF_INTEGER, LIST_OF_DICTIONARY};
    for (Type<?> type : candidates) {
      if (type.storageClass.isInstance(storage)) {
        return type;
      }
    }
    return storage instanceof Number ? INTEGER : LIST_OF_VARIANT;
  }

  public synchronized <L> Type<L> listOf() {
    if (listType == null) {
      listType = new Type<>(typeId + 1000, "List of " + name, Array.newInstance(storageClass, 0).getClass(), this);
    }
    return (Type<L>) listType;
  }

  public Long getTypeId() {
    return typeId;
  }

  public QName getQName() {
    return qName;
  }

  public String getName() {
    return name;
  }

  public boolean isType(Type<?> other) {
    return this == other;
  }

  public boolean isListType() {
    return elementType != null;
  }

  public Type<?> getElementType() {
    return elementType;
  }

  public boolean isRecordType() {
    return !fields.isEmpty();
  }

  public List<String> getFieldNames() {
    return new ArrayList<>(fields.keySet());
  }

  public Type<?> getFieldType(String field) {
    return fields.get(field);
  }

  public Value<T> valueOf(T storage) {
    return new Value<>(this, storage);
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  public T[] newArray(int length) {
    return (T[]) Array.newInstance(storageClass, length);
  }

  public Value<T> cast(Value<?> value) {
    return valueOf(castStorage(value, null));
  }

  /** Casts a value, or a storage object, to this type's storage. */
  public T castStorage(Object valueOrStorage, AppianScriptContext context) {
    Object storage = valueOrStorage;
    if (storage instanceof Value) {
      Value<?> runtime = ((Value<?>) storage).getRuntimeValue();
      if (this == VARIANT) {
        return (T) runtime;
      }
      storage = runtime.getValue();
    }
    return (T) convert(storage);
  }

  private Object convert(Object storage) {
    if (storage == null || this == NULL) {
      return null;
    }
    if (this == VARIANT) {
      return storage instanceof Value ? storage : ((Type) typeOf(storage)).valueOf(storage);
    }
    if (isListType()) {
      Object[] source = storage instanceof Collection ? ((Collection<?>) storage).toArray()
          : storage.getClass().isArray() ? (Object[]) storage : new Object[] {storage};
      Object[] target = (Object[]) Array.newInstance(elementType.storageClass, source.length);
      for (int i = 0; i < source.length; i++) {
        target[i] = elementType.castStorage(source[i], null);
      }
      return target;
    }
    if (isRecordType()) {
      return toRecord(storage);
    }
    if (storageClass.isInstance(storage)) {
      return storage;
    }
    if (storageClass == String.class) {
      return storage instanceof Number || storage instanceof Boolean || storage instanceof Timestamp
          ? storage.toString() : Value.toJson(storage);
    }
    if (storageClass == Integer.class) {
      if (storage instanceof Number) {
        return ((Number) storage).intValue();
      }
      if (storage instanceof Boolean) {
        return (Boolean) storage ? 1 : 0;
      }
      if (storage instanceof String) {
        String text = ((String) storage).trim();
        try {
          return text.isEmpty() ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
          throw cannotCast(storage);
        }
      }
    }
    if (storageClass == Boolean.class && storage instanceof String) {
      String text = ((String) storage).trim();
      if (text.isEmpty()) {
        return null;
      }
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
        return Boolean.valueOf(text);
      }
    }
    if (storageClass == Timestamp.class) {
      if (storage instanceof Number) {
        return new Timestamp(((Number) storage).longValue());
      }
      if (storage instanceof String) {
        return Timestamp.valueOf((String) storage);
      }
    }
    if (this == DICTIONARY && storage instanceof Record) {
      Record record = (Record) storage;
      Dictionary dictionary = new Dictionary();
      for (String field : record.getFieldNames()) {
        dictionary.put(field, ((Type) record.getType().getFieldType(field)).valueOf(record.get(field)));
      }
      return dictionary;
    }
    throw cannotCast(storage);
  }

  private Record toRecord(Object storage) {
    if (storage instanceof Record && ((Record) storage).getType() == this) {
      return (Record) storage;
    }
    Record record = new Record((Type<Record>) this);
    if (storage instanceof Record) {
      Record source = (Record) storage;
      for (String field : source.getFieldNames()) {
        if (fields.containsKey(field)) {
          record.set(field, fields.get(field).castStorage(source.get(field), null));
        }
      }
    } else if (storage instanceof Dictionary) {
      for (Map.Entry<String, Value<?>> entry : ((Dictionary) storage).entrySet()) {
        if (fields.containsKey(entry.getKey())) {
          record.set(entry.getKey(), fields.get(entry.getKey()).castStorage(entry.getValue(), null));
        }
      }
    } else {
      throw cannotCast(storage);
    }
    return record;
  }

  private IllegalArgumentException cannotCast(Object storage) {
    return new IllegalArgumentException("Cannot cast " + typeOf(storage).getName() + " to " + name + ": " + storage);
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Type && Objects.equals(typeId, ((Type<?>) o).typeId);
  }

  @Override
  public int hashCode() {
    return typeId.hashCode();
  }
}
