// Stand-in for the host platform's annotation naming the data type a Java type corresponds to.
package com.torneno.suiteapi.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Type {
  String namespace();

  String name();
}
