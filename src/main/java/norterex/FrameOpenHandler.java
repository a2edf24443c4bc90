/*
 * Adds a repository or submodule at a path to the registry and opens it in the wrapped frame;
 * group loading goes to a new MainFrameController.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FrameOpenHandler implements RepositoryAdder
{
  final BaseRepositoryFrame frame;

  FrameOpenHandler(final BaseRepositoryFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void addFromPath(@NotNull final Path path, @Nullable final WindowType type, @Nullable final RepositorySource moduleKey)
  {
    final RepositoryRegistry store = frame.context.getServices().getRepositoryRegistry();
    final FileStatus file;

    // With a module key the parent is looked up by its key; if it is not found, the submodule is
    // still added with a null parent node.
    if(moduleKey != null) {
      final FileStatus parentRepo = store.findByKey(moduleKey.getParentKey());
      file = store.addSubmodule(path, parentRepo != null
                                      ? store.getNode((RepositoryNode) parentRepo)
                                      : null);
    }
    else {
      file = store.addRepository(path);
    }

    // A null from the registry leaves the frame unchanged; otherwise the single file opens with no
    // selection.
    if(file != null) {
      frame.openRepositories(Set.of(file), null, false, true);
    }
  }

  @NotNull
  @Override
  public BaseRepositoryFrame loadGroup(@Nullable final WindowType type, final boolean forceMain)
  {
    return new MainFrameController(frame.context).loadGroup(type, forceMain);
  }
}
