// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api.checks;

import org.sonar.api.batch.fs.InputFile;

public abstract class OpenEdgeDumpFileCheck extends OpenEdgeCheck {
  public void reportIssue(InputFile file, int line, String msg) { newIssue(file, file.selectLine(line), msg).save(); }
}
