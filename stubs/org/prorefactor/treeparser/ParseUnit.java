// Stand-in for proparse (see README).
package org.prorefactor.treeparser;

import org.prorefactor.core.JPNode;

public class ParseUnit {
  private final JPNode topNode;
  private final TreeParserRootSymbolScope rootScope;

  /**
   * Takes a built tree; proparse's ParseUnit parses.
   */
  public ParseUnit(JPNode topNode, TreeParserRootSymbolScope rootScope) {
    this.topNode = topNode;
    this.rootScope = rootScope;
  }

  public JPNode getTopNode() { return topNode; }
  public TreeParserRootSymbolScope getRootScope() { return rootScope; }
}
