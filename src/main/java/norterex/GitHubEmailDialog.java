/*
 * Question dialog shown before committing to a GitHub repository with a non-no-reply email. The
 * user either picks or types an address in an editable list, or picks the radio that keeps the
 * default address and stops the asking. updateEmailFields keeps the email field in step with these
 * choices and enables or disables the confirm action. ApproveEmailTask later reads the result
 * through getEmail, and ConfirmEmailAction reads the field directly.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitHubEmailDialog extends AbstractDialog {
    private final SettingsStore preferences;
    private final AbstractMenuAction confirmAction;
    /**
     * Starts as the current email and then becomes the list text, or "" for the keep-default
     * choice. It is package-visible because ConfirmEmailAction reads it.
     */
    String email;
    private ListPanel emailChooser;
    private RadioButton useDefaultCheckbox;

    public GitHubEmailDialog(
            @NotNull String currentEmail,
            @NotNull SettingsStore preferences,
            @NotNull UiContext ui
    ) {
        super(
                ICON_QUESTION,
                "commitGitHubConfirmEmail",
                "Commit",
                "Commit with default email address <" + currentEmail + ">?",
                "If this repository is open-source, you might want to hide your email address, as [https://docs.github.com/en/account-and-profile/setting-up-and-managing-your-personal-account-on-github/managing-email-preferences/setting-your-commit-email-address#setting-your-email-address-for-a-single-repository suggested by GitHub], and use instead <username>@users.noreply.github.com.",
                ui
        );
        this.email = currentEmail;
        this.preferences = preferences;
        setOptions(new DialogOptions(false, false, false), DialogAction.DEFAULT);
        // Created in the constructor because createButtons adds this same instance and
        // updateEmailFields toggles its enabled state.
        confirmAction = new ConfirmEmailAction(
                this,
                "Confirm Email",
                preferences
        );
    }

    @Override
    protected Control createContents(Composite composite, int numRows, ButtonArgs args) {
        final Composite container = CompositeFactory.createComposite(composite);

        final ButtonGroup buttonGroup = new ButtonGroup();

        useDefaultCheckbox = new RadioButton(
                Labels.withColon("Use following email address"),
                buttonGroup,
                container
        );

        emailChooser = new ListPanel(null, container);

        // previously confirmed no-reply email address, if any
        final String defaultValue = preferences.getString("github.noreply", null);

        // With no remembered address, the first item is only the no-reply suffix. makeEditable
        // lets the user type a full address into the list.
        emailChooser.setItems(List.of(
                defaultValue != null ? defaultValue : "@users.noreply.github.com",
                email
        ), email);
        emailChooser.makeEditable();

        RadioButton dontAskCheckbox = new RadioButton(
                "Always use default email address, unless overridden in repository",
                buttonGroup,
                container
        );

        // Typing in or choosing from the list refreshes email and the confirm action's enabled
        // state.
        emailChooser.addChangeListener(event -> {
            updateEmailFields();
        });

        // update fields whenever the radio selection changes
        buttonGroup.addListener((Runnable) this::updateEmailFields);

        // layout
        FieldLayout email = FieldLayout.create(container);
        // The base dialog's own contents take the first row, above the radio rows.
        email.addControl(super.createContents(container, numRows, args));
        email.nextRow();

        email.addRow(useDefaultCheckbox, emailChooser.getControl());

        email.addGap();
        email.addRadioButton(dontAskCheckbox);

        return container;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar buttons, @NotNull ButtonArgs args) {
        // Returns the confirm button. Cancel closes with -1, which differs from the 2 used by
        // ConfirmEmailAction.
        final Button confirm = addButton(confirmAction, ButtonType.AFFIRMATION, buttons, null);
        addButton(
                new CloseAction(
                        this,
                        Translations.cancelLabel(),
                        -1
                ),
                ButtonType.CANCEL,
                buttons,
                null
        );
        return confirm;
    }

    @Override
    protected void onOk() {
        // Commits any in-progress edit of the list.
        emailChooser.commitEdit();
    }

    @Nullable
    public String getEmail() {
        return this.email;
    }

    private void updateEmailFields() {
        if (!useDefaultCheckbox.isSelected()) {
            // "always use default email address" was selected in radio buttons
            emailChooser.setEnabled(false);

            // an empty email means that the default address is kept and not asked for again
            confirmAction.setEnabled(true);
            email = "";
            return;
        }

        emailChooser.setEnabled(true);
        email = emailChooser.getText();
        // An empty list text disables Confirm, so a blank address can't be submitted with the "use
        // following" radio selected.
        confirmAction.setEnabled(StringUtil.isNotEmpty(email));
    }
}
