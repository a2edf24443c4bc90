/*
 * Wraps the list of note entries found for one commit and offers iteration and streaming over it.
 * collect builds a NoteFinder: it indexes every ref that points at a commit into a cache, storing
 * the commit id with its branch, and the finder consults that cache for each commit. matchGroup
 * extracts a bracketed label from a note's text using its config's pattern.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteMatches implements Iterable<NoteEntry> {
  static final BooleanProperty showInvisibleNotes = new ShowInvisibleNotesProp();

  public static NoteFinder collect(@NotNull Repository2 repository, @NotNull NoteRefs refs, @NotNull NoteConfigs configs, boolean showAll) {
    Map<Branch, NoteKey> refMap = refs.getRefMap();
    Database cache = Database.create();
    for (Branch branch : refMap.keySet()) {
      NoteKey key = refMap.get(branch);
      // Only refs of type commit are cached; refs of other object types never contribute branch
      // notes.
      if (key.getType() == GitObjectType.commit)
        cache.put(key.getKey(), new ApiPair(key.getCommitId(), branch));
    }
    return new NoteFinder(repository, configs, cache, showAll);
  }

  @NotNull public static final NoteMatches EMPTY;

  @NotNull private final List<NoteEntry> matches;

  NoteMatches(@NotNull List<NoteEntry> matches) {
    this.matches = matches;
  }

  @Override
  @NotNull
  public Iterator<NoteEntry> iterator() {
    return matches.iterator();
  }

  public Stream<NoteEntry> stream() {
    return matches.stream();
  }

  @Nullable
  static String matchGroup(Note note, AskPrompt config) {
    Pattern pattern = config.getPattern();
    if (pattern == null)
      return null;
    Matcher matcher = pattern.matcher(note.getText());
    // Uses the first match's first group, e.g. pattern "id=(\w+)" on "see id=42" gives "[42]"; a
    // pattern without groups or without a match gives null.
    if (matcher.find() && matcher.groupCount() >= 1)
      return "[" + matcher.group(1) + "]";
    return null;
  }

  static {
    // Backed by List.of(), so the shared empty instance cannot be added to.
    EMPTY = new NoteMatches(List.of());
  }
}
