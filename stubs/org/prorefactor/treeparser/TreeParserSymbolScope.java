// Stand-in for proparse (see README).
package org.prorefactor.treeparser;

import java.util.*;

import org.prorefactor.core.JPNode;
import org.prorefactor.treeparser.symbols.*;

public class TreeParserSymbolScope {
  private final JPNode node;
  private final List<Symbol> symbols = new ArrayList<>();

  public TreeParserSymbolScope(JPNode node) { this.node = node; }
  public void add(Symbol symbol) { symbols.add(symbol); }

  public List<Variable> getVariables() { return getAllSymbols(Variable.class); }

  public <T extends Symbol> List<T> getAllSymbols(Class<T> clz) {
    return symbols.stream().filter(clz::isInstance).map(clz::cast).toList();
  }

  /**
   * Returns the scope itself in this stub, whereas proparse returns the scope's root Block.
   */
  public TreeParserSymbolScope getRootBlock() { return this; }
  public JPNode getNode() { return node; }
}
