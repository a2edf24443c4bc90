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

    @NotNull
    static ClientRunner create(@NotNull RepoRef repoRef, @NotNull PathList command) {
        return provide(repoRef, command);
    }

    /** The command that runs Git with the arguments in the repository and asks for the working tree view on conflicts. */
    @NotNull
    static ClientRunner provide(@NotNull RepoRef repoRef, @NotNull PathList command) {
        return new ClientRunner(repoRef) {
            @Override
            @Nullable
            public Result execute(@NotNull GitRepository repository, @NotNull Progress monitor, @NotNull CancelToken cancelToken,
                                  @NotNull UiContext uiContext) throws GitException {
                final StringBuilder output = new StringBuilder();
                final OutputMode mode = new OutputMode() {
                    @Override
                    public void showExecutedCommand(@Nullable java.nio.file.Path repo, @NotNull java.util.List command) {
                    }

                    @Override
                    public void onOutputLine(@NotNull String line) {
                        output.append(line).append('\n');
                    }

                    @Override
                    public void onErrorLine(@NotNull String line) {
                        output.append(line).append('\n');
                    }
                };
                try {
                    new RepoCommand(repository) {
                        void run() throws GitException {
                            createRunner(command).withCancelToken(cancelToken).runChecked(mode, 1);
                        }
                    }.run();
                } finally {
                    handleRun(output.toString(), repository);
                }
                return null;
            }
        };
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
