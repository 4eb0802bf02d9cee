/*
 * Flags backslashes in quoted strings and file-name tokens of a parsed ABL unit. Where the product
 * allows, it also offers a quick fix that puts a tilde before each backslash. execute collects
 * QSTRING and FILENAME nodes. checkNode finds the offsets of unescaped backslashes in the node
 * text with its quotes trimmed, and raises one issue per node that lists them. It then builds the
 * replacement text, which replaceFix attaches as an edit over the node's range.
 */
package com.galletro.rules;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.prorefactor.core.ABLNodeType;
import org.prorefactor.core.JPNode;
import org.prorefactor.treeparser.ParseUnit;
import org.sonar.api.SonarProduct;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.TextRange;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.fix.NewInputFileEdit;
import org.sonar.api.batch.sensor.issue.fix.NewQuickFix;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;
import org.sonar.plugins.openedge.api.model.CleanCode;
import org.sonar.plugins.openedge.api.model.Impact;
import org.sonar.plugins.openedge.api.model.SqaleConstantRemediation;

@Rule(priority = Priority.INFO, name = "Backslash in string", tags = { "rssw", "portability", "prolint", "bug" })
@SqaleConstantRemediation("5min")
@CleanCode(attribute = "FORMATTED")
@Impact(quality = "MAINTAINABILITY", severity = "MEDIUM")
public class BackslashInString extends OpenEdgeProparseCheck {
  private static CharMatcher quotes = CharMatcher.anyOf("'\"");
  private static CharMatcher backslash = CharMatcher.is('\\');

  // Offsets are positions in the trimmed text s, not in the token. For the literal 'a\b\{c' they
  // are [1]: the backslash at 3 is followed by '{' and is skipped.
  private void checkNode(InputFile f, JPNode n) {
    String s = quotes.trimFrom(n.getText());
    int idx = -1;
    List<Integer> offsets = new ArrayList<Integer>();

    while ((idx = backslash.indexIn(s, idx + 1)) != -1) {
      // A backslash right after a tilde already has the escape the fix would add, so it is not
      // reported.
      if ((idx > 0) && (s.charAt(idx - 1) == '~'))
        continue;
      if ((idx < s.length() - 1) && (s.charAt(idx + 1) == '{'))
        continue;
      offsets.add(idx);
    }

    if (!offsets.isEmpty()) {
      NewIssue issue = createIssue(f, n,
          MessageFormat.format("Backslash found at offset(s) {0}",
              Joiner.on(", ").skipNulls().join(offsets)),
          true);
      if (issue != null) {
        String replace = s;
        // Offsets are applied from the highest down, so each inserted tilde shifts only text
        // already handled. With [1, 4], the edit at 4 goes first and offset 1 stays valid.
        offsets.sort((i1, i2) -> i2.intValue() - i1.intValue());
        for (int i : offsets) {
          replace = replace.substring(0, i) + "~\\" + (i < replace.length() ? replace.substring(i + 1) : "");
        }
        if (n.getNodeType() == ABLNodeType.QSTRING) {
          // The quotes were trimmed for the scan, so a QSTRING gets its original first character
          // back on both sides. FILENAME text is used as is.
          replace = n.getText().charAt(0) + replace + n.getText().charAt(0);
        }
        replaceFix(issue, f, n, "Replace all occurences of \\ with ~\\", replace);
        issue.save();
      }
    }
  }

  private void replaceFix(NewIssue issue, InputFile f, JPNode n, String msg, String newText) {
    // The quick fix is added only outside SonarQube. It is also added only when the node starts
    // and ends in file index 0, since the edit range uses the node's line and column on f.
    if (getContext().runtime().getProduct() != SonarProduct.SONARQUBE) {
      if (n.getFileIndex() == 0 && n.getEndFileIndex() == 0) {
        NewQuickFix fix = issue.newQuickFix().message(msg);
        NewInputFileEdit edit = fix.newInputFileEdit().on(f);
        TextRange range = f.newRange(n.getLine(), n.getColumn(), n.getEndLine(), n.getEndColumn());
        edit.addTextEdit(edit.newTextEdit().at(range).withNewText(newText));
        fix.addInputFileEdit(edit);
        issue.addQuickFix(fix);
      }
    }
  }

  @Override
  public String getNoSonarKeyword() {
    return "backslash";
  }

  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseUnit unit = (ParseUnit)parsedTree;
    List<JPNode> l = unit.getTopNode().query(ABLNodeType.QSTRING);
    for (JPNode n : l)
      checkNode(file, n);
    l = unit.getTopNode().query(ABLNodeType.FILENAME);
    for (JPNode n : l)
      checkNode(file, n);
  }
}
