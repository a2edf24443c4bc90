package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A command that tells which view of the repository is to be shown after it ran.
 */
public interface ChangeProvider {
    @Nullable
    RepositoryView getResult();

    @Nullable
    default RepositoryView getView() {
        return getResult();
    }
}
