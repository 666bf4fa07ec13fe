/*
 * Checks what each role on a web API lets a second user do: call it, read its role map and set its
 * role map. The rights helper lets designer grant caller one role, then reports caller's GET
 * status and whether each role-map call is allowed, as one string. Each test gets a new instance
 * and so a newly saved web API.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.auth.SpringSecurityContextHelper.ThrowingSupplier;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WebApiSecuritySupportTest {
  /**
   * JUnit builds a new instance per test method, so these fields save a fresh web API for every
   * test.
   */
  private final WebApiSecuritySupport security = bean(WebApiSecuritySupport.class);
  private final String alias = unique("roles");
  private final Long id = Long.valueOf(save("name: " + text(alias) + ", urlAlias: " + text(alias)
      + ", httpMethod: \"GET\", expression: \"type!WebApiResponse(statusCode: 200)\""));

  @Test
  void viewerRoleLetsTheCallerIn() throws Exception {
    // Before any role is granted, caller gets 404 rather than 403.
    assertEquals(404, call("caller", "GET", "/webapi/" + alias).statusCode());
    // A viewer can call the web API but can neither read nor set the role map.
    assertEquals("200 false false", rights("viewers"));
    assertEquals(List.of("caller"), runAs("designer", () -> security.getRoleMap(id)).get("viewers"));
  }

  @Test
  void readingNeedsAuditorAndSettingAdministratorInRoleOrder() throws Exception {
    assertEquals("200 true false", rights("auditors"));
    assertEquals("200 true false", rights("editors"));
    // Only administrators may set the role map; auditors and editors may only read it.
    assertEquals("200 true true", rights("administrators"));
  }

  /** Gives caller the role as designer; then caller's GET status, whether it may read and set the role map. */
  private String rights(String roleKey) throws Exception {
    // designer stays an administrator in every map, so it can set the map again in the next call.
    Map<String, List<String>> map = roleKey.equals("administrators")
        ? Map.of(roleKey, List.of("designer", "caller"))
        : Map.of("administrators", List.of("designer"), roleKey, List.of("caller"));
    runAs("designer", () -> {
      security.setRoleMap(id, map);
      return null;
    });
    // Gives "status read set"; the GET is always made as caller.
    return call("caller", "GET", "/webapi/" + alias).statusCode() + " " + allowed(() -> security.getRoleMap(id))
        + " " + allowed(() -> {
          security.setRoleMap(id, map);
          return null;
        });
  }

  /**
   * Returns false only for a privileges failure; any other exception propagates and fails the
   * test.
   */
  private static boolean allowed(ThrowingSupplier<Object, InsufficientPrivilegesException> call) {
    try {
      runAs("caller", call);
      return true;
    } catch (InsufficientPrivilegesException e) {
      return false;
    }
  }
}
