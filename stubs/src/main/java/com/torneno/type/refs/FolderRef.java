// Stand-in for the host platform's reference to a folder.
package com.torneno.type.refs;

public interface FolderRef {
  Long getId();
}
