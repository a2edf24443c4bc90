package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of the graph on the one selected commit of a repository that is in a normal state: it hands the commit to
 * the operation given.
 */
public final class SelectedCommitAction extends CommitActionBase {
    @NotNull
    private final Operation operation;

    public SelectedCommitAction(@NotNull String label, @NotNull ActionHost host, @NotNull Operation operation) {
        super(label, host);
        this.operation = operation;
    }

    @Override
    protected boolean isEnabledFor(@NotNull CommitSelection selection, @NotNull ActionContext2 context, @NotNull ActionContext actionContext) {
        return context.getRepository().getKind() == SelectionKind2.NORMAL && selection.getCommit() != null;
    }

    @Override
    protected void performOn(@NotNull CommitSelection selection, @NotNull ActionContext2 context, @NotNull ActionContext actionContext) {
        final CommitRef commit = selection.getCommit();
        if (commit != null) {
            operation.run(commit.getId(), context.getModel(), actionContext);
        }
    }

    /**
     * What the action does with the commit.
     */
    @FunctionalInterface
    public interface Operation {
        void run(@NotNull ObjectId commit, @NotNull Model model, @NotNull ActionContext actionContext);
    }
}
