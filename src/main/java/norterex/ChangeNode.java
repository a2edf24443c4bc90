package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents information about a change between two commits or trees.
 * 
 */
public class ChangeNode extends DiffNode
{
  @Nullable
  final String sourcePath;

  @Nullable
  final String targetPath;

  @Nullable
  final String alternatePath;

  @NotNull
  final NodeSource source;

  /**
   * Identity of the node; both toString and equalsNode go through it.
   */
  final NodeInfo pathInfo;

  /**
   * Creates a new instance.
   * 
   * @param repo
   *          the repository
   * @param path
   *          the path to the object
   * @param left
   *          the left tree
   * @param right
   *          the right tree
   * @param sourcePath
   *          the source path
   * @param targetPath
   *          the target path
   * @param alternatePath
   *          an alternate path
   * @param source
   *          the source for lookups
   */
  public ChangeNode(@NotNull RepoRef repo, @NotNull ContextRef path, @NotNull TreeSource left, @NotNull TreeSource right, boolean epsilonLeft,
      boolean epsilonRight, @Nullable String epsilonMessage, @Nullable WriteOptions listWin, @Nullable WriteOptions listWout,
      @Nullable ProgressSink progressWin, @Nullable ProgressSink progressWout, @NotNull LineEnding filtersWin, @NotNull LineEnding filtersWout,
      @Nullable String sourcePath, @Nullable String targetPath, @Nullable String alternatePath, @NotNull NodeSource source,
      boolean applyEncodingAndAttributes, @NotNull Charset charsetWin, @NotNull Charset charsetWout)
  {
    // All display, write and charset settings go to DiffNode unchanged; this class only adds
    // paths, the source and pathInfo.
    super(left, right, epsilonLeft, epsilonRight, epsilonMessage, listWin, listWout, progressWin, progressWout, filtersWin, filtersWout,
        applyEncodingAndAttributes, charsetWin, charsetWout);

    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
    this.alternatePath = alternatePath;
    this.source = source;

    this.pathInfo = new NodeInfo(repo, path);
  }

  @Override
  public String toString()
  {
    return this.pathInfo.toString();
  }

  /**
   * Returns the left object.
   */
  @Override
  public Object getFirst()
  {
    // Content comes from `source`, not from the left and right tree arguments.
    return this.source.getLeft();
  }

  /**
   * Returns the right object.
   */
  @Override
  protected Object getSecond()
  {
    // Same as getFirst: the right content is taken from `source`.
    return this.source.getRight();
  }

  /**
   * Returns the source path.
   */
  @Override
  @Nullable
  public String getSourcePath()
  {
    return this.sourcePath;
  }

  /**
   * Returns the target path.
   */
  @Override
  @Nullable
  public String getTargetPath()
  {
    return this.targetPath;
  }

  /**
   * Returns the alternate path.
   */
  @Override
  @Nullable
  protected String getAlternatePath()
  {
    return this.alternatePath;
  }

  /**
   * `other` must be a ChangeNode or null; two nodes are equal when their path infos share a
   * handle.
   */
  @Override
  public boolean equalsNode(DiffNode other)
  {
    return other != null && NodeHandle.sameHandle(((ChangeNode) other).pathInfo, this.pathInfo);
  }

  public NodeInfo getPathInfo()
  {
    return this.pathInfo;
  }
}
