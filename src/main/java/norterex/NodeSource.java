/*
 * Abstracts where the two sides of a diff node come from: the repository and context, the left and
 * right objects, submodule and context-pair lookups, NodeState creation and content writing. The
 * static helpers route writing to RootWriter for the root of a handle and to ContextWriter for a
 * handle's source at a path.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines sources from which left and right diff contents can be loaded.
 * 
 */
public interface NodeSource
{
  public RepoRef getRepository();

  public ContextRef getContext();

  public Object getLeft();

  public Object getRight();

  @Nullable
  public SubmoduleRef lookupInfo(GitRepository context) throws RepositoryException;

  @Nullable
  public ResultPair lookupPair(CatFileService session) throws IOException;

  public NodeState createState(CatFileService session, boolean epsilonLeft, boolean epsilonRight) throws IOException;

  public void write(@NotNull OutputTarget stream, @NotNull WriteOptions options, @NotNull ProgressSink progress, @NotNull GitRepository context)
      throws IOException;

  public void writeDeferred(@NotNull OutputTarget stream, @NotNull WriteOptions options, @NotNull ProgressSink progress, @NotNull GitRepository context)
      throws IOException;

  /**
   * Writes the diff node.
   */
  public static void writeRoot(NodeHandle ref, @NotNull OutputTarget stream, @NotNull WriteOptions options, @NotNull ProgressSink progress) throws IOException
  {
    // Writes from the handle's root, not from the handle itself.
    RootWriter.write(NodeHandle.getRoot(ref), stream, options, progress);
  }

  static void writeContext(NodeHandle ref, @Nullable ContextRef path, @NotNull OutputTarget stream,
      @NotNull WriteOptions options, @NotNull ProgressSink progress, @NotNull GitRepository context)
          throws IOException
  {
    try
    {
      final WriteTarget target = new WriteTarget(stream, options, progress);
      ContextWriter.write(ref.getSource(), path, target, context, OutputMode.NORMAL);
    }
    catch (final GitException exception)
    {
      // The GitException is wrapped so callers deal only with the IOException the signature
      // declares.
      throw new IOException(exception);
    }
  }
}
