/*
 * Dialog with two modes. By default it shows a given password read-only, sized to its length, and
 * runs a callback on close. In asking mode, set up by ask, it collects a user and password and
 * stores them as Credentials when closed with OK. createContent, setInitialFocus and buttonPressed
 * all branch on asking and user, so both must be set before the dialog is opened.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShowPasswordPage extends BaseDialog {
    @NotNull
    private final String password;
    @NotNull
    private final Runnable closeCallback;
    private LabelField passwordField;
    private Text passwordText;
    // asking: the user and password that Git needs for the location, answered by OK
    private boolean asking;
    @Nullable
    private String user;
    private LabeledField userField;
    private PasswordField askedPasswordField;
    @Nullable
    private Credentials answer;

    /** Asks for the user and password of the location in a modal dialog; null if the user cancelled. */
    @Nullable
    static Credentials ask(@NotNull Location location, @NotNull UiContext uiContext) {
        // A one-element array carries the answer out of the lambda; syncExec runs the dialog on
        // the display thread and returns only after the lambda finishes, so result[0] is set when
        // it is read.
        final Credentials[] result = new Credentials[1];
        Display.getDefault().syncExec(() -> {
            final ShowPasswordPage page = new ShowPasswordPage(location.asString(), "", uiContext, () -> {
            });
            page.asking = true;
            page.user = location.getUserInfo();
            page.open();
            result[0] = page.answer;
        });
        return result[0];
    }

    protected ShowPasswordPage(@NotNull String createWindowParameter, @NotNull String password, @NotNull UiContext dialogHandler, @NotNull Runnable closeCallback) {
        super(SWT.SHEET | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE, "sgAuthenticationShowPassword", dialogHandler);
        this.password = password;
        this.closeCallback = closeCallback;


        this.setTitle("Password for " + createWindowParameter);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite content = CompositeFactory.createComposite(parent);
        content.setLayout(new GridLayout());

        if (this.asking) {
            this.userField = LabeledField.create("User", content);
            this.userField.setText(this.user);
            this.userField.setWidthInChars(30);
            this.askedPasswordField = new PasswordField("Password", content);
            this.askedPasswordField.setWidthInChars(30);
            FieldRow.ofFields(content).addField(this.userField);
            FieldRow.ofFields(content).addField(this.askedPasswordField);
        } else if (this.password.length() < 128) {
            this.passwordField = LabelField.create("Password", content);
            // Width is the password length plus a third, with at least 10: a 30-character password
            // gets 40, and a 6-character one gets 8, raised to 10.
            this.passwordField.setWidth(Math.max(this.password.length() * 4 / 3, 10));
            this.passwordField.setText(this.password);
            FieldRow.ofFields(content).addField(this.passwordField);
        } else {
            this.passwordText = new Text(content, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
            this.passwordText.setText(this.password);
            this.passwordText.setSelection(0, this.password.length());
            TextSizing.setSize(this.passwordText, new Point(500, 300));
            FieldRow.ofTexts(content).addText(this.passwordText);
        }

        return content;
    }

    @Override
    protected void setInitialFocus() {
        // Focus goes to the password when the user name is already known, otherwise to the user
        // field.
        if (this.asking) {
            (this.user != null ? this.askedPasswordField : this.userField).focus();
        } else if (this.passwordText != null) {
            this.passwordText.setFocus();
        } else {
            this.passwordField.focus();
        }

    }

    @Override
    protected void buttonPressed(@NotNull ButtonBar buttons) {
        if (this.asking) {
            // Only asking mode offers OK; cancel closes with -1, and only in show mode is it
            // registered as the dialog's cancel button.
            buttons.addButton(new CloseAction(this, "OK", OK), ButtonType.AFFIRMATION);
        }
        final Button cancel = buttons.addButton(new CloseAction(this, Translations.getCancel(), -1), ButtonType.CANCEL);
        if (!this.asking) {
            this.setCancelButton(cancel);
        }
    }

    @Override
    public void close(int result) {
        // The user name is trimmed but the password is kept as typed; on any other result answer
        // stays null, which ask returns as a cancel.
        if (this.asking && result == OK) {
            this.answer = new BasicCredentials(this.userField.getText().trim(), this.askedPasswordField.getText());
        }
        super.close(result);
        this.closeCallback.run();
    }
}
