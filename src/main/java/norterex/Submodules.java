/*
 * Builds the list of a working tree's submodules by reading its .gitmodules file, merging in the
 * submodule sections of the working tree's index configuration, and, when a repository opener is
 * given, comparing each submodule's HEAD with the commit recorded in the superproject's refs. load
 * keeps one SubmoduleBuilder per name and per path, then turns each distinct path into an
 * immutable Submodule. removeSubmodule edits .gitmodules directly and saves it. Lookups by name or
 * path scan the loaded list and return the first match.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains all submodules which are contained in a repository.
 *
 */
public class Submodules {
    /**
     * Relative ref resolved against the working tree path in load and against the repository path
     * in removeSubmodule.
     */
    public static final ContextRef GITMODULES_FILE = ContextRef.of(".gitmodules");
    private static final Logger LOG =
            LoggerFactory.getLogger("norterex.gitmodules");

    public static Submodules empty() {
        return new Submodules(Collections.emptyList());
    }

    public static Submodules load(@NotNull WorkingTree workingTree,
                                  @Nullable RepoOpener opener)
            throws GitException {
        Path gitmodulesPath =
                ContextRef.of(workingTree.getPath(), GITMODULES_FILE);
        StoredConfig gitmodulesConfig = StoredConfig.open(gitmodulesPath,
                workingTree.getConfig());
        gitmodulesConfig.load();
        List<Submodule> entries = new ArrayList<>();
        // Lets index sections find the .gitmodules builder with the same name.
        Map<String, SubmoduleBuilder> submoduleMap = new HashMap<>();
        // Decides the result: exactly one Submodule is built per distinct path key, so a later
        // .gitmodules entry with the same path replaces an earlier one.
        Map<ContextRef, SubmoduleBuilder> pathMap = new HashMap<>();
        for (String name : ListUtil.toList(gitmodulesConfig.getSubsections("submodule"))) {
            String path = gitmodulesConfig.findValue("submodule", name, "path");
            String url = gitmodulesConfig.findValue("submodule", name, "url");
            // A skipped entry is not put into submoduleMap, so an index section of the same name
            // is later handled as index-only.
            if (path == null || url == null || !ContextRef.isValid(path)) {
                LOG.warn("Invalid entry '" + name + "' in " + gitmodulesPath);
                continue;
            }
            ContextRef pathRef = ContextRef.of(path);
            SubmoduleBuilder builder = new SubmoduleBuilder(name);
            submoduleMap.put(name, builder);
            pathMap.put(pathRef, builder);
            builder.url = url;
            builder.ignore = gitmodulesConfig.findValue("submodule", name, "ignore");
            builder.update = gitmodulesConfig.findValue("submodule", name, "update");
        }
        Config index = workingTree.getIndex();
        if (index != null) {
            for (String name : ListUtil.toList(index.getSubsections("submodule"))) {
                SubmoduleBuilder builder = submoduleMap.get(name);
                if (builder == null) {
                    // not in .gitmodules: fall back to the name as path
                    String path =
                            index.findValue("submodule", name, "path");
                    // An index-only section without a valid path uses its name, e.g. section
                    // "libs/foo" with no path gets path "libs/foo"; if the name is invalid too,
                    // the entry is dropped.
                    if (path == null || !ContextRef.isValid(path)) {
                        path = name;
                    }
                    if (!ContextRef.isValid(path)) {
                        LOG.warn("Ignoring invalid submodule entry '" + name +
                                "' for '" + workingTree.getPath() + "'");
                        continue;
                    }
                    ContextRef pathRef = ContextRef.of(path);
                    builder = new SubmoduleBuilder(name);
                    // If a .gitmodules entry already owns this path, the new builder is never
                    // stored, so the values set on it below are lost and the .gitmodules entry
                    // stays.
                    if (!pathMap.containsKey(pathRef)) {
                        pathMap.put(pathRef, builder);
                    }
                }
                builder.inIndex = true;
                // Reset before reading, so a ConfigException leaves the submodule active.
                builder.active = true;
                try {
                    builder.active = index.getBooleanOrDefault("submodule",
                            name, "active", true);
                } catch (ConfigException e) {
                    LOG.warn(e.getMessage());
                }
                // The index url is always taken, null if absent, while ignore and update only
                // override the .gitmodules values when the index sets them.
                builder.indexUrl = index.findValue("submodule", name, "url");
                String ignore =
                        index.findValue("submodule", name, "ignore");
                if (ignore != null) {
                    builder.ignore = ignore;
                }
                String update =
                        index.findValue("submodule", name, "update");
                if (update != null) {
                    builder.update = update;
                }
            }
        }
        // Without an opener every changed flag stays null, meaning undetermined.
        if (opener != null && pathMap.size() > 0) {
            for (ContextRef path : pathMap.keySet()) {
                pathMap.get(path).changed = hasChangedCommit(workingTree, opener,
                        workingTree.getRefs(), path);
            }
        }
        // Entry order follows HashMap iteration over the paths, not the order in either
        // configuration.
        for (ContextRef path : pathMap.keySet()) {
            SubmoduleBuilder builder = pathMap.get(path);
            entries.add(new Submodule(builder.name, path, builder.url,
                    builder.inIndex, builder.active, builder.indexUrl,
                    builder.ignore, builder.update, builder.changed));
        }
        return new Submodules(entries);
    }

