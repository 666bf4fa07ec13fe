// Stand-in for the host platform's list of text tags that spans may carry.
package com.torneno.tracing.allow;

public enum AllowedStringTags {
  webApiUuid,
  webApiMethod,
  portalName,
  authenticationMethod
}
