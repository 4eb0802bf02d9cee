// Stand-in for the dump file reader (see README).
package eu.rssw.antlr.database;

import java.util.*;

import eu.rssw.antlr.database.objects.Table;

public class DumpFileVisitor extends DumpFileGrammarBaseVisitor<Void> {
  private final List<Table> tables = new ArrayList<>();

  public DumpFileVisitor(String databaseName) {
  }

  @Override
  public Void visitAdd(DumpFileGrammarParser.AddContext ctx) {
    String name = unquote(ctx.name.getText());
    // Only tables and indexes are kept here; the real visitor also reads fields and sequences.
    if ("TABLE".equals(ctx.kind.getText()))
      tables.add(new Table(name, ctx.start.getLine()));
    else if ("INDEX".equals(ctx.kind.getText()) && ctx.STRING().size() > 1)
      tables.stream().filter(t -> t.getName().equals(unquote(ctx.STRING(1).getText())))
          .forEach(t -> t.getIndexes().add(name));
    return null;
  }

  private static String unquote(String s) { return s.substring(1, s.length() - 1).replace("\"\"", "\""); }
  public DumpFileVisitor getDatabase() { return this; }
  public List<Table> getTables() { return tables; }
}
