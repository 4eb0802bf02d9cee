// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api.checks;

import org.prorefactor.core.JPNode;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.issue.NewIssue;

public abstract class OpenEdgeProparseCheck extends OpenEdgeCheck {
  public abstract String getNoSonarKeyword();

  public NewIssue createIssue(InputFile file, JPNode node, String msg, boolean exactLocation) {
    if (node.getStatement().nowarn.contains(getNoSonarKeyword()))
      return null;
    return newIssue(file, exactLocation ? file.newRange(node.getLine(), node.getColumn(), node.getEndLine(),
        node.getEndColumn()) : file.selectLine(node.getLine()), msg);
  }

  public void reportIssue(InputFile file, JPNode node, String msg, boolean exactLocation) {
    NewIssue issue = createIssue(file, node, msg, exactLocation);
    if (issue != null)
      issue.save();
  }
}
