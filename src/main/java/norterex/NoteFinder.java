/*
 * Collects the notes shown for a commit, first from the commit itself and then from every (commit,
 * branch) pair that the cache holds under that commit, tagging each entry with its branch. Each
 * configured note ref is looked up through one NoteLookup. Hidden notes are kept only when showAll
 * is set. An instance is tied to the thread that created it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteFinder {
  private final NoteConfigs notes;
  @NotNull private final Database commitNotes;
  private final boolean showAll;
  private final NoteLookup walker;
  /**
   * The creating thread; findNotes asserts it is the caller, since the lookup walker is not shared
   * across threads.
   */
  private final Thread owner;

  NoteFinder(@NotNull Repository2 repository, @NotNull NoteConfigs notes, @NotNull Database cache, boolean showAll) {
    this.notes = notes;
    commitNotes = cache;
    this.showAll = showAll;
    walker = new NoteLookup(repository);
    owner = Thread.currentThread();
  }

  @NotNull
  public NoteMatches findNotes(@NotNull ObjectId commit) throws GitException {
    // only to be used from the thread that created this finder
    Assertions.check(Thread.currentThread() == owner);
    List<NoteEntry> matches = collectNotes(commit, null, new ArrayList<>());
    // Pairs come from NoteMatches.collect: a commit id and the branch whose ref led to it, so
    // notes found there are attributed to that branch.
    for (ApiPair pair : (Set<ApiPair>) commitNotes.getAll(commit))
      matches = collectNotes((ObjectId)pair.first, (Branch)pair.second, matches);
    // Returns the shared EMPTY when no entry survived, avoiding an empty list instance.
    return matches != null && !matches.isEmpty() ? new NoteMatches(matches) : NoteMatches.EMPTY;
  }

  @Nullable
  private List<NoteEntry> collectNotes(@NotNull ObjectId commit, @Nullable Branch branch, @Nullable List<NoteEntry> matches) throws GitException {
    List<Note> newNotes = null;
    for (AskPrompt config : notes) {
      Note note = walker.getNote(commit, config.getRef());
      if (note == null)
        continue;
      if (newNotes == null)
        newNotes = new ArrayList<>();
      newNotes.add(note);
    }
    if (newNotes == null)
      return matches;
    if (matches == null)
      matches = new ArrayList<>();
    for (Note note : newNotes) {
      // The config is looked up again by the note's own ref; notes whose ref has no config are
      // skipped.
      AskPrompt config = this.notes.configFor(note.getRef());
      if (config == null)
        continue;
      String matchGroup = NoteMatches.matchGroup(note, config);
      NoteAttributes attributes = NoteAttributes.parse(note.getText());
      // Notes whose attributes mark them invisible are dropped unless showAll is set.
      if (!showAll && !attributes.isVisible())
        continue;
      matches.add(new NoteEntry(config, commit, branch, attributes, matchGroup));
    }
    return matches;
  }
}
