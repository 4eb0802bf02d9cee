// Stand-in for proparse (see README).
package org.prorefactor.core.nodetypes;

import java.util.List;

import org.prorefactor.core.*;

public class RecordNameNode extends JPNode {
  private final String fullName;
  private final int storeType; // 1102: a database table
  private final List<Pair<String, Boolean>> searchIndexes;

  public RecordNameNode(JPNode token, String fullName, int storeType, List<Pair<String, Boolean>> searchIndexes) {
    super(ABLNodeType.RECORD_NAME, token.getText(), token.getLine(), token.getColumn(), token.getEndLine(),
        token.getEndColumn());
    this.fullName = fullName;
    this.storeType = storeType;
    this.searchIndexes = searchIndexes;
  }

  public List<Pair<String, Boolean>> getSearchIndexes() { return searchIndexes; }
  public int getStoreType() { return storeType; }
  /**
   * Returns the node itself here; proparse returns a separate TableBuffer symbol.
   */
  public RecordNameNode getTableBuffer() { return this; }
  public String getTargetFullName() { return fullName; }
}
