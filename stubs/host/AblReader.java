// Host example (see README): a plain ABL reader in place of proparse; it builds the stand-in tree and scopes.
package host;

import static org.prorefactor.core.ABLNodeType.*;

import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

import org.prorefactor.core.*;
import org.prorefactor.core.nodetypes.RecordNameNode;
import org.prorefactor.treeparser.*;
import org.prorefactor.treeparser.symbols.*;

final class AblReader {
  private static final Pattern NOWARN = Pattern.compile("(?i)^\\{&_proparse_\\s+prolint-nowarn\\(([^)]*)\\)");
  private static final List<String> WHERE_ENDS = List.of("USE-INDEX", "NO-LOCK", "SHARE-LOCK", "EXCLUSIVE-LOCK",
      "NO-ERROR", "NO-WAIT", "BY");

  private Map<String, String> schema;
  private List<String> xref;
  private final JPNode top = new JPNode(PROGRAM_ROOT, "", 1, 0, 1, 0);
  private final TreeParserRootSymbolScope root = new TreeParserRootSymbolScope(top);
  private final Deque<TreeParserSymbolScope> blocks = new ArrayDeque<>();
  private TreeParserSymbolScope scope = root;
  private List<JPNode> tokens = new ArrayList<>();
  private List<String> nowarn = new ArrayList<>();
  private boolean inDefine;

  static ParseUnit read(String code, Map<String, String> schema, List<String> xref) {
    AblReader reader = new AblReader();
    reader.schema = schema;
    reader.xref = xref;
    reader.scan(code);
    return new ParseUnit(reader.top, reader.root);
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || "-_#$%&\\/".indexOf(c) >= 0;
  }

  private void scan(String s) {
    int n = s.length();
    for (int i = 0, j = 1; i < n; i = j, j = i + 1) {
      char c = s.charAt(i);
      ABLNodeType type = PUNCTUATION;
      if (Character.isWhitespace(c))
        continue;
      // Text in braces is skipped, not expanded, so preprocessor references and include files add
      // nothing, unlike proparse; only a prolint-nowarn list inside is kept, for the statement
      // that follows.
      if (s.startsWith("/*", i) || c == '{') {
        String close = c == '{' ? "}" : "*/";
        j = s.indexOf(close, i) < 0 ? n : s.indexOf(close, i) + close.length();
        Matcher m = NOWARN.matcher(s.substring(i, j));
        if (m.find())
          nowarn.addAll(Arrays.asList(m.group(1).trim().split("\\s*,\\s*")));
        continue;
      }
      if (c == '"' || c == '\'') {
        while (j < n && s.charAt(j) != c)
          j += s.charAt(j) == '~' ? 2 : 1;
        j = Math.min(j + 1, n);
        if (j + 1 < n && s.charAt(j) == ':' && Character.isLetter(s.charAt(j + 1)))
          while (++j < n && isWordChar(s.charAt(j)));
        type = QSTRING;
      } else if (isWordChar(c)) {
        while (j < n && (isWordChar(s.charAt(j)) || s.charAt(j) == '.' && j + 1 < n && isWordChar(s.charAt(j + 1))))
          j++;
        type = ID;
      }
      String before = s.substring(0, i), text = s.substring(i, j);
      tokens.add(new JPNode(type, text, before.split("\n", -1).length, i - before.lastIndexOf('\n') - 1,
          (before + text).split("\n", -1).length, j - (before + text).lastIndexOf('\n') - 1));
      // A period or colon followed by whitespace or the end of the text closes a statement, so
      // "a.b" stays one word; proparse splits statements by its grammar instead.
      if (type == PUNCTUATION && (c == '.' || c == ':') && (j == n || Character.isWhitespace(s.charAt(j))))
        statement();
    }
    if (!tokens.isEmpty())
      statement();
  }

