/*
 * Adapts one commit-log entry into a node source that works in one of two modes, fixed at
 * construction by the working-tree flag. In working-tree mode the index is compared with files on
 * disk; otherwise the default tree is compared with the index. lookupPair builds the two sides as
 * BranchContext objects, and createState opens the matching content streams and works out the edit
 * and status flags. write and writeDeferred choose which path to pass to the shared NodeSource
 * writers. Git failures from the lower layers surface as IOException from lookupPair and
 * createState.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitLogSource implements NodeSource {
  private final CommitLogEntry source;
  /**
   * Selects the comparison for every method below. When true, the index is the first side and the
   * working tree the second. When false, the default tree comes first and the index second. In
   * this mode write is not supported.
   */
  private final boolean useWorkingTree;
  private final DateFormats dateFormats;

  public CommitLogSource(@NotNull CommitLogEntry source, boolean useWorkingTree, @NotNull DateFormats dateFormats) {
    this.source = source;
    this.useWorkingTree = useWorkingTree;
    this.dateFormats = dateFormats;
  }

  @Override
  public RepoRef getRepository() {
    return this.source.getRepository();
  }

  @Override
  public ContextRef getContext() {
    return this.source.getContextRef();
  }

  @Override
  public Object getLeft() {
    return this.source;
  }

  @Override
  public Object getRight() {
    // Pairs the entry with the mode flag, so a consumer of the right side can tell which
    // comparison it belongs to.
    return new ApiPair(this.source, this.useWorkingTree);
  }

  @Nullable
  @Override
  public SubmoduleRef lookupInfo(GitRepository repository) throws RepositoryException {
    // Only an ACTIVE submodule state resolves a SubmoduleRef and opens a repository handle; every
    // other state returns null.
    return this.source.getSubmoduleState() == SubmoduleState.ACTIVE
        ? SubmoduleRef.find(this.source.getEntryPath(), repository.openHandle())
        : null;
  }

  @Nullable
  @Override
  public ResultPair lookupPair(CatFileService catFileService) throws IOException {
    try {
      ContextRef entryPath = this.source.getHandle().getPath();
      Model repository = this.source.getRepository();
      ResultPair result;
      if (this.useWorkingTree) {
        // The index side is built first because forDirectory takes it as its base for the
        // working-tree side.
        BranchContext indexSide = BranchContext.forPath(entryPath, repository, TreeRef.INDEX, catFileService);
        BranchContext workingTreeSide = BranchContext.forDirectory(entryPath, repository, catFileService, indexSide);
        result = BranchContext.pairOf(indexSide, workingTreeSide);
      } else {
        BranchContext indexSide = BranchContext.forPath(entryPath, repository, TreeRef.INDEX, catFileService);
        BranchContext defaultSide = BranchContext.forPath(entryPath, repository, TreeRef.DEFAULT, catFileService);
        // The argument order is reversed from the working-tree case: the default tree goes first
        // and the index second, so the index is the first side in one mode and the second side in
        // the other.
        result = BranchContext.pairOf(defaultSide, indexSide);
      }

      return result;
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

  @Override
  public NodeState createState(CatFileService catFileService, boolean oldSideMissing, boolean newSideMissing) throws IOException {
    try {
      DateFormat dateFormat = this.dateFormats.getCurrent().getFormat();
      ContextRef entryPath = this.source.getHandle().getPath();
      ContextRef contextPath = entryPath;
      RefOverride refOverride = this.source.getRefOverride();
      // The override path replaces the entry path only when its working-tree setting matches this
      // source's mode and it is not disabled; in every other case both paths stay the same
      // reference.
      if (refOverride != null && refOverride.isWorkingTree() == this.useWorkingTree && !refOverride.isDisabled()) {
        contextPath = refOverride.getPath();
      }

      StreamMapper stream1 = NodeStreams.openStream(entryPath, dateFormat, catFileService);
      // The fallback runs only when the entry path gave no stream and the override actually
      // changed the path. The check compares references, not path values.
      if (stream1 == null && contextPath != entryPath) {
        stream1 = NodeStreams.openStream(contextPath, dateFormat, catFileService);
      }

      StreamMapper stream = null;
      boolean canEdit = this.useWorkingTree;
      boolean status = true;
      if (this.useWorkingTree) {
        // In working-tree mode the stream already read through the service becomes the first side.
        // stream1 is then replaced by the file on disk, resolved against the service's context
        // path.
        stream = stream1;
        ApiPair streamAndStatus = NodeStreams.openStream(
            FileUtils.resolvePath(catFileService.getContext().getPath(), entryPath), catFileService, entryPath, dateFormat
        );
        if (streamAndStatus != null) {
          stream1 = (StreamMapper)streamAndStatus.first;
        } else {
          stream1 = null;
        }

        // A missing on-disk stream, or an explicit FALSE flag beside it, clears both status and
        // editing. A null flag leaves them set.
        if (streamAndStatus == null || Boolean.FALSE.equals(streamAndStatus.second)) {
          status = false;
          canEdit = false;
        }
      } else {
        stream = NodeStreams.openStream(catFileService, contextPath, TreeRef.DEFAULT, dateFormat);
      }

      // Both flags also need both streams and an existing old side. For example, with
      // oldSideMissing true both come out false whatever the streams are. In default-tree mode
      // canEdit is already false from its initial value.
      boolean streamsOpen = stream != null && stream1 != null && !oldSideMissing;
      canEdit = canEdit && streamsOpen;
      status = status && streamsOpen;
      return new NodeState(stream, stream1, canEdit, status, this.useWorkingTree, newSideMissing, catFileService);
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void write(@NotNull OutputTarget target, @NotNull WriteOptions options, @NotNull ProgressSink progress, @NotNull GitRepository repository) throws IOException {
    if (this.useWorkingTree) {
      ContextRef targetCtx = this.source.getEntryPath();
      RefOverride refOverride = this.source.getRefOverride();
      // Unlike createState, the override path is used here whenever an override exists, without
      // checking its mode or disabled state.
      ContextRef contextCtx = refOverride != null ? refOverride.getPath() : targetCtx;
      NodeInfo ctx = new NodeInfo(this.source.getRepository(), this.source.getEntryPath());
      NodeSource.writeContext(ctx, contextCtx, target, options, progress, repository);
    } else {
      throw new GitRuntimeException();
    }
  }

  @Override
  public void writeDeferred(@NotNull OutputTarget target, @NotNull WriteOptions options, @NotNull ProgressSink sink, @NotNull GitRepository repository) throws IOException {
    // Working-tree mode writes from the entry's root path with no context path. The other mode
    // writes the entry path and passes null as the context.
    if (this.useWorkingTree) {
      NodeInfo ctx = new NodeInfo(this.source.getRepository(), this.source.getRootPath());
      NodeSource.writeRoot(ctx, target, options, sink);
    } else {
      NodeInfo ctx = new NodeInfo(this.source.getRepository(), this.source.getEntryPath());
      NodeSource.writeContext(ctx, null, target, options, sink, repository);
    }
  }
}
