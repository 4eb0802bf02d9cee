/*
 * Reports variables and datasets of an ABL unit that are never read or written, with SonarLint
 * quick fixes to delete the definition or suppress the warning. execute skips interfaces and
 * checks the root scope unless it is an abstract class. It then checks nested scopes. checkScope
 * filters the candidate variables and passes each one, and every dataset, to reportUnused, which
 * applies the usage counts and builds the fixes.
 */
package com.galletro.rules;

import java.text.MessageFormat;
import java.util.List;

import org.prorefactor.core.ABLNodeType;
import org.prorefactor.core.JPNode;
import org.prorefactor.treeparser.ParseUnit;
import org.prorefactor.treeparser.TreeParserRootSymbolScope;
import org.prorefactor.treeparser.TreeParserSymbolScope;
import org.prorefactor.treeparser.symbols.Dataset;
import org.prorefactor.treeparser.symbols.Modifier;
import org.prorefactor.treeparser.symbols.Symbol;
import org.prorefactor.treeparser.symbols.Variable;
import org.sonar.api.SonarProduct;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.TextRange;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.fix.NewInputFileEdit;
import org.sonar.api.batch.sensor.issue.fix.NewQuickFix;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.check.RuleProperty;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;
import org.sonar.plugins.openedge.api.model.CleanCode;
import org.sonar.plugins.openedge.api.model.Impact;
import org.sonar.plugins.openedge.api.model.SqaleConstantRemediation;

@Rule(name = "Unused variables and datasets should be removed", priority = Priority.CRITICAL, tags = {
    "rssw", "prolint", "unused" })
@SqaleConstantRemediation("1min")
@CleanCode(attribute = "CLEAR")
@Impact(quality = "MAINTAINABILITY", severity = "MEDIUM")
public class UnusedVariable extends OpenEdgeProparseCheck {

  // When true, a variable whose definition statement contains SHARED anywhere in its subtree is
  // not reported.
  @RuleProperty(
      description = "Skip shared variables",
      defaultValue = "true")
  private boolean skipSharedVars = true;
  // When true, variables with a frame reference are not reported even if otherwise unused.
  @RuleProperty(
      description = "Skip variables when they are referenced in a frame",
      defaultValue = "false")
  private boolean skipVarInFrames = false;

  public void setSkipSharedVars(boolean value) {
    skipSharedVars = value;
  }

  public void setSkipVarInFrames(boolean value) {
    skipVarInFrames = value;
  }

  private void checkScope(InputFile file, TreeParserSymbolScope scope) {
    // Only a class's root scope applies the access-modifier filter of isRelevant. Procedures and
    // nested scopes report any unused candidate.
    boolean classRelevant = ((scope instanceof TreeParserRootSymbolScope)
        && ((TreeParserRootSymbolScope) scope).isClass());
    for (Variable v : scope.getVariables()) {
      JPNode n = v.getDefineNode().getStatement();
      // Variables whose defining statement is not VAR, DEFINE VARIABLE or DEFINE PROPERTY are
      // never reported here.
      if (!isDeclaration(n)) {
        continue;
      }
      if (skipSharedVars && !n.query(ABLNodeType.SHARED).isEmpty())
        continue;
      if (skipVarInFrames && v.isReferencedInFrame())
        continue;
      if (!classRelevant || isRelevant(v)) {
        reportUnused(file, v, n, "variable");
      }
    }

    // Datasets bypass all the variable filters and are reported whenever reportUnused finds them
    // unused.
    for (Dataset d : scope.getAllSymbols(Dataset.class)) {
      JPNode n = d.getDefineNode().getStatement();
      reportUnused(file, d, n, "dataset");
    }
  }

  private void reportUnused(InputFile file, Symbol s, JPNode n, String kind) {
    // A symbol counts as unused only with zero writes and zero reads. For a non-Variable such as a
    // dataset, any other reference also keeps it.
    if (s.getNumWrites() != 0)
      return;
    if (s.getNumReads() != 0)
      return;
    if (!(s instanceof Variable) && (s.getNumReferenced() != 0))
      return;

    NewIssue issue = createIssue(file, s.getDefineNode(), MessageFormat.format("Unused {0} {1}", kind, s.getName()), true);
    if (issue != null) {
      removeDefinitionFix(issue, file, n);
      issue.save();
    }
  }

  @Override
  public String getNoSonarKeyword() {
    return "varusage";
  }

