// Stand-in for proparse (see README).
package org.prorefactor.treeparser.symbols;

import java.util.*;

import org.prorefactor.core.JPNode;

public class Variable extends Symbol {
  public enum Type { VARIABLE, PROPERTY }

  private final Type type;
  private final Set<Modifier> modifiers;
  public boolean referencedInFrame;

  public Variable(JPNode defineNode, Type type, Set<Modifier> modifiers) {
    super(defineNode);
    this.type = type;
    this.modifiers = modifiers;
  }

  public Type getType() { return type; }

  public boolean containsModifier(Modifier... mods) { return Arrays.stream(mods).anyMatch(modifiers::contains); }
  public boolean isReferencedInFrame() { return referencedInFrame; }
}
