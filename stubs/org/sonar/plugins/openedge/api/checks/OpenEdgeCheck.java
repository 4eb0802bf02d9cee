// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api.checks;

import org.sonar.api.batch.fs.*;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.rule.RuleKey;

public abstract class OpenEdgeCheck {
  private RuleKey ruleKey;
  private SensorContext context;

  public void initialize(RuleKey ruleKey, SensorContext context) {
    this.ruleKey = ruleKey;
    this.context = context;
  }

  public SensorContext getContext() { return context; }

  public abstract void execute(InputFile file, Object parsedTree);

  protected NewIssue newIssue(InputFile file, TextRange range, String msg) {
    NewIssue issue = context.newIssue().forRule(ruleKey);
    return issue.at(issue.newLocation().on(file).at(range).message(msg));
  }
}
