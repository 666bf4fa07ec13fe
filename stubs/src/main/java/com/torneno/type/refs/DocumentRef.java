// Stand-in for the host platform's reference to a document.
package com.torneno.type.refs;

public interface DocumentRef {
  Long getId();
}
