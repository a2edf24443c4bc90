/*
 * Builds a two-field identity editor, for full name and email, on a preference page and validates
 * each field when the page checks it. createControl must run first, because it creates the fields
 * every other method uses and registers this object as the checker for both. setEnabled switches
 * validation off together with the widgets, and installPasteHandler lets a single paste fill both
 * fields.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IdentityPreferences implements EditorValidator {

    public static @NotNull String getFullNameLabel() {
        return "Full Name";
    }

    public static @NotNull String getEmailLabel() {
        return "Git Email";
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // While disabled, no field is checked, so greyed-out values never fail validation.
        if (!this.enabled) {
            return;
        }

        if (editor == this.fullNameField) {
            String fn = this.fullNameField.getInput();
            // A null input passes; a name fails only if it contains < or >.
            if (fn != null && !this.isValidName(fn)) {
                throw new ValidationException("User name must not contain < or >.");
            }
            return;
        }

        if (editor == this.emailField) {
            String email = this.emailField.getInput();
            if (email != null && !StringUtil.isValidEmail(email)) {
                throw new ValidationException();
            }
        }
    }

    public @NotNull Control createControl(@NotNull PreferencePage page, @NotNull Composite parent) {
        Composite group = CompositeFactory.createFieldsComposite(parent);
        this.fullNameField = LabeledField.create(getFullNameLabel(), group);
        this.emailField = LabeledField.create(getEmailLabel(), group);
        // Both fields align against this one shared ButtonArgs, and apply runs only after both
        // have contributed.
        ButtonArgs mTriple = ButtonArgs.create();
        this.fullNameField.alignWith(mTriple);
        this.emailField.alignWith(mTriple);
        mTriple.apply();
        FieldLayout layout = FieldLayout.create(group);
        layout.add(this.fullNameField);
        layout.addGap();
        layout.add(this.emailField);
        page.registerCheckingEditor(this.fullNameField, this);
        page.registerCheckingEditor(this.emailField, this);
        return group;
    }

    // Pasting "Name <email>" into fully selected fields fills both at once.
    public void installPasteHandler() {
        // MOD1 is Ctrl on most platforms and Command on macOS, so this matches the usual paste
        // shortcut.
        KeyStroke paste = KeyStroke.of(SWT.MOD1, 'V');
        Text wName = this.fullNameField.getTextWidget();
        Text wEmail = this.emailField.getTextWidget();
        // Group 1 is a run of word characters and whitespace that ends just before a space and
        // '<'. Group 2 is the address between the angle brackets. find() lets other text surround
        // the match.
        Pattern pattern = Pattern.compile("([\\w\\s]+?)\\s<([\\w.-]+@[\\w.-]+)>");
        Listener listener = (event) -> {
            if (!paste.matches(event)) {
                return;
            } else if (!this.isAllSelected(wName) || !this.isAllSelected(wEmail)) {
                return;
            }
            Clipboard clipboard = new Clipboard(event.display);
            try {
                Object content = clipboard.getContents(TextTransfer.getInstance());
                if (content instanceof String str) {
                    Matcher matcher = pattern.matcher(str);
                    if (matcher.find()) {
                        wName.setText(matcher.group(1));
                        wEmail.setText(matcher.group(2));
                        // Cancelling the key event stops the default paste from inserting the raw
                        // clipboard text; with no match, the normal paste proceeds.
                        event.doit = false;
                    }
                }
            } finally {
                // The Clipboard holds native resources, so it is disposed even if reading or
                // matching throws.
                clipboard.dispose();
            }
        };
        wName.addListener(SWT.KeyDown, listener);
        wEmail.addListener(SWT.KeyDown, listener);
    }

    public ApiPair getIdentity() {
        return new ApiPair(this.fullNameField.getValue(), this.emailField.getValue());
    }

    public void setIdentity(@Nullable String name, @Nullable String email) {
        this.fullNameField.setValue(name);
        this.emailField.setValue(email);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.fullNameField.setEnabled(enabled);
        this.emailField.setEnabled(enabled);
    }

    private boolean isAllSelected(Text w) {
        return w.getSelection().equals(new Point(0, w.getCharCount()));
    }

    private boolean isValidName(String name) {
        return !StringUtil.contains(name, '<') && !StringUtil.contains(name, '>');
    }

    private boolean enabled = true;
    private LabeledField fullNameField;
    private LabeledField emailField;
}
