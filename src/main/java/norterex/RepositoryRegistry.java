/*
 * Keeps the known repositories keyed by absolute normalized path in insertion order, a set of
 * slash-separated group paths, and a map from repository path to group path, and persists all of
 * them through the settings backend. load reads the file and then merges the imported paths.
 * Changes write the whole file and pass the changed entries to changed, which fires the listeners
 * or, while a batch opened by modify is running, collects them until the outermost batch ends. A
 * new name or favorite flag replaces an entry with a new FileStatus, while the open state is set
 * on the existing object. Fields are guarded by the registry's monitor, and listeners are called
 * outside it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories known to the program and their groups, kept in {@code repositories.yml}. Changes
 * are saved at once and reported to the listeners; changes made in a batch are reported together at
 * its end.
 */
public final class RepositoryRegistry {
    private static final Logger log = LoggerFactory.getLogger("norterex.repositories");
    private static final String FILE_NAME = "repositories.yml";

    @NotNull
    private final Path file;
    @NotNull
    private final SettingsBackendFactory backend;
    /**
     * The insertion order of this map is the order written to the file and the order of the list
     * handed to listeners.
     */
    private final Map<Path, FileStatus> repositories = new LinkedHashMap<>();
    /**
     * Every group path is its own element, e.g. "a" and "a/b"; the order is kept when groups are
     * renamed or moved.
     */
    private final Set<String> groups = new LinkedHashSet<>();
    // the group path of each repository that is in a group
    private final Map<Path, String> groupOf = new HashMap<>();
    private final List<RefreshEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Entries changed inside a batch, reported once when the outermost batch ends.
     */
    private final Set<FileStatus> pendingChanges = new LinkedHashSet<>();
    /**
     * Nesting depth of modify calls; changes are fired directly only while it is 0.
     */
    private int batchDepth;

    @NotNull
    public static RepositoryRegistry load(@NotNull Path dir, @NotNull SettingsBackendFactory backend, @NotNull Set<Path> imported) {
        final RepositoryRegistry registry = new RepositoryRegistry(dir.resolve(FILE_NAME), backend);
        // Set when the file exists but cannot be read. The save below is then skipped, since it
        // would replace the file with only the imported entries.
        boolean readFailed = false;
        if (Files.isRegularFile(registry.file)) {
            try {
                final Map<String, Object> values = backend.read(registry.file);
                if (values.get("repositories") instanceof List<?> entries) {
                    for (Object entry : entries) {
                        // Entries without a string path are skipped. The name falls back to the
                        // last path element, and favorite is true for both the boolean true and
                        // the string "true", since both print as "true".
                        if (entry instanceof Map<?, ?> map && map.get("path") instanceof String path) {
                            final Path repoPath = normalize(Path.of(path));
                            final Object name = map.get("name");
                            registry.repositories.put(repoPath, new FileStatus(name instanceof String ? (String) name : nameOf(repoPath), repoPath,
                                                                              "true".equals(String.valueOf(map.get("favorite")))));
                            if (map.get("group") instanceof String group) {
                                registry.groupOf.put(repoPath, group);
                            }
                        }
                    }
                }
                if (values.get("groups") instanceof List<?> names) {
                    for (Object name : names) {
                        registry.groups.add(String.valueOf(name));
                    }
                }
            } catch (IOException | RuntimeException ex) {
                log.error("Failed to read " + registry.file, ex);
                readFailed = true;
            }
        }
        boolean added = false;
        for (Path path : imported) {
            // putIfAbsent keeps an entry read from the file. added becomes true only when some
            // imported path was new, so importing one known and one new path triggers one save.
            added |= registry.repositories.putIfAbsent(normalize(path), new FileStatus(nameOf(path), normalize(path), false)) == null;
        }
        if (added && !readFailed) {
            registry.save();
        }
        return registry;
    }

    private RepositoryRegistry(@NotNull Path file, @NotNull SettingsBackendFactory backend) {
        this.file = file;
        this.backend = backend;
    }

    /**
     * Writes the whole state on every call: repositories in map order with name, path, favorite as
     * "true" or "false" and the group when set, then the group list. A write failure is only
     * logged.
     */
    public synchronized void save() {
        final List<Object> entries = new ArrayList<>();
        for (FileStatus status : repositories.values()) {
            final Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", status.getName());
            entry.put("path", status.getPath().toString());
            entry.put("favorite", String.valueOf(status.isFavorite()));
            final String group = groupOf.get(normalize(status.getPath()));
            if (group != null) {
                entry.put("group", group);
            }
            entries.add(entry);
        }
        final Map<String, Object> values = new LinkedHashMap<>();
        values.put("repositories", entries);
        values.put("groups", new ArrayList<Object>(groups));
        try {
            // The directory is created first, so the first save into a fresh settings directory
            // succeeds.
            Files.createDirectories(file.getParent());
            backend.write(file, values);
        } catch (IOException ex) {
            log.error("Failed to write " + file, ex);
        }
    }

