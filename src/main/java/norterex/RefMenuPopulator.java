/*
 * Fills a ref menu from a repository's ref history. It adds one selectable item per distinct short
 * name, marking the current ref, or a '<no entry>' label when the history is empty. Forget,
 * default-ref and Clear History commands follow.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefMenuPopulator
{
  public static void populateRefMenu(@NotNull final RefHistory store,
                                     @NotNull final Model repository,
                                     @Nullable final String currentRefName,
                                     @NotNull final MenuBuilder builder,
                                     @NotNull final RefNameResolver refShortener,
                                     @NotNull final Consumer<String> action)
  {

    // Resolved once, so history entries, also resolved, compare against the same long-name form.
    final String currentRefLongName = currentRefName != null ? refShortener.resolve(currentRefName) : null;
    final List<String> commits = store.getEntries(repository);
    boolean activeEntry = false;
    if(commits.size() > 0) {
      //the same short name may occur for several long names
      //however, we don't want to show it several times
      final Set<String> branchNames = new HashSet<>();

      for(final String branchRaw : commits) {
        final String branch = refShortener.resolve(branchRaw);
        final boolean isCurrent = branch.equals(currentRefLongName);
        if (isCurrent)
          activeEntry = true;
        final String name = RefHistory.toShortName(branch);
        // Empty short names are skipped, and only the first long name per short name gets an item,
        // e.g. two entries both shortening to 'main' give one; the current flag is still checked
        // for every entry.
        if(name.length() > 0 && branchNames.add(name)) {
          builder.add(new SelectableRefItem(name, isCurrent, branch, action));
        }
      }
    }
    else {
      final String noEntryText = "<no entry>";
      builder.addLabel(noEntryText);
    }

    builder.addSeparator();

    // Forget gets a name only when the current ref appeared in the history; otherwise it is
    // disabled.
    builder.add(new ForgetItem(repository, store, activeEntry ? currentRefLongName : null));

    builder.add(new DefaultRefItem(repository, store, !Objects.equals(currentRefName, RefHistory.getCurrentRefName(repository))));

    builder.add(new ClearHistoryItem(repository, store));
  }
}
