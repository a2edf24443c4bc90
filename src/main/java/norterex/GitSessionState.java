package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git session of the application, that is the Git context of commands outside of repositories, named by its Git
 * executable; releasing it makes the next command set up a fresh one.
 */
public final class GitSessionState {
    @Nullable
    private final GitRepoContext session;
    @NotNull
    private final Runnable releaser;

    public GitSessionState(@Nullable GitRepoContext session, @NotNull Runnable releaser) {
        this.session = session;
        this.releaser = releaser;
    }

    @NotNull
    public String getName() {
        final Path path = session != null ? session.getGitExecutable().getPath() : null;
        return path != null ? "Git at " + path : "Git";
    }

    public void release() {
        releaser.run();
    }
}