  private static JPNode node(ABLNodeType type, JPNode token, List<JPNode> children) {
    JPNode node = new JPNode(type, token.getText(), token.getLine(), token.getColumn(), token.getEndLine(),
        token.getEndColumn());
    children.forEach(node::add);
    return node;
  }

  /**
   * A word is a keyword only when, upper-cased and with hyphens removed, it equals an ABLNodeType
   * name, with DEF, FORWARD and VAR inside DEFINE as the only abbreviations; any other word
   * becomes ID, even where proparse may still read it as a keyword.
   */
  private ABLNodeType type(JPNode word) {
    String w = word.getText().toUpperCase().replace("-", "");
    try {
      return w.equals("DEF") ? DEFINE : w.equals("FORWARD") ? FORWARDS
          : w.equals("VAR") && inDefine ? VARIABLE : ABLNodeType.valueOf(w);
    } catch (IllegalArgumentException e) {
      return ID;
    }
  }

  private static int find(List<JPNode> t, int i, int to, String s) {
    for (int depth = 0; i < to; i++) {
      String x = t.get(i).getText();
      if (depth == 0 && x.equals(s))
        return i;
      depth += x.equals("(") ? 1 : x.equals(")") ? -1 : 0;
    }
    return to;
  }

  private List<JPNode> items(List<JPNode> t, int from, int to) {
    List<JPNode> list = new ArrayList<>();
    for (int i = from; i < to; i++) {
      JPNode k = t.get(i);
      ABLNodeType type = k.getNodeType() == ID ? type(k) : k.getNodeType();
      String next = i + 1 < to ? t.get(i + 1).getText() : "";
      if (k.getText().equals("(")) {
        int close = find(t, i + 1, to, ")");
        list.add(node(EXPRESSION, k, items(t, i + 1, close)));
        i = close;
      } else if (type == QSTRING || type == PUNCTUATION) {
        list.add(k);
      } else if (next.equals("(")) {
        int close = find(t, i + 2, to, ")");
        JPNode call = node(type, k, List.of());
        for (int a = i + 2, end; a < close; a = end + 1) {
          end = find(t, a, close, ",");
          call.add(node(PARAMETER_ITEM, t.get(a), List.of(node(EXPRESSION, t.get(a), items(t, a, end)))));
        }
        list.add(call);
        i = close;
      } else if (next.equals(":") && i + 2 < to && t.get(i + 2).getNodeType() == ID) {
        List<JPNode> rest = items(t, i + 2, to);
        list.add(node(METHOD_REF, k, List.of(node(EXPRESSION, k, List.of(node(type, k, List.of()))), rest.remove(0))));
        list.addAll(rest);
        i = to;
      } else if (EnumSet.of(EACH, FIRST, LAST, NEXT, PREV).contains(type) && i + 1 < to
          && t.get(i + 1).getNodeType() == ID) {
        String table = schema.get(next.replaceAll(".*\\.", "").toLowerCase()), name = table == null ? next : table;
        int end = find(t, i + 2, to, ",");
        JPNode record = t.get(i + 1);
        // Cross-reference lines: <procedure> <source> <line> SEARCH <table> <index> [WHOLE-INDEX]
        List<Pair<String, Boolean>> indexes = xref.stream().map(l -> l.trim().split("\\s+"))
            .filter(w -> w.length > 5 && w[2].equals("" + record.getLine()) && w[3].equals("SEARCH")
                && w[4].equalsIgnoreCase(name))
            .map(w -> new Pair<>(w[5], w.length > 6 && w[6].equals("WHOLE-INDEX"))).toList();
        List<JPNode> children = new ArrayList<>(List.of(new RecordNameNode(record, name, table == null ? 0 : 1102, indexes)));
        children.addAll(items(t, i + 2, end));
        list.add(node(type, k, children));
        i = end - 1;
      } else if (type == WHERE) {
        int end = i + 1;
        while (end < to && !WHERE_ENDS.contains(t.get(end).getText().toUpperCase()))
          end++;
        list.add(node(WHERE, k, items(t, i + 1, end)));
        i = end - 1;
      } else {
        list.add(node(i > 0 && t.get(i - 1).getText().equalsIgnoreCase("RUN") ? FILENAME : type, k, List.of()));
      }
    }
    return list;
  }

