// Stand-in for the host platform's stream over a stored document's bytes.
package com.torneno.suiteapi.content;

import java.io.ByteArrayInputStream;

public class DocumentInputStream extends ByteArrayInputStream {
  public DocumentInputStream(byte[] content) {
    super(content);
  }
}
