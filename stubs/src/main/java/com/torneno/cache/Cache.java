// Stand-in for the host platform's shared cache: a map in memory.
package com.torneno.cache;

import java.util.concurrent.ConcurrentHashMap;

public class Cache extends ConcurrentHashMap<Object, Object> {
  private static final long serialVersionUID = 1L;

  /** Puts without returning the previous value. */
  public void fastPut(Object key, Object value) {
    put(key, value);
  }
}
