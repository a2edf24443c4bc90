/*
 * Keeps a list of ref names for each repository key, the most recently added first and capped in
 * length; all access is synchronized on the history, and readers get a copy.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs recently chosen in a repository, the most recent first.
 */
public class RefHistory {
  private static final int MAX_ENTRIES = 20;

  private final Map<Path, List<String>> entries = new HashMap<>();

  @NotNull
  public static String toShortName(@NotNull String refName) {
    return Branch.of(refName).getShortName();
  }

  /** The HEAD commit's message, the repository's own message for the commit panel's history. */
  @Nullable
  public static String getCurrentRefName(@NotNull Model repository) {
    final CommitInfo4 head = repository.getHeadInfo();
    return head != null ? head.getMessage().strip() : null;
  }

  @NotNull
  public synchronized List<String> getEntries(@NotNull RepoRef repository) {
    // A copy, so callers can iterate or change it while another thread adds or forgets names.
    return new ArrayList<>(entries.getOrDefault(repository.getKey(), List.of()));
  }

  public synchronized void add(@NotNull RepoRef repository, @NotNull String refName) {
    final List<String> list = entries.computeIfAbsent(repository.getKey(), key -> new ArrayList<>());
    // Removing first moves a name that is already present to the front instead of storing it
    // twice; with 20 entries, adding a 21st distinct name drops the oldest one at the end.
    list.remove(refName);
    list.addFirst(refName);
    if (list.size() > MAX_ENTRIES) {
      list.removeLast();
    }
  }

  public synchronized void forget(@NotNull RepoRef repository, @Nullable String refName) {
    final List<String> list = entries.get(repository.getKey());
    if (list != null) {
      list.remove(refName);
    }
  }

  public synchronized void clear(@NotNull RepoRef repository) {
    entries.remove(repository.getKey());
  }
}
