/*
 * Copies one line of text for each selected entry of the current repository view to the clipboard,
 * with subclasses choosing each line's text through formatEntry. The static factories build the
 * three concrete copy actions, each holding the AppContext it is given as the clipboard. isEnabled
 * and perform pick the list by the same view test: the working tree view reads its own list, the
 * history, refs, stashes and reflog views read the log view, and any other view throws.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCopyAction extends CommandBase {
    private final AppContext clipboard;

    @NotNull
    protected abstract String formatEntry(@NotNull CommitItem item);

    public static Command createNameCopy(ActionHost host, AppContext clipboard) {
        return new CopyNameAction(host, clipboard);
    }

    public static Command createIdCopy(ActionHost host, AppContext clipboard) {
        return new CopyIdAction(host, clipboard);
    }

    public static Command createSubjectCopy(ActionHost host, AppContext clipboard) {
        return new CopySubjectAction(host, clipboard);
    }

    AbstractCopyAction(ActionHost host, AppContext clipboard) {
        super(host);
        this.clipboard = clipboard;
    }

    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState state, @Nullable ActionContext context) {
        // A null state throws an IllegalArgumentException here, before the state is read.
        if (state == null) {
            reportNullValue(0);
        }

        RepositoryView view = state.getView();
        if (view == RepositoryView.wt) {
            return state.getWorkingTreeView().getCount() > 0;
        } else if (view == RepositoryView.history || view == RepositoryView.refs || view == RepositoryView.stashes || view == RepositoryView.reflog) {
            return state.getLogView().getCount() > 0;
        } else {
            // Views other than the five handled are not supported and end in an exception.
            throw new GitRuntimeException();
        }
    }

    @Override
    protected void perform(@NotNull RepositoryViewState state, @Nullable ActionContext context) {
        if (state == null) {
            reportNullValue(1);
        }

        Collection collection;
        RepositoryView view = state.getView();
        if (view == RepositoryView.wt) {
            collection = state.getWorkingTreeView().getSelected();
        } else if (view == RepositoryView.history || view == RepositoryView.refs || view == RepositoryView.stashes || view == RepositoryView.reflog) {
            collection = state.getLogView().getSelected();
        } else {
            throw new GitRuntimeException();
        }

        Model model = state.getModel();
        StringBuilder builder = new StringBuilder();

        // Lines are joined with '\n' and no trailing newline, so three selected entries give
        // "a\nb\nc".
        for (Object entry : collection) {
            if (builder.length() > 0) {
                builder.append('\n');
            }

            // Log entries are passed to formatEntry as they are; working tree entries are cast to
            // WorkingTreeEntry and wrapped with the model in a NodeItem.
            builder.append(this.formatEntry(entry instanceof CommitItem item ? item : new NodeItem(model, ((WorkingTreeEntry) entry).getNode())));
        }

        // An empty selection copies an empty string.
        this.clipboard.copy(builder.toString());
    }

    private static void reportNullValue(int argIndex) {
        final Object[] parameters = new Object[1];
        parameters[0] = "0";
        final String formattedMessage = String.format("Argument %s for @NotNull parameter must not be null", parameters);
        throw new IllegalArgumentException(formattedMessage);
    }
}