    public static void removeSubmodule(PooledRepository repo, ContextRef path) throws ConfigFileException {
        StoredConfig config = StoredConfig.open(
                ContextRef.of(repo.getPath(), GITMODULES_FILE),
                repo.getOptions());
        config.load();
        // Only the first section whose path matches is removed; save runs even when nothing
        // matched.
        for (String name : ListUtil.toList(config.getSubsections("submodule"))) {
            String value = config.findValue("submodule", name, "path");
            if (value != null && ContextRef.isValid(value)
                    && ContextRef.of(value).equals(path)) {
                config.removeSubsection("submodule", name);
                break;
            }
        }
        config.save();
    }

    private final List<Submodule> entries;

    private Submodules(List<Submodule> entries) {
        this.entries = entries;
    }

    public List<Submodule> getEntries() {
        // Read-only view; the list itself is the one passed to the constructor.
        return Collections.unmodifiableList(entries);
    }

    @Nullable
    public Submodule getSubmodule(@NotNull String name) {
        return entries.stream().filter(submodule -> submodule.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    public String getNameForPath(@NotNull ContextRef path) {
        for (Submodule submodule : entries) {
            if (submodule.getPath().equals(path)) {
                return submodule.getName();
            }
        }
        return null;
    }

    /**
     * Checks whether the HEAD of the submodule at the given path differs
     * from the commit recorded for it in the superproject.
     *
     * @param workingTree the working tree of the parent
     * @param opener the repository opener
     * @param refs the refs of the working tree
     * @param path the submodule path
     * @return whether the commits differ, or null if this cannot be
     * determined
     * @throws GitException
     */
    @Nullable
    private static Boolean hasChangedCommit(@NotNull WorkingTree workingTree,
                                            RepoOpener opener,
                                            @NotNull IndexFile refs,
                                            ContextRef path) throws GitException {
        // The submodule path is looked up as a local ref in the superproject's refs; no such ref
        // gives null.
        RefResult parentHead =
                refs.getRefs(false).findRef(path, RefKind.LOCAL);
        // no commit recorded in superproject -> null flag
        if (parentHead == null) {
            return null;
        }
        ObjectId parentHeadSha1 = parentHead.getObjectId();
        ObjectId subHeadSha1 = null;
        PooledRepository subRepo =
                opener.open(FileUtils.resolvePath(workingTree.getPath(), path),
                        ObjectSetChecker.NONE);
        // The finally closes the opened repository on every exit, including the early return when
        // it does not exist.
        try {
            if (!subRepo.exists()) {
                return null;
            }
            try {
                // A failure to read HEAD is swallowed and leads to a null result below.
                subHeadSha1 = subRepo.getHeadId();
            } catch (GitException e) {
                // HEAD cannot be determined
            }
        } finally {
            subRepo.close();
        }
        if (subHeadSha1 == null) {
            return null;
        }
        // now compare the commit ids
        return !Objects.equals(parentHeadSha1, subHeadSha1);
    }

}
