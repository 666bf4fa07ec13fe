// Stand-in for the host platform's primary-data-source aspect: the host has one data source, so only
// the marker annotation remains.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EnsureCurrentUserIsInPrimaryDataSourceAspect {
  private EnsureCurrentUserIsInPrimaryDataSourceAspect() {
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface RequiresCurrentUserInPrimaryDataSource {
  }
}
