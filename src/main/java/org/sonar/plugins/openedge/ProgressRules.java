/*
 * Registers the rule repositories and the check provider in every product, and adds the built-in
 * profile only when running inside SonarLint.
 */
package org.sonar.plugins.openedge;

import org.sonar.api.Plugin;
import org.sonar.api.SonarProduct;

public class ProgressRules implements Plugin {

  @Override
  public void define(Context context) {
    context.addExtension(ProgressRulesDefinition.class);
    context.addExtension(ProgressChecksProvider.class);
    if (context.getRuntime().getProduct() == SonarProduct.SONARLINT) {
      context.addExtension(SonarLintProfile.class);
    }
  }

}
