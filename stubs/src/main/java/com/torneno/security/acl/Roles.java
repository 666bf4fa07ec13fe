// Stand-in for the host platform's role constants.
package com.torneno.security.acl;

public final class Roles {
  public static final Role WEB_API_VIEWER = new Role("web_api_viewer");
  public static final Role WEB_API_AUDITOR = new Role("web_api_auditor");
  public static final Role WEB_API_EDITOR = new Role("web_api_editor");
  public static final Role WEB_API_ADMIN = new Role("web_api_administrator");

  private Roles() {
  }
}