    public void addListener(@NotNull RefreshEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull RefreshEventListener listener) {
        listeners.remove(listener);
    }

    // Reading

    @NotNull
    public synchronized Set<FileStatus> getRepositories() {
        // Returns a copy, so callers can iterate without holding the lock while other threads
        // change the registry.
        return new LinkedHashSet<>(repositories.values());
    }

    @NotNull
    public Set<FileStatus> getEntries() {
        return getRepositories();
    }

    @NotNull
    public Set<FileStatus> getAll() {
        return getRepositories();
    }

    @NotNull
    public Set<FileStatus> getFiles() {
        return getRepositories();
    }

    /** Adds the known repositories at the paths to the set and returns it. */
    @NotNull
    public synchronized Set<FileStatus> getRepositoriesOf(@NotNull Collection<Path> paths, @NotNull Set<FileStatus> result) {
        for (Path path : paths) {
            // Paths that are not known are skipped, so the result may hold fewer entries than
            // there are paths.
            final FileStatus status = repositories.get(normalize(path));
            if (status != null) {
                result.add(status);
            }
        }
        return result;
    }

    /** The known repositories that are present on this disk. */
    @NotNull
    public synchronized Set<FileStatus> getLocalRepos() {
        final Set<FileStatus> local = new LinkedHashSet<>();
        for (FileStatus status : repositories.values()) {
            if (status.isAvailable()) {
                local.add(status);
            }
        }
        return local;
    }

    /** The known repositories that are not reachable here, e.g. on a drive that is not mounted. */
    @NotNull
    public synchronized Set<FileStatus> getRemoteRepos() {
        final Set<FileStatus> remote = new LinkedHashSet<>(repositories.values());
        // The remote entries are the complement of the local ones at this moment; the nested
        // synchronized call is fine because Java monitors are reentrant.
        remote.removeAll(getLocalRepos());
        return remote;
    }

    @NotNull
    public synchronized Set<FileStatus> getOpenRepositories() {
        final Set<FileStatus> open = new LinkedHashSet<>();
        for (FileStatus status : repositories.values()) {
            if (status.isOpen()) {
                open.add(status);
            }
        }
        return open;
    }

    @NotNull
    public synchronized Set<String> getGroups() {
        return new LinkedHashSet<>(groups);
    }

    /** All groups, in the order of the comparator. */
    @NotNull
    public synchronized List<RepositoryGroup> getGroups(@NotNull Comparator<RepositoryGroup> order) {
        final List<RepositoryGroup> all = new ArrayList<>();
        for (String path : groups) {
            all.add(new Group(path));
        }
        all.sort(order);
        return all;
    }

    /** The groups directly below the group, the top-level groups for null. */
    @NotNull
    public synchronized Set<RepositoryGroup> getSubgroups(@Nullable RepositoryGroup parent) {
        // Direct children start with the parent's prefix, are longer than it, and have no further
        // slash after it. With groups a, a/b and a/b/c, parent a gives only a/b, and null gives
        // only a.
        final String prefix = parent instanceof Group group ? group.path() + "/" : "";
        final Set<RepositoryGroup> subgroups = new LinkedHashSet<>();
        for (String path : groups) {
            if (path.startsWith(prefix) && path.length() > prefix.length() && path.indexOf('/', prefix.length()) < 0) {
                subgroups.add(new Group(path));
            }
        }
        return subgroups;
    }

    /** The groups that contain the group, outermost first. */
    @NotNull
    public List<RepositoryGroup> getAncestors(@NotNull RepositoryGroup group) {
        final List<RepositoryGroup> ancestors = new ArrayList<>();
        if (group instanceof Group child) {
            // One ancestor per slash, outermost first: "a/b/c" gives "a" and then "a/b", without
            // the group itself. Only the path string is read, so the result does not depend on
            // which groups are registered.
            for (int i = child.path().indexOf('/'); i >= 0; i = child.path().indexOf('/', i + 1)) {
                ancestors.add(new Group(child.path().substring(0, i)));
            }
        }
        return ancestors;
    }

    @Nullable
    public synchronized FileStatus findRepository(@NotNull Path path) {
        return repositories.get(normalize(path));
    }

    @Nullable
    public FileStatus findByKey(@NotNull Path key) {
        return findRepository(key);
    }

