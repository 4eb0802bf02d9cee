// Stand-in for proparse (see README).
package org.prorefactor.treeparser.symbols;

import org.prorefactor.core.JPNode;

public class Symbol {
  private final JPNode defineNode;
  /**
   * Here these counts stay zero unless set directly, whereas in proparse the tree parser fills
   * them in.
   */
  public int numReads, numWrites, numReferenced;

  public Symbol(JPNode defineNode) { this.defineNode = defineNode; }
  public JPNode getDefineNode() { return defineNode; }
  public String getName() { return defineNode.getText(); }
  public int getNumReads() { return numReads; }
  public int getNumWrites() { return numWrites; }
  public int getNumReferenced() { return numReferenced; }
}
