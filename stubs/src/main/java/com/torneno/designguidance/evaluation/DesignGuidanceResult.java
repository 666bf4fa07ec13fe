// Stand-in for the host platform's design guidance result: one guidance key, the names it is
// about and where they stand (the message parameters: the names, then the locations).
package com.torneno.designguidance.evaluation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DesignGuidanceResult {
  private final String key;
  private final Set<String> names = new LinkedHashSet<>();
  private final List<String> locations = new ArrayList<>();

  public DesignGuidanceResult(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public void addName(String name) {
    names.add(name);
  }

  public void addLocation(String location) {
    locations.add(location);
  }

  public List<Object> getMessageParameters() {
    List<Object> parameters = new ArrayList<>();
    parameters.add(String.join(", ", names));
    parameters.addAll(locations);
    return parameters;
  }

  @Override
  public String toString() {
    return key + " " + getMessageParameters();
  }
}
