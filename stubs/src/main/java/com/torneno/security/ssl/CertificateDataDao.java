// Stand-in for the host platform's store of uploaded certificates: the trusted client CA
// certificates are the PEM file that the mtls.trustedClientCaFile setting names (read on each call).
package com.torneno.security.ssl;

import com.torneno.host.HostSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CertificateDataDao {
  public static final String TRUSTED_CLIENT_CA_FILE_SETTING = "mtls.trustedClientCaFile";

  /** The PEM text of the trusted client CA certificates; empty when no file is set. */
  public String getTrustedClientCaPem() {
    String file = HostSettings.get(TRUSTED_CLIENT_CA_FILE_SETTING, "");
    if (file.isEmpty()) {
      return "";
    }
    try {
      return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
