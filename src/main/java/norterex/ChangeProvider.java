package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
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

    /**
     * Asks for the working tree view when the output of a command run in the repository reports conflicts to resolve.
     */
    static void dispatch(@NotNull String output, @NotNull GitRepository repository, @NotNull Consumer<RepositoryView> viewConsumer) {
        for (String line : output.split("\\R")) {
            if (line.startsWith("CONFLICT ")) {
                viewConsumer.accept(RepositoryView.wt);
                return;
            }
        }
    }
}
