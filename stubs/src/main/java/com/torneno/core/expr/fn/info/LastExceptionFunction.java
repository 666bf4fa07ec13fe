// Stand-in for the host platform's script engine: turns an exception into an expression value (a
// dictionary of its type and message, and its cause's).
package com.torneno.core.expr.fn.info;

import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Locale;

public final class LastExceptionFunction {
  private LastExceptionFunction() {
  }

  /** The stand-in has no message bundles: the messages are the exceptions' own, in any locale. */
  public static Value<Dictionary> buildException(Locale locale, Throwable error) {
    Throwable cause = error.getCause();
    return DictionaryBuilder.builder()
        .put("type", Type.STRING.valueOf(error.getClass().getSimpleName()))
        .put("message", Type.STRING.valueOf(error.getMessage()))
        .put("cause", Type.STRING.valueOf(cause == null || cause == error ? null : String.valueOf(cause.getMessage())))
        .buildValue();
  }
}
