// Stand-in for the host platform's settings: reads stubs/host.properties (or the file named by
// -Dhost.settings) again on every call; a -D system property of the same key wins.
package com.torneno.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class HostSettings {
  public static final String SETTINGS_FILE_PROPERTY = "host.settings";
  public static final String DEFAULT_SETTINGS_FILE = "stubs/host.properties";

  private HostSettings() {
  }

  public static String get(String key) {
    String override = System.getProperty(key);
    return override != null ? override : load().getProperty(key);
  }

  public static String get(String key, String defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
  }

  /** A comma-separated setting as a list of its trimmed, non-empty entries. */
  public static List<String> getList(String key) {
    List<String> entries = new ArrayList<>();
    for (String entry : get(key, "").split(",")) {
      if (!entry.trim().isEmpty()) {
        entries.add(entry.trim());
      }
    }
    return entries;
  }

  private static Properties load() {
    Path file = Paths.get(System.getProperty(SETTINGS_FILE_PROPERTY, DEFAULT_SETTINGS_FILE));
    Properties properties = new Properties();
    if (Files.exists(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        properties.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return properties;
  }
}
