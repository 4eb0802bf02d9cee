/*
 * Flags every CAN-DO call inside a WHERE clause of a parsed ABL unit. execute queries all WHERE
 * nodes and, for each one, searches that node's own subtree for CAN-DO nodes, raising one issue
 * per match. CAN-DO used outside any WHERE subtree is not reported.
 */
package com.galletro.rules;

import java.util.List;

import org.prorefactor.core.ABLNodeType;
import org.prorefactor.core.JPNode;
import org.prorefactor.treeparser.ParseUnit;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;
import org.sonar.plugins.openedge.api.model.CleanCode;
import org.sonar.plugins.openedge.api.model.Impact;
import org.sonar.plugins.openedge.api.model.SqaleConstantRemediation;

@Rule(priority = Priority.MAJOR, name = "CAN-DO in WHERE clause", tags = { "rssw", 
    "prolint", "performance" })
@SqaleConstantRemediation("2h")
@CleanCode(attribute = "EFFICIENT")
@Impact(quality = "RELIABILITY", severity = "MEDIUM")
public class WhereCanDo extends OpenEdgeProparseCheck {

  @Override
  public String getNoSonarKeyword() {
    return "where-cando";
  }

  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseUnit unit = (ParseUnit)parsedTree;
    List<JPNode> l = unit.getTopNode().query(ABLNodeType.WHERE);
    for (JPNode n : l) {
      // The query covers the WHERE node's full subtree, not only its direct children.
      List<JPNode> l2 = n.query(ABLNodeType.CANDO);
      l2.forEach(node -> {
        reportIssue(file, node, "CAN-DO function used in WHERE clause", true);
      });
    }
  }
}
