package org.sonar.plugins.openedge;

import java.util.List;
import java.util.stream.Stream;

import org.sonar.plugins.openedge.api.ChecksProvider;
import org.sonar.plugins.openedge.api.checks.*;

import com.galletro.rules.*;

/**
 * Hands the checks to the host: proparse checks run on ABL code, DB checks on dump files.
 */
public class ProgressChecksProvider implements ChecksProvider {

  public static List<Class<? extends OpenEdgeProparseCheck>> ppCheckClasses() {
    return List.of(BackslashInString.class, OutdatedDigest.class, UnusedVariable.class, WhereCanDo.class,
        WholeIndexAnalyzer.class);
  }

  public static List<Class<? extends OpenEdgeDumpFileCheck>> dbCheckClasses() {
    return List.of(NoIndexes.class);
  }

  @Override
  public List<Class<? extends OpenEdgeCheck>> checkClasses() {
    return Stream.concat(ppCheckClasses().stream(), dbCheckClasses().stream()).toList();
  }

}
