package norterex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the configured commit email before committing and, for repositories with a GitHub remote,
 * offers to use a GitHub no-reply address instead of a personal one.
 */
public final class CommitIdentityGuard {

    private final SettingsStore settingsStore;
    final Preferences preferences;
    final ClientEnvironmentFactory clientFactory;
    final Executor backgroundExecutor;
    final UiExecutor uiExecutor;
    final UiContext owner;

    public CommitIdentityGuard(
            @NotNull SettingsStore settingsStore,
            @NotNull Preferences preferences,
            @NotNull ClientEnvironmentFactory clientFactory,
            @NotNull Executor backgroundExecutor,
            UiExecutor uiExecutor,
            @NotNull UiContext owner
    ) {
        this.settingsStore = settingsStore;
        this.preferences = preferences;
        this.clientFactory = clientFactory;
        this.backgroundExecutor = backgroundExecutor;
        this.uiExecutor = uiExecutor;
        this.owner = owner;
    }

    /**
     * Must be called on the UI thread. onReadyToCommit is never run if the repository configs are
     * null. It is also not run if no email is configured and one could be set in the user config;
     * a warning is shown instead.
     */
    public void ensureEmailConfigured(@NotNull Model model, @NotNull Runnable onReadyToCommit) {
        UiThread.assertUiThread();
        RepositoryConfigs configs = model.getRepositoryConfigs();
        if (configs == null) {
            return;
        }

        String userEmail = configs.getEffectiveConfig().getString("user", null, "email");
        // No effective email. Reading the user config happens on the background executor, and
        // every outcome is handed back to the UI thread.
        if (userEmail == null) {
            backgroundExecutor.execute(() -> {
                final RepositoryOptions config = model.getConfigSource();
                try {
                    if (Repository2.openUserConfig(config).canSet("user", null, "email")) {
                        uiExecutor.executeInUiThread(() -> LicenseDialog.showWarning(
                                "commitNoEmailConfigured",
                                "Commit",
                                "Please configure the email for commit.",
                                "Before committing you will have to configure your name and email, e.g. in the NorteRex Preferences.",
                                false,
                                owner
                        ).show(Gravity.NONE));
                        return;
                    }
                } catch (ConfigException e) {
                    // A failed read does not block the commit. The code falls through to
                    // onReadyToCommit.
                    Loggers.get("preferences.userconfig").warn("failed to read user config", e);
                }
                // proceed with the commit
                uiExecutor.executeInUiThread(onReadyToCommit);
            });
            return;
        }

        verifyCommitEmail(userEmail, model, configs, onReadyToCommit);
    }

    /**
     * Asks for confirmation if the repository has a GitHub remote, but the configured email is not
     * a GitHub no-reply address. An approval is remembered as hash of the email
     * in the repository configuration ("norterex.commit.approvedEmailHash").
     *
     * @param userEmail the configured "user.email"
     */
    private void verifyCommitEmail(
            @NotNull String userEmail,
            @NotNull Model model,
            @NotNull RepositoryConfigs configs,
            @NotNull Runnable onReadyToCommit
    ) {
        // The checks below run in the caller's thread. Each path either runs onReadyToCommit
        // directly or hands it to the dialog.
        if (!hasGitHubRemote(model)) {
            // no GitHub remote, nothing to verify
            onReadyToCommit.run();
            return;
        }

        // endsWith is case-sensitive. An address with a differently cased suffix is treated as a
        // personal address.
        if (userEmail.endsWith("@users.noreply.github.com")) {
            // no-reply email, no need to warn about accidentally using private email
            onReadyToCommit.run();
            return;
        }

        // Ask only when the email is inherited rather than set in the local config, and the local
        // config can take a value. If the repository already sets its own email, it is used
        // without asking.
        GitConfig headConfig = configs.getLocalConfig();
        if (headConfig.getString("user", null, "email") == null && headConfig.canSet("user", null, "email")) {
            MessageDigest sha1;
            try {
                sha1 = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new GitRuntimeException(e);
            }
            // Hex SHA-1 of the UTF-8 email bytes: 20 bytes give 40 hex digits. ApproveEmailTask
            // stores this same string, so any change to the email invalidates an earlier approval.
            final String userEmailHash = StringUtil.toHex(sha1.digest(userEmail.getBytes(StandardCharsets.UTF_8)), false);

            final String approvedEmail = headConfig.getString("norterex", "commit", "approvedEmailHash");
            if (userEmailHash.equals(approvedEmail)) {
                onReadyToCommit.run();
                return;
            }

            // This global preference is cleared by ApproveEmailTask when the user picks "always
            // use default email address".
            if (!preferences.getBoolean("commit.askGitHubEmail", true)) {
                onReadyToCommit.run();
                return;
            }

            // email is not approved yet, ask the user
            final GitHubEmailDialog dialog = new GitHubEmailDialog(userEmail, settingsStore, owner);
            dialog.show(new ApproveEmailTask(this, dialog, onReadyToCommit, model, userEmail, userEmailHash));
            return;
        }

        onReadyToCommit.run();
    }

    /**
     * Checks whether the fetch or push URL of any remote points to github.com.
     *
     * @return true if the repo is connected with GitHub
     */
    private static boolean hasGitHubRemote(Model model) {
        // Null fetch or push URLs count as non-GitHub. One matching URL on any remote is enough.
        final List<RefStorage> remotes = model.getRemoteSettings().getRemotes();
        for (RefStorage remote : remotes) {
            final Location fetchUrl = remote.getFetchUrl();
            final Location pushUrl = remote.getPushUrl();
            if (isGitHubHost(fetchUrl) || isGitHubHost(pushUrl)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGitHubHost(@Nullable Location location) {
        if (location == null) {
            return false;
        }
        // Exact host comparison, so other hosts, including subdomains of github.com, never trigger
        // the prompt.
        return "github.com".equals(location.getHost(true));
    }

}
