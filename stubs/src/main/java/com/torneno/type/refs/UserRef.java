// Stand-in for the host platform's reference to a user.
package com.torneno.type.refs;

public interface UserRef {
  Long getId();
}
