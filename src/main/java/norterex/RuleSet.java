/*
 * Holds the rules of one ignore file for the paths under a base context and loads them lazily. A
 * null rule list at construction means the file has not been read yet. The first getRules call
 * reads it with the given case handling, or yields an empty list when the path is no regular file,
 * and caches the result.
 */
package norterex;

import java.io.IOException;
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
      rules = Files.isRegularFile(path) ? GitIgnore.readRules(path, ignoreCase) : new ArrayList();
    }
    return rules;
  }

  @Override
  public String toString() {
    return source + " " + path + " for " + base;
  }
}
