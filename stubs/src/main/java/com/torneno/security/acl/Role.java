// Stand-in for the host platform's role of a user on an object.
package com.torneno.security.acl;

public record Role(String name) {
}
