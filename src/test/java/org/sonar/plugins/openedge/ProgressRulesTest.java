/*
 * Runs Host.run in-process and checks the text it prints: extension, rule and profile listings for
 * the rules command, and one line per saved issue for scan. Scans read sample files under
 * stubs/sample or small files written to a fresh temporary folder. The helpers reduce issue lines
 * to "line message" strings. Parameters are passed as Rule.param=value words, and SonarLint mode
 * as --sonarlint.
 */
package org.sonar.plugins.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

class ProgressRulesTest {
  static final String SAMPLE = "stubs/sample/";
  @TempDir
  Path dir;

  /**
   * Fails the test unless the host returns 0, so a usage error (exit code 2) can't pass silently;
   * the output is collected through an autoflushing stream.
   */
  static String run(String... args) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, Host.run(args, new PrintStream(bytes, true)));
    return bytes.toString();
  }

  static void assertContains(String out, String... parts) {
    for (String part : parts)
      assertTrue(out.contains(part), part);
  }

  /**
   * Keeps only the lines for the given rule and strips path, column and rule key, so "a.p:2:8
   * progress-rules:com.galletro.rules.BackslashInString Backslash found..." becomes "2 Backslash
   * found...". The trailing space in the filter stops one rule name from matching a longer name
   * that starts with it.
   */
  static String issues(String rule, String... args) throws Exception {
    return run(args).lines().filter(l -> l.contains("rules." + rule + " "))
        .map(l -> l.replaceAll("^\\S*?:(\\d+):\\d+ \\S+", "$1") + "\n").reduce("", String::concat);
  }

  String write(String name, String code) throws Exception {
    return Files.writeString(dir.resolve(name), code).toString();
  }

  @Test
  void startRegistersExtensions() throws Exception {
    String extensions = "extension org.sonar.plugins.openedge.ProgressRulesDefinition\nextension "
        + "org.sonar.plugins.openedge.ProgressChecksProvider\n";
    // The extension lines come first, in the order the plugin registers them; with no other words,
    // the repository listing follows right after them.
    assertTrue(run("rules").startsWith(extensions + "repository"));
    assertTrue(run("rules", "--sonarlint").startsWith(extensions + "extension org.sonar.plugins.openedge.SonarLint"));
  }

  @Test
  void definesRules() throws Exception {
    assertContains(run("rules"), "repository progress-rules (oe) \"OpenEdge rules (Progress)\"\n",
        "repository progress-db-rules (oedb) \"OpenEdge DB rules (Progress)\"\n  com.galletro.rules.NoIndexes \"No",
        "OutdatedDigest \"Outdated digest algorithm\" VULNERABILITY CRITICAL tags=[rssw] params=[] remediation=1h"
            + " cwe=[cwe:311, cwe:327] clean=TRUSTWORTHY impacts={SECURITY=HIGH}",
        "params=[skipVarInFrames=false, skipSharedVars=true]", "BackslashInString \"Backslash in string\" BUG",
        "WholeIndexAnalyzer \"Whole index\" CODE_SMELL MAJOR tags=[rssw, xref] params=[] remediation=null cwe=[]"
            + " clean=null");
  }

  @Test
  void sonarLintProfile() throws Exception {
    String out = run("rules", "--sonarlint");
    // Everything from the Sonar way header on is split at each two-space indent, so element 0 is
    // the header and the other five are active rule keys; each must also appear, without its
    // progress-rules: prefix, as a rule line of the listing.
    String[] active = out.substring(out.indexOf("profile \"Sonar way\" (oe) default=false\n")).split("\n  ");
    assertEquals(6, active.length);
    for (int i = 1; i < active.length; i++)
      assertContains(out, "  " + active[i].replace("progress-rules:", "").trim() + " \"");
  }

  @Test
  void backslashInString() throws Exception {
    assertEquals("2 Backslash found at offset(s) 2, 7\n3 Backslash found at offset(s) 2\n"
        + "5 Backslash found at offset(s) 4\n4 Backslash found at offset(s) 3\n",
        issues("BackslashInString", "scan", SAMPLE + "a.p"));
    // Quick fixes show only in SonarLint mode; each prints its message, then the range as
    // line:offset-line:offset and the new text.
    assertFalse(run("scan", SAMPLE + "a.p").contains("quick fix"));
    assertContains(run("scan", "--sonarlint", SAMPLE + "a.p"),
        "Replace all occurences of \\ with ~\\\n    2:8-2:26 -> \"\"c:~\\temp~\\file.txt\"\"\n",
        "    4:4-4:15 -> \"app~\\start.p\"");
    // A directive naming another rule
    assertNotEquals("", issues("BackslashInString", "scan", write("n.p", "{&_proparse_ prolint-nowarn(digest)}\n"
        + "message \"c:\\x\".")));
  }

  @Test
  void outdatedDigest() throws Exception {
    assertEquals("9 Outdated digest algorithm\n10 Outdated digest algorithm\n"
        + "17 ENCRYPT-AUDIT-MAC-KEY is not secured at all\n11 Outdated digest algorithm\n12 Outdated digest algorithm\n"
        + "14 Unknown digest algorithm\n", issues("OutdatedDigest", "scan", SAMPLE + "a.p"));
  }

  @Test
  void whereCanDo() throws Exception {
    assertEquals("18 CAN-DO function used in WHERE clause\n".repeat(2), issues("WhereCanDo", "scan", SAMPLE + "a.p"));
  }

  @Test
  void unusedVariable() throws Exception {
    String found = "1 Unused variable cUnused\n5 Unused variable cFrame\n6 Unused variable iShort\n"
        + "7 Unused variable iNew\n9 Unused dataset dsOrder\n17 Unused variable cLocal\n";
    assertEquals(found, issues("UnusedVariable", "scan", SAMPLE + "p.p"));
    assertEquals(found.replace("\n5", "\n4 Unused variable cShared\n5"),
        issues("UnusedVariable", "scan", "UnusedVariable.skipSharedVars=false", SAMPLE + "p.p"));
    assertEquals(found.replace("5 Unused variable cFrame\n", ""),
        issues("UnusedVariable", "scan", "UnusedVariable.skipVarInFrames=true", SAMPLE + "p.p"));
    // The dsOrder issue is followed directly by the next issue line, so it carries no quick fix.
    assertContains(run("scan", SAMPLE + "p.p", "--sonarlint"), "cUnused\n  quick fix: Remove variable definition\n"
        + "    1:0-1:45 -> \"\"\n  quick fix: Add prolint-nowarn(varusage) preprocessor\n"
        + "    1:0-1:1 -> \"{&_proparse_ prolint-nowarn(varusage)}\\nd\"\n", "dsOrder\np.p");
  }

  @Test
  void unusedVariableInClasses() throws Exception {
    String cls = Files.readString(Path.of(SAMPLE + "Acme/Util.cls"));
    assertEquals("2 Unused variable cPriv\n4 Unused variable cPlain\n5 Unused variable pPriv\n"
        + "8 Unused variable cInMethod\n", issues("UnusedVariable", "scan", SAMPLE + "Acme/Util.cls"));
    // In an abstract class, only the variable inside the method is still reported.
    assertEquals("8 Unused variable cInMethod\n",
        issues("UnusedVariable", "scan", write("A.cls", cls.replace("Util:", "Util abstract:"))));
    assertEquals("", issues("UnusedVariable", "scan", write("I.cls", cls.replace("class", "interface"))));
  }

  @Test
  void noIndexes() throws Exception {
    assertEquals("22 Table Item has no index\n", issues("NoIndexes", "scan", SAMPLE + "sports.df"));
    // A dump with no tables gives no issue.
    assertEquals("", issues("NoIndexes", "scan", write("empty.df", ".\nPSC\ncpstream=UTF-8\n.\n0000000030\n")));
  }

  @Test
  void wholeIndexAnalyzer() throws Exception {
    String found = " WHOLE-INDEX search on table sports.Customer - Index used: CustNum\n";
    assertEquals("2" + found + "4" + found, issues("WholeIndexAnalyzer", "scan", SAMPLE + "sports.df", SAMPLE + "w.p"));
    // Without the .df file the table is not in the schema, so nothing is reported.
    assertEquals("", issues("WholeIndexAnalyzer", "scan", SAMPLE + "w.p"));
    Files.copy(Path.of(SAMPLE + "w.p"), dir.resolve("w.p"));
    // The copy in the temporary folder has no .xref file beside it, so no search data reaches the
    // check.
    assertEquals("", issues("WholeIndexAnalyzer", "scan", SAMPLE + "sports.df", dir + "/w.p"));
  }
}
