/*
 * Publishes two rule repositories: one for general checks under language key oe and one for
 * database checks under oedb. Each is filled from the check classes supplied by
 * ProgressChecksProvider, with an annotation-based loader turning each class into a rule.
 */
package org.sonar.plugins.openedge;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.SonarRuntime;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.plugins.openedge.api.AnnotationBasedRulesDefinition;

public class ProgressRulesDefinition implements RulesDefinition {
  public static final String REPOSITORY_KEY = "progress-rules";
  public static final String DB_REPOSITORY_KEY = "progress-db-rules";
  public static final String REPOSITORY_NAME = "OpenEdge rules (Progress)";
  public static final String DB_REPOSITORY_NAME = "OpenEdge DB rules (Progress)";
  private final SonarRuntime runtime;

  public ProgressRulesDefinition(SonarRuntime runtime) {
    this.runtime = runtime;
  }

  @Override
  public void define(Context context) {
    NewRepository repository = context.createRepository(REPOSITORY_KEY, "oe")
      .setName(REPOSITORY_NAME);

    AnnotationBasedRulesDefinition annotationLoader = new AnnotationBasedRulesDefinition(repository, "oe", runtime);
    List<Class> list = new ArrayList<>();
    list.addAll(ProgressChecksProvider.ppCheckClasses());
    // Rules are read from the annotations on each class. The repository is only registered once
    // done() is called, so that call must come after every addition.
    annotationLoader.addRuleClasses(false, list);

    repository.done();

    NewRepository dbRepository = context.createRepository(DB_REPOSITORY_KEY, "oedb")
      .setName(DB_REPOSITORY_NAME);

    AnnotationBasedRulesDefinition dbAnnotationLoader = new AnnotationBasedRulesDefinition(dbRepository, "oedb", runtime);
    // The same list object is reused, so clearing it keeps the general check classes out of the
    // database repository.
    list.clear();
    list.addAll(ProgressChecksProvider.dbCheckClasses());
    dbAnnotationLoader.addRuleClasses(false, list);

    dbRepository.done();
  }

}
