// Stand-in for the host platform's breadcrumb labels (the names of an object's fields).
package com.torneno.ix.binding;

public enum BreadcrumbText {
  webApiExpr("Web API Expression");

  private final String label;

  BreadcrumbText(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
