package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for a new author of a commit and rewrites the commit with it.
 */
final class AuthorEditor {
    private AuthorEditor() {
    }

    static void edit(@NotNull TaskContext taskContext, @NotNull ActionEnvironment environment, @NotNull AppContext app, @NotNull CommitRef commit) {
        final PersonIdent current = commit.getRefInfo();
        final PersonIdent author = ask(current, environment.getUiContext());
        // Null means the dialog was cancelled or closed without valid input, so no operation is
        // run.
        if (author == null) {
            return;
        }
        environment.run(new Rewrite(commit.getModel(), commit.getId(), author, taskContext, environment.getUiContext()), new TaskOptions("Edit Author"));
    }

    @Nullable
    private static PersonIdent ask(@Nullable PersonIdent current, @NotNull UiContext uiContext) {
        final Shell parent = uiContext.getShell();
        // Without a parent shell, the dialog is created on the default display; either way it is
        // application modal.
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
            : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText("Edit Author");
        shell.setLayout(new GridLayout(2, false));
        final Text name = createField(shell, "Name:", current != null ? current.getName() : null);
        final Text email = createField(shell, "Email:", current != null ? current.getEmail() : null);

        // A one-element array lets the listener lambda hand back the identity, because a captured
        // local must be effectively final.
        final PersonIdent[] result = new PersonIdent[1];
        final Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> {
            final String newName = name.getText().strip();
            final String newEmail = email.getText().strip();
            // If either field is empty after stripping, nothing is stored and the shell stays
            // open, so the user can correct the input.
            if (newName.isEmpty() || newEmail.isEmpty()) {
                return;
            }
            // The current author's date and time zone offset are kept; with no current author, the
            // present time and an offset of zero are used.
            result[0] = current != null ? new PersonIdent(newName, newEmail, current.getDate(), current.getTimeZoneOffset())
                : new PersonIdent(newName, newEmail, new Date(), 0);
            shell.close();
        });
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> shell.close());
        runModal(shell, ok);
        return result[0];
    }

    // Shows the dialog with its default button and returns once it is closed.
    static void runModal(@NotNull Shell shell, @NotNull Button defaultButton) {
        shell.setDefaultButton(defaultButton);
        shell.pack();
        AbstractDialog.center(shell, (Shell) shell.getParent());
        shell.open();
        final Display display = shell.getDisplay();
        // Pumps UI events until the shell is disposed, which closing it does, so this call blocks
        // its caller until the dialog is gone.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    @NotNull
    private static Text createField(@NotNull Shell shell, @NotNull String label, @Nullable String value) {
        new Label(shell, SWT.NONE).setText(label);
        final Text text = new Text(shell, SWT.BORDER);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A width hint of 300 pixels keeps an empty field from packing too narrow.
        data.widthHint = 300;
        text.setLayoutData(data);
        if (value != null) {
            text.setText(value);
        }
        return text;
    }

    private static final class Rewrite extends RebaseTodoOperation {
        @NotNull
        private final ObjectId commitId;
        @NotNull
        private final PersonIdent author;

        Rewrite(@NotNull Model repoModel, @NotNull ObjectId commitId, @NotNull PersonIdent author, @NotNull TaskContext taskContext, @NotNull UiContext uiContext) {
            super("Edit Author", repoModel, taskContext, null, uiContext);
            this.commitId = commitId;
            this.author = author;
        }

        @NotNull
        @Override
        protected BaseInfo computeSelection(@NotNull PooledRepository repo) {
            return new BaseInfo(Collections.singleton(commitId), null);
        }

        @NotNull
        @Override
        protected ApiPair buildRows(@NotNull List objects, @Nullable Object selection) {
            // Rows follow the order of objects, and index ends at the position of the edited
            // commit, staying 0 if it is absent. For example, objects [a, b, c] with b edited
            // gives [pick a, squash b with set-author, pick c] and index 1.
            final List<Object> rows = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < objects.size(); i++) {
                final ObjectId commit = (ObjectId) objects.get(i);
                if (commit.equals(commitId)) {
                    rows.add(RebaseTodoEntry.squash(List.of(commit), List.of(new SetAuthorInstruction(author))));
                    index = i;
                } else {
                    rows.add(RebaseTodoEntry.pick(commit));
                }
            }
            return new ApiPair(rows, index);
        }
    }
}
