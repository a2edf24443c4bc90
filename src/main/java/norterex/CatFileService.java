/*
 * Reads file state and content for a path from the index, a resolved tree or the working tree, and
 * can pass blob bytes through an external filter command before handing them to a caller-supplied
 * consumer. Lookups find an index or tree entry, map its mode to a PathState, then either stream
 * the blob or, for a submodule, stream the text of the recorded commit id. Filtered reads go
 * through runFilterPipe, which builds a FilterPipe from the path's filter attribute and the
 * repository config and runs it on the executor. Smudged index and tree content can be kept in a
 * bounded in-memory cache keyed by path, ref and object id. Most instance methods fetch the
 * repository again through refreshRepository before each lookup.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CatFileService extends JGitOperation {

    @NotNull
    private final RepoOpener repositoryFactory;
    @NotNull
    private final Executor executor;

    @Nullable
    private final GitClient gitCommand;
    /**
     * Global switch read once when the class loads; when it is false, every read skips filters
     * whatever useFilters says.
     */
    private static final boolean applyFilters = LicenseSettings.getBoolean("core.cat.applyFilters", true);
    /**
     * Capacity of the buffer that runFilterPipe fills for the cache; output that fills it is not
     * cached.
     */
    private static final SettingsProvider bufferSizeProp = new FilterContentBufferSizeProp();

    /**
     * Number of filtered contents to keep; null turns caching off, and entryCache is then null as
     * well.
     */
    @Nullable
    private final Integer cacheSize;
    /**
     * Newest entry first; only smudgeStream reads or changes it.
     */
    private final List<ContentCacheEntry> entryCache;
    /// Size of the internal pipe that passes data to the worker thread during file filtering.
    static final int internalFilterPipeSize =
            LicenseSettings.getInt("core.cat.internalFilterPipeSize", 1024, 100 * 1024 * 1024, 64 * 1024);

    @NotNull
    public static RefResult requireIndexEntry(ContextRef file,
                                              RefKind stage,
                                              PooledRepository repo) throws GitException {
        RefResult entry = findIndexEntry(file, stage, repo);
        if (entry == null) {
            throw new GitException("Index doesn't contain file " + FileUtils.resolvePath(repo.getWorkTree(), file) + " at stage '" + stage + "'");
        }
        return entry;
    }

    @Nullable
    public static PathState getStatusOf(@NotNull ContextRef file, @NotNull TreeRef ref, @NotNull PooledRepository repo) throws GitException {
        try {
            if (ref == TreeRef.INDEX) {
                RefResult entry = findIndexEntry(file, RefKind.NORMAL, repo);
                return entry != null ? statusOfMode(entry.getMode()) : null;
            }
            if (ref == TreeRef.DEFAULT) {
                RefResult entry = findStagedEntry(file, repo);
                return entry != null ? statusOfMode(entry.getMode()) : null;
            }
        } catch (GitException ex) {
            return null;
        }
        ObjectId objectId = Assertions.notNull(repo.resolveTree(ref));
        // The root has no entry of its own inside a tree, so it is reported as a tree directly.
        if (file.isRoot()) {
            return PathState.TREE;
        }

        try {
            Triplet res = repo.getRepository().findFileEntry(file, false, objectId, true);
            // A result whose second element is null counts as not found; the third element is
            // taken as the mode.
            if (res != null && res.getSecond() != null) {
                return statusOfMode(res.getThird());
            }
            return null;
        } catch (RefException ex) {
            return null;
        }
    }

    @Nullable
    public static PathState getStatusFromIndex(@NotNull ContextRef file, @NotNull RefKind stage, @NotNull PooledRepository repo) {
        try {
            RefResult entry = findIndexEntry(file, stage, repo);
            return entry != null ? statusOfMode(entry.getMode()) : null;
        } catch (GitException ex) {
            return null;
        }
    }

    @Nullable
    public static RefResult findIndexEntry(ContextRef file, RefKind stage, PooledRepository repo) throws RepositoryException {
        IndexFile index = repo.getRefDatabase();
        return index != null ? index.view(false).lookup(file, stage) : null;
    }

    /**
     * A non-null cacheSize turns on the content cache with that many entries. gitCommand may be
     * null, but any read whose path has a configured filter then fails in createFilterPipe.
     */
    public CatFileService(@NotNull PooledRepository repository,
                          @Nullable Integer cacheSize,
                          @Nullable GitClient gitCommand,
                          @NotNull RepoOpener repositoryFactory,
                          @NotNull Executor executor) {
        super(repository);

        this.cacheSize = cacheSize;
        this.entryCache = (cacheSize != null) ? new ArrayList<>() : null;
        this.gitCommand = gitCommand;
        this.repositoryFactory = repositoryFactory;
        this.executor = executor;
    }

    @Override
    public PooledRepository getContext() throws RepositoryException {
        return refreshRepository();
    }

    /**
     * True for regular files, executables, symlinks and submodules; directories and missing paths
     * give false.
     */
    public boolean hasContent(ContextRef file, TreeRef ref) throws GitException {
        PathState status = getStatus(file, ref);
        return status == PathState.FILE || status == PathState.SUBMODULE;
    }

    @Nullable
    public ObjectId findBlob(@NotNull ContextRef file, @NotNull RefKind stage) throws RepositoryException {
        RefResult entry = findIndexEntry(file, stage, refreshRepository());
        return entry != null ? entry.getId() : null;
    }

    @NotNull
    public ObjectType getFileMode(ContextRef file, RefKind stage) throws GitException {
        return requireIndexEntry(file, stage, refreshRepository()).getMode();
    }

    @Nullable
    public ObjectType getFileModeInTree(@NotNull ContextRef file, @NotNull TreeRef ref) {
        try {
            PooledRepository repo = refreshRepository();
            if (ref == TreeRef.INDEX) {
                return getFileMode(file, RefKind.NORMAL);
            }

            ObjectId objectId = repo.resolveTree(ref);
            return objectId != null ? findFileEntry(file, objectId) : null;
        } catch (GitException ex) {
            return null;
        }
    }

    @Nullable
    public PathState getStatus(@NotNull ContextRef file, @NotNull TreeRef ref) throws GitException {
        return getStatusOf(file, ref, refreshRepository());
    }

    @Nullable
    public Object readContent(ContextRef file, TreeRef ref, boolean useFilters, ConsumeFunction consumer) throws GitException {
        PooledRepository repo = refreshRepository();
        if (ref == TreeRef.INDEX) {
            RefResult entry = requireIndexEntry(file, RefKind.NORMAL, repo);
            ObjectId objectId = entry.getId();
            if (statusOfMode(entry.getMode()) == PathState.SUBMODULE) {
                return consumer.consume(new ByteArrayInputStream(objectId.name().getBytes(StandardCharsets.UTF_8)));
            }

            return Repository2.readBlob(repo.getRepository(), entry.getId(),
                    stream -> smudgeStream(stream, file, ref, objectId, useFilters, consumer));
        }

        // Every ref other than INDEX must resolve to a tree, otherwise the read fails.
        ObjectId treeId = repo.resolveTree(ref);
        if (treeId == null) {
            throw new GitException("tree " + ref.name() + " not found");
        }

        ApiPair res = Repository2.lookupFileEntry(file, treeId, repo.getRepository());
        if (res == null) {
            throw new GitException("File '" + file + "' not found in commit tree " + treeId);
        }

        // The pair carries the object id first and the mode second.
        PathState status = statusOfMode((ObjectType) res.second);
        ObjectId objectId = (ObjectId) res.first;
        if (status == PathState.SUBMODULE) {
            return consumer.consume(new ByteArrayInputStream(objectId.name().getBytes(StandardCharsets.UTF_8)));
        }
        // A directory fails with the same message as a missing path, since it has no content to
        // read.
        if (status == PathState.TREE) {
            throw new GitException("File '" + file + "' not found in commit tree " + treeId);
        }

        return Repository2.readBlob(repo.getRepository(), objectId,
                stream -> smudgeStream(stream, file, ref, objectId, useFilters, consumer));
    }

    @Nullable
    public Object readIndexContent(@NotNull ContextRef file, @NotNull RefKind stage,
                                   boolean useFilters, @NotNull ConsumeFunction consumer) throws GitException {
        PooledRepository repo = refreshRepository();

        RefResult entry = requireIndexEntry(file, stage, repo);
        if (statusOfMode(entry.getMode()) != PathState.FILE) {
            throw new GitException("Path '" + file + "' does not point to a file in Index.");
        }
        ObjectId objectId = entry.getId();
        return Repository2.readBlob(repo.getRepository(), objectId,
                stream -> smudgeStream(stream, file, TreeRef.INDEX, objectId, useFilters, consumer));
    }

    @Nullable
    public <R> R readWorkingFile(Path file, ContextRef name, boolean useFilters, ConsumeFunction<R> consumer) throws GitException {
        try {
            try (InputStream stream = Files.newInputStream(file)) {
                if (!useFilters || !applyFilters) {
                    return consumer.consume(stream);
                }

                PooledRepository repo = refreshRepository();
                byte[] bytes = runFilterPipe(stream, name, TreeRef.INDEX, null, "clean",
                        StreamMapper::readBytes, repo, gitCommand, executor);
                return runFilterPipe(new ByteArrayInputStream(bytes), name, TreeRef.INDEX, null, "smudge",
                        consumer, repo, gitCommand, executor);
            }
        } catch (IOException ex) {
            // Failures to open or read the working file are wrapped, so callers only handle
            // GitException.
            throw new GitException(ex);
        }
    }

    private Object smudgeStream(InputStream stream,
                                ContextRef file, TreeRef ref, @NotNull ObjectId objectId,
                                boolean useFilters, ConsumeFunction consumer) throws GitException {
        if (!useFilters || !applyFilters) {
            return consumer.consume(stream);
        }
        if (entryCache != null) {
            for (ContentCacheEntry entry : entryCache) {
                if (Objects.equals(entry.path, file)
                        && Objects.equals(entry.ref, ref)
                        && Objects.equals(entry.id, objectId)) {
                    return consumer.consume(new ByteArrayInputStream(Assertions.notNull(entry.data)));
                }
            }
        }
        // keeps only the most recent cacheSize entries
        Consumer<byte[]> cacheConsumer = (entryCache != null)
                ? content -> {
            entryCache.addFirst(new ContentCacheEntry(file, ref, objectId, content));
            // Example with cacheSize 2 and the list [B, A]: adding C gives [C, B, A], and the loop
            // removes A, leaving [C, B].
            while (entryCache.size() > Assertions.notNull(cacheSize)) {
                entryCache.removeLast();
            }
        }
                : null;
        return runFilterPipe(stream, file, ref, cacheConsumer, "smudge", consumer,
                refreshRepository(), gitCommand, executor);
    }

    public boolean isTracked(ContextRef file) throws RepositoryException {
        // Checks the normal stage and then the three conflict stages, stopping at the first one
        // that has an entry.
        return hasEntry(file, RefKind.NORMAL) || hasEntry(file, RefKind.BASE) || hasEntry(file, RefKind.OURS) || hasEntry(file, RefKind.THEIRS);
    }

    public boolean hasEntry(ContextRef file, RefKind stage) throws RepositoryException {
        return findIndexEntry(file, stage, refreshRepository()) != null;
    }

    @NotNull
    public ReadResult getBlobPair(@NotNull ContextRef file, @NotNull TreeRef ref) throws GitException {
        ObjectId objectId = findBlobInTree(file, ref);
        if (objectId == null) {
            return new ReadResult(null, null);
        }
        PooledRepository repo = refreshRepository();
        ObjectSetChecker objectFilter = repo.getRepository().getObjectFilter();
        PooledRepository tmp = repositoryFactory.open(FileUtils.resolvePath(repo.getGitDir(), file), objectFilter);
        try {
            if (!tmp.isRepository()) {
                return new ReadResult(null, objectId);
            }
            if (!tmp.containsCommit(objectId)) {
                return new ReadResult(null, objectId);
            }
            return new ReadResult(tmp.getCommitInfo(objectId), objectId);
        } finally {
            tmp.close();
        }
    }

    @Nullable
    public ObjectId findBlobInTree(@NotNull ContextRef file, @NotNull TreeRef ref) throws GitException {
        return (ObjectId) readContent(file, ref, false, stream -> getGitContext()
                .fromStringOrNull(new String(StreamMapper.readBytes(stream), StandardCharsets.UTF_8)));
    }

    @Nullable
    public CommitInfo4 getIndexFileStatus(@NotNull ContextRef file) throws GitException {
        PooledRepository repo = refreshRepository();
        ObjectSetChecker objectFilter = repo.getRepository().getObjectFilter();
        PooledRepository tmp = repositoryFactory.open(FileUtils.resolvePath(repo.getGitDir(), file), objectFilter);
        try {
            if (!tmp.isRepository()) {
                return null;
            }
            ObjectId head = tmp.getHead();
            return head != null ? tmp.getCommitInfo(head) : null;
        } finally {
            tmp.close();
        }
    }

    @Nullable
    private ObjectType findFileEntry(ContextRef file, ObjectId objectId) throws ObjectException, PackException, TypeMismatchException, RepositoryException {
        if (file.isRoot()) {
            return null;
        }

        Triplet res = refreshRepository().getRepository().findFileEntry(file, false, objectId, true);
        if (res != null && res.getSecond() != null) {
            return res.getThird();
        }
        return null;
    }

    private static <R> R runFilterPipe(InputStream stream,
                                       ContextRef file, TreeRef ref,
                                       @Nullable Consumer cacheConsumer,
                                       String filterMode,
                                       ConsumeFunction<R> consumer,
                                       PooledRepository repo, @Nullable GitClient cli,
                                       Executor executor)
            throws GitException {
        FilterPipe pipe = createFilterPipe(file, ref, filterMode, repo, cli, executor);
        if (pipe == null) {
            return consumer.consume(stream);
        }
        // Consumers that care are told which filter produced the bytes they read.
        if (consumer instanceof FilterAwareConsumer) {
            ((FilterAwareConsumer) consumer).setFilterName(pipe.filterName);
        }
        try (InputStream pipeStream = pipe.startFilter(stream)) {
            ContentBuffer cacheBuffer = (cacheConsumer != null)
                    ? new ContentBuffer(bufferSizeProp.getValue())
                    : null;
            InputStream effectiveStream = (cacheBuffer != null)
                    ? new TeeInputStream(pipeStream, cacheBuffer)
                    : pipeStream;

            R result = consumer.consume(effectiveStream);
            if (cacheBuffer != null) {
                // read the rest so that the complete content can be cached
                byte[] bytes = new byte[64 * 1024];
                // The consumer may stop reading early, so the rest is drained until the stream
                // ends, the buffer reports full or the pipe is stopped. Content that fills the
                // buffer is treated as too large and is not cached.
                while (!cacheBuffer.isFull() && !pipe.stopped) {
                    if (effectiveStream.read(bytes) < 0) {
                        break;
                    }
                }
                if (!cacheBuffer.isFull()) {
                    cacheConsumer.accept(cacheBuffer.getContent());
                }
            }
            // Marked before finish runs, so finish can ignore a cancellation reported by the
            // filter task once the content was read.
            pipe.markSucceeded();
            return result;
        } catch (GitException ex) {
            // The caller-side failure is recorded so finish can rethrow it or attach it to the
            // filter task's own error.
            pipe.setFailure(ex);
            throw ex;
        } catch (IOException | RuntimeException | Error ex) {
            // IO errors, runtime exceptions and Errors are also recorded on the pipe and then
            // wrapped, so callers only see GitException.
            pipe.setFailure(ex);
            throw new GitException(ex);
        } finally {
            pipe.finish();
        }
    }

    @Nullable
    private static FilterPipe createFilterPipe(ContextRef file,
                                               TreeRef ref,
                                               String filterMode,
                                               PooledRepository repo, @Nullable GitClient gitCommand,
                                               Executor executor) throws GitException {
        DirectoryFileLookup lookup;
        if (ref == TreeRef.INDEX) {
            lookup = DirectoryFileLookup.forFile(file, repo);
        } else if (ref == TreeRef.DEFAULT) {
            lookup = DirectoryFileLookup.forFile(file, repo.getParentRepo(), repo);
        } else {
            lookup = DirectoryFileLookup.forFile(file, ref.getCommitId(), repo);
        }

        EffectiveAttributes attrs;
        try {
            attrs = lookup.getAttributes(file);
        } catch (IOException ex) {
            throw new GitException(ex);
        }

        String filterName = attrs.filter;
        if (filterName == null) {
            return null;
        }
        String filterCommand = repo.getConfig().getString("filter", filterName, filterMode);
        if (filterCommand == null) {
            log.debug(file + ": createFilterPipe: commandTemplate == null");
            log.warn("Filter '" + filterName + "/" + filterMode + "' is not configured.");
            return null;
        }

        if (gitCommand == null) {
            throw new GitException("Can't create filter-pipe without Git-executable");
        }
        // The template is split into arguments with the file passed in as well, so the command can
        // refer to it.
        List<String> command = CommandTokenizer.tokenize(filterCommand, file);
        if (log.isDebugEnabled()) {
            log.info(file + ": createFilterPipe: commandTemplate=" + filterCommand);
            log.info(file + ": createFilterPipe: tokens=" + command);
        }
        Path gitDir = repo.getGitDir();
        try {
            return new FilterPipe(gitDir, file, command, executor, gitCommand, filterName);
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    @Nullable
    private static PathState statusOfMode(ObjectType mode) {
        if (mode != ObjectType.REGULAR_FILE && mode != ObjectType.EXECUTABLE_FILE && mode != ObjectType.SYMLINK) {
            if (mode == ObjectType.GITLINK) {
                return PathState.SUBMODULE;
            }
            if (mode == ObjectType.TREE) {
                return PathState.TREE;
            }
        } else {
            return PathState.FILE;
        }

        return null;
    }

    @Nullable
    private static RefResult findStagedEntry(ContextRef file, PooledRepository repo) throws RepositoryException {
        IndexFile index = repo.getRefDatabase();
        return index != null ? index.view(false).lookupPath(file) : null;
    }

}
