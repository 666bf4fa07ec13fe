/*
 * Lets implementing classes be read and written through one shared string expression property.
 */
package com.torneno.webapi;

public interface HasWebApiExpression {
  String getExpression();

  void setExpression(String expression);
}
