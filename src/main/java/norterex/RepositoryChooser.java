/*
 * Chooser that labels each repository by its repository name; getText casts every item to RepoId,
 * so every item must be a RepoId.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RepositoryChooser extends LabelColumnBase {
    RepositoryChooser(AbstractPullRequestPanel panel, String label, Composite parent) {
        super(label, parent);
    }

    @NotNull
    protected String getRepositoryName(@NotNull RepoId repository) {
        return repository.getRepository();
    }

    @Override
    @NotNull
    protected String getText(@NotNull Object item) {
        return this.getRepositoryName((RepoId)item);
    }
}