    /** The node as this registry knows it now, null if it is gone. */
    @Nullable
    public synchronized RepositoryNode getNode(@NotNull RepositoryNode node) {
        if (node instanceof FileStatus entry) {
            // A repository is looked up again by path, so the caller gets the current object,
            // which a rename or favorite change may have replaced.
            return repositories.get(normalize(entry.getPath()));
        }
        return node instanceof Group group && groups.contains(group.path()) ? group : null;
    }

    @Nullable
    public FileStatus find(@NotNull Path path) {
        return findRepository(path);
    }

    @Nullable
    public FileStatus findByPath(@NotNull Path path) {
        return findRepository(path);
    }

    @Nullable
    public FileStatus findStatus(@NotNull Path path) {
        return findRepository(path);
    }

    @Nullable
    public FileStatus getStatus(@NotNull Path path) {
        return findRepository(path);
    }

    @Nullable
    public FileStatus lookup(@NotNull Path path) {
        return findRepository(path);
    }

    // Changing

    /** Adds the repository unless it is known already; returns its entry. */
    @NotNull
    public FileStatus addRepository(@NotNull Path path) {
        final FileStatus status;
        synchronized (this) {
            final Path key = normalize(path);
            final FileStatus known = repositories.get(key);
            // A path that is already known returns the existing entry and reports no change.
            if (known != null) {
                return known;
            }
            status = new FileStatus(nameOf(key), key, false);
            repositories.put(key, status);
        }
        // changed runs outside the lock; it saves, then fires the new entry or queues it during a
        // batch.
        changed(Collections.singleton(status));
        return status;
    }

    /** Adds the repository under the name into the group, at the top level for null; returns its entry. */
    @NotNull
    public FileStatus add(@NotNull String name, @NotNull Path path, @Nullable RepositoryGroup group) {
        final FileStatus status = register(path, null, name);
        // register adds and names the entry; moveRepositories then sets its group, saves and
        // reports it.
        moveRepositories(List.of(status), group);
        // Looked up again because renaming inside register may have replaced the entry object.
        return findRepository(path);
    }

    /** Adds the repository, e.g. a worktree beside the given entry, under the name; returns its entry. */
    @NotNull
    public FileStatus register(@NotNull Path path, @Nullable FileStatus beside, @NotNull String name) {
        final FileStatus status = addSubmodule(path, beside);
        // When the name already matches, no rename happens, so nothing more is saved or reported.
        if (status.getName().equals(name)) {
            return status;
        }
        rename(status, name);
        return findRepository(path);
    }

    /** Adds the repository of a submodule or worktree of the parent; entries are kept flat, so it goes beside it. */
    @NotNull
    public FileStatus addSubmodule(@NotNull Path path, @Nullable RepositoryNode parent) {
        return addRepository(path);
    }

    public void setFavorite(@NotNull Set<FileStatus> entries, boolean favorite) {
        final Set<FileStatus> changed = new LinkedHashSet<>();
        synchronized (this) {
            for (FileStatus entry : entries) {
                // A new entry carries the favorite flag and copies the open state. Entries no
                // longer in the registry are skipped and not reported.
                final FileStatus replaced = new FileStatus(entry.getName(), entry.getPath(), favorite);
                replaced.setOpen(entry.isOpen(), entry.isOpenHere());
                if (repositories.replace(normalize(entry.getPath()), replaced) != null) {
                    changed.add(replaced);
                }
            }
        }
        changed(changed);
    }

    /**
     * Marks the repositories as opened or closed by a window; repositories that are not known yet are
     * added when opened. The registry keeps one open state, whatever the kind of the window.
     */
    public void registerRepositories(@NotNull Set<FileStatus> entries, @NotNull WindowType kind, boolean open) {
        final Set<FileStatus> changed = new LinkedHashSet<>();
        synchronized (this) {
            for (FileStatus entry : entries) {
                final Path key = normalize(entry.getPath());
                if (open) {
                    // Only opening adds an unknown entry, and the given object itself is stored;
                    // closing an unknown entry does nothing.
                    repositories.putIfAbsent(key, entry);
                }
                final FileStatus known = repositories.get(key);
                // Only entries whose open state actually flips are reported, and both open flags
                // get the same value.
                if (known != null && known.isOpen() != open) {
                    known.setOpen(open, open);
                    changed.add(known);
                }
            }
        }
        changed(changed);
    }