  private void statement() {
    List<JPNode> t = tokens;
    tokens = new ArrayList<>();
    inDefine = type(t.get(0)) == DEFINE;
    List<JPNode> children = items(t, 0, t.size());
    JPNode first = children.get(0);
    JPNode stmt = node(first.getDirectChildren().isEmpty() ? first.getNodeType() : EXPRESSION, first, children);
    ABLNodeType type = stmt.getNodeType();
    stmt.nowarn = nowarn;
    nowarn = new ArrayList<>();
    top.add(stmt);
    List<JPNode> names = new ArrayList<>();
    for (int i = 1; i + 1 < children.size(); i++) {
      ABLNodeType kind = children.get(i).getNodeType();
      if (type == DEFINE && stmt.type2 == null && EnumSet.of(VARIABLE, PROPERTY, DATASET, FRAME).contains(kind)) {
        stmt.type2 = kind;
        names.add(children.get(i + 1));
      } else if (type == VAR && kind == ID && (names.isEmpty() ? children.get(i - 1).getNodeType() == ID
          : children.get(i - 1).getText().equals(","))) {
        names.add(children.get(i));
      }
    }
    List<JPNode> leaves = stmt.query2(n -> n.getDirectChildren().isEmpty());
    boolean noUse = type == FORM || type == ENABLE || stmt.type2 == FRAME;
    for (int i = 0; i < leaves.size(); i++) {
      String text = leaves.get(i).getText();
      // References resolve by name alone, case-insensitively, first in the current scope and then
      // in the root, so any matching word counts as a use; proparse's tree parser resolves each
      // reference in context.
      Symbol s = Stream.of(scope, root).flatMap(sc -> sc.getAllSymbols(Symbol.class).stream())
          .filter(y -> y.getName().equalsIgnoreCase(text)).findFirst().orElse(null);
      if (s == null)
        continue;
      s.numReferenced++;
      if (s instanceof Variable v)
        v.referencedInFrame |= EnumSet.of(DISPLAY, UPDATE, SET, PROMPTFOR, ENABLE, FORM).contains(type)
            || stmt.type2 == FRAME;
      if (type == UPDATE || type == SET || type == PROMPTFOR || !noUse && i + 1 < leaves.size()
          && leaves.get(i + 1).getText().equals("=") && (i == 0 || type == ASSIGN))
        s.numWrites++;
      else if (!noUse)
        s.numReads++;
    }
    Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);
    for (Modifier m : Modifier.values())
      if (children.stream().anyMatch(n -> n.getNodeType().name().equals(m.name().replace("_", ""))))
        modifiers.add(m);
    if (stmt.type2 != FRAME)
      for (JPNode name : names)
        scope.add(stmt.type2 == DATASET ? new Dataset(name) : new Variable(name,
            stmt.type2 == PROPERTY ? Variable.Type.PROPERTY : Variable.Type.VARIABLE, modifiers));
    // A colon opens a block that END closes; procedures, functions and methods get a scope.
    if (t.get(t.size() - 1).getText().equals(":")) {
      blocks.push(scope);
      if (EnumSet.of(PROCEDURE, FUNCTION, METHOD, CONSTRUCTOR, DESTRUCTOR).contains(type)) {
        scope = new TreeParserSymbolScope(stmt);
        root.getChildScopesDeep().add(scope);
      }
      root.isClass |= type == CLASS;
      root.isInterface |= type == INTERFACE;
      root.isAbstractClass |= type == CLASS && !stmt.query(ABSTRACT).isEmpty();
    } else if (type == END && !blocks.isEmpty()) {
      scope = blocks.pop();
    }
  }
}
