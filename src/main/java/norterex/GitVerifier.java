/*
 * Checks a Git executable chosen in the setup wizard before the wizard takes it. run asks the
 * executable for its version. If no version comes back, if the version is too old, or if the
 * command throws, the reporter gets a GitException and run returns. Only after a passing check are
 * the path and the credential helper choice stored in the wizard and the callback run.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks that a Git executable chosen in the setup wizard runs and is recent enough, then takes it.
 */
final class GitVerifier implements Runnable {
    private final Path gitPath;
    private final boolean ownCredentialHelper;
    private final SetupWizard wizard;
    private final Runnable callback;
    private final Executor executor;
    private final ErrorReporter reporter;

    GitVerifier(@NotNull Path gitPath, boolean ownCredentialHelper, @NotNull SetupWizard wizard, @NotNull Runnable callback,
                @NotNull Executor executor, @NotNull ErrorReporter reporter) {
        this.gitPath = gitPath;
        this.ownCredentialHelper = ownCredentialHelper;
        this.wizard = wizard;
        this.callback = callback;
        this.executor = executor;
        this.reporter = reporter;
    }

    @NotNull
    static GitClient createVersionCommand(@NotNull Path gitPath, @NotNull Executor executor, @Nullable UiContext errorHandler) {
        return new GitClient(gitPath, executor, EnvMode.DEFAULT, ProgressMode.NONE, false);
    }

    static boolean isSupported(@NotNull String version) {
        // Compares against GitMinimumVersions.REQUIRED with GitClient's version comparison.
        return GitClient.isVersionAtLeast(version, GitMinimumVersions.REQUIRED);
    }

    @Override
    public void run() {
        try {
            final String version = createVersionCommand(gitPath, executor, null).getVersion(false);
            // A null version means the executable did not report a Git version.
            if (version == null) {
                reporter.report(new GitException("'" + gitPath + "' is not a working Git executable."));
                return;
            }
            if (!isSupported(version)) {
                reporter.report(new GitException("Git " + version + " is not supported; Git " + GitMinimumVersions.REQUIRED + " or newer is required."));
                return;
            }
        } catch (GitException e) {
            reporter.report(e);
            return;
        }
        // Reached only after both checks pass, so the callback never runs after a reported error.
        wizard.setGitExecutable(gitPath, ownCredentialHelper);
        callback.run();
    }
}
