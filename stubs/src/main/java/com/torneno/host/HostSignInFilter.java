// Stand-in for the host platform's sign-in: the Basic-auth user name picks a user of the host.users
// setting (no password is checked); none or an unknown name gets 401. The user is set for the
// request and cleared after it.
package com.torneno.host;

import com.torneno.security.auth.SpringSecurityContextHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HostSignInFilter implements Filter {
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    String username = basicUsername(((HttpServletRequest) request).getHeader("Authorization"));
    if (username == null || !HostSettings.getList("host.users").contains(username)) {
      HttpServletResponse httpResponse = (HttpServletResponse) response;
      httpResponse.setHeader("WWW-Authenticate", "Basic realm=\"suite\"");
      httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    String previous = SpringSecurityContextHelper.setCurrentUsername(username);
    try {
      chain.doFilter(request, response);
    } finally {
      SpringSecurityContextHelper.setCurrentUsername(previous);
    }
  }

  /** The user name of a Basic Authorization header, or null when there is none. */
  static String basicUsername(String header) {
    if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
      return null;
    }
    try {
      String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
      return credentials.split(":", 2)[0];
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
