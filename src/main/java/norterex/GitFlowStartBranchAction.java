/*
 * Starts a release, hotfix or support branch, depending on the kind string fixed at construction.
 * The kind selects three things: the branch prefix, the suggested next version or name, and the
 * base branch (develop for "Release", the main branch otherwise). `execute` asks the user for the
 * name in a dialog, then creates the branch in a background task that captures the trimmed answer
 * and the chosen prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow: Start Release, Start Hotfix and Start Support Branch: asks for the version or name, suggesting the next one, and checks out
 * a new branch that starts from develop (release) or from the main branch (hotfix, support).
 */
public final class GitFlowStartBranchAction extends PatchActionBase {
    /** "Release", "Hotfix" or "Support Branch". */
    @NotNull
    private final String kind;

    public GitFlowStartBranchAction(@NotNull String kind, @NotNull ActionHost host) {
        super(host);
        this.kind = kind;
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        // Enabled only while the base branch resolves to an object id in the current ref state.
        // For example, kind "Hotfix" checks the main branch, so a repository without one disables
        // the action.
        return prefixes != null && model.getSelectionKind() == OperationState.NORMAL
               && model.getRefState().objectIdOf(kind.equals("Release") ? prefixes.getDevelopBranch() : prefixes.getMasterBranch()) != null;
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext event) {
        final Model model = context.getModel();
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final ActionEnvironment env = event.getEnvironment();
        if (prefixes == null) {
            return;
        }
        // Any kind other than "Release" or "Hotfix" falls to the support prefix. The same fallback
        // applies to the suggested name below.
        final String prefix = switch (kind) {
            case "Release" -> prefixes.getReleasePrefix();
            case "Hotfix" -> prefixes.getHotfixPrefix();
            default -> prefixes.getSupportPrefix();
        };
        final String next = switch (kind) {
            case "Release" -> GitFlowOperations.nextReleaseVersion(model.getRepository(), prefixes);
            case "Hotfix" -> GitFlowOperations.nextHotfixVersion(model.getRepository(), prefixes);
            default -> GitFlowOperations.nextSupportName(model.getRepository(), prefixes);
        };
        // The dialog key drops spaces from the kind, so "Support Branch" gives
        // "sgGitFlowStartSupportBranch". Only that kind asks for a "name"; the others ask for a
        // "version". The computed suggestion is pre-filled as the text.
        final TextInputDialog dialog = new TextInputDialog(next, "sgGitFlowStart" + kind.replace(" ", ""), "Start " + kind, "Enter the "
                + (kind.equals("Support Branch") ? "name" : "version") + ". Its branch '" + prefix + "...' starts from '"
                + (kind.equals("Release") ? prefixes.getDevelopBranch() : prefixes.getMasterBranch()).getShortName() + "'.", null, env.getUiContext());
        // Any result other than OK yields null, so nothing is run. An accepted text is only
        // trimmed later, inside the task, and is not checked for emptiness here.
        final String name = dialog.open() == AbstractDialog.OK ? dialog.getText() : null;
        if (name == null) {
            return;
        }
        env.run(new ExecutableTask(model) {
            @Nullable
            @Override
            protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                     @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // The prefix computed from the kind is passed in, so one operations class serves
                // all three kinds.
                new GitFlowReleaseOperations(prefixes, prefix, repository)
                        .createBranch(name.trim(), null, new GitFlowMergeConfirmation(env.getUiContext()), notifier, output.getOutputMode());
                return null;
            }
        }, new TaskOptions("Start " + kind));
    }
}
