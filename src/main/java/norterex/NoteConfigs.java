/*
 * Holds note configurations keyed by ContextRef in insertion order, so iteration and
 * visibleConfigs follow the order of the config subsections. load reads the "norterex-notes"
 * subsections, falling back to a single default entry when none exist and the default notes ref is
 * present. of and merge build instances directly. The constructor records whether any visible or
 * hidden entry exists, so includesNotes needs no scan.
 */
package norterex;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.SequencedMap;
import java.util.SequencedSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteConfigs implements Iterable<AskPrompt> {
  /**
   * Shared instance that load returns when nothing is configured and the default notes ref is
   * absent.
   */
  public static final NoteConfigs EMPTY = new NoteConfigs(new LinkedHashMap<>());
  /**
   * Stored as passed in by the constructor, not copied, and never changed by this class.
   */
  @NotNull private final SequencedMap<ContextRef, AskPrompt> byRef;
  /**
   * Both flags are computed once in the constructor from byRef.
   */
  private final boolean anyVisible;
  private final boolean anyHidden;

  public static NoteConfigs load(@NotNull Config config, @NotNull NoteRefs refs) throws ConfigException {
    SequencedSet<String> subsections = config.getSubsections("norterex-notes");
    if (subsections.isEmpty()) {
      // nothing configured: fall back to the default notes ref if it exists
      if (refs.find(NoteIndex.notesRefOf(AskPrompt.DEFAULT_REF)) != null) {
        LinkedHashMap<ContextRef, AskPrompt> map = new LinkedHashMap<>();
        map.put(AskPrompt.DEFAULT_REF, new AskPrompt("Notes", AskPrompt.DEFAULT_REF, null, null));
        return new NoteConfigs(map);
      } else
        return EMPTY;
    }
    LinkedHashMap<ContextRef, AskPrompt> map = new LinkedHashMap<>();
    for (String name : subsections) {
      // The ref defaults to the subsection name; if two subsections give the same ref, the later
      // prompt replaces the earlier value but keeps the earlier position in the map.
      ContextRef ref = readRef("norterex-notes", name, "ref", name, config);
      String msgFormat = config.findValue("norterex-notes", name, "graphMessageRegex");
      String color = config.findValue("norterex-notes", name, "color");
      Integer colorInt = parseColor(color);
      // An invalid regex throws PatternSyntaxException from Pattern.compile, which is not wrapped
      // in ConfigException.
      Pattern msgPattern = msgFormat != null ? Pattern.compile(msgFormat) : null;
      map.put(ref, new AskPrompt(name, ref, msgPattern, colorInt));
    }
    return new NoteConfigs(map);
  }

  @Nullable
  public static Integer parseColor(@Nullable String color) throws ConfigException {
    try {
      // Parses hex through BigInteger and keeps the low 32 bits, e.g. "ff0000" gives 16711680;
      // longer values are truncated to those bits, and a parse failure becomes a ConfigException.
      return color != null ? Integer.valueOf((new BigInteger(color, 16)).intValue()) : null;
    } catch (NumberFormatException e) {
      throw new ConfigException(e);
    }
  }

  @Nullable
  @Contract("_, _, _, !null, _ -> !null")
  public static ContextRef readRef(@NotNull String section, @NotNull String name, @NotNull String value, @Nullable String defaultValue, @NotNull Config config) {
    String match = config.findValue(section, name, value);
    // the ref may be given with or without the "refs/notes/" prefix
    if (match != null && match.startsWith("refs/notes/"))
      match = match.substring("refs/notes/".length());
    if (match != null)
      return ContextRef.of(match);
    // The contract says a non-null default always yields a non-null ref.
    return defaultValue != null ? ContextRef.of(defaultValue) : null;
  }

  public static NoteConfigs of(@NotNull SequencedMap<ContextRef, AskPrompt> map) {
    return new NoteConfigs(map);
  }

  public static NoteConfigs merge(@NotNull NoteConfigs source, @NotNull NoteConfigs other) {
    // Entries from source keep their place and win on ties; refs found only in other are appended
    // in other's order, e.g. source {a} and other {a, b} give {a from source, b from other}.
    LinkedHashMap<ContextRef, AskPrompt> map = new LinkedHashMap<>(source.byRef);
    for (ContextRef ref : other.byRef.keySet()) {
      if (!map.containsKey(ref))
        map.put(ref, other.configFor(ref));
    }
    return new NoteConfigs(map);
  }

  private NoteConfigs(@NotNull SequencedMap<ContextRef, AskPrompt> map) {
    byRef = map;
    anyVisible = byRef.values().stream().anyMatch(c -> !c.isHidden());
    anyHidden = byRef.values().stream().anyMatch(c -> c.isHidden());
  }

  @Override
  @NotNull
  public Iterator<AskPrompt> iterator() {
    return byRef.values().iterator();
  }

  public boolean includesNotes(boolean showHidden) {
    // With only hidden entries, this is true only when showHidden is true; an empty map gives
    // false either way.
    return anyVisible || (showHidden && anyHidden);
  }

  public SequencedSet<AskPrompt> visibleConfigs(boolean showHidden) {
    // Filtering keeps map order; collecting into a LinkedHashSet drops any prompt equal to one
    // already added.
    return (SequencedSet<AskPrompt>)byRef.sequencedValues()
            .stream()
            .filter(c -> (showHidden || !c.isHidden()))
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Nullable public AskPrompt configFor(@NotNull ContextRef ref) {
    return byRef.get(ref);
  }

  public int size() {
    return byRef.size();
  }
}
