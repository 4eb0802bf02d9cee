/*
 * Reports whole-index searches on record references in a parsed ABL unit. Each RECORD_NAME node is
 * cast to RecordNameNode and its search-index pairs are inspected. One issue is raised per
 * qualifying pair, naming the table and the index taken from the pair's first value.
 */
package com.galletro.rules;

import java.util.List;

import org.prorefactor.core.ABLNodeType;
import org.prorefactor.core.JPNode;
import org.prorefactor.core.Pair;
import org.prorefactor.core.nodetypes.RecordNameNode;
import org.prorefactor.treeparser.ParseUnit;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;

@Rule(priority = Priority.MAJOR, name = "Whole index", tags = { "rssw", "xref" })
public class WholeIndexAnalyzer extends OpenEdgeProparseCheck {

  @Override
  public String getNoSonarKeyword() {
    return "wholeindex";
  }

  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseUnit unit = (ParseUnit)parsedTree;

    List<JPNode> l = unit.getTopNode().query(ABLNodeType.RECORD_NAME);
    for (JPNode n : l) {
      RecordNameNode r = (RecordNameNode)n;
      List<Pair<String, Boolean>> indexes = r.getSearchIndexes();
      indexes.forEach(pair -> {
        // A pair qualifies only when the record's store type is 1102 and the pair's Boolean is
        // true. The record must also have a WHERE sibling but no USE-INDEX sibling.
        if ((r.getStoreType() == 1102) && pair.getO2()) {
          if (r.getSibling(ABLNodeType.WHERE) != null && r.getSibling(ABLNodeType.USEINDEX) == null) {
            reportIssue(file, r,
                "WHOLE-INDEX search on table " + r.getTableBuffer().getTargetFullName() + " - Index used: " + pair.getO1(),
                true);
          }
        }
      });
    }
  }
}
