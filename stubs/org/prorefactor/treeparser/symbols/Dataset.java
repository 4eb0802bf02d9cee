// Stand-in for proparse (see README).
package org.prorefactor.treeparser.symbols;

import org.prorefactor.core.JPNode;

public class Dataset extends Symbol {
  public Dataset(JPNode defineNode) { super(defineNode); }
}
