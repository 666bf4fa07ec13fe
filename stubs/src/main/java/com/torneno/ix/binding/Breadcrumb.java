// Stand-in for the host platform's breadcrumb: names where in an object something is. The host's
// labels are not translated, so every locale gets the same text.
package com.torneno.ix.binding;

import java.util.Locale;

public class Breadcrumb {
  private final BreadcrumbText text;

  public Breadcrumb(BreadcrumbText text) {
    this.text = text;
  }

  public String getText(Locale locale) {
    return text.getLabel();
  }
}
