// Stand-in for the host platform's security context: the signed-in user of the current thread.
// The host's sign-in filter sets it per request; runAs* switch it for the length of a call.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public final class SpringSecurityContextHelper {
  public static final String ADMINISTRATOR = "Administrator";

  private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

  /** A call that may throw a checked exception of its own. */
  @FunctionalInterface
  public interface ThrowingSupplier<T, E extends Exception> {
    T get() throws E;
  }

  private SpringSecurityContextHelper() {
  }

  public static boolean hasAuthToken() {
    return CURRENT_USER.get() != null;
  }

  /** The signed-in user's name, or null when no user is set. */
  public static String getCurrentUsername() {
    return CURRENT_USER.get();
  }

  public static boolean isCurrentUserSystemAdministrator() {
    return ADMINISTRATOR.equals(CURRENT_USER.get());
  }

  /** Sets the thread's user (null clears it) and returns the one it replaces. */
  public static String setCurrentUsername(String username) {
    String previous = CURRENT_USER.get();
    if (username == null) {
      CURRENT_USER.remove();
    } else {
      CURRENT_USER.set(username);
    }
    return previous;
  }

  public static <T, E extends Exception> T runAs(String username, ThrowingSupplier<T, E> call) throws E {
    String previous = setCurrentUsername(username);
    try {
      return call.get();
    } finally {
      setCurrentUsername(previous);
    }
  }

  public static <T, E extends Exception> T runAsAdmin(ThrowingSupplier<T, E> call) throws E {
    return runAs(ADMINISTRATOR, call);
  }

  public static <T> T runAsAdminWithException(Callable<T> call) throws Exception {
    return runAs(ADMINISTRATOR, call::call);
  }

  public static <T> T runAsUserIfNoContextSet(String username, ThrowingSupplier<T, RuntimeException> call) {
    return hasAuthToken() ? call.get() : runAs(username, call);
  }
}
