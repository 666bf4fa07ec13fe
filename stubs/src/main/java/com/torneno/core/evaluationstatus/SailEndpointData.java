// Stand-in for the host platform's evaluation status: what an evaluation was started for.
package com.torneno.core.evaluationstatus;

public interface SailEndpointData {
  enum EndpointType { WEB_API, PORTALS_WEB_API }

  EndpointType getEndpointType();
}
