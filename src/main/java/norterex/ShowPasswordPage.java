package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class ShowPasswordPage extends BaseDialog {
    @NotNull
    private final String password;
    @NotNull
    private final Runnable closeCallback;
    private LabelField passwordField;
    private Text passwordText;

    protected ShowPasswordPage(@NotNull String createWindowParameter, @NotNull String password, @NotNull UiContext dialogHandler, @NotNull Runnable closeCallback) {
        super(SWT.SHEET | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE, "sgAuthenticationShowPassword", dialogHandler);
        this.password = password;
        this.closeCallback = closeCallback;


        this.setTitle("Password for " + createWindowParameter);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite content = CompositeFactory.createComposite(parent);

        if (this.password.length() < 128) {
            this.passwordField = LabelField.create("Password", content);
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
        if (this.passwordText != null) {
            this.passwordText.setFocus();
        } else {
            this.passwordField.focus();
        }

    }

    @Override
    protected void buttonPressed(@NotNull ButtonBar buttons) {
        this.setCancelButton(buttons.addButton(new CloseAction(this, Translations.getCancel(), -1), ButtonType.CANCEL));
    }

    @Override
    public void close(int result) {
        super.close(result);
        this.closeCallback.run();
    }
}
