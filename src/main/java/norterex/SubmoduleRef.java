/*
 * Looks up a path in a repository's index view and records the tree object it maps to and whether
 * its mode is a gitlink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmoduleRef
{
  @NotNull
  private final TreeObject target;
  private final boolean gitlink;

  @Nullable
  public static SubmoduleRef find(@NotNull ContextRef path, @NotNull PooledRepository repo) throws RepositoryException
  {
    // Each missing step (no index, no entry for the path, no tree for the entry) returns null
    // rather than throwing.
    final IndexFile cache = repo.getRefDatabase();
    if (cache == null)
    {
      return null;
    }

    final FileTree tree = cache.getView(false);
    final IndexPathEntry result = tree.findEntry(path);
    if (result == null)
    {
      return null;
    }

    final TreeObject mapped = IndexFile.treeOf(result);
    if (mapped == null)
    {
      return null;
    }

    return new SubmoduleRef(mapped, ModeUtils.toObjectType(result.getMode()) == ObjectType.GITLINK);
  }

  private SubmoduleRef(@NotNull TreeObject target, boolean gitlink)
  {
    this.target = target;
    this.gitlink = gitlink;
  }

  @NotNull
  public TreeObject getTarget()
  {
    return this.target;
  }

  public boolean isGitlink()
  {
    return this.gitlink;
  }
}
