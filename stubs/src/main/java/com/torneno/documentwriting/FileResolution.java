// Stand-in for the host platform's resolved file name of a document to write: basename and extension.
package com.torneno.documentwriting;

public final class FileResolution {
  private final String basename;
  private final String extension;

  private FileResolution(String basename, String extension) {
    this.basename = basename;
    this.extension = extension;
  }

  public static RememberBuilder builder() {
    return new RememberBuilder();
  }

  public String getBasename() {
    return basename;
  }

  /** The extension without a leading dot; empty when there is none. */
  public String getExtension() {
    return extension;
  }

  /** Keeps the first non-blank basename and extension it is given; later ones are ignored. */
  public static final class RememberBuilder {
    private String basename;
    private String extension;

    public RememberBuilder basename(String value) {
      if (!hasBasename() && value != null && !value.isBlank()) {
        basename = value;
      }
      return this;
    }

    /** A leading dot, as in ".txt", is dropped. */
    public RememberBuilder extension(String value) {
      String bare = value == null ? null : value.replaceFirst("^\\.+", "");
      if (!hasExtension() && bare != null && !bare.isBlank()) {
        extension = bare;
      }
      return this;
    }

    public boolean hasBasename() {
      return basename != null;
    }

    public boolean hasExtension() {
      return extension != null;
    }

    public FileResolution build() {
      return new FileResolution(basename, extension == null ? "" : extension);
    }
  }
}
