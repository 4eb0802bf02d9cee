// Stand-in for proparse (see README).
package org.prorefactor.core;

import java.util.*;
import java.util.function.Predicate;

public class JPNode {
  private final ABLNodeType type;
  private final String text;
  private final int line, column, endLine, endColumn;
  private final List<JPNode> children = new ArrayList<>();
  private JPNode parent;
  public ABLNodeType type2;
  public List<String> nowarn; // set on statements only

  public JPNode(ABLNodeType type, String text, int line, int column, int endLine, int endColumn) {
    this.type = type;
    this.text = text;
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  public JPNode add(JPNode child) {
    child.parent = this;
    children.add(child);
    return this;
  }

  public ABLNodeType getNodeType() { return type; }
  public String getText() { return text; }
  /**
   * Returns the node itself here; proparse returns a separate token object.
   */
  public JPNode getToken() { return this; }
  public JPNode asIStatement() { return this; }
  public ABLNodeType getNodeType2() { return type2; }
  /**
   * Always 0, the main file, in this stub; proparse gives the index of the file the token came
   * from, such as an include file.
   */
  public int getFileIndex() { return 0; }
  public int getEndFileIndex() { return 0; }
  public int getLine() { return line; }
  public int getColumn() { return column; }
  public int getEndLine() { return endLine; }
  public int getEndColumn() { return endColumn; }
  public JPNode getParent() { return parent; }
  public JPNode getFirstChild() { return children.isEmpty() ? null : children.get(0); }
  public List<JPNode> getDirectChildren() { return children; }

  public List<JPNode> getDirectChildren(ABLNodeType... types) {
    return children.stream().filter(n -> Arrays.asList(types).contains(n.type)).toList();
  }

  public JPNode getSibling(ABLNodeType t) {
    List<JPNode> siblings = parent.children;
    return siblings.subList(siblings.indexOf(this) + 1, siblings.size()).stream().filter(n -> n.type == t)
        .findFirst().orElse(null);
  }

  public JPNode getStatement() { return nowarn != null || parent == null ? this : parent.getStatement(); }

  public JPNode getLastDescendant() {
    return children.isEmpty() ? this : children.get(children.size() - 1).getLastDescendant();
  }

  public List<JPNode> query(ABLNodeType... types) { return query2(n -> Arrays.asList(types).contains(n.type)); }

  public List<JPNode> query2(Predicate<JPNode> pred) {
    List<JPNode> list = new ArrayList<>();
    if (pred.test(this))
      list.add(this);
    children.forEach(n -> list.addAll(n.query2(pred)));
    return list;
  }
}
