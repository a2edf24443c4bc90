/*
 * Base for actions in the history, refs and reflog views that jump from the selected commit change
 * to one of its related targets. Subclasses supply listTargets. canExecute enables the action only
 * when that list is non-empty, and execute hands the list to TargetNavigator, whose callback
 * selects the chosen target's object ID in the view's navigator. The two static factories build
 * the concrete subclasses.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class RefTargetAction extends ActionBase {
    private final DateFormats refSource;

    @NotNull
    protected abstract List listTargets(@NotNull CommitChange change);

    @NotNull
    public static Command createRefAction(@NotNull DateFormats refSource, @NotNull ActionHost host) {
        if (refSource == null) {
            reportNullValue(0);
        }

        if (host == null) {
            reportNullValue(1);
        }

        return new SelectParentCommitAction(refSource, host);
    }

    @NotNull
    public static Command createTargetAction(@NotNull DateFormats refSource, @NotNull ActionHost host) {
        if (refSource == null) {
            reportNullValue(2);
        }

        if (host == null) {
            reportNullValue(3);
        }

        return new TargetAction(refSource, host);
    }

    /**
     * Registers the action for the history, refs and reflog views only.
     */
    RefTargetAction(DateFormats refSource, ActionHost host) {
        super(host, RepositoryView.history, RepositoryView.refs, RepositoryView.reflog);
        this.refSource = refSource;
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewState state, @NotNull ActionContext context) {
        if (state == null) {
            reportNullValue(4);
        }
        if (context == null) {
            reportNullValue(5);
        }

        // The action stays disabled when no change is selected or when the selected change has no
        // targets.
        CommitChange change = state.getCommitSelection().getChange();
        if (change == null) {
            return false;
        } else {
            return listTargets(change).size() > 0;
        }
    }

    @Override
    protected void execute(@NotNull RepositoryViewState state, @NotNull ActionContext context) {
        if (state == null) {
            reportNullValue(6);
        }
        if (context == null) {
            reportNullValue(7);
        }

        CommitChange change = state.getCommitSelection().getChange();
        if (change == null) {
            return;
        } else {
            // Navigation runs on the repository view's executor; refSource is passed through
            // unchanged.
            TargetNavigator.navigate(listTargets(change), refSource, context.getRepoView().getExecutor(), (Consumer<CommitChange>) target -> context.getNavigator().select(target.getObjectId()));
        }
    }

    /**
     * Odd indices are checks of a method's second parameter and report "1"; even indices report
     * "0". It always throws IllegalArgumentException.
     */
    private static void reportNullValue(int argIndex) {
        final Object[] parameters = new Object[1];
        switch (argIndex) {
            case 1:
            case 3:
            case 5:
            case 7:
                parameters[0] = "1";
                break;
            default:
                parameters[0] = "0";
                break;
        }
        final String formattedMessage = String.format("Argument %s for @NotNull parameter must not be null", parameters);
        throw new IllegalArgumentException(formattedMessage);
    }
}
