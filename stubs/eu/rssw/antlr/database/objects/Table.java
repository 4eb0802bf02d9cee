// Stand-in for the dump file reader (see README).
package eu.rssw.antlr.database.objects;

import java.util.*;

public class Table {
  private final String name;
  private final int firstLine;
  /**
   * Holds index names only; the real Table holds Index objects.
   */
  private final List<String> indexes = new ArrayList<>();

  public Table(String name, int firstLine) {
    this.name = name;
    this.firstLine = firstLine;
  }

  public String getName() { return name; }
  public int getFirstLine() { return firstLine; }
  public List<String> getIndexes() { return indexes; }
}
