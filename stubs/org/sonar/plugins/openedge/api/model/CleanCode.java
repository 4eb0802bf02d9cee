// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api.model;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface CleanCode {
  String attribute();
}
