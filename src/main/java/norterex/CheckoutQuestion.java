/*
 * Builds a confirm dialog of radio buttons for checking out a commit or a remote branch, then
 * turns the user's choice into the branch to check out, the local branch to create, and the force
 * and fast-forward flags. The factories pick the case: a list of local branches at a commit, or
 * one remote branch with an optional extra option. createControl builds the buttons and presets
 * one; onClose reads them back into fields. The getters return only what onClose stored, so before
 * the dialog closed they hold their initial values.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks how to check out a commit or a remote branch: as one of the local branches there, as a new local branch, or
 * with a detached HEAD.
 */
public final class CheckoutQuestion extends ConfirmDialog {
    @Nullable
    private final Branch remoteBranch;
    @NotNull
    private final List<Branch> branches;
    @Nullable
    private final LocalBranchOption option;
    @Nullable
    private final Branch currentBranch;

    /**
     * Parallel to branches: button i stands for branches.get(i), which onClose relies on.
     */
    private final List<Button> branchButtons = new ArrayList<>();
    private Button optionButton;
    private Button newBranchButton;
    private Text nameText;
    private Button forceButton;

    /**
     * This field and the three after it are written only in onClose.
     */
    @Nullable
    private Branch selectedBranch;
    @Nullable
    private Branch localBranch;
    private boolean force;
    private boolean fastForward;

    @NotNull
    public static CheckoutQuestion forBranches(@NotNull List branches, @NotNull Model model, @NotNull UiContext context) {
        // The raw list is cast unchecked to Branch; remoteBranch is null, so the message speaks of
        // the commit.
        return new CheckoutQuestion(null, (List<Branch>) branches, null, model, context);
    }

    @NotNull
    public static CheckoutQuestion forBranch(@NotNull Branch branch, @NotNull Model model, @NotNull UiContext context) {
        return forBranchWithOption(branch, null, model, context);
    }

    @NotNull
    public static CheckoutQuestion forBranchWithOption(@NotNull Branch branch, @Nullable LocalBranchOption option,
                                                       @NotNull Model model, @NotNull UiContext context) {
        // No local branch list here, so only the option, new-branch and detached radios appear.
        return new CheckoutQuestion(branch, Collections.emptyList(), option, model, context);
    }

    private CheckoutQuestion(@Nullable Branch remoteBranch, @NotNull List<Branch> branches,
                             @Nullable LocalBranchOption option, @NotNull Model model, @NotNull UiContext context) {
        super("sgCheckoutQuestion", "Checkout",
              remoteBranch != null ? "How do you want to check out '" + remoteBranch.getDisplayName() + "'?"
                                   : "How do you want to check out the commit?",
              null, "Checkout", true, context);
        this.remoteBranch = remoteBranch;
        this.branches = branches;
        this.option = option;
        // Captured at construction; isCurrent compares the chosen branch with it.
        this.currentBranch = model.getCurrentBranch();
    }

    /** Shows the question; the handler runs when the user confirmed. */
    public void ask(@NotNull BackgroundTask handler) {
        open(handler);
    }

    /** The branch to check out, null for the commit itself. */
    @Nullable
    public Branch getSelectedBranch() {
        return selectedBranch;
    }

    /** The local branch to create, null for none. */
    @Nullable
    public Branch getLocalBranch() {
        return localBranch;
    }

    public boolean isCurrent() {
        // True when an existing branch is chosen with no local branch to create and it equals the
        // branch that was current when the dialog was built.
        return selectedBranch != null && localBranch == null && Objects.equals(selectedBranch, currentBranch);
    }

    public boolean isForce() {
        return force;
    }

    public boolean isFastForward() {
        return fastForward;
    }

    @Override
    protected Control createControl(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        // The one-argument createControl fills the first row across both grid columns.
        createControl(composite).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        for (Branch branch : branches) {
            branchButtons.add(createRadio(composite, "Check out local branch '" + branch.getDisplayName() + "'", 2));
        }
        if (option != null) {
            optionButton = createRadio(composite, option.getText(), 2);
        }
        // This radio spans one column so the name field sits beside it in the second.
        newBranchButton = createRadio(composite, remoteBranch != null ? "Create local branch" : "Create new branch", 1);
        nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (remoteBranch != null) {
            nameText.setText(Branch.toLocal(remoteBranch).getShortName());
        }
        // Added after the prefill above, so only later edits by the user select the new-branch
        // radio.
        nameText.addModifyListener(e -> newBranchButton.setSelection(true));
        // Not kept in a field: when none of the stored radios is selected, onClose leaves both
        // branches null, which means a detached HEAD.
        createRadio(composite, "Detached HEAD", 2);
        forceButton = new Button(composite, SWT.CHECK);
        forceButton.setText("Discard local changes");
        forceButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        // Presets the first local branch, else the option, else the new-branch radio.
        final Button first = !branchButtons.isEmpty() ? branchButtons.get(0) : optionButton != null ? optionButton : newBranchButton;
        first.setSelection(true);
        return composite;
    }

    @NotNull
    private static Button createRadio(@NotNull Composite parent, @NotNull String text, int span) {
        final Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, span, 1));
        return button;
    }

    @Override
    protected void onClose(int state) {
        super.onClose(state);
        // Without live controls the results of an earlier close stay as they were.
        if (nameText == null || nameText.isDisposed()) {
            return;
        }
        // Reset first so the results reflect only the choice made at this close.
        selectedBranch = null;
        localBranch = null;
        fastForward = false;
        force = forceButton.getSelection();
        for (int i = 0; i < branchButtons.size(); i++) {
            if (branchButtons.get(i).getSelection()) {
                selectedBranch = branches.get(i);
            }
        }
        // option is non-null here, since optionButton is only created when option is.
        if (optionButton != null && optionButton.getSelection()) {
            selectedBranch = option.getBranch();
            fastForward = option.isFastForward();
        }
        // Checked last, so it overrides the earlier reads. Example: name "  fix " trims to "fix"
        // and yields Branch.local("fix") with selectedBranch set to remoteBranch; an empty name
        // leaves localBranch null.
        if (newBranchButton.getSelection()) {
            final String name = nameText.getText().trim();
            selectedBranch = remoteBranch;
            localBranch = name.isEmpty() ? null : Branch.local(name);
        }
    }
}
