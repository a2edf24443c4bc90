/*
 * Captures one side of a comparison at a path: the resolved location, an optional object id with
 * its index entry, and statistics read from the repository found there. The static factories use
 * file kind, index status or path state to choose between a full context, an empty placeholder or
 * null. Both factories fill statistics through loadStats. pairOf then joins two sides for callers
 * that compare them.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchContext
{
  private static final Logger log = LoggerFactory.getLogger("norterex.changes");

  @NotNull
  private final ClientOptions repoPath;

  private final ObjectId directory;

  private final CommitInfo4 entry;

  @NotNull
  private final DiffStats stats;

  @Nullable
  public static BranchContext forDirectory(@NotNull ContextRef path, @NotNull RepoRef parent, @NotNull CatFileService context,
      @Nullable BranchContext id)
      throws GitException
  {
    // A non-directory, like a directory with no index status, yields an empty placeholder only
    // when id is non-null, and null otherwise.
    final FileKind fileType = FileUtils.getFileKind(parent.resolve(path));
    final ClientOptions clientOptions = new ClientOptions(parent.resolve(path));
    if (fileType != FileKind.DIR)
    {
      return id == null ? null : new BranchContext(clientOptions, null, null, DiffStats.empty());
    }
    else
    {
      final CommitInfo4 commitInfo = context.getIndexFileStatus(path);
      if (commitInfo == null)
      {
        return id == null ? null : new BranchContext(clientOptions, null, null, DiffStats.empty());
      }
      else
      {
        final DiffStats diffStats = loadStats(clientOptions, context);
        return new BranchContext(clientOptions, commitInfo.getObjectId(), commitInfo, diffStats);
      }
    }
  }

  @Nullable
  public static BranchContext forPath(@NotNull ContextRef path, @NotNull RepoRef repoPath, @Nullable TreeRef base, @NotNull CatFileService context)
      throws GitException
  {
    final ClientOptions clientOptions = new ClientOptions(repoPath.resolve(path));
    if (base == null)
    {
      return new BranchContext(clientOptions, null, null, DiffStats.empty());
    }
    else
    {
      final PathState status = context.getStatus(path, base);
      // Any known state other than TRACKED drops the path entirely, whereas an unknown (null)
      // state still gets an empty placeholder.
      if (status != null && status != PathState.TRACKED)
      {
        return null;
      }
      else if (status == null)
      {
        return new BranchContext(clientOptions, null, null, DiffStats.empty());
      }
      else
      {
        final DiffStats diffStats = loadStats(clientOptions, context);
        ReadResult result = context.getBlobPair(path, base);
        // The blob pair carries the entry in first and the object id in second, and the casts rely
        // on that layout.
        return new BranchContext(clientOptions, (ObjectId) result.second, (CommitInfo4) result.first, diffStats);
      }
    }
  }

  @Nullable
  public static ResultPair pairOf(@Nullable BranchContext id1, @Nullable BranchContext id2)
  {
    // Null if either side is missing, or if neither side has a directory id; one id on either
    // side, e.g. left with an id and right without, is enough for a pair.
    return id1 == null
        || id2 == null
            ? null
            : id1.directory == null && id2.directory == null ? null : new ResultPair(id1, id2);
  }

  private BranchContext(@NotNull ClientOptions repoPath, @Nullable ObjectId directory, @Nullable CommitInfo4 entry, @NotNull DiffStats stats)
  {
    this.repoPath = repoPath;
    this.directory = directory;
    this.entry = entry;
    this.stats = stats;
  }

  @NotNull
  public ClientOptions getRepoPath()
  {
    return this.repoPath;
  }

  @Nullable
  public ObjectId getDirectory()
  {
    return this.directory;
  }

  @Nullable
  public CommitInfo4 getEntry()
  {
    return this.entry;
  }

  @NotNull
  public DiffStats getStats()
  {
    return this.stats;
  }

  public boolean hasDirectory()
  {
    return this.directory != null;
  }

  @NotNull
  private static DiffStats loadStats(@NotNull ClientOptions clientOptions, @NotNull CatFileService context)
  {
    final Path path = clientOptions.getPath();
    try
    {
      final GitConfigLocations config = context.getContext().getOptions();
      // try-with-resources closes the opened repository once its stats are read.
      try (final Repository2 repo = Repository2.open(path, Repository2.getGitDir(path, config.getBaseDir()), config))
      {
        return DiffStats.of(repo, RemoteInfo.readRepository(repo));
      }
    }
    catch (final GitException exception)
    {
      // A GitException while opening or reading is logged and turned into empty stats, so this
      // failure does not reach the factories.
      log.error(exception);
      return DiffStats.empty();
    }
  }
}
