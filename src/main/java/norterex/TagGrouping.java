/*
 * Holds two ordered lists of ref patterns, groups and singles, and reads or writes them in the
 * "taggrouping" config section, moving older "refmapping" entries over on load. A ref is matched
 * against the groups or the singles, and the first pattern that matches decides the result. sameAs
 * compares two groupings by their pattern strings.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagGrouping {


    public static final TagGrouping EMPTY = new TagGrouping(Collections.emptyList(), Collections.emptyList());

    private static final Logger LOG = LoggerFactory.getLogger("deepgit.ref.mapping");

    private final List groupPatterns;
    private final List singlePatterns;

    /**
     * Both lists are compared in order, so the same patterns in a different order are not the
     * same.
     */
    public static boolean sameAs(@NotNull TagGrouping dd1, @NotNull TagGrouping dd2) {
        return Objects.equals(toStrings(dd1.groupPatterns), toStrings(dd2.groupPatterns))
                && Objects.equals(toStrings(dd1.singlePatterns), toStrings(dd2.singlePatterns));
    }

    @NotNull
    public static TagGrouping load(@NotNull Repository2 repository) throws ConfigFileException {
        StoredConfig config = repository.getConfig();
        // A failed save is only logged, so loading still returns the grouping read from memory.
        return loadFrom(config, () -> {
            try {
                config.save();
            } catch (ConfigException e) {
                LOG.warn(e.getMessage(), e);
            }
        });
    }

    @NotNull
    public static TagGrouping loadFrom(@NotNull StoredConfig configuration, @NotNull Runnable saveConfiguration) {
        boolean hasNew = configuration.hasEntries("taggrouping", null);
        boolean hasOld = configuration.hasEntries("refmapping", null);
        // When neither section has entries, the config is left untouched and EMPTY is returned.
        if (hasNew || hasOld) {
            String groupPatterns = configuration.getString("taggrouping", null, "groups");
            String singlePatterns = configuration.getString("taggrouping", null, "singles");
            // Migration runs only when the new section is empty and neither new key is set. If
            // "taggrouping" already has entries, the old section is left as it is.
            if (!hasNew && groupPatterns == null && singlePatterns == null) {
                // migrate the patterns from the old 'refmapping' section
                groupPatterns = configuration.getString("refmapping", null, "groups");
                singlePatterns = configuration.getString("refmapping", null, "singles");
                if (groupPatterns == null && singlePatterns == null) {
                    LOG.info("Removing empty old config for " + configuration.getLocation());
                } else {
                    LOG.info("Converting config for " + configuration.getLocation() + " from 'refmapping' to 'taggrouping'");
                    // Each old key is copied only if present. For example, only refmapping.groups
                    // set gives taggrouping.groups and no singles key.
                    if (groupPatterns != null) {
                        configuration.setString("taggrouping", null, "groups", groupPatterns);
                    }
                    if (singlePatterns != null) {
                        configuration.setString("taggrouping", null, "singles", singlePatterns);
                    }
                }
                configuration.unset("refmapping", null, "groups");
                configuration.unset("refmapping", null, "singles");
                // Other keys in the old section are kept, and the section is removed only once it
                // is empty.
                if (!configuration.hasEntries("refmapping", null)) {
                    configuration.removeSection("refmapping", null);
                }
                // Runs even when nothing was converted, so removing the empty old section is
                // persisted too.
                saveConfiguration.run();
                if (groupPatterns == null && singlePatterns == null) {
                    return EMPTY;
                }
            }
            // A missing key reaches parsePatterns as null and yields whatever RefPattern.parse
            // returns for it.
            return new TagGrouping(parsePatterns(groupPatterns), parsePatterns(singlePatterns));
        }
        return EMPTY;
    }

    @NotNull
    public static TagGrouping fromConfig(@NotNull Config config) {
        String groups = config.findValue("taggrouping", null, "groups");
        String singles = config.findValue("taggrouping", null, "singles");
        return new TagGrouping(parsePatterns(groups), parsePatterns(singles));
    }

    public static void save(@NotNull Repository2 repository, @NotNull TagGrouping mapping) throws ConfigFileException {
        StoredConfig configuration = repository.getConfig();
        writeTo(configuration, mapping, true);
        configuration.save();
    }

    public static void writeTo(@NotNull StoredConfig configuration, @NotNull TagGrouping mapping, boolean createByDefault) {
        boolean anyWritten = false;
        // Uses |= rather than || so the singles key is still written or unset after groups
        // returned true.
        anyWritten |= writePatterns(configuration, "groups", mapping.groupPatterns, createByDefault);
        anyWritten |= writePatterns(configuration, "singles", mapping.singlePatterns, createByDefault);
        // With createByDefault false, a grouping whose two lists give blank values unsets both
        // keys and drops the section if nothing else is left in it.
        if (!anyWritten && !createByDefault && !configuration.hasEntries("taggrouping", null)) {
            configuration.removeSection("taggrouping", null);
        }
    }

    /**
     * Requires both keys, so a section with only groups counts as undefined.
     */
    public static boolean isDefined(@NotNull StoredConfig configuration) {
        return configuration.isSet("taggrouping", null, "groups")
                && configuration.isSet("taggrouping", null, "singles");
    }

    public static TagGrouping of(List groups, List singles) {
        return new TagGrouping(groups, singles);
    }

    @NotNull
    public static List parsePatterns(@Nullable String patternString) {
        List patterns;
        try {
            // A parse error is logged and treated as no patterns, so one bad value disables that
            // list instead of failing the load.
            patterns = RefPattern.parse(patternString);
        } catch (IOException e) {
            LOG.error("Invalid taggrouping group pattern '" + patternString + "': " + e.getMessage());
            return Collections.emptyList();
        }
        return patterns;
    }

    public static boolean matches(@NotNull Branch branch, @NotNull TagGrouping mapping) {
        return mapping.findGroup(branch) != null || mapping.isSingle(branch);
    }

    /**
     * The given lists are stored as they are, so a caller's later changes to them show through the
     * getters.
     */
    private TagGrouping(List groupPatterns, List singlePatterns) {
        this.groupPatterns = groupPatterns;
        this.singlePatterns = singlePatterns;
    }

    @Override
    public String toString() {
        return "groupPatterns=" + groupPatterns + ";singlePatterns=" + singlePatterns;
    }

    @NotNull
    public RefPattern getGroup(int index) {
        // The index matches the one findGroup reports inside its ApiPair.
        return (RefPattern) groupPatterns.get(index);
    }

    @Nullable
    public ApiPair findGroup(@NotNull Branch ref) {
        return findIn(ref, groupPatterns);
    }

    public boolean isSingle(@NotNull Branch ref) {
        return findIn(ref, singlePatterns) != null;
    }

    public List getGroupPatterns() {
        return Collections.unmodifiableList(groupPatterns);
    }

    public List getSinglePatterns() {
        return Collections.unmodifiableList(singlePatterns);
    }

    public boolean hasPatterns() {
        return !groupPatterns.isEmpty() || !singlePatterns.isEmpty();
    }

    private static boolean writePatterns(@NotNull StoredConfig configuration, @NotNull String key, @NotNull List patterns, boolean createByDefault) {
        String value = RefPattern.toConfigString(patterns);
        // With createByDefault set, even a blank value is written. Otherwise a blank value unsets
        // the key and reports false.
        if (createByDefault || !value.isBlank()) {
            configuration.setString("taggrouping", null, key, value);
            return true;
        }
        configuration.unset("taggrouping", null, key);
        return false;
    }

    private static List toStrings(@NotNull List patterns) {
        return (List) patterns.stream().map(p -> ((RefPattern) p).getPatternString())
                .collect(Collectors.toList());
    }

    @Nullable
    private static ApiPair findIn(@NotNull Branch ref, @NotNull List patterns) {
        int i = 0;
        for (RefPattern pattern : (List<RefPattern>) patterns) {
            if (TagGroup.matchesRef(ref, pattern)) {
                return new ApiPair(pattern, i);
            }
            i++;
        }
        return null;
    }

}
