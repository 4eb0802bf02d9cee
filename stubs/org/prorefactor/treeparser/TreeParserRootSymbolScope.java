// Stand-in for proparse (see README).
package org.prorefactor.treeparser;

import java.util.*;

import org.prorefactor.core.JPNode;

public class TreeParserRootSymbolScope extends TreeParserSymbolScope {
  private final List<TreeParserSymbolScope> childScopes = new ArrayList<>();
  /**
   * Set directly by AblReader, not from a parsed class definition.
   */
  public boolean isClass, isInterface, isAbstractClass;

  public TreeParserRootSymbolScope(JPNode node) { super(node); }
  public boolean isClass() { return isClass; }
  public boolean isInterface() { return isInterface; }
  public boolean isAbstractClass() { return isAbstractClass; }
  public List<TreeParserSymbolScope> getChildScopesDeep() { return childScopes; }
}
