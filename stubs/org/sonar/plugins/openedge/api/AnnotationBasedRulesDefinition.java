// Stand-in for the OpenEdge plugin API (see README).
package org.sonar.plugins.openedge.api;

import java.util.*;

import org.sonar.api.SonarRuntime;
import org.sonar.api.issue.impact.*;
import org.sonar.api.rules.CleanCodeAttribute;
import org.sonar.api.server.rule.RulesDefinition.NewRepository;
import org.sonar.api.server.rule.RulesDefinition.NewRule;
import org.sonar.api.server.rule.RulesDefinitionAnnotationLoader;
import org.sonar.check.Rule;
import org.sonar.plugins.openedge.api.model.*;

public class AnnotationBasedRulesDefinition {
  private final NewRepository repository;

  public AnnotationBasedRulesDefinition(NewRepository repository, String languageKey, SonarRuntime runtime) {
    this.repository = repository;
  }

  /**
   * In this stub, failIfNoRemediation is ignored, while the plugin's own class fails when a rule
   * has no remediation data.
   */
  public void addRuleClasses(boolean failIfNoRemediation, List<Class> classes) {
    new RulesDefinitionAnnotationLoader().load(repository, classes.toArray(new Class[0]));
    for (Class<?> clz : classes) {
      NewRule rule = repository.rule(clz.getCanonicalName());
      rule.setHtmlDescription("<p>" + clz.getAnnotation(Rule.class).name() + "</p>");
      Optional.ofNullable(clz.getAnnotation(SqaleConstantRemediation.class)).ifPresent(
          r -> rule.setDebtRemediationFunction(rule.debtRemediationFunctions().constantPerIssue(r.value())));
      Optional.ofNullable(clz.getAnnotation(CWE.class)).ifPresent(cwe -> rule.addCwe(cwe.values()));
      Optional.ofNullable(clz.getAnnotation(CleanCode.class))
          .ifPresent(c -> rule.setCleanCodeAttribute(CleanCodeAttribute.valueOf(c.attribute())));
      Optional.ofNullable(clz.getAnnotation(Impact.class)).ifPresent(i -> rule
          .addDefaultImpact(SoftwareQuality.valueOf(i.quality()), Severity.valueOf(i.severity())));
      rule.setTemplate(clz.isAnnotationPresent(RuleTemplate.class));
    }
  }
}
