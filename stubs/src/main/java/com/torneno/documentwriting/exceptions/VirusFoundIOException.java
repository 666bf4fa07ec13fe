// Stand-in for the host platform's virus-scan failure; the scanner is not rebuilt, so nothing throws it.
package com.torneno.documentwriting.exceptions;

import java.io.IOException;

public class VirusFoundIOException extends IOException {
  public VirusFoundIOException(String message) {
    super(message);
  }
}
