package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rules of one ignore file, applying to the paths below its base directory; read when first needed.
 */
public final class RuleSet {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.status.ignore");

  @NotNull
  private final Path path;
  @NotNull
  final ContextRef base;
  @NotNull
  final IgnoreSource source;
  final boolean ignoreCase;
  @Nullable
  List rules;

  RuleSet(@NotNull Path path, @NotNull ContextRef base, @Nullable List rules, @NotNull IgnoreSource source, boolean ignoreCase) {
    this.path = path;
    this.base = base;
    this.rules = rules;
    this.source = source;
    this.ignoreCase = ignoreCase;
  }

  @NotNull
  public synchronized List getRules() throws IOException {
    if (rules == null) {
      final List parsed = new ArrayList();
      if (Files.isRegularFile(path)) {
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
          try {
            final IgnoreRule rule = IgnoreRule.parse(line, ignoreCase);
            if (rule != null) {
              parsed.add(rule);
            }
          } catch (GitException e) {
            LOG.warn(e.getMessage());
          }
        }
      }
      rules = parsed;
    }
    return rules;
  }

  @Override
  public String toString() {
    return source + " " + path + " for " + base;
  }
}
