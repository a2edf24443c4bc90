/*
 * Runs git fetch for a repository in several shapes: whole remotes, single refs, refspec lists,
 * raw URIs, tags only, unshallowing and deepening. Each public method builds a PathList of fetch
 * options, resolves the remote's URL, and hands the list to createProcess. Most paths go through
 * runFetch and runFetchCommand, which append the remote name and then ref names after the options.
 * Untyped ref lists are wrapped into RefName adapters so extractNames can turn them into strings.
 * FetchProgress, inside a MergeOutputHandler, turns the output into progress.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FetchCommand extends RepoCommand {
    /**
     * Supplies the directory, options and config read by findRemote and by the tagopt lookup.
     */
    private final PooledRepository repository;

    /**
     * Reads the remote definitions for the repository at path and looks up the entry for remote.
     * The entry's location wins when it has one; otherwise the URL is built from remote itself, so
     * a remote missing from config still gets a URL.
     */
    @Nullable
    public static RemoteUrl findRemote(Path path, LocationSource remote, GitConfigLocations config) throws GitException {
        RemoteInfo remoteInfo = RemoteInfo.readFile(path, config);
        RefStorage entry = remoteInfo.findRemoteEntryFor(remote);
        Location location = null;
        if (entry != null) {
            location = entry.getLocation();
        }
        return location != null ? RemoteUrl.of(location) : RemoteUrl.of(remote);
    }

    /**
     * Wraps each RefSpec as ObjectIdName and returns their spec strings; null or empty input gives
     * an empty list.
     */
    public static List takeChunk(@Nullable List list) {
        return extractNames(wrapRefs(list));
    }

    public FetchCommand(@NotNull GitCommandContext context, @NotNull PooledRepository repository) {
        super(context);
        this.repository = repository;
    }

    public void fetchRefSpec(@NotNull LocationSource remote, @NotNull Branch ref, @NotNull TagMode tagMode, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        Branch dst;
        Branch src;
        // A remote-tracking ref is fetched onto its local counterpart from Branch.toLocal. A
        // local-only ref is fetched onto the remote's side from Branch.forRemote. Any other ref is
        // fetched onto itself.
        if (ref.isRemoteTracking()) {
            dst = Branch.toLocal(remote, ref);
            src = ref;
        } else if (ref.isLocalOnly()) {
            dst = Branch.forRemote(remote, ref);
            src = ref;
        } else {
            dst = ref;
            src = ref;
        }
        // Fetches the one refspec with the caller's tag mode and no prune, force or depth limit.
        fetchWithOptions(remote, Collections.singletonList(RefSpec.create(src.getName(), dst.getName(), false)), false, tagMode, false, 0, mode, progress);
    }

    /** Fetches all branches of the remote. */
    public void fetch(@NotNull FetchRemote remote, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        // A null ref list adds no refspecs, so git falls back to the remote's configured fetch
        // refspecs.
        fetchWithOptions(remote.getRefStorage(), null, false, TagMode.DEFAULT, false, 0, mode, progress);
    }

    public void fetchWithOptions(@NotNull LocationSource remote, @Nullable List list, boolean prunes, @NotNull TagMode tagMode, boolean force, int depth, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        if (remoteUrl == null) {
            throw new GitException("Remote '" + name + "' has no valid URL");
        } else {
            // remote.<name>.tagopt may be null; runFetch uses it only to decide whether a separate
            // tag pass is needed.
            String tagopt = repository.getRepoConfig().getString("remote", name, "tagopt");
            runFetch(remoteUrl, name, wrapRefs(list), prunes, tagMode, force, depth, tagopt, mode, progress);
        }
    }

    /** Fetches from the remote; submodules are fetched on demand if {@code recurseSubmodules}. */
    public void fetch(@NotNull LocationSource remote, @Nullable List list, boolean recurseSubmodules, @NotNull TagMode tagMode, boolean force, int depth, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        // Builds a single pass with no prune and no tagopt check, over the full progress range;
        // depth goes in one --depth=N argument.
        PathList w = new PathList("fetch");
        w.add("--progress");
        if (tagMode != TagMode.DEFAULT) {
            w.add(tagMode == TagMode.ALL ? "--tags" : "--no-tags");
        }
        if (depth > 0) {
            w.add("--depth=" + depth);
        }
        if (force) {
            w.add("--force");
        }
        w.add(recurseSubmodules ? "--recurse-submodules=on-demand" : "--recurse-submodules=no");
        runFetchCommand(w, name, wrapRefs(list), remoteUrl, createProgressHandler(mode, progress));
    }

    public void fetchList(@NotNull LocationSource remote, @NotNull List list, boolean force, int depth, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        if (remoteUrl == null) {
            throw new GitException("Remote '" + name + "' has no valid URL");
        } else {
            String tagopt = repository.getRepoConfig().getString("remote", name, "tagopt");
            // Branches are wrapped as RefSpecName so their names reach git directly as refspecs.
            runFetch(remoteUrl, name, wrapRefSpecs(list), false, TagMode.DEFAULT, force, depth, tagopt, mode, progress);
        }
    }

    public void fetchFromUri(@NotNull Location location, @Nullable List refs, @NotNull TagMode tagMode, boolean force, int depth, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String s = location.toString();
        RemoteUrl remoteUrl = RemoteUrl.of(location);
        // A raw URI has no config behind it, so tagopt is null and the second tag pass runs only
        // for TagMode.ALL.
        runFetch(remoteUrl, s, wrapRefs(refs), false, tagMode, force, depth, null, mode, progress);
    }

    public void fetchTags(@NotNull LocationSource remote, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        PathList w = new PathList("fetch");
        w.add("--tags");
        w.add(name);
        w.addAll(takeChunk(new ArrayList()));
        createProcess(w).withUrl(remoteUrl).run(createProgressHandler(mode, progress));
    }

    public void fetchUnshallow(@NotNull LocationSource remote, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        PathList w = new PathList("fetch");
        w.add("--unshallow");
        w.add(name);
        createProcess(w).withUrl(remoteUrl).run(createProgressHandler(mode, progress));
    }

    public void fetchDepth(@NotNull LocationSource remote, int depth, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        String name = remote.getLocationString();
        RemoteUrl remoteUrl = findRemote(repository.getDirectory(), remote, repository.getOptions());
        PathList w = new PathList("fetch");
        w.add("--depth=" + depth);
        w.add(name);
        createProcess(w).withUrl(remoteUrl).run(createProgressHandler(mode, progress));
    }

    private void runFetch(@NotNull RemoteUrl remoteUrl, @NotNull String remote, @Nullable List refs, boolean prunes, @NotNull TagMode tagMode, boolean force, int depth, @Nullable String tagopt, @NotNull OutputMode mode, @NotNull Progress progress) throws GitException {
        PathList w = new PathList("fetch");
        w.add("--progress");
        // Since && binds tighter than ||, the tag pass runs for ALL, or for DEFAULT when prunes is
        // set and tagopt is exactly --tags. Example: DEFAULT, prunes true and tagopt --tags first
        // give fetch --progress --prune --no-tags <remote> <refs>, then fetch --tags <remote>
        // <refs>.
        boolean prunedAllTags = tagopt != null && "--tags".equals(tagopt);
        // tags are fetched in a separate second pass in this case
        boolean pruneTagsOnly = tagMode == TagMode.ALL || tagMode != TagMode.NONE && prunes && prunedAllTags;
        // With prune set, --no-tags keeps the first pass off tags while the tag pass follows. With
        // ALL and no prune, the first pass has no tag flag.
        if (prunes) {
            w.add("--prune");
            if (pruneTagsOnly) {
                w.add("--no-tags");
            }
        }
        if (tagMode == TagMode.NONE) {
            w.add("--no-tags");
        }
        if (depth > 0) {
            w.add("--depth");
            w.add(Integer.toString(depth));
        }
        if (force) {
            w.add("--force");
        }
        // Added only when getVersion reports git 2.8 or later; older versions get no submodule
        // flag.
        if (GitClient.isVersionAtLeast(getVersion(), "2.8")) {
            w.add("--recurse-submodules=no");
        }
        // The first pass reports into the 0–9 slice out of 10, and the tag pass into the 9–10
        // slice.
        runFetchCommand(w, remote, refs, remoteUrl, createProgressHandler(mode, ProgressRanges.subRange(progress, 0L, 9L, 10L)));
        if (pruneTagsOnly) {
            // The tag pass starts from a fresh list, so prune, depth and force from the first pass
            // are not repeated. --force is added only for git 2.20 or later.
            w = new PathList("fetch");
            w.add("--tags");
            if (GitClient.isVersionAtLeast(getVersion(), "2.20")) {
                w.add("--force");
            }
            runFetchCommand(w, remote, refs, remoteUrl, createProgressHandler(mode, ProgressRanges.subRange(progress, 9L, 10L, 10L)));
        }
    }

    private void runFetchCommand(PathList w, String remote, @Nullable List refs, RemoteUrl remoteUrl, @NotNull OutputMode mode) throws GitException {
        // The remote and the refspecs are positional arguments of git fetch, so they come after
        // all options.
        w.add(remote);
        w.addAll(extractNames(refs));
        createProcess(w).withUrl(remoteUrl).run(mode);
    }

    /**
     * Null or empty input yields the immutable Collections.emptyList. Otherwise each element is
     * cast to RefName, and its name is added in the loop's update clause right after the cast.
     */
    private static List extractNames(@Nullable List refs) {
        if (refs != null && !refs.isEmpty()) {
            List names = new ArrayList();
            RefName ref;
            for (@SuppressWarnings("unchecked")
            Iterator i = refs.iterator(); i.hasNext(); names.add(ref.getName())) {
                ref = (RefName) i.next();
            }
            return names;
        }
        return Collections.emptyList();
    }

    @Nullable
    private static List wrapRefs(@Nullable List list) {
        // Each element must be a RefSpec; null stays null, and extractNames treats null like an
        // empty list.
        return list != null ? (List)list.stream().map(spec -> new ObjectIdName((RefSpec) spec)).collect(Collectors.toList()) : null;
    }

    @Nullable
    private static List wrapRefSpecs(@Nullable List list) {
        // Each element must be a Branch; null stays null.
        return list != null ? (List)list.stream().map(ref -> new RefSpecName((Branch) ref)).collect(Collectors.toList()) : null;
    }

    /**
     * Each call wraps the progress in a new FetchProgress, so each pass parses its own output.
     */
    private static MergeOutputHandler createProgressHandler(OutputMode mode, Progress progress) {
        return new MergeOutputHandler(mode, new FetchProgress(progress));
    }
}