    /** Gives the repository or group a new name; a group keeps its place and its subgroups. */
    public void rename(@NotNull RepositoryNode node, @NotNull String name) {
        final Set<FileStatus> changed = new LinkedHashSet<>();
        synchronized (this) {
            if (node instanceof FileStatus entry) {
                final FileStatus renamed = new FileStatus(name, entry.getPath(), entry.isFavorite());
                renamed.setOpen(entry.isOpen(), entry.isOpenHere());
                if (repositories.replace(normalize(entry.getPath()), renamed) != null) {
                    changed.add(renamed);
                }
            } else if (node instanceof Group group) {
                // Only the last segment changes: renaming "a/b" to "c" gives "a/c", and "a/b/x"
                // becomes "a/c/x". For a top-level group lastIndexOf gives -1, so the prefix is
                // empty.
                final int slash = group.path().lastIndexOf('/');
                final String renamedPath = group.path().substring(0, slash + 1) + name;
                final List<String> renamed = new ArrayList<>();
                for (String path : groups) {
                    renamed.add(path.equals(group.path()) ? renamedPath
                                : path.startsWith(group.path() + "/") ? renamedPath + path.substring(group.path().length()) : path);
                }
                // The set is rebuilt from the list, so renamed paths keep their positions in the
                // group order.
                groups.clear();
                groups.addAll(renamed);
                // Repositories in the group or any of its subgroups follow the new path. A group
                // rename reports no entries; it only saves.
                groupOf.replaceAll((key, path) -> movedPath(path, group.path(), renamedPath));
            }
        }
        save();
        changed(changed);
    }

    /** The group the repository is in, null at the top level. */
    @Nullable
    public synchronized RepositoryGroup getGroup(@NotNull FileStatus repository) {
        final String path = groupOf.get(normalize(repository.getPath()));
        return path != null ? new Group(path) : null;
    }

    /** Puts the repositories into the group, at the top level for null. */
    public void moveRepositories(@NotNull Collection<?> entries, @Nullable RepositoryGroup group) {
        final Set<FileStatus> changed = new LinkedHashSet<>();
        synchronized (this) {
            for (Object entry : entries) {
                if (entry instanceof FileStatus status) {
                    final Path key = normalize(status.getPath());
                    if (group instanceof Group target) {
                        groupOf.put(key, target.path());
                    } else {
                        groupOf.remove(key);
                    }
                    // Each repository entry passed in is reported, even when its group stays the
                    // same; elements that are not FileStatus are ignored.
                    changed.add(status);
                }
            }
        }
        save();
        changed(changed);
    }

    /** Creates a group of the name below the parent group, at the top level for null. */
    @NotNull
    public RepositoryGroup addGroup(@Nullable RepositoryGroup parent, @NotNull String name) {
        // Adding a path that is already present leaves the set unchanged. No change event is
        // fired; the group is only saved.
        final Group group = new Group(parent instanceof Group p ? p.path() + "/" + name : name);
        synchronized (this) {
            groups.add(group.path());
        }
        save();
        return group;
    }

    /** Moves the group with its subgroups and repositories below the parent group, to the top level for null. */
    public void moveGroup(@NotNull RepositoryGroup group, @Nullable RepositoryGroup parent) {
        // Groups not made by this registry, and moves into the group itself or below it, are
        // ignored.
        if (!(group instanceof Group moved) || !canMoveGroup(group, parent)) {
            return;
        }
        // The group keeps its last segment: moving "a/b" under "c" gives "c/b", and "a/b/x"
        // becomes "c/b/x"; a null parent gives "b".
        final String newPath = (parent instanceof Group p ? p.path() + "/" : "") + moved.getName();
        synchronized (this) {
            final List<String> renamed = new ArrayList<>();
            for (String path : groups) {
                renamed.add(movedPath(path, moved.path(), newPath));
            }
            groups.clear();
            groups.addAll(renamed);
            groupOf.replaceAll((key, path) -> movedPath(path, moved.path(), newPath));
        }
        save();
        // Every repository is reported, since the group of any of them may have been rewritten.
        changed(new LinkedHashSet<>(getRepositories()));
    }

    /** Whether the group may go below the parent: not below itself or one of its subgroups. */
    public boolean canMoveGroup(@NotNull RepositoryGroup group, @Nullable RepositoryGroup parent) {
        if (!(group instanceof Group moved)) {
            return false;
        }
        // True for a null parent or one not made here. False when the parent is the group or lies
        // below it, e.g. "a" under "a/b". Because the check includes the slash, "a" under "ab" is
        // allowed.
        return !(parent instanceof Group p) || !(p.path().equals(moved.path()) || p.path().startsWith(moved.path() + "/"));
    }

