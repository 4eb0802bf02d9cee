// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api;

import java.util.List;

import org.sonar.plugins.openedge.api.checks.OpenEdgeCheck;

public interface ChecksProvider {
  List<Class<? extends OpenEdgeCheck>> checkClasses();
}
