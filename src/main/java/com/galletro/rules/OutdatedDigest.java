/*
 * Raises security issues on digest and audit-key uses in a parsed ABL unit, using three
 * independent tree queries. MD5-DIGEST and SHA1-DIGEST nodes are always reported. An
 * ENCRYPT-AUDIT-MAC-KEY identifier is reported only as a method reference on AUDIT-POLICY.
 * MESSAGE-DIGEST calls are checked by their literal algorithm name.
 */
package com.galletro.rules;

import java.util.List;

import org.prorefactor.core.ABLNodeType;
import org.prorefactor.core.JPNode;
import org.prorefactor.core.ProgressString;
import org.prorefactor.treeparser.ParseUnit;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;
import org.sonar.plugins.openedge.api.model.CWE;
import org.sonar.plugins.openedge.api.model.CleanCode;
import org.sonar.plugins.openedge.api.model.Impact;
import org.sonar.plugins.openedge.api.model.SqaleConstantRemediation;

@Rule(name = "Outdated digest algorithm", priority = Priority.CRITICAL, tags = { "rssw", "security" })
@SqaleConstantRemediation("1h")
@CWE(values = { 311, 327 })
@CleanCode(attribute = "TRUSTWORTHY")
@Impact(quality = "SECURITY", severity = "HIGH")
public class OutdatedDigest extends OpenEdgeProparseCheck {

  @Override
  public String getNoSonarKeyword() {
    return "digest";
  }

  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseUnit unit = (ParseUnit)parsedTree;

    List<JPNode> l = unit.getTopNode().query(ABLNodeType.MD5DIGEST, ABLNodeType.SHA1DIGEST);
    for (JPNode n : l) {
      reportIssue(file, n, "Outdated digest algorithm", true);
    }

    // The ID match ignores case, so encrypt-audit-mac-key in any casing becomes a candidate before
    // the parent check below.
    l = unit.getTopNode().query2(node -> {
      if (node.getNodeType() == ABLNodeType.ID && "encrypt-audit-mac-key".equalsIgnoreCase(node.getText())) {
        return true;
      }
      return false;
    });
    for (JPNode n : l) {
      if ((n.getParent() != null) && (n.getParent().getNodeType() == ABLNodeType.METHOD_REF)
          && (n.getParent().getFirstChild() != null)
          && n.getParent().getFirstChild().getFirstChild().getNodeType() == ABLNodeType.AUDITPOLICY) {
        reportIssue(file, n, "ENCRYPT-AUDIT-MAC-KEY is not secured at all", true);
      }
    }

    l = unit.getTopNode().query(ABLNodeType.MESSAGEDIGEST);
    for (JPNode n : l) {
      List<JPNode> children = n.getDirectChildren(ABLNodeType.PARAMETER_ITEM);
      // Calls with fewer than two parameters are skipped, as are calls whose first parameter is
      // not a quoted literal. An algorithm passed in a variable is therefore never checked.
      if (children.size() >= 2) {
        JPNode firstChild = children.get(0).getFirstChild();
        if (firstChild.getFirstChild().getNodeType() == ABLNodeType.QSTRING) {
          // The literal is dequoted and trimmed before a case-insensitive compare. 'SHA-1 '
          // becomes SHA-1 and is reported as outdated, SHA-256 and SHA-512 pass, and any other
          // name such as SHA-384 is reported as unknown.
          String algo = ProgressString.dequote(firstChild.getFirstChild().getText()).trim();
          if ("md5".equalsIgnoreCase(algo) || "sha-1".equalsIgnoreCase(algo)) {
            reportIssue(file, firstChild.getFirstChild(), "Outdated digest algorithm", true);
          } else if (!"sha-256".equalsIgnoreCase(algo) && !"sha-512".equalsIgnoreCase(algo)) {
            reportIssue(file, firstChild.getFirstChild(), "Unknown digest algorithm", true);
          }
        }
      }
    }
  }
}
