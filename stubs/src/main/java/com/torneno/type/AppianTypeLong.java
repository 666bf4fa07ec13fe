// Stand-in for the host platform's type ids (a list type's id is its element type's id + 1000).
package com.torneno.type;

public final class AppianTypeLong {
  public static final Long NULL = 0L;
  public static final Long INTEGER = 1L;
  public static final Long STRING = 3L;
  public static final Long BOOLEAN = 4L;
  public static final Long DATETIME = 7L;
  public static final Long FOLDER = 12L;
  public static final Long DOCUMENT = 13L;
  public static final Long DICTIONARY = 100L;
  public static final Long VARIANT = 101L;
  public static final Long WEB_API = 200L;
  public static final Long LIST_OF_INTEGER = INTEGER + 1000;
  public static final Long LIST_OF_STRING = STRING + 1000;
  public static final Long LIST_OF_DICTIONARY = DICTIONARY + 1000;
  public static final Long LIST_OF_VARIANT = VARIANT + 1000;

  private AppianTypeLong() {
  }
}
