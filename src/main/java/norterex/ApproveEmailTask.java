/*
 * Runs when the GitHub email dialog is confirmed and acts on the email the dialog ends with. An
 * empty result turns off the "commit.askGitHubEmail" preference and continues the commit at once.
 * Otherwise the repository's local config is changed on the guard's background executor: it either
 * records the approved email hash or replaces user.email. The commit then continues on the UI
 * thread after the save.
 */
package norterex;

class ApproveEmailTask extends BackgroundTask {
    final GitHubEmailDialog dialog;
    final Runnable onConfirm;
    final Model target;
    final String email;
    final String emailHash;
    final CommitIdentityGuard guard;

    ApproveEmailTask(
            CommitIdentityGuard guard,
            GitHubEmailDialog dialog,
            Runnable onConfirm,
            Model target,
            String email,
            String emailHash
    ) {
        this.guard = guard;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
        this.target = target;
        this.email = email;
        this.emailHash = emailHash;
    }

    @Override
    protected void execute() {
        // The dialog sets its email to "" when the keep-default radio is chosen, and that case
        // takes the null branch.
        String currentEmail = StringUtil.emptyToNull(dialog.getEmail());
        if (currentEmail == null) {
            guard.preferences.setBoolean("commit.askGitHubEmail", false);
            onConfirm.run();
        } else {
            guard.backgroundExecutor.execute(() -> {
                try (final GitRepository cl = guard.clientFactory
                        .createClientEnvironment(target)) {
                    final GitConfig config = cl.openHandle().getLocalConfig();
                    // Storing the hash of the unchanged email lets verifyCommitEmail match it
                    // later and skip the dialog for this repository.
                    if (currentEmail.equals(email)) {
                        config.setString(
                                "norterex",
                                "commit",
                                "approvedEmailHash",
                                emailHash
                        );
                    } else {
                        // email was changed, update "user.email"
                        config.setString("user", null, "email", currentEmail);
                    }
                    config.save();
                    guard.uiExecutor.executeInUiThread(onConfirm);
                } catch (GitException e) {
                    // onConfirm is not run on this path, so the commit does not go on after a
                    // config failure.
                    ErrorHandler.showError(e, false, guard.owner);
                }
            });
        }
    }
}
