/*
 * Builds a non-default built-in profile named Sonar way for language oe. It activates every
 * general check class that is neither a rule template nor marked for exclusion from SonarLint.
 */
package org.sonar.plugins.openedge;

import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.plugins.openedge.api.checks.OpenEdgeProparseCheck;
import org.sonar.plugins.openedge.api.model.ExcludeFromSonarLint;
import org.sonar.plugins.openedge.api.model.RuleTemplate;
import org.sonarsource.api.sonarlint.SonarLintSide;

@SonarLintSide
public class SonarLintProfile implements BuiltInQualityProfilesDefinition {

  public static final String PROFILE_NAME = "Sonar way";

  @Override
  public void define(Context context) {

    NewBuiltInQualityProfile profile = context.createBuiltInQualityProfile(PROFILE_NAME, "oe");
    profile.setDefault(false);

    for (Class<? extends OpenEdgeProparseCheck> clz : ProgressChecksProvider.ppCheckClasses()) {
      if (!clz.isAnnotationPresent(RuleTemplate.class) && !clz.isAnnotationPresent(ExcludeFromSonarLint.class)) {
        // Each rule is identified by its check's canonical class name within the progress-rules
        // repository.
        profile.activateRule(ProgressRulesDefinition.REPOSITORY_KEY, clz.getCanonicalName());
      }
    }

    profile.done();
  }

}