    @NotNull
    private static String movedPath(@NotNull String path, @NotNull String oldPath, @NotNull String newPath) {
        // Rewrites the prefix only at a segment boundary: with old "a" and new "c", "a" becomes
        // "c" and "a/x" becomes "c/x", while "ab" stays as it is.
        return path.equals(oldPath) ? newPath : path.startsWith(oldPath + "/") ? newPath + path.substring(oldPath.length()) : path;
    }

    /** Reports that the state of the repositories or groups has changed. */
    public void update(@NotNull Set<FileStatus> entries, @NotNull Set<?> changedGroups) {
        // The entries are saved and reported like any other change, and queued while a batch runs.
        changed(entries);
    }

    public void remove(@NotNull FileStatus entry) {
        remove(Collections.singleton(entry), Collections.emptySet());
    }

    public void remove(@NotNull Collection<FileStatus> entries, @NotNull Collection<?> removedGroups) {
        final Set<FileStatus> removed = new LinkedHashSet<>();
        synchronized (this) {
            for (FileStatus entry : entries) {
                // Entries are matched by normalized path; only those actually removed are
                // reported.
                if (repositories.remove(normalize(entry.getPath())) != null) {
                    removed.add(entry);
                }
            }
            for (Object group : removedGroups) {
                // A group may be given as a Group or as its path string.
                groups.remove(group instanceof Group g ? g.path() : String.valueOf(group));
            }
        }
        save();
        changed(removed);
    }

    /** Runs the changes and reports them together at the end. */
    public void runBatch(@NotNull Runnable changes) {
        // The lambda returns a value, so it resolves to modify(Supplier) and not to
        // modify(Runnable), which would call back into runBatch.
        modify(() -> {
            changes.run();
            return null;
        });
    }

    public void modify(@NotNull Runnable changes) {
        runBatch(changes);
    }

    @Nullable
    public <T> T modify(@NotNull Supplier<T> changes) {
        synchronized (this) {
            // The depth is raised before the changes run and lowered in finally, so an exception
            // in the changes still ends the batch and fires what was collected.
            batchDepth++;
        }
        try {
            return changes.get();
        } finally {
            final Set<FileStatus> changed;
            synchronized (this) {
                batchDepth--;
                // Only the outermost batch, when the depth returns to 0, takes and clears the
                // pending set; inner batches fire nothing. Two nested batches that each change one
                // entry fire once with both entries.
                changed = batchDepth == 0 ? new LinkedHashSet<>(pendingChanges) : Collections.emptySet();
                if (batchDepth == 0) {
                    pendingChanges.clear();
                }
            }
            if (!changed.isEmpty()) {
                fire(changed);
            }
        }
    }

    @Nullable
    public <T> T compute(@NotNull Supplier<T> changes) {
        return modify(changes);
    }

    private void changed(@NotNull Set<FileStatus> entries) {
        if (entries.isEmpty()) {
            return;
        }
        // The file is saved even inside a batch, so every change is written at once while its
        // event waits.
        save();
        synchronized (this) {
            if (batchDepth > 0) {
                pendingChanges.addAll(entries);
                return;
            }
        }
        fire(entries);
    }

    /** Tells the listeners that the files at or below the path have changed. */
    public void refresh(@NotNull Path path) {
        // Listeners get the path itself rather than entries, and this report is never deferred by
        // a batch.
        final Set<Path> changes = Collections.singleton(normalize(path));
        for (RefreshEventListener listener : listeners) {
            listener.onPathsChanged(changes);
        }
    }

    private void fire(@NotNull Set<FileStatus> changed) {
        // Each listener gets the changed entries together with a snapshot of all entries in
        // registry order.
        final List<FileStatus> ordered = new ArrayList<>(getRepositories());
        for (RefreshEventListener listener : listeners) {
            listener.onBatchChanged(changed, ordered, Collections.emptySet());
        }
    }

    /** A group, named by the names of the groups containing it and its own, separated by '/'. */
    private record Group(@NotNull String path) implements RepositoryGroup, RepositoryNode {
        @NotNull
        @Override
        public String getName() {
            // The part after the last slash: "a/b/c" gives "c", and a top-level "a" gives "a"
            // because lastIndexOf returns -1.
            return path.substring(path.lastIndexOf('/') + 1);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    @NotNull
    private static Path normalize(@NotNull Path path) {
        // Relative paths resolve against the working directory, and "." and ".." segments are
        // removed, so "x/../r" and "r" map to the same key.
        return path.toAbsolutePath().normalize();
    }

    @NotNull
    private static String nameOf(@NotNull Path path) {
        final Path name = path.getFileName();
        // A root path such as "/" has no file name, so its whole string is used as the name.
        return name != null ? name.toString() : path.toString();
    }
}
