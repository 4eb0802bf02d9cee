// Host example (see README): does the part of SonarQube or SonarLint, with the OpenEdge plugin, that can't be had here.
package host;

import java.io.PrintStream;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.tree.ParseTree;
import org.sonar.api.*;
import org.sonar.api.batch.fs.*;
import org.sonar.api.batch.fs.internal.TestInputFileBuilder;
import org.sonar.api.batch.rule.*;
import org.sonar.api.batch.rule.internal.*;
import org.sonar.api.batch.sensor.*;
import org.sonar.api.batch.sensor.internal.*;
import org.sonar.api.batch.sensor.issue.*;
import org.sonar.api.batch.sensor.issue.fix.*;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.internal.*;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.Version;
import org.sonar.plugins.openedge.ProgressRules;
import org.sonar.plugins.openedge.api.ChecksProvider;
import org.sonar.plugins.openedge.api.checks.*;

import eu.rssw.antlr.database.*;

public final class Host {
  public static void main(String[] args) throws Exception {
    System.exit(run(args, System.out));
  }

  public static int run(String[] args, PrintStream out) throws Exception {
    List<String> words = new ArrayList<>(List.of(args));
    boolean sonarLint = words.remove("--sonarlint");
    // The runtime always reports version 10.14; a real SonarQube or SonarLint reports its own.
    SonarRuntime runtime = sonarLint ? SonarRuntimeImpl.forSonarLint(Version.create(10, 14))
        : SonarRuntimeImpl.forSonarQube(Version.create(10, 14), SonarQubeSide.SCANNER, SonarEdition.COMMUNITY);
    Plugin.Context plugin = new PluginContextImpl.Builder().setSonarRuntime(runtime).build();
    new ProgressRules().define(plugin);
    RulesDefinition.Context rules = new RulesDefinitionContext();
    BuiltInQualityProfilesDefinition.Context profiles = new BuiltInQualityProfilesDefinition.Context();
    List<Class<? extends OpenEdgeCheck>> checks = new ArrayList<>();
    String command = words.isEmpty() ? "" : words.remove(0);
    for (Object extension : plugin.getExtensions()) {
      // As the host's container: a constructor taking the runtime, else none.
      Constructor<?> constructor = ((Class<?>) extension).getConstructors()[0];
      // Only the first public constructor is tried; the real container can inject any registered
      // component, not just the runtime.
      Object instance = constructor.getParameterCount() == 1 ? constructor.newInstance(runtime)
          : constructor.newInstance();
      if (command.equals("rules"))
        out.println("extension " + instance.getClass().getName());
      if (instance instanceof RulesDefinition definition)
        definition.define(rules);
      if (instance instanceof BuiltInQualityProfilesDefinition definition)
        definition.define(profiles);
      if (instance instanceof ChecksProvider provider)
        checks.addAll(provider.checkClasses());
    }
    List<String> inProfile = new ArrayList<>();
    profiles.profilesByLanguageAndName().values().forEach(byName -> byName.values().forEach(profile -> {
      inProfile.add("profile \"" + profile.name() + "\" (" + profile.language() + ") default=" + profile.isDefault());
      profile.rules().forEach(rule -> inProfile.add("  " + rule.repoKey() + ":" + rule.ruleKey()));
    }));
    List<String> files = words.stream().filter(w -> !w.contains("="))
        .sorted(Comparator.comparing(f -> !f.endsWith(".df"))).toList();
    if (command.equals("rules") && words.isEmpty()) {
      for (RulesDefinition.Repository repo : rules.repositories()) {
        out.println("repository " + repo.key() + " (" + repo.language() + ") \"" + repo.name() + "\"");
        for (RulesDefinition.Rule rule : repo.rules())
          out.println("  " + rule.key() + " \"" + rule.name() + "\" " + rule.type() + " " + rule.severity() + " tags="
              + rule.tags() + " params=" + rule.params().stream().map(p -> p.key() + "=" + p.defaultValue()).toList()
              + " remediation="
              + Optional.ofNullable(rule.debtRemediationFunction()).map(f -> f.baseEffort()).orElse(null)
              + " cwe=" + rule.securityStandards() + " clean=" + rule.cleanCodeAttribute() + " impacts="
              + rule.defaultImpacts() + (rule.template() ? " template" : ""));
      }
      inProfile.forEach(out::println);
      return 0;
    }
    if (!command.equals("scan") || files.isEmpty() || !files.stream().allMatch(f -> f.matches(".*\\.(df|p|w|i|cls)"))) {
      out.println("usage: rules [--sonarlint] | scan [--sonarlint] [Rule.param=value]... FILE.(df|p|w|i|cls)...");
      return 2;
    }
    ActiveRulesBuilder active = new ActiveRulesBuilder();
    for (RulesDefinition.Repository repo : rules.repositories())
      for (RulesDefinition.Rule rule : repo.rules()) {
        NewActiveRule.Builder activeRule = new NewActiveRule.Builder().setRuleKey(RuleKey.of(repo.key(), rule.key()));
        for (String word : words) {
          String[] param = word.split("[.=]", 3);
          if (param.length == 3 && rule.key().endsWith("." + param[0]))
            activeRule.setParam(param[1], param[2]);
        }
        // Every rule is active unless in SonarLint mode, where only rules in a built-in profile
        // are; a real server takes active rules from the project's quality profile instead.
        if (!sonarLint || inProfile.contains("  " + repo.key() + ":" + rule.key()))
          active.addRule(activeRule.build());
      }
    SensorContextTester tester = SensorContextTester.create(Path.of("")).setRuntime(runtime);
    // SensorContextTester drops quick fixes: wrap its issues to print them.
    SensorContext context = proxy((p, m, a) -> {
      if (!m.getName().equals("newIssue"))
        return m.invoke(tester, a);
      Issue issue = (Issue) tester.newIssue();
      List<Object> fixes = new ArrayList<>();
      return proxy((ip, im, ia) -> {
        if (im.getName().equals("newQuickFix"))
          return quickFix();
        if (im.getName().equals("addQuickFix"))
          fixes.add(ia[0]);
        Object result = im.invoke(issue, ia);
        if (im.getName().equals("save")) {
          IssueLocation at = issue.primaryLocation();
          // A saved issue is printed at once, as path:line:offset, rule key and message, instead
          // of being reported to a server.
          out.println(at.inputComponent() + ":" + position(at.textRange().start()) + " " + issue.ruleKey() + " "
              + at.message());
          fixes.forEach(out::println);
        }
        return result == issue ? ip : result;
      }, NewIssue.class);
    }, SensorContext.class);
    List<OpenEdgeCheck> instances = new ArrayList<>();
    CheckFactory factory = new CheckFactory(active.build());
    for (RulesDefinition.Repository repo : rules.repositories()) {
      Checks<OpenEdgeCheck> found = factory.<OpenEdgeCheck>create(repo.key()).addAnnotatedChecks(checks);
      for (OpenEdgeCheck check : found.all()) {
        check.initialize(found.ruleKey(check), context);
        instances.add(check);
      }
    }
    Map<String, String> schema = new HashMap<>();
    for (String name : files) {
      Path path = Path.of(name).toAbsolutePath();
      String content = Files.readString(path);
      InputFile file = TestInputFileBuilder.create("", path.getParent().toFile(), path.toFile()).initMetadata(content)
          .build();
      Object tree;
      if (name.endsWith(".df")) {
        ParseTree dump = new DumpFileGrammarParser(new CommonTokenStream(new DumpFileGrammarLexer(
            CharStreams.fromString(content)))).dump();
        String db = path.getFileName().toString().replaceAll("\\.df$", "");
        DumpFileVisitor visitor = new DumpFileVisitor(db);
        dump.accept(visitor);
        visitor.getTables().forEach(table -> schema.put(table.getName().toLowerCase(), db + "." + table.getName()));
        tree = dump;
      } else {
        Path xref = Path.of(path + ".xref");
        tree = AblReader.read(content, schema, Files.exists(xref) ? Files.readAllLines(xref) : List.of());
      }
      for (OpenEdgeCheck check : instances)
        if (check instanceof OpenEdgeDumpFileCheck == name.endsWith(".df"))
          check.execute(file, tree);
    }
    return 0;
  }

  private static String position(TextPointer pointer) {
    return pointer.line() + ":" + pointer.lineOffset();
  }

  private static Object quickFix() {
    StringBuilder text = new StringBuilder("  quick fix: ");
    return proxy((p, m, a) -> {
      switch (m.getName()) {
        case "toString": return text.toString();
        case "message": text.append(a[0]); break;
        case "at": TextRange range = (TextRange) a[0];
          text.append("\n    " + position(range.start()) + "-" + position(range.end())); break;
        case "withNewText": text.append(" -> \"" + a[0].toString().replace("\n", "\\n") + "\""); break;
        default:
      }
      return p;
    }, NewQuickFix.class, NewInputFileEdit.class, NewTextEdit.class);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(InvocationHandler handler, Class<?>... types) {
    return (T) Proxy.newProxyInstance(Host.class.getClassLoader(), types, handler);
  }
}