  private static boolean isDeclaration(JPNode n) {
    if (n.getNodeType() == ABLNodeType.VAR)
      return true;
    if ((n.getNodeType() == ABLNodeType.DEFINE)
        && (n.asIStatement().getNodeType2() == ABLNodeType.VARIABLE
            || n.asIStatement().getNodeType2() == ABLNodeType.PROPERTY)) {
      return true;
    }
    return false;
  }

  // For a Variable.Type.VARIABLE, an explicit PRIVATE or no access modifier at all makes it
  // reportable. For any other type, only PRIVATE does. DEFINE PUBLIC VARIABLE is kept in either
  // case.
  private static boolean isRelevant(Variable v) {
    boolean variable = v.getType() == Variable.Type.VARIABLE;
    boolean hasPrivate = v.containsModifier(Modifier.PRIVATE);
    boolean notPublic = !v.containsModifier(Modifier.PUBLIC, Modifier.PROTECTED, Modifier.PACKAGE_PROTECTED,
        Modifier.PRIVATE, Modifier.PACKAGE_PRIVATE);
    if (variable) {
      return hasPrivate || notPublic;
    }
    return hasPrivate;
  }

  private void removeDefinitionFix(NewIssue issue, InputFile file, JPNode n) {
    // Only SonarLint gets the removal fix, and the suppression fix is added only after it. Both
    // need a declaration statement that lies wholly in file index 0.
    if (getContext().runtime().getProduct() == SonarProduct.SONARLINT) {
      if (isDeclaration(n)) {
        if (n.getFileIndex() == 0 && n.getEndFileIndex() == 0) {
          NewQuickFix fix = issue.newQuickFix().message("Remove variable definition");
          // The range runs from the statement's first token to the end of its last descendant, so
          // the whole definition is replaced by empty text.
          TextRange range = file.newRange(n.getLine(), n.getColumn(), n.getLastDescendant().getEndLine(),
              n.getLastDescendant().getEndColumn());
          NewInputFileEdit edit = fix.newInputFileEdit().on(file);
          edit.addTextEdit(edit.newTextEdit().at(range).withNewText(""));
          fix.addInputFileEdit(edit);
          issue.addQuickFix(fix);
          nowarnFix(issue, file, n);
        }
      }
    }
  }

  private void nowarnFix(NewIssue issue, InputFile file, JPNode n) {
    if (getContext().runtime().getProduct() != SonarProduct.SONARQUBE) {
      if (n.getFileIndex() == 0 && n.getEndFileIndex() == 0) {
        NewQuickFix fix = issue.newQuickFix()
            .message("Add prolint-nowarn(" + getNoSonarKeyword() + ") preprocessor");
        NewInputFileEdit edit = fix.newInputFileEdit().on(file);
        // Only the statement's first character is replaced. For a statement at column 5 starting
        // with D, that D becomes the preprocessor line, a newline, five spaces and D again.
        TextRange range = file.newRange(n.getLine(), n.getColumn(), n.getLine(), n.getColumn() + 1);
        String newComment = "{&_proparse_ prolint-nowarn(" + getNoSonarKeyword() + ")}\n"
            + " ".repeat(n.getColumn()) + n.getToken().getText().charAt(0);
        edit.addTextEdit(edit.newTextEdit().at(range).withNewText(newComment));
        fix.addInputFileEdit(edit);
        issue.addQuickFix(fix);
      }
    }
  }

  @Override
  public void execute(InputFile file, Object parsedTree) {
    ParseUnit unit = (ParseUnit)parsedTree;

    if (unit.getRootScope().isInterface())
      return;
    // Root-scope members of an abstract class are not checked, but its nested scopes still are
    // below.
    if (!(unit.getRootScope().isClass() && unit.getRootScope().isAbstractClass())) {
      checkScope(file, unit.getRootScope());
    }

    List<TreeParserSymbolScope> allScopes = unit.getRootScope().getChildScopesDeep();
    for (TreeParserSymbolScope childScope : allScopes) {
      // Scopes containing IN, SUPER, EXTERNAL or FORWARDS are not checked
      boolean skip = false;
      for (JPNode n : childScope.getRootBlock().getNode().getDirectChildren()) {
        if ((n.getNodeType() == ABLNodeType.IN) || (n.getNodeType() == ABLNodeType.SUPER)
            || (n.getNodeType() == ABLNodeType.EXTERNAL) || (n.getNodeType() == ABLNodeType.FORWARDS)) {
          skip = true;
        }
      }
      if (!skip) {
        checkScope(file, childScope);
      }
    }
  }
}
