/*
 * Reports every table in a parsed dump file that declares no index. execute walks the parse tree
 * with a DumpFileVisitor named after the file's base name. It then checks each table in the
 * visitor's database and raises one issue at the table's first line when its index list is empty.
 */
package com.galletro.rules;

import com.google.common.io.Files;

import eu.rssw.antlr.database.DumpFileVisitor;
import eu.rssw.antlr.database.objects.Table;

import org.antlr.v4.runtime.tree.ParseTree;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.checks.OpenEdgeDumpFileCheck;
import org.sonar.plugins.openedge.api.model.CleanCode;
import org.sonar.plugins.openedge.api.model.Impact;
import org.sonar.plugins.openedge.api.model.SqaleConstantRemediation;

@Rule(priority = Priority.BLOCKER, name = "No indexes", tags = { "rssw", "performance" })
@SqaleConstantRemediation("2h")
@CleanCode(attribute = "EFFICIENT")
@Impact(quality = "RELIABILITY", severity = "BLOCKER")
public class NoIndexes extends OpenEdgeDumpFileCheck {
  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseTree tree = (ParseTree)parsedTree;
    DumpFileVisitor visitor = new DumpFileVisitor(Files.getNameWithoutExtension(file.filename()));
    tree.accept(visitor);
    for (Table t : visitor.getDatabase().getTables()) {
      if (t.getIndexes().isEmpty()) {
        reportIssue(file, t.getFirstLine(), "Table " + t.getName() + " has no index");
      }
    }
  }
}
